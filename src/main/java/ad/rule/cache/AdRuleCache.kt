/*
 * Keeps the loaded ad-blocking rule stores in memory, checks requests against them, and installs,
 * refreshes or removes rule sources on disk. The shared rules list is guarded by one read-write
 * lock. Loaders take the write lock to add, replace or clear stores. The two lookup entry points
 * hold the read lock, and they return null at once if a writer holds the lock. A lookup parses
 * input into a RuleRecord and takes the host from the URL, then checks each store's wildRules
 * before its other list; candidates come from a binary search per key code, then the key-0 rules,
 * each tested by matches.
 */
package ad.rule.cache

import app.files.FileUtils2
import app.files.CommonUtils
import app.files.WildcardMatcher
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.luyou.ad.AdReg
import cn.obsavan.apps.luyou.ad.AdRequestWebsiteItem
import cn.obsavan.apps.luyou.net.NetCallback
import cn.obsavan.apps.luyou.net.NetRequestUtils
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.isNullOrEmpty
import cn.obsavan.toolutils.utils.substringAfter
import cn.obsavan.toolutils.utils.substringAfterLast
import cn.obsavan.toolutils.utils.substringBefore
import cn.obsavan.toolutils.utils.substringBetween
import functions.ValueCallback2
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.locks.ReentrantReadWriteLock
import java.util.regex.Pattern
import okhttp3.Headers
import org.litepal.LitePal
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils

object AdRuleCache {
    @JvmField
    val customFilePath = AppData.adblockDir + "custom.txt"
    val lock = ReentrantReadWriteLock()
    val readLock = lock.readLock()
    @JvmField
    val writeLock = lock.writeLock()

    @JvmField
    val rules = ArrayList<AdRuleStore>()

