/*
 * Rebuilds the debug panel for the chosen tab: 0 is the element inspector, 1 the console log, and
 * 2 the list of loaded resources. Each branch clears the WebDebugView's buttonBar and eList before
 * adding its own views, so only one tab's layout and buttons exist at a time. Tabs 1 and 2 also
 * set listeners on the WebView's webData, so entries that arrive later are added live.
 */
package cn.wellalix.widget.elemDebug

import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import cn.obsavan.mbrowser.R
import cn.obsavan.page.web.WebData
import cn.obsavan.page.web.WebUtils
import cn.obsavan.toolutils.listview.ListView

internal class TabSwitchHandler(private val debugView: WebDebugView) : (Int) -> Unit {

    override fun invoke(page: Int) {
        val d = debugView
            if(page == 0){
                d.showElement()
                d.nListener.onElementMode()
            } else if(page == 1){
                d.typeText.text = d.debugLabel
                d.buttonBar.removeAllViews()
                d.eList.removeAllViews()

                // In this branch debugView is the inflated layout, which shadows the property of
                // the same name; d is still the WebDebugView.
                val debugView = View.inflate(d.context, R.layout.page_web_debug_debug, null)
                d.eList.addView(debugView)

                val tText = debugView.findViewById<TextView>(R.id.ttCode)
                val inputCode = debugView.findViewById<TextView>(R.id.btnInput)
                debugView.findViewById<View>(R.id.btnInput).setOnClickListener(InputClickListener(0, inputCode))
                debugView.findViewById<View>(R.id.btnPost).setOnClickListener(PostClickListener(0, d, inputCode))

                // logStr holds the whole log as HTML and is captured by the listener below, so
                // later entries extend the same string.
                var logStr = ""
                val listener = d.nListener
                val webData = listener.getWebView().webData
                // 复制日志时持有读锁
                val logs: List<WebData.LogEntry> = try {
                    WebUtils.readLock.lock()
                    ArrayList(webData.logs)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ArrayList()
                } finally {
                    WebUtils.readLock.unlock()
                }
                // Each entry is followed by two line breaks, and the text is rendered as HTML.
                for (log in logs) {
                    logStr = logStr + log + "<br/><br/>"
                }
                tText.text = Html.fromHtml(logStr)

                // The assignment replaces any earlier log listener, so only the most recently
                // built console view receives new entries.
                listener.getWebView().webData.logListener = { entry ->
                    logStr = logStr + entry + "<br/><br/>"
                    tText.text = Html.fromHtml(logStr)
                }
            } else if(page == 2){
                // The resource list starts on the "all" filter, and loadLogcatList fills it
                // straight away with the same filter once the buttons exist.
                val cur = d.logcatAllLabel
                d.typeText.text = d.fileLabel

                d.eList.removeAllViews()

                val view = View.inflate(d.context, R.layout.page_web_debug_logcatfile, null)
                d.eList.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

                val listView = view.findViewById<ListView>(R.id.listView)!!

                listView.bindList(R.layout.o_it_mini)
                // useEmpty is set so that a filter with no matching resources still shows an
                // empty-state row.
                listView.nAdapter!!.i = LogcatItemClickListener(listView, d, cur)
                listView.nAdapter!!.useEmpty = true
                listView.overScrollMode = View.OVER_SCROLL_NEVER

                //搜索框key
                val editRetrieval = view.findViewById<EditText>(R.id.editRetrieval)
                editRetrieval.addTextChangedListener(LogcatSearchWatcher(listView))

                d.buttonBar.removeAllViews()

                // There are five filter buttons: all, media, image, other and blocked. NO_ID
                // leaves their ids unset, so only views that have an id can be found later.
                val l1 = d.addButton(WebDebugView.NO_ID, cur)
                l1.setOnClickListener(AllFilterClickListener(view, d, listView, 0))
                val l2 = d.addButton(WebDebugView.NO_ID, d.logcatMediaLabel)
                l2.setOnClickListener(MediaFilterClickListener(view, d, listView, 0))
                val l3 = d.addButton(WebDebugView.NO_ID, d.logcatImageLabel)
                l3.setOnClickListener(ImageFilterClickListener(view, d, listView, 0))
                val l4 = d.addButton(WebDebugView.NO_ID, d.logcatOtherLabel)
                l4.setOnClickListener(OtherFilterClickListener(view, d, listView, 0))
                val l5 = d.addButton(WebDebugView.NO_ID, d.logcatMaybeAd)
                l5.setOnClickListener(BlockedFilterClickListener(view, d, listView))
                //主动加载
                d.loadLogcatList(listView, cur)
            }
    }
}
