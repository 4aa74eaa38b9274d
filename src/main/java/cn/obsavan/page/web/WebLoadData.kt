/*
 * Holds the state of one web page: load state, flags for which scripts have been injected, the
 * current URL with a count of cross-site jumps, and two logs of loaded resources and console
 * messages. Appends to the logs are made under the shared WebUtils write lock. Readers get copies
 * taken under the read lock, and a single optional listener hears of each append. Each new load
 * should call onStart, which clears the injection flags, the ad count and the logs and stamps the
 * start time; onKill clears the logs and the hide rules.
 */
package cn.obsavan.page.web

import ad.rule.cache.AdRuleCache
import cn.wellalix.page.web.c.WebMx
import cn.wellalix.page.web.c.WebResItem
import cn.obsavan.apps.data.PageState
import cn.obsavan.toolutils.utils.Countdown
import cn.obsavan.toolutils.utils.substringBefore
import cn.nr19.jian.`object`.EON
import app.files.CommonUtils
import app.files.UrlUtils

class WebLoadData {

    /**
     * A tmp_ prefix plus the MD5 of a string that includes the creation time in milliseconds, so
     * instances made in different milliseconds get different values.
     */
    val sign = "tmp_${CommonUtils.md5("dsfxx${System.currentTimeMillis()}")}"

    private fun 是内核占位地址(u: String): Boolean =
        u.isBlank() || u.startsWith("about:")

    // 切换到不同域名时累计跳转次数
    fun 更新地址(value: String, 计跳转: Boolean) {
        // A jump is only counted when asked for and a previous URL exists, so the first URL of a
        // page never counts.
        if (计跳转 && _url.isNotEmpty()) {
            val prev = _url
            if (value != "about:blank" && prev != "about:blank" &&
                !是内核占位地址(value) && !是内核占位地址(prev)
            ) {
                val n = UrlUtils.getRootDomain(value)
                val o = UrlUtils.getRootDomain(prev)
                // The root domains must differ, and so must their substringBefore(".") prefixes,
                // ignoring case; equal prefixes or an empty root on either side add nothing.
                if (!n.equals(o, ignoreCase = true)) {
                    val pn = n.substringBefore(".")
                    val po = o.substringBefore(".")
                    if (!pn.equals(po, ignoreCase = true) && n.isNotEmpty() && o.isNotEmpty()) {
                        jumpNumber++
                    }
                }
            }
        }
        // The URL is stored whether or not a jump was counted.
        _url = value
    }

    var state = PageState.stop

    var isNotCnIP = false

    //元素隐藏规则，每行一条
    var hideCompleteElementRuleListString = ""

    var hideElementStr = ""

    var isPause = false

    var iframeSize = 0f

    /**
     * Clearing this flag also clears isPutTmkey, so onStart resets both.
     */
    var isPutMxScript = false
        set(value) {
            field = value
            if (!field) isPutTmkey = false
        }
    var isPutStateScript = false
    var isPutVideoLongSpeedScript = false
    var isPutTmkey = false

    var notANTips = false

    var ana = false

    var tnn = false

    var webex = false

    var title = ""
    private var _url = ""
    /**
     * Every assignment counts jumps through 更新地址; call 更新地址 with false to change the URL without
     * counting.
     */
    var url: String
        get() = _url
        set(value) {
            更新地址(value, true)
        }

    var progress = 0

    /**
     * 开始加载网页的时间
     */
    var startLoadTime: Long = 0


    var resAdSize = 0

    var mWebMx: WebMx? = null

    /**
     * Only 更新地址 raises this, and nothing in this class resets it.
     */
    var jumpNumber = 0

    fun onPause() {
        isPause = true
    }

    fun onResume() {
        isPause = false
    }

    fun onStart() {
        state = PageState.ready
        isPause = false
        isPutMxScript = false
        isPutStateScript = false
        resAdSize = 0
        startLoadTime = System.currentTimeMillis()
        resetData()
    }

    fun onKill() {
        resetData()
        hideCompleteElementRuleListString = ""
    }

