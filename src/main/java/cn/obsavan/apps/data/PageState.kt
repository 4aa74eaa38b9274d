package cn.obsavan.apps.data

/**
 * Constant names are lowercase, and renaming one changes name() and valueOf().
 */
enum class PageState {
    ing,//网页正在载入
    ready,//网页init。
    start,//网页开始载入。
    body,//网页body开始载入。
    complete,//网页完成载入。
    kill,//异常强制结束
    fail//失败。
    ,pause,//暂停状态
    stop//停止状态
}
