/*
 * One-argument function object that, like the click listener, casts a stored target by an integer
 * kind and acts on it with a stored integer argument, mostly a list index or a progress value.
 * Several branches cast t1 to AppCompatActivity and then only read its javaClass, which still
 * makes them throw when t1 is null or of another type. Each branch returns Unit except kinds 3, 9
 * and 13, which return whatever the delegated static call returns.
 */
package app.ui

import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import cn.wellalix.frame.vue.videoplayer.VideoPlayerView
import cn.wellalix.page.web.WebKt
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView
import cn.obsavan.extend.studio.coder.editor.token.ExJ2Par
import cn.obsavan.extend.studio.coder.web_element_tool.MkVarElementToolsView
import cn.obsavan.extend.studio.mk._function._liu_lan_kuang.QvLiuLanKuang
import cn.obsavan.page.extend.AdFilterPage
import cn.obsavan.page.extend.CodeFormatView
import cn.obsavan.page.ivue.NetItemEditer
import cn.obsavan.page.ivue.VideoParserWebView
import cn.obsavan.page.ivue.listview.treelist.TreeList
import cn.obsavan.page.ivue.videoplayer.playlist.PlayListView
import cn.obsavan.page.mso.WebFragment
import cn.obsavan.page.web.gecko.GeckoWebKt
import cn.nr19.jian.token.Node
import app.code.TreeHighlighter
import app.files.CommonUtils
import app.dispatch.ActionCallback
import org.jsoup.Jsoup
import ad.rule.cache.AdRuleParser

/** Shared callback; [kind] selects the action, [argument] is the index or value it works on. */
class ViewActionLambda : (Any?) -> Any? {
    val kind: Int
    val argument: Int
    val target: Any

    /**
     * Fills the same fields as the other constructor, with a different parameter order; here the
     * target must be a ViewGroup.
     */
    constructor(argument: Int, group: ViewGroup, kind: Int) {
        this.kind = kind
        this.argument = argument
        this.target = group
    }

    constructor(target: Any, argument: Int, kind: Int) {
        this.kind = kind
        this.target = target
        this.argument = argument
    }

