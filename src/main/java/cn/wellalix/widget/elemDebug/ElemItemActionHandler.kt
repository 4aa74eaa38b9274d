/*
 * Handles a menu choice for one row of the element code list by comparing the chosen entry's name
 * with localized labels. The choice copies text, switches copy mode, copies a tag name, sends
 * edited HTML back into the page through JavaScript, or builds an element-hiding rule. The ad-rule
 * path goes through onAdRuleClick: it turns the row's CodeNode into a CSS selector, on its own or
 * chained through its ancestors for the "+" entry, prefixes the page origin, and opens the rule in
 * an editor before WebDebugView.createAdRule applies it.
 */
package cn.wellalix.widget.elemDebug

import android.widget.TextView
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.TextEditer
import cn.obsavan.toolutils.listview.ListRow
import cn.obsavan.toolutils.utils.StringUtils
import app.files.CommonUtils
import codeformat.CodeNode
import selector.TagNames

internal class ElemItemActionHandler(
    private val listElem: CodeFormatListView,
    private val position: Int,
    private val ls: List<ListRow>,
    private val debugView: WebDebugView
) : (Int) -> Unit {

    override fun invoke(index: Int) {
        // The row is looked up again on each call, so a position that no longer has a row ends the
        // handler without any action.
        val row = listElem.rowAt(position) ?: return
        // index selects an entry in the menu list ls, while position is the element row the menu
        // was opened for.
        val s = ls[index].name
        if (s == App.getString2(R.string.自由复制)) {
            listElem.freeCopy(position)
        } else if (s == "复制模式") {
            listElem.copyMode(position)
        } else if (s == App.getString2(R.string.复制标签)) {
            val tagName = row.node.tagName
            if (tagName != null) {
                CommonUtils.copyToClipboard(debugView.context, tagName)
            } else {
                // Used when the node has no tag name: it takes the word after the first "<" in the
                // row text, so "<div class=a>" yields div; it copies only when the match list has
                // a group entry at index 1.
                val list = StringUtils.matchGroups(row.content.toString(), "<(\\w*)") ?: return
                if (list.size > 1) {
                    CommonUtils.copyToClipboard(debugView.context, list[1])
                    App.toast("Copy-${list[1]}")
                }
            }
        } else if (s == App.getString2(R.string.编辑) + "HTML") {
            App.withActivity {
                TextEditer.show(this, 2, null, listElem.getCode(position)) { tt ->
                    val txt = tt.trim().replace("\n", "").replace("\r", "")
                    debugView.nListener.getWebView().evaluateJavascript("m_edit_cur_html('${StringUtils.escape(txt, "'")}')")
                }
            }
        } else if (s == App.getString2(R.string.标记为广告)) {
            val selected = listElem.rowAt(position) ?: return
            val node = selected.node
            // The plain entry builds a rule for this node alone; the "+" entry below passes true
            // to build a selector path through its ancestors.
            ExtendUtils.check { onAdRuleClick(it, false, node) }
        } else if (s == App.getString2(R.string.标记为广告) + "+") {
            val selected = listElem.rowAt(position) ?: return
            val node = selected.node
            ExtendUtils.check { onAdRuleClick(it, true, node) }
        }
    }

    /**
     * Runs only when result is true and the type button reads "H", meaning the list shows the HTML
     * tree.
     */
    private fun onAdRuleClick(
        result: Boolean,
        addParentElement: Boolean,
        node: CodeNode
    ) {
        if (result) {
            val btnAdd = debugView.buttonBar.findViewById<TextView>(R.id.btnType)
            if (btnAdd?.text.toString() == "H") {

                App.withActivity {
                    var element: String? = ""
                    if (addParentElement) {
                        // 向上逐级获取父元素名
                        var cur: CodeNode? = node
                        val path = StringBuilder()
                        // Walks up the parents and prepends each selector. For example, a span
                        // inside div.box inside body gives "body > div.box > span". The walk stops
                        // at the first ancestor whose selector is null or blank, so only the
                        // unbroken chain above the node is used.
                        while (cur != null) {
                            val tag = TagNames.getSelector(cur.element.toString())
                            // Removing all whitespace and then spaces leaves nothing exactly when
                            // the selector is blank; the same test appears at the other two
                            // checks.
                            if (tag.isNullOrEmpty() || Regex(" ").replace(Regex("\\s").replace(tag, ""), "").isEmpty()) break
                            if (path.isNotEmpty()) path.insert(0, " > ")
                            path.insert(0, tag)
                            cur = cur.parent
                        }
                        element = path.toString()
                    } else {
                        val tag = TagNames.getSelector(node.element.toString())
                        element = tag
                        // When the node itself has no usable selector, the parent's selector is
                        // used, and only one level is tried.
                        if (tag.isNullOrEmpty() || Regex(" ").replace(Regex("\\s").replace(tag, ""), "").isEmpty()) {
                            val parent = node.parent
                            if (parent != null) {
                                element = TagNames.getSelector(parent.element.toString())
                            }
                        }
                    }

                    // The final check catches a blank selector from either branch, including a
                    // blank parent fallback, and shows an error toast instead of opening the
                    // editor.
                    if (!element.isNullOrEmpty() && Regex(" ").replace(Regex("\\s").replace(element, ""), "").isNotEmpty()) {
                        // 规则只取到域名部分
                        val currentUrl = debugView.nListener.getUrl()
                        // Same origin trimming as in AdRuleHandler: searching for "/" from index 8
                        // cuts the path after the host.
                        val httpEnd = currentUrl?.indexOf("/", 8)
                        val baseUrl = if (httpEnd == -1) currentUrl else currentUrl?.substring(0, httpEnd ?: 0)

                        val codeAd = "|" + baseUrl + "##" + element
                        App.withActivity {
                            TextEditer.show(this, 3, "Add AdBlock Rule", codeAd) { finalTt ->
                                debugView.createAdRule(finalTt)
                            }
                        }
                    } else {
                        App.toast(App.getString2(R.string.错误))
                    }
                }
            }
        }
    }
}
