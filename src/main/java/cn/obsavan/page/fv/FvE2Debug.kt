/*
 * A page that loads source text, either typed in or fetched over the network, runs a rule against
 * it and lists the matches. Two radio buttons choose the rule engine. In one mode the text goes to
 * a script factory or to SelectorEngine. In the other it is scanned with java.util.regex, and each
 * match keeps its capture groups. The page's state is nStr (the full text), netItem (the request
 * settings), and the views holding the rule and the results. The companion functions take the page
 * as a parameter and are wired up in init. Tapping a result opens menus that copy it, reload it as
 * source, open it in a new page or drill into its captured groups.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import app.action2.UrlRouter
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.luyou.net.NetListener
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.extend.item.NetItem
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.NetItemEditer
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.ivue.ruleEditor
import cn.obsavan.page.local.LocalVueFrame
import cn.obsavan.toolutils.utils.ToolUtils
import cn.obsavan.utils.copyText
import cn.obsavan.utils.readAsset
import app.renroto.SelectorEngine
import cn.nr19.jian.factory.JsFactory
import cn.nr19.jian.`object`.JianLei
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.u_2
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList
import java.util.regex.Pattern

class FvE2Debug(context: Context) : LocalVueFrame(context, null) {
    /**
     * Full source text that both rule modes read. ttText may show only a prefix of it (see
     * getNetData), so rules read this field rather than the view.
     */
    var nStr: String = ""
    /**
     * Request settings. The editor callback replaces this object, then a fetch follows.
     */
    private var netItem = NetItem()

    lateinit var btnNet: View;
    lateinit var ttText: TextView;
    lateinit var radioE2: RadioButton;
    lateinit var radioRegex: RadioButton;
    lateinit var btnStart: View
    lateinit var btnText: View;
    lateinit var listResults: ListView;
    lateinit var ttRule: TextView;

    companion object {

        /**
         * On save, the edited item replaces netItem and getNetData fetches at once, so nStr is
         * refreshed with the new settings.
         */
        fun openNetEditor(nDebug: FvE2Debug, view: View) {
            App.withActivity {
                NetItemEditer(nDebug.netItem) { item ->
                    nDebug.netItem = item
                    nDebug.getNetData()
                }.show(it.supportFragmentManager, null)
            }
        }
        fun runRule(nDebug: FvE2Debug, v: View) {
            // Results are cleared before the evaluation is posted through App.runOnUi, so a run
            // that throws or finds nothing leaves an empty list.
            nDebug.listResults.clearList()

            App.runOnUi {
                val rule : String
                val nStr : String
                if (nDebug.radioE2.isChecked) {
                    rule = nDebug.ttRule.text.toString()
                    nStr = nDebug.nStr
                    val listObj = CopyOnWriteArrayList<Any>()
                    try {
                        val item: ListItem
                        // The three-character prefix is cut off before evaluation, so "js=1+1"
                        // runs "1+1". The factory gets nStr, a JianLei and the script asset's
                        // contents, or "" if the asset cannot be read.
                        if (rule.startsWith("js=")) { //js模式
                            val result = JsFactory(nStr, JianLei(), App.run {
                                checkInit()
                                readAsset(getContext(), "js/cryptojs.js")?: ""
                            }).evaluate(rule.substring(3))
                            // A non-empty result becomes the single item and ends the run. An
                            // empty result falls through to one placeholder item named by
                            // R.string.空.
                            if (!ToolUtils.isEmpty(result)) {
                                nDebug.listResults.addItem(ListItem().also { it.name = result })
                                return@runOnUi Unit
                            }
                            item = ListItem().also { it.name = nDebug.getString(R.string.空) }
                        } else {
                            // A non-null array adds one item per element, which may be none at
                            // all. A null array falls through to a placeholder item named by
                            // R.string.none.
                            val array = SelectorEngine.evaluate(JianLei(), nStr, rule)
                            if (array!=null) {
                                for (s in array) {
                                    nDebug.listResults.addItem(ListItem(s))
                                }
                                return@runOnUi Unit
                            }
                            item = ListItem().also { it.name = nDebug.getString(R.string.none)}
                        }
                        nDebug.listResults.addItem(item)
                    }catch (e: Exception) {
                        e.printStackTrace()
                        DiaUtils.showMessage(e.toString())
                    }
                } else {
                    rule = nDebug.ttRule.text.toString()
                    nStr = nDebug.nStr
                    App.withActivity {
                        try {
                            // With no text or no rule, regex mode ends without adding any item.
                            if (ToolUtils.isEmpty(nStr) || ToolUtils.isEmpty(rule)) {
                                return@withActivity Unit
                            }

                            // Each row holds the whole match at index 0, followed by groups 1..n
                            // in order.
                            val ls = ArrayList<ArrayList<String>>()

                            // MULTILINE lets ^ and $ match at each line break. An invalid pattern
                            // throws here and is reported by the catch below.
                            val pattern = Pattern.compile(rule, Pattern.MULTILINE)
                            val matcher = pattern.matcher(nStr)
                            // Each find resumes after the previous match. For rule "(a)(b)?" on "a
                            // ab", the rows are ["a","a",""] and then ["ab","a","b"].
                            wh@while (matcher.find()) {
                                val lis = ArrayList<String>()

                                lis.add(matcher.group())
                                for (i in 0 until matcher.groupCount()) {
                                    // A group that took no part in a match is stored as an empty
                                    // string, and the scan goes on to later matches.
                                    lis.add(matcher.group(i+1)?:"")
                                }

                                ls.add(lis)
                            }

                            // The whole match names the item. The remaining groups are stored in
                            // item.t as a JSON array, for example ["a","b"], for the group menu to
                            // read back later.
                            for (lis in ls) {
                                if (lis.size==0) continue
                                val item = ListItem(lis[0])
                                lis.removeAt(0)
                                item.t = Gson().toJson(lis)
                                nDebug.listResults.addItem(item)
                            }
                        }catch (e: Exception) {
                            e.printStackTrace()
                            DiaUtils.showMessage(e.toString())
                        }
                    }
                }
            }

        }
        /**
         * Five fixed entries are always offered. The group entry is added only when item.t holds
         * something besides whitespace.
         */
        fun showResultMenu(nDebug: FvE2Debug, context: Context, view: View, position: Int) {
            val item = nDebug.listResults.getItem(position) ?: return
            val lis = ArrayList<ListItem>()
            val app = App
            lis.add(ListItem(app.getString(R.string.完整内容)))
            lis.add(ListItem(app.getString(R.string.复制内容)))
            lis.add(ListItem(app.getString(R.string.转为源文本)))
            lis.add(ListItem(app.getString(R.string.转为源码)))
            lis.add(ListItem(app.getString(R.string.新页解析)))
            val t = item.t
            if (t?.isNotEmpty() == true) {
                val s = t.replace("\\s".toRegex(), "")
                if (s.replace(" ", "") != "") {
                    lis.add(ListItem(app.getString(R.string.子表达式)))
                }
            }
            DiaUtils.showListMenu(nDebug.listResults.downX, view.y, lis) { index ->
                val clicked = nDebug.listResults.getItem(position)?: return@showListMenu
                val str = clicked.name ?: return@showListMenu
                val text = lis[index].name?: return@showListMenu

                if (text == app.getString(R.string.完整内容)) {
                    DiaUtils.showText(str, nDebug.getString(R.string.复制), nDebug.getString(R.string.取消), { which->
                        if (which==0) copyText(context, str)
                    })
                } else if (text == app.getString(R.string.复制内容)) {
                    copyText(context, str)
                } else if (text == app.getString(R.string.转为源文本)) {
                    // Only the displayed text changes here.
                    nDebug.ttText.text = str
                } else if (text == app.getString(R.string.转为源码)) {
                    // Text over 100 characters is stored through UrlRouter.cacheText and passed by
                    // reference. Shorter text goes directly in the query.
                    if (str.length > 100) {
                        nDebug.load("m:code/" + UrlRouter.cacheText(str))
                    } else {
                        nDebug.load("m:code?text=$str")
                    }
                } else if (text == app.getString(R.string.新页解析)) {
                    // The text always goes through the cache, whatever its length, and opens as a
                    // new page.
                    UrlRouter.openLink("m:e2/" + UrlRouter.cacheText(str), "", false, false, false, false, 0)
                } else if (text == app.getString(R.string.子表达式)) {

                    val builder = Gson()
                    val subJson = nDebug.listResults.getItem(position)?.t ?: return@showListMenu

                    // This decodes the JSON written by the regex branch back into the group
                    // strings, in group order.
                    val subList = builder.fromJson<MutableList<String>>(subJson, object : TypeToken<MutableList<String>>() {}.type)

                    // Choosing a group opens a second menu. Option 0 copies it, 1 loads it as
                    // source and 2 loads it for parsing in this page, both through the cache.
                    DiaUtils.showStringMenu(nDebug.listResults.downX, view.y, subList, { subIndex->
                        val str_again = subList[subIndex]
                        DiaUtils.showMenu(nDebug.listResults.downX, view.y, { which ->
                            if (which==0) {
                                copyText(context, str_again)
                            } else if (which==1) {
                                nDebug.load("m:code/" + UrlRouter.cacheText(str_again))
                            } else if (which==2) {
                                nDebug.load("m:e2/" + UrlRouter.cacheText(str_again))
                            }
                        }, app.getString(R.string.复制内容), app.getString(R.string.转为源码), app.getString(R.string.新页解析))
                    })
                }
            }

        }


    }
    /**
     * The layout must be inflated and the lateinit views bound before any listener or menu touches
     * them.
     */
    init {
        View.inflate(context, R.layout.fv_e2debug,this)

        ttText = findViewById(R.id.ttText)
        radioE2 = findViewById(R.id.radioE2)
        radioRegex = findViewById(R.id.radioRegex)
        btnNet = findViewById(R.id.btnNet)
        btnStart = findViewById(R.id.btnStart)
        btnText  = findViewById(R.id.btnText)
        listResults = findViewById(R.id.listResults)
        ttRule = findViewById(R.id.ttRule)

        radioE2.isSelected = true

        btnNet.setOnClickListener { openNetEditor(nDebug = this@FvE2Debug,it) }
        btnStart.setOnClickListener { runRule(nDebug = this@FvE2Debug, it) }
        btnText.setOnClickListener{
            // The input dialog starts with the full nStr, and the result updates both nStr and the
            // display.
            DiaUtils.showInput(getString(R.string.修改源文本), nStr) { text ->
                ttText.text = text
                nStr = text
            }
        }
        findViewById<View>(R.id.btnRule).setOnClickListener {
            // A rule that is exactly "$..a" picks type 0, exactly "\d+" picks type 1, and anything
            // else picks 2. The type and the current rule go to ruleEditor.
            var type = 2
            when(ttRule.text.toString()) {
                "\$..a" -> type = 0
                "\\d+" -> type = 1
            }
            App.withActivity {
                ruleEditor(it, type, "", ttRule.text.toString()) { text ->
                    ttRule.text = text
                }
            }
        }

        // Results use a card grid with animation off. Tapping a card opens showResultMenu for that
        // position.
        listResults.setupGrid(R.layout.o_tt_auto_card)
        listResults.nAdapter?.animationEnable = false
        listResults.nAdapter?.setOnItemClickListener { _, view, position ->
            showResultMenu(nDebug = this@FvE2Debug, context, view, position)
        }
    }
    fun getNetData() {
        // Both callbacks hide the loading indicator, so it never stays up after a reply or an
        // error.
        PageMg.showLoading()
        NetUtils.request(netItem.mode, NetUtils.buildUrl(netItem), object : NetListener {
            override fun error(errmsg: String) {
                PageMg.hideLoading()
                DiaUtils.showMessage("error：\n\n$errmsg")
            }

            override fun complete(code: String, value: Long, response: u_2?) {
                App.withActivity {
                    PageMg.hideLoading()

                    nStr = code
                    // Bodies over 222 characters show only their first 100, so a 500-character
                    // body shows 100 characters while a 200-character body shows in full. nStr
                    // always keeps the whole body.
                    ttText.text = if (code.length>222) {
                        code.substring(0,100)
                    } else code
                }
            }
        })
    }

    /**
     * Sets nStr and shows it untruncated, finding the text view by its id.
     */
    fun setCode(str: String) {
        nStr = str
        findViewById<TextView>(R.id.ttText).text = nStr
    }
}