    @JvmStatic
    fun removeCustomRule(reg: AdReg){
        // If no store has type reg.f, nothing happens.
        findGroup(reg.f)?.also { ag->
            ag.add(reg)
            // Only type 0 is backed by customFilePath, so only then is the file rewritten.
            if(reg.f == 0){

                val file = File(customFilePath)
                val s = StringBuilder()
                // 读取自定义规则文件的所有行，文件不存在或读取失败时为null
                var list: ArrayList<String>? = null
                if (FileUtils.isFileExists(file)) {
                    var reader: BufferedReader? = null
                    try {
                        val lines = ArrayList<String>()
                        reader = BufferedReader(InputStreamReader(FileInputStream(file)))
                        while (true) {
                            val line = reader.readLine() ?: break
                            lines.add(line)
                        }
                        list = lines
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } finally {
                        try {
                            reader?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
                // When the file is missing or reading failed, list stays null and the method
                // returns without writing.
                for (line in list ?: return){
                    // Untrimmed lines are compared with the trimmed rule text, so a line with
                    // surrounding spaces is kept; every exact copy is dropped.
                    if(line == reg.a.trim()){
                        continue
                    }

                    s.append(line)
                    s.append("\n")
                }
                FileIOUtils.writeFileFromString(file, s.toString())
            }

            return
        }
    }

    fun findGroup(i: Int): AdRuleStore? {
        try {
            readLock.lock()
            return rules.find { it.type == i }
        } finally {
            readLock.unlock()
        }
    }

    /**
     * Expects rules sorted by k ascending, with k == 0 rules first; the list is read unguarded, so
     * callers hold the read lock. Example: k values [0,0,3,5,5,5,8] and key 5 give mid 3, the left
     * scan stops at the 3, the right scan adds indexes 4 and 5, then mid, giving order [4,5,3]. A
     * missing key gives an empty list.
     */
    fun findRulesByKey(
        key: Long,
        rules: List<AdReg>
    ): ArrayList<AdReg> {
        val result = arrayListOf<AdReg>()
        // key为0时取出开头key为0的规则
        if (key == 0L) {
            for (r in rules) {
                if (r.k == 0L) {
                    result.add(r)
                } else {
                    break
                }
            }
            return result
        }

        var l = 0
        var r = rules.size - 1

        // The size test comes first so rules[r] is never read with r == -1; a key above the
        // largest k cannot be present.
        if (rules.size == 0 || key > rules[r].k) {
            return result
        }

        while (l <= r) {

            val mid = (l + r) / 2
            if (key == rules[mid].k) {

                // Equal keys can sit on both sides of mid, so scan outward each way until k
                // changes.
                var i = mid - 1
                while (i >= 0) {
                    if (rules[i].k == key) {
                        result.add(rules[i])
                        i--
                    } else break
                }

                i = mid + 1
                while (i < rules.size){
                    if (rules[i].k == key) {
                        result.add(rules[i])
                        i++
                    } else break
                }

                result.add(rules[mid])
                break
            }

            if (rules[mid].k < key) {
                l = mid + 1
            } else if (rules[mid].k > key) {
                r = mid - 1
            }
        }
        return result
    }


    fun clearRules(){
        try {
            writeLock.lock()
            rules.clear()
        } finally {
            writeLock.unlock()
        }

        // The rules-loaded event (App.bus(UiEvents.Ad_OVER)) has no bus or listener in the tree, so nothing is posted.
    }

    fun matchRules(url: String): ArrayList<AdReg>? {
        if (lock.isWriteLocked) return null

        try {

            readLock.lock()

            val record = AdRuleParser.parseKeys(url)

            val item = AdRequestWebsiteItem().apply {
                this.url = url
                // Host is the text between the scheme and the first slash, or all after the
                // scheme; a URL without "://" returns null, and the finally still unlocks.
                this.host = (substringBetween(url,"://","/") ?: (substringAfter(url,"://") ?: return null))
            }

            if (record.codes.isEmpty() || url == "") return null

            val result = arrayListOf<AdReg>()
            for (rulesStore in rules) {
                if (rulesStore.stop) continue
                // 检查通配符规则
                val wildRule = findFirstMatch(record,item,rulesStore.wildRules)
                // A wildRules hit ends the whole scan with null, even if earlier stores already
                // added matches.
                if (wildRule != null) return null

                // 检查正常规则
                result.addAll(findAllMatches(record,item,rulesStore.exceptRules))
            }

            return result
        } finally {
            readLock.unlock()
        }
    }

    // 判断规则是否命中该请求
    fun matches(
        rule: AdReg,
        record: RuleRecord,
        item: AdRequestWebsiteItem): Boolean {

        // Each character of g is a condition: listed digits and letters require or forbid one
        // record.sign value, F and G compare record.path with the request host, other characters
        // are ignored. All must pass.
        if (rule.g != "") {
            val arr = rule.g.length
            for (i in 0 until arr) {
                val tmp = rule.g.substring(i,i+1)
                when(tmp) {
                    "1" -> if (record.sign != "1") return false
                    "2" -> if (record.sign == "1") return false
                    "3" -> if (record.sign != "3") return false
                    "4" -> if (record.sign == "3") return false
                    "5" -> if (record.sign != "5") return false
                    "6" -> if (record.sign == "5") return false
                    "9" -> if (record.sign != "9") return false
                    "A" -> if (record.sign == "9") return false
                    "D" -> if (record.sign != "D") return false
                    "E" -> if (record.sign == "D") return false
                    "F" -> if (record.path == item.host) return false
                    "G" -> if (record.path != item.host) return false
                }
            }
        }

        if (rule.gn != "") {
            var res = false
            // gn is a pipe-separated domain list; a leading "~" excludes a domain and a trailing
            // "^" is dropped. The appended "|" only adds an empty piece, which is skipped.
            for (host in (rule.gn + "|").split("|")) {
                val host2 = host
                if (host2.isEmpty()) continue
                var h = if (host2.endsWith("^")) {
                    host2.substring(0, host2.length - 1)
                } else host2

                val not = h.startsWith("~")
                if (not) {
                    h = h.substring(1)
                }

                if (!item.host.endsWith(h)) {
                    if (not) res = true
                    continue
                }

                // A suffix counts only at a label boundary: for host ads.example.com and entry
                // example.com the prefix "ads." ends with a dot; for badexample.com the prefix
                // "bad" does not.
                if (h.length != item.host.length) {
                    val prefix = substringBefore(item.host,h) ?: "."
                    if (!prefix.endsWith(".")) {
                        if (not) res = true
                        continue
                    }
                }

                // A matching excluded domain rejects the rule at once; a non-matching excluded
                // entry, or any matching plain entry, lets the check pass.
                if (not) {
                    return false
                }

                res = true
                break
            }

            if (!res) {
                return false
            }
        }

        // A rule wrapped in slashes is a case-insensitive pattern searched anywhere in
        // record.name; an identical string matches without compiling, and an invalid pattern
        // counts as no match.
        if (rule.r.startsWith("/") && rule.r.endsWith("/")) {
            val name = record.name
            val pattern = rule.r.substring(1,rule.r.length - 1)
            if (name == pattern) return true

            return try {
                if (name.isNullOrEmpty() || pattern.isNullOrEmpty()) return false
                val p = java.util.regex.Pattern.compile(pattern, Pattern.CASE_INSENSITIVE)
                val m = p.matcher(name)
                m.find()
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

        var ruleData = rule.r
        if (ruleData.endsWith("|")) ruleData = ruleData.substring(0, ruleData.length - 1)
        // A "||" rule anchors at a domain: the host part is the text before ":" or "/", or before
        // "^" when that part is missing or still holds a "^".
        val isMatch = if (ruleData.startsWith("||")) {
            val originRule = ruleData.substring(2)
            // 取:之前的部分，没有则取/之前的部分
            var host = substringBefore(originRule,":") ?: substringBefore(originRule,"/")
            host = if (host == null || host.contains("^")) substringBefore(originRule,"^") ?: originRule else host
            // 查找相匹配的域名，匹配位置的上一个字符必须是.
            var index = 0
            do {
                // Example: path cdn.test.com and host test.com give index 4 with a dot before it,
                // so the search stops; for xtest.com the hit at 1 follows "x", the search resumes
                // at 2, finds nothing and gives -1.
                index = record.path.indexOf(host, index)
                if (index == -1) break
                // 避免把xtest.com当成test.com
                if (index == 0 || record.path.substring(index - 1, index) == ".") break

                index += 1
            } while (true)

            if (index == -1) return false

            // The name after its scheme, from the found offset on, is matched against the rule
            // without its "||".
            WildcardMatcher.match((substringAfter(record.name,"://") ?: record.name).substring(index), originRule,true)

        } else if (ruleData.startsWith("|")) {
            // 前方匹配（http必须区分大小）
            WildcardMatcher.match(record.name, ruleData.substring(1),true)
        } else if (ruleData.startsWith("http")) {
            // 格式正确的网址，区分大小写
            WildcardMatcher.match(record.name, ruleData,true)
        } else {
            WildcardMatcher.match(record.name, ruleData,false)
        }

        if (!isMatch) return false

        // A trailing "|" anchors at the end: the name must end with the text after the last "*",
        // or after the last "^" when there is no "*" or that text holds a "^".
        if (rule.r.endsWith("|")) {
            // 后方匹配
            val originRule = rule.r.substring(0,rule.r.length - 1)
            // 取最后一个*之后的部分，没有或含^则取最后一个^之后的部分
            var host = substringAfterLast(originRule,"*")
            host = if (host == null || host.contains("^")) substringAfterLast(originRule,"^") ?: originRule else host
            return record.name.endsWith(host)
        }

        return true
    }

    /**
     * Tries rules for each key code in order, then the key-0 rules, returning the first that
     * passes matches.
     */
    fun findFirstMatch(
        record: RuleRecord,
        item: AdRequestWebsiteItem,
        list: List<AdReg>
    ): AdReg? {
        for (key in record.codes) {
            val regs = findRulesByKey(key,list)

            for (rule in regs) {
                if (matches(rule,record,item)) {
                    return rule
                }
            }
        }

        for (rule in findRulesByKey(0,list)) {
            if (matches(rule,record,item)) {
                return rule
            }
        }

        return null
    }

    // 返回第一条命中的规则，没有命中返回null
    fun findMatchingRule(adblock: String, url: String): AdReg? {
        // Keys come from adblock while the host comes from url, and these early returns happen
        // before the read lock is taken.
        if (lock.isWriteLocked) return null

        val record = AdRuleParser.parseKeys(adblock)
        val item = AdRequestWebsiteItem().apply {
            this.url = url
            this.host = (substringBetween(url,"://","/") ?: (substringAfter(url,"://") ?: return null))
        }

        if( record.codes.isEmpty() || url == ""){
            return null
        }

        try {
            readLock.lock()

            for (rulesStore in rules) {
                if (rulesStore.stop) continue

                // 检查通配符规则
                val wildRule = findFirstMatch(record,item,rulesStore.wildRules)
                if (wildRule != null) return null

                // 检查正常规则
                val rule = findFirstMatch(record,item,rulesStore.rules)
                if (rule != null) return rule
            }

        } finally {
            readLock.unlock()
        }
        return null
    }

    /**
     * Same order as findFirstMatch but keeps every hit; repeated key codes can add a rule twice.
     */
    fun findAllMatches(
        record: RuleRecord,
        item: AdRequestWebsiteItem,
        list: List<AdReg>
    ): ArrayList<AdReg> {
        val result = arrayListOf<AdReg>()

        for (key in record.codes) {
            val regs = findRulesByKey(key,list)

            for (rule in regs) {
                if (matches(rule,record,item)) {
                    result.add(rule)
                }
            }
        }

        for (rule in findRulesByKey(0,list)) {
            if (matches(rule,record,item)) {
                result.add(rule)
            }
        }

        return result
    }

    @JvmStatic
    fun addGroup(store: AdRuleStore) {
        try {
            writeLock.lock()
            rules.add(store)
        } finally {
            writeLock.unlock()
        }
    }

    @JvmStatic
    fun addRule(rule: String) {
        // With no stores added yet, rules[0] throws.
        writeLock.lock()
        try {
            rules[0].refresh(rule)
        } finally {
            writeLock.unlock()
        }
    }

    /**
     * size acts as status: -1 means an update is running, -2 a failed attempt, 0 takes the
     * first-install branch, and a positive value is the rule count written by installRules.
     */
    fun updateRules(adSql: AdSql, callback: ValueCallback2<Any?, Any?>) {

        if (adSql.size != 0) {
            App.toastRes(R.string.更新中)
            if (adSql.size == -1) {
                // 30秒内已在更新中则跳过
                if (System.currentTimeMillis() - adSql.uptime < 30000) {
                    return
                }
            }
        } else {
            App.toastRes(R.string.开始安装请稍等)
        }

        adSql.uptime = System.currentTimeMillis()
        val tmp = adSql.size
        // Saved before the request so a second call within 30 seconds returns early.
        adSql.size = -1
        adSql.save()

        NetRequestUtils.loadUrl(adSql.upurl, object: NetCallback{
            override fun onSuccess(str: String, response: Headers?) {

                // If the record was deleted during the download, nothing is installed and the
                // callback is never called.
                LitePal.find(AdSql::class.java,adSql.id) ?: return
                val isinstall = installRules(adSql, str)
                callback.invoke(isinstall)
            }

            override fun error(error: String) {

                // An earlier positive count is restored; otherwise, including a stale -1, the
                // state becomes -2.
                if (tmp > 0) {
                    adSql.size = tmp // 还原
                } else {
                    adSql.size = -2
                }
                adSql.save()
                callback.invoke(false)
            }
        })

    }

    /**
     * Writes the downloaded text to the file named by sql.name, swaps the store of type sql.id for
     * a new one and saves its rule count; returns false only when the write fails.
     */
    fun installRules(sql: AdSql, str: String): Boolean {
        // 安装到文件
        val f = AppData.adblockDir + sql.name
        if (FileUtils2.fileExists(f)) {
            FileUtils.delete(f)
            FileUtils.delete(sql.sign)
        }

        val r = FileUtils2.writeFile(f, str)
        // 如果写入文件失败
        if (!r) {
            // 更新数据库
            sql.size = -2

            sql.save()
            return false
        }

        // 替换旧的
        try {
            writeLock.lock()
            // At most one store is removed: the first whose type equals the record id.
            for (index in 0 until rules.size) {
                if (rules[index].type == sql.id.toInt()) {
                    rules.removeAt(index)
                    break
                }
            }
        } finally {
            writeLock.unlock()
        }

        if(sql.sign.isEmpty()){
            // An empty sign is filled with the MD5 of the file path and saved.
            val s = CommonUtils.md5(AppData.adblockDir+sql.name)
            sql.sign = s
            sql.save()
        }

        FileUtils.delete(AppData.adblockDir+sql.sign)

        // Keyed by the record id, so later replacements and findGroup find it by that type.
        val ag = AdRuleStore(sql.id.toInt())
        sql.size = ag.count()
        sql.save()
        addGroup(ag)
        return true
    }
}
