/*
 * Builds an element-hiding rule from the chosen element node and lets the user edit it before it
 * is added through view.addAdRule. With adPatentElem set, the selector is the chain from the node
 * up through its ancestors. Otherwise it is the node's own selector, or its parent's when the
 * node's own is blank. A blank result shows an error toast and stops; any other result becomes
 * |origin##selector.
 */
package cn.wellalix.widget.elemDebug

import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.TextEditer
import cn.obsavan.utils.FileUtils
import elem.ElemNode
import host.PageHost

private class MakeAdRuleCallback(
    private val view: ElemDebugView,
    private val adPatentElem: Boolean,
    private val node: ElemNode,
) : (PageHost) -> Unit {

    override fun invoke(page: PageHost) {
        var rule = if(adPatentElem) {
            // Join the selectors from this node up through its parents: "parent > child"
            var current : ElemNode? = node
            val builder = StringBuilder()
            // The walk stops at the root or at the first ancestor with no usable selector. For
            // example, a node span under div.a, under an ancestor with a blank selector, gives
            // div.a > span.
            while(current!=null){
                val get = FileUtils.parseSelector(current.data.toString())
                if(get==null||get.isEmpty()|| get.replace(Regex("\\s"), "").replace(" ", "").length == 0)
                    break
                if(builder.isNotEmpty()){
                    builder.insert(0," > ")
                }
                builder.insert(0,get)
                current = current.parent
            }
            builder.toString()
        }else{
            var get =  FileUtils.parseSelector(node.data.toString());
            val find = get==null||get.isEmpty()|| get.replace(Regex("\\s"), "").replace(" ", "").length == 0;
            if(find){
                // Only the direct parent is tried, and only if one exists. A blank parent selector
                // still fails the check below.
                val parent = node.parent
                if(parent != null){
                    get = FileUtils.parseSelector(parent.data.toString());
                }
            }
            get
        }
        if(rule==null||rule.isEmpty()|| rule.replace(Regex("\\s"), "").replace(" ", "").length == 0 ){
            App.toast(App.getString(R.string.错误));
            return
        };

        val build = StringBuilder().append('|')
        var url = view.nListener.url
        if(url!=null) {
            // As in the CSS-rule callback, the search starts at index 8 to skip the scheme's
            // double slash, so the cut keeps only scheme and host.
            val end = url.indexOf("/", 8);
            if(end!=-1)
                url = url.substring(0, end)
        }
        rule = build.append(url).append("##").append(rule).toString()
        App.runOnUi {
            TextEditer.show(it, 3, "Add AdBlock Rule", rule) { tt ->
                view.addAdRule(tt)
            }
        }
    }
}