    override fun invoke(t1: Any?): Any? {
        when (kind) {
            0 -> {
                val dialog = target as ItemListDialog
                val ctx = t1 as AppCompatActivity
                ctx.javaClass
                // Every item is deselected first. The item at argument is then selected unless
                // argument is -1 or past the end, and re() runs in both cases. With three items,
                // argument 1 selects the second item, while argument 3 leaves none selected.
                for (item in dialog.mList.list) {
                    item.isSelected = false
                }
                if (argument == -1 || argument >= dialog.mList.list.size) {
                    dialog.mList.re()
                    return Unit
                }
                val item1 = dialog.mList.getItem(argument)!!
                item1.isSelected = true
                dialog.mList.re()
                return Unit
            }
            // Kinds 1 and 2 were Compose library lambdas calling members no release has; they are
            // mended out.
            3 -> return WebKt.updateProgress(target as WebKt, argument, t1 as AppCompatActivity)
            4 -> {
                val dialog = target as QvLiuLanKuang
                val ctx = t1 as AppCompatActivity
                ctx.javaClass
                // Progress is argument plus 10, capped at 100: 85 gives 95, and 90 or anything
                // above gives 100.
                if (argument > 90) {
                    dialog.webProgress.progress = 100
                    return Unit
                }
                dialog.webProgress.progress = argument + 10
                return Unit
            }
            // kind 5: nothing constructs it; SousuoView isn't in the tree
            5 -> return Unit
            6 -> {
                val dialog = target as AdFilterPage
                // Only a t1 of 0 has any effect. The rule text is read before removeItem shifts
                // the rows, a null name is parsed as "", and the rules are saved after the
                // removal.
                if (t1 as Int == 0) {
                    val code = dialog.listView.getNameAt(argument)
                    AdRuleParser.parseLine(code ?: "", ActionCallback(dialog, 26))
                    dialog.listView.removeItem(argument)
                    dialog.saveRules()
                    return Unit
                }
                return Unit
            }
            7 -> {
                val dialog = target as CodeFormatView
                val ctx = t1 as AppCompatActivity
                ctx.javaClass
                CommonUtils.copyToClipboard(ctx, dialog.codeFormatView.getText(argument))
                return Unit
            }
            8 -> {
                val dialog = target as WebFragment
                val ctx = t1 as AppCompatActivity
                ctx.javaClass
                val swipeRefreshLayout = dialog.swipeRefresh
                // The refresh spinner shows while argument is below 100. Exactly 100 also calls
                // holder. loader always receives argument plus 10, so 100 becomes 110.
                swipeRefreshLayout?.isRefreshing = argument < 100
                if (argument == 100) {
                    dialog.holder?.invoke()
                }
                dialog.loader?.invoke(argument + 10)
                return Unit
            }
            9 -> return GeckoWebKt.updateProgress(target as GeckoWebKt, argument, t1 as AppCompatActivity)
            10 -> {
                val dialog = target as NetItemEditer
                val value = t1 as String
                // Stores the string in the row at argument and refreshes only that row.
                dialog.listView.getItemAt(argument).value = value
                dialog.listView.re(argument)
                return Unit
            }
            11 -> {
                val dialog = target as VideoParserWebView
                val ctx = t1 as AppCompatActivity
                ctx.javaClass
                if (argument > 0) {
                    dialog.nParserEvent
                    return Unit
                }
                return Unit
            }
            12 -> {
                val dialog = target as TreeList
                val ctx = t1 as AppCompatActivity
                ctx.javaClass
                // The item is collapsed before the lock is taken. If removeAt throws, the lock is
                // released and the error rethrown; otherwise the notify call runs and the finally
                // block releases the lock. With five items, removing index 1 leaves four and
                // notifies rows 1 to 3, while removing index 4 notifies only index 4.
                dialog.collapseItem(argument)
                dialog.lock.lock()
                var size = 0
                try {
                    dialog.list.removeAt(argument)
                    size = dialog.list.size
                } catch (e: Throwable) {
                    dialog.lock.unlock()
                    throw e
                }
                val adapter = dialog.adapter
                try {
                    if (argument < size) {
                        adapter.notifyItemRangeChanged(argument, dialog.list.size - argument)
                    } else {
                        adapter.notifyItemChanged(argument)
                    }
                } finally {
                    dialog.lock.unlock()
                }
                return Unit
            }
            13 -> {
                val dialog = target as VideoPlayerView
                return VideoPlayerView.onPlayCodeMenuClick(dialog, argument, t1 as Int)
            }
            14 -> {
                // The target must be an ExJ2Par; the string is stored in its vars under argument.
                val dialog = target as Node
                val value = t1 as String
                (dialog as ExJ2Par).vars[argument] = value
                return Unit
            }
            15 -> {
                val dialog = target as JianNodeDataView
                val ti = t1 as Int
                // Only a t1 of 0 has any effect. After the first removal, if more than 10 children
                // remain, one more view is removed: slot 4 again when argument is 4, otherwise the
                // view just before argument. With 13 children and argument 6, views 6 and then 5
                // are removed.
                if (ti == 0) {
                    dialog.removeViewAt(argument)
                    if (dialog.childCount > 10) {
                        if (argument == 4) {
                            dialog.removeViewAt(4)
                            return Unit
                        }
                        dialog.removeViewAt(argument - 1)
                        return Unit
                    }
                    return Unit
                }
                return Unit
            }
            16 -> {
                val dialog = target as PlayListView
                val ctx = t1 as AppCompatActivity
                ctx.javaClass
                dialog.nAdapter.notifyItemChanged(argument)
                return Unit
            }
            else -> {
                val dialog = target as MkVarElementToolsView
                val selectors = dialog.selectors
                val ctx = t1 as AppCompatActivity
                ctx.javaClass
                // Acts only for argument 0 with a non-null first selector. The list is filled from
                // the text read back out of ttSelectCode: as HTML parsed by Jsoup when btnType
                // shows "H", as plain text when it shows "J", and left unchanged for any other
                // label.
                if (argument != 0 || selectors[0] == null) {
                    return Unit
                }
                dialog.ttSelectCode.setText(selectors[0])
                if (dialog.btnType.text == "H") {
                    dialog.listSelectElement.setData(TreeHighlighter.parseElements(Jsoup.parse(dialog.ttSelectCode.text.toString()).body()))
                    return Unit
                } else if (dialog.btnType.text == "J") {
                    dialog.listSelectElement.setData(TreeHighlighter.parseText(dialog.ttSelectCode.text.toString()))
                    return Unit
                } else {
                    return Unit
                }
            }
        }
    }
}
