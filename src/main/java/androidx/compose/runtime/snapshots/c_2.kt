package androidx.compose.runtime.snapshots

/**
 * Input callback bound to the callback that receives the result; [selector] picks how the typed
 * text is passed on.
 */
@Suppress("UNCHECKED_CAST")
class c_2(@JvmField val target: Any?, @JvmField val selector: Int) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        val callback = target as (Any?) -> Any?
        val text = p1 as String
        when (selector) {
            // The typed BASE64 text is handed on as it is.
            1 -> callback.invoke(text)
            // A variable name goes into the call unquoted; an empty one stands for the address,
            // e.g. "url" gives 打开(url) and "" gives 打开(地址).
            else -> callback.invoke(if (text.length > 0) "打开($text)" else "打开(地址)")
        }
        return Unit
    }
}
