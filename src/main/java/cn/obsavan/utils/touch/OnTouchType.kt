package cn.obsavan.utils.touch

/** Which touches a TouchDetector reports; N reports plain touches with no gesture kind. */
enum class OnTouchType {
    N
}