    fun isKill(): Boolean = state == PageState.kill

    fun resetData() {
        WebUtils.listLockWrite.lock()
        resList.clear()
        WebUtils.listLockWrite.unlock()
        consoleData.clear()
    }

    /**
     * First adds a synthetic item at the page URL for each rule AdRuleCache matches here whose w
     * is 2 and whose e equals a line of hideCompleteElementRuleListString; the break adds each
     * rule at most once. It then appends recorded resources carrying an adReg, keeping the first
     * per URL; keyMap covers only this second pass.
     */
    fun getAdblockCompleteData(): List<WebResItem> {
        val keyMap = HashMap<String, Boolean>()
        val list = ArrayList<WebResItem>()
        if (hideCompleteElementRuleListString.isNotEmpty()){
            val ruleList = ArrayList<String>( hideCompleteElementRuleListString.split("\n"))
            if (ruleList.isNotEmpty()){
                val tmp = AdRuleCache.matchRules(url)
                tmp?.forEach { adReg ->
                    for (str in ruleList) {
                        if (adReg.w == 2 && adReg.e == str) {
                            val item = WebResItem()
                            item.url = url
                            item.adReg = adReg
                            list.add(item)
                            break
                        }
                    }
                }
            }

        }
        getResList().forEach {
            if (it.adReg != null && !keyMap.containsKey(it.url)){
                keyMap[it.url] = true
                list.add(it)
            }
        }
        return list
    }

    private val resList = ArrayList<WebResItem>()
    private var resLoadListenr: ((WebResItem) -> Unit)? = null
    private val consoleData = ArrayList<ConsoleMessage>()
    private var consoleListenr: ((ConsoleMessage) -> Unit)? = null

    var timer: Countdown? = null

    /**
     * Only one listener is kept; a later call replaces it, and closeDebug removes it.
     */
    fun addRecordLoadListener(resLoadListenr: (WebResItem) -> Unit) {
        this.resLoadListenr = resLoadListenr
    }

    /**
     * The listener runs after the lock is released, on the caller's thread.
     */
    fun addResItem(webResItem: WebResItem) {
        WebUtils.listLockWrite.lock()
        resList.add(webResItem)
        WebUtils.listLockWrite.unlock()
        resLoadListenr?.invoke(webResItem)
    }

    /**
     * The copy lets callers iterate without holding the lock; any exception yields an empty list.
     */
    fun getResList(): List<WebResItem> {
        WebUtils.listLockRead.lock()
        return try {
            ArrayList<WebResItem>(resList)

        }catch (e:Exception){
            e.printStackTrace()
            ArrayList()
        } finally {
            WebUtils.listLockRead.unlock()
        }
    }

    fun addConsoleListener(consoleListenr: (ConsoleMessage) -> Unit) {
        this.consoleListenr = consoleListenr
    }

    fun addConsoleLogcat(v: ConsoleMessage) {
        WebUtils.listLockWrite.lock()
        consoleData.add(v)
        WebUtils.listLockWrite.unlock()
        consoleListenr?.invoke(v)
    }

    fun getConsoleLogcat(): List<ConsoleMessage> {
        WebUtils.listLockRead.lock()
        return try {
            ArrayList<ConsoleMessage>(consoleData)

        }catch (e:Exception){
            e.printStackTrace()
            ArrayList()
        }  finally {
            WebUtils.listLockRead.unlock()
        }
    }


    fun closeDebug(){
        resLoadListenr = null
        consoleListenr = null
    }

    var script_menu = EON()
    /**
     * Level 3 and 4 render in red and levels other than 1 in blue as HTML font tags; level 1 text
     * comes back unchanged.
     */
    class ConsoleMessage(val level: Int, val msg: String){

        override fun toString(): String {
            return when(level) {
                1 -> {
                    if (msg.contains("%c")) {
                        if (msg.contains("\n")) {

                        }
                        msg
                    } else {
                        msg
                    }
                }
                3,
                4 -> "<font color='#F74C31'>$msg</font>"

                else -> "<font color='#3385FF'>$msg</font>"
            }
        }
    }
}
