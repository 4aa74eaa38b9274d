package collection

object ListHelper {
    /** The n-th element counted from the end: n = 1 is the last one. */
    @JvmStatic
    fun getFromEnd(n: Int, list: List<*>): Any? = list[list.size - n]
}
