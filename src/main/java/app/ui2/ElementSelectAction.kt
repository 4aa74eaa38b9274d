/*
 * Builds a selector string from a node picked in the element tree and passes it on through
 * App.withActivity. When fullPath is set, it walks up the parents and joins their escaped titles
 * with " > ", stopping at the first blank title. Otherwise it uses the node's own title, or the
 * parent's title when the node's is blank. A blank result shows an error toast and stops. A
 * non-blank one is prefixed with the scheme and host of the page URL.
 */
package app.ui2

import androidx.appcompat.app.AppCompatActivity
import app.code.TreeItemDetail
import selector.SelectorEscaper
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import functions.ValueCallback2
import io.ktor.util.d
import kotlin.jvm.internal.Ref

/**
 * 由选中的元素生成元素规则
 */
class ElementSelectAction(val node: TreeItemDetail,val debugView: WebDebugView,val fullPath: Boolean):ValueCallback2<Any?, Unit> {
    override operator fun invoke(arg: Any?) {
        // The argument must be an AppCompatActivity, or the cast throws ClassCastException.
        arg as AppCompatActivity

        val key = Ref.ObjectRef<String?>()
        key.element = ""

        if (fullPath) {
            val sb = StringBuilder()

            var anode: TreeItemDetail? = node
            while (anode != null) {
                val tag = SelectorEscaper.escape(anode.title.toString())
                if (tag.length == 0 ||
                    tag.replace("\\s".toRegex(), "").replace(" ".toRegex(), "").length == 0
                ) {
                    // A blank title ends the walk, so the path keeps only the ancestors below it.
                    break
                }
                if (sb.length > 0) {
                    sb.insert(0, " > ")
                }
                // Inserting at the front keeps the order root first: starting at li under ul under
                // div gives "div > ul > li".
                sb.insert(0, tag)
                anode = anode.parent
            }
            key.element = sb.toString()
        } else {
            val tag = SelectorEscaper.escape(node.title.toString())
            key.element = tag

            if (tag.length == 0 || tag.replace("\\s".toRegex(), "").replace(" ".toRegex(), "").length == 0) {
                val pnode = node.parent
                // With no parent, the blank tag stays and is rejected by the check below.
                if (pnode != null) key.element = SelectorEscaper.escape(pnode.title.toString())
            }
        }

        val text = key.element
        if (text == null || text.length == 0 || text.replace("\\s".toRegex(), "").replace(" ".toRegex(), "").length == 0) {
            App.toast(App.getString2(R.string.错误))
            return
        }

        var callbackTx = debugView.nListener.getUrl()

        if (callbackTx != null) {
            val p = callbackTx.indexOf("/", 8)
            if (p != -1) callbackTx = callbackTx.substring(0, p)
        }
        // This gives the form "|origin##selector". A null URL puts the text "null" in the origin
        // place.
        key.element = "|$callbackTx##${key.element}"
        App.withActivity(d(key, debugView, 16))
    }
}
