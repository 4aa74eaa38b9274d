/*
 * Keeps the loaded ad-filter rule files in one shared list and decides, for a request URL, which
 * rules apply to it. Lookups (findAdRegs, findMatchingReg) hold the read lock, narrow each file's
 * rules to candidates by the URL's key codes through findRegsByKey, and test each candidate with
 * matches; a hit in a file's writeRules ends the lookup with null. Changes (reload, addFile,
 * addRule, installRules) hold the write lock, and a lookup that finds the write lock held returns
 * null at once instead of waiting. update downloads a rule file and tracks progress in the AdSql
 * size field, then installRules swaps the old AdFile for a newly built one.
 */
package cn.obsavan.apps.luyou.ad


import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.luyou.net.NetCallback
import cn.obsavan.apps.luyou.net.NetRequestUtils
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.StringUtils
import app.files.WildcardMatcher

import ad.rule.cache.RuleRecord
import ad.rule.cache.AdRuleParser
import com.blankj.utilcode.util.FileUtils

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.locks.ReentrantReadWriteLock
import java.util.regex.Pattern

import okhttp3.Headers

import org.litepal.LitePal
import app.files.FileUtils2

object AdManager {

    /**
     * Text file of user-added rules; removeRule rewrites it when a rule from file id 0 is removed.
     */
    val customFilePath = AppData.adblockDir + "custom.txt"

    /**
     * One lock guards files: this object reads the list only under readLock and adds or removes
     * entries only under writeLock.
     */
    val lock = ReentrantReadWriteLock()
    val readLock: ReentrantReadWriteLock.ReadLock = lock.readLock()
    val writeLock: ReentrantReadWriteLock.WriteLock = lock.writeLock()

    /**
     * Loaded rule files in lookup order; reload adds the file with id 0 first, which addRule
     * relies on through files[0].
     */
    val files = ArrayList<AdFile>()

    /**
     * 删除一条广告规则
     */
    fun removeRule(reg: AdReg) {
        // Returns without any change when no loaded file has the rule's file id.
        val file = findFile(reg.f) ?: return
        file.addAndSave(reg)
        //如果这条广告是自定义规则时，更新txt文件时需删除这一行
        if(reg.f == 0){
            // Reads custom.txt into lines, then writes back every line that is not equal to the
            // trimmed rule text; lines themselves are compared untrimmed.
            val f = File(customFilePath)
            val sb = StringBuilder()
            var lines: ArrayList<String>? = null
            if (FileUtils.isFileExists(f)) {
                var bufferedReader: BufferedReader? = null
                try {
                    val list = ArrayList<String>()
                    var index = 1
                    bufferedReader = if (com.blankj.utilcode.util.StringUtils.isSpace(null)) {
                        BufferedReader(InputStreamReader(FileInputStream(f)))
                    } else {
                        BufferedReader(InputStreamReader(FileInputStream(f), null as String?))
                    }
                    while (true) {
                        val line = bufferedReader.readLine() ?: break
                        if (index > Int.MAX_VALUE) break
                        if (index in 0..Int.MAX_VALUE) {
                            list.add(line)
                        }
                        index++
                    }
                    lines = list
                } catch (e: IOException) {
                    e.printStackTrace()
                } finally {
                    try {
                        bufferedReader?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
            // A missing or unreadable file leaves lines null, so the method returns here and
            // custom.txt is not written.
            for(i in lines ?: return){
                if(i != reg.a.trim()){
                    sb.append(i)
                    sb.append("\n")
                }
            }
            // An empty line list still overwrites the file, so removing its only rule leaves
            // custom.txt empty.
            com.blankj.utilcode.util.FileIOUtils.writeFileFromString(f, sb.toString())
        }
    }


    /**
     * 从已安装的广告文件中查找指定id的广告文件
     * @param fileId 广告文件id  对应javabean：AdSql 的 id
     * @return 若存在则返回Adfile ,不存在返回 null
     */
    fun findFile(fileId:Int): AdFile? {
        try {
            readLock.lock()
            files.forEach {
                if(it.sqlId == fileId) return it
            }
            return null
        } finally {
            readLock.unlock()
        }
    }

    /**
     * Expects list sorted by k ascending, with key-0 rules first. Key 0 collects the leading zero
     * run; any other key is found by binary search and the equal run around the hit is gathered.
     * Example: k values [0,0,3,5,5,5,9] and key 5 give mid 3, then indexes 4 and 5, then 3.
     */
    fun findRegsByKey(key:Long,list: List<AdReg>):ArrayList<AdReg> {
        val regs = ArrayList<AdReg>()
        if(key == 0L){
            for(reg in list){
                if(reg.k != 0L)break
                regs.add(reg)
            }
          return regs
        }

        var left = 0
        var right = list.size-1
        // An empty list, or a key above the largest k, returns an empty result without searching.
        if( list.isEmpty() || key > list[right].k) return regs
        while (left <= right) {
            val mid = (left + right) / 2
            if (key == list[mid].k) {
                var flag = mid - 1
                while (flag  >= 0){
                    if(list[flag].k!= key)break
                    regs.add(list[flag])
                    flag--
                }
                flag = mid + 1
                while (flag  < list.size){
                    if(list[flag].k!= key)break
                    regs.add(list[flag])
                    flag++
                }

                // The middle hit is added last, so results come out left neighbours, right
                // neighbours, then the hit.
                regs.add(list[mid])
                return regs
            }
            if (list[mid].k < key) {
                left = mid + 1
            } else if (list[mid].k > key) {
                right = mid - 1
            }
        }
        return regs
    }

    /**
     *  广告管理器 重新加载广告文件
     */
    fun reload(){
        // The list is cleared under the write lock before rebuilding, so lookups running during
        // the rebuild see an empty or partial list.
        try {
            writeLock.lock()
            files.clear()
        }finally {
            writeLock.unlock()
        }
        // The rebuild runs in the block given to runOnNormalThread; the custom file (id 0) is
        // added before one AdFile per stored AdSql row.
        App.Companion.runOnNormalThread {
            addFile(AdFile(0))
            val ads = LitePal.findAll(AdSql::class.java)
            for(u in ads) {
                addFile(AdFile(u.id.toInt()))
            }
        }
    }


    /**
     * 根据 url 返回所有和该url相关的广告过滤规则
     * @param url 网址
     */
    fun findAdRegs(url: String): ArrayList<AdReg>? {
        // Returns null instead of blocking while a reload or install holds the write lock.
        if(lock.isWriteLocked)
            return null
        try {
            readLock.lock()
            val context = AdRuleParser.parseKeys(url)
            val requestWebsiteItem = AdRequestWebsiteItem().apply {
                this.url = url
                // The host is the text between "://" and the next "/", else everything after
                // "://"; if neither can be taken, the lookup returns null.
                this.host = StringUtils.substringBetween(url, "://", "/") ?: StringUtils.substringAfter(url,"://")?: return null
            }
            // A URL that yields no key codes, or an empty URL, gets no rules.
            if (context.codes.size == 0 || url == "") return null
            val regs = ArrayList<AdReg>()

            for (adFile in files) {
                if(adFile.stop) continue
                // Any match in a file's writeRules ends the whole lookup with null, even when
                // earlier files already added rules.
                val justReg = findFirstMatch(context, requestWebsiteItem, adFile.writeRules)
                if (justReg != null){
                    return null
                }

                // From each file that is not stopped, every matching exceptRules entry is
                // collected.
                regs.addAll(findAllMatches(context, requestWebsiteItem, adFile.exceptRules))
            }

            return regs
        }  finally {
            readLock.unlock()
        }
    }

    /**
     * Tries the candidates for each key code in order, then the key-0 rules, and returns the first
     * that passes matches, or null.
     */
    fun findFirstMatch(context: RuleRecord, requestWebsiteItem: AdRequestWebsiteItem, adItems: List<AdReg>):AdReg? {
        context.codes.forEach {
            val r = findRegsByKey(it, adItems)
            r.forEach {
                if (matches(it, context, requestWebsiteItem))
                    return it
            }
        }

        val r = findRegsByKey(0, adItems)
        r.forEach {
            if (matches(it, context, requestWebsiteItem))
                return it
        }
        return null
    }

    /**
     * Same search order as findFirstMatch but keeps every passing rule, so a rule can appear once
     * per key code whose candidate list holds it.
     */
    fun findAllMatches(context: RuleRecord, requestWebsiteItem: AdRequestWebsiteItem, adItems: List<AdReg>):ArrayList<AdReg> {
        val list = ArrayList<AdReg>()
        context.codes.forEach {
            val r = findRegsByKey(it, adItems)
            r.forEach { c ->
                if (matches(c, context, requestWebsiteItem))
                    list.add(c)
            }
        }

        val r = findRegsByKey(0, adItems)
        r.forEach { c ->
            if (matches(c, context, requestWebsiteItem))
                list.add(c)
        }
        return list
    }

    /**
     * A rule passes only when its g flags, its gn domain list and its r pattern all accept the
     * request; the first failed check returns false.
     */
    fun matches(reg: AdReg, context: RuleRecord, item: AdRequestWebsiteItem): Boolean {
        // Each flag character in g is a separate condition on context.sign, checked in order;
        // paired characters such as 1 and 2 require and forbid the same sign, and characters not
        // listed impose nothing.
        if(reg.g != "") {
            for (op in reg.g) {
                when (op.toString()) {
                    "1" -> {
                        if (context.sign != "1") return false
                    }
                    "2" -> {
                        if (context.sign == "1") return false
                    }
                    "3" -> {
                        if (context.sign != "3") return false
                    }
                    "4" -> {
                        if (context.sign == "3") return false
                    }
                    "5" -> {
                        if (context.sign != "5") return false
                    }
                    "6" -> {
                        if (context.sign == "5") return false
                    }
                    "9" -> {
                        if (context.sign != "9") return false
                    }
                    "A" -> {
                        if (context.sign == "9") return false
                    }
                    "D" -> {
                        if (context.sign != "D") return false
                    }
                    "E" -> {
                        if (context.sign == "D") return false
                    }
                    "F" -> {
                        // F rejects requests whose parsed path equals the host, and G accepts only
                        // those requests.
                        if (context.path == item.host) return false
                    }
                    "G" -> {
                        if (context.path != item.host) return false
                    }
                }
            }
        }
        // gn is a "|"-separated domain list where "~" negates an entry and a trailing "^" is
        // dropped; with only plain entries the host must match one, while any negated entry that
        // misses lets the rule through.
        if(reg.gn != ""){
            var notHas = false
            for(it in (reg.gn + "|").split("|")){
                if(it.isEmpty()) continue
                var domainItem = it
                if(domainItem.endsWith("^"))
                    domainItem = domainItem.substring(0, domainItem.length - 1)
                val non = domainItem.startsWith("~")
                if(non)domainItem = domainItem.substring(1)
                // Matches on a label boundary: host "ads.example.com" hits entry "example.com"
                // because the text before it, "ads.", ends with "."; a null result from
                // substringBefore is treated as a boundary.
                if (item.host.endsWith(domainItem) && (domainItem.length == item.host.length || (StringUtils.substringBefore(item.host, domainItem)?:".").endsWith("."))) {
                    if (non) return false
                    // 命中域名，域名检查通过
                    notHas = true
                    break
                }
                if(non){
                    notHas = true
                }
            }
            if(!notHas)return false
        }
       // A pattern wrapped in slashes is a regex searched case-insensitively in context.name;
       // exact equality passes at once and an invalid pattern counts as no match.
       if(reg.r.startsWith("/") && reg.r.endsWith("/")){
           val pat = reg.r.substring(1,reg.r.length - 1)
           if(context.name == pat)
               return true
           return try {
               if(StringUtils.isEmpty(context.name) || StringUtils.isEmpty(pat))
                    return false
               Pattern.compile(pat,Pattern.CASE_INSENSITIVE).matcher(context.name).find()
           }catch (e:Exception){
               e.printStackTrace()
               false
           }
       }
        // A trailing "|" anchors the end; it is removed before the wildcard test and checked again
        // further down.
        val pattern = if(reg.r.endsWith("|")) reg.r.substring(0, reg.r.length - 1) else reg.r
        val wildcard = when {
            // For "||" rules the host part before ":", "/" or "^" must occur in context.path at
            // its start or just after a "."; the wildcard is then matched from that offset in the
            // URL with its scheme removed.
            pattern.startsWith("||") -> {
                val hostname = pattern.substring(2)
                val prefix = (StringUtils.substringBefore(hostname, ":") ?: StringUtils.substringBefore(hostname, "/"))
                    .let { if (it == null || it.contains("^")) StringUtils.substringBefore(hostname, "^") ?: hostname else it }

                var i = context.path.indexOf(prefix, 0)
                while (i != -1 && i != 0 && context.path.substring(i-1,i) != "."){
                    i = context.path.indexOf(prefix, i + 1)
                }
                if (i == -1)
                    return false

                WildcardMatcher.match((StringUtils.substringAfter(context.name, "://") ?: context.name).substring(i), hostname, true)
            }
            // A single leading "|" anchors the pattern at the start of the full URL.
            pattern.startsWith("|") -> {
                WildcardMatcher.match(context.name, pattern.substring(1), true)
            }
            pattern.startsWith("http") ->
                WildcardMatcher.match(context.name, pattern, true)
            else ->
                WildcardMatcher.match(context.name, pattern, false)
        }
        if (wildcard)
            // Example: "*banner.js|" keeps the text after the last "*", so the URL must end with
            // "banner.js".
            return if(reg.r.endsWith("|"))  {
                val pt = reg.r.substring(0, reg.r.length - 1)
                val suffix = StringUtils.substringAfterLast(pt,"*")
                    .let { if (it == null || it.contains("^")) StringUtils.substringAfterLast(pt,"^") ?: pt.trimStart('|') else it }
                context.name.endsWith(suffix)
            } else true
        return false
    }

    /**
     * 根据url的key值查找需要匹配的广告规则
     * @param url 需要处理的网址  同 findAdRegs
     * @return 如果匹配到了规则且规则不是例外规则则返回对应广告的正则，
     *         若没有则返回null，若需拦截则如果匹配到例外规则则在合格函数中自行处理，
     *              若没匹配到例外规则则直接拦截
     */
    fun findMatchingReg(url: String, webSite:String): AdReg? {
        // Unlike findAdRegs, the URL is parsed before the read lock is taken.
        if(lock.isWriteLocked)
            return null
        val context = AdRuleParser.parseKeys(url)
        val requestWebsiteItem = AdRequestWebsiteItem().apply {
            // Key codes come from url but the host used for the gn and F/G checks comes from
            // webSite.
            this.url = webSite
            this.host = StringUtils.substringBetween(webSite, "://", "/") ?: StringUtils.substringAfter(webSite,"://") ?: return null
        }
        if (context.codes.size == 0 || webSite == "") return null
        try {
            readLock.lock()
            for (uaFile in files) {
                if(uaFile.stop) continue

                // A writeRules match in a file stops the search with null before that file's or
                // any later file's rules are checked.
                val justReg = findFirstMatch(context, requestWebsiteItem, uaFile.writeRules)
                if (justReg != null){
                    return null
                }

                // The first match in the first file that is not stopped wins; exception rules are
                // left for the caller to check.
                val reg = findFirstMatch(context, requestWebsiteItem, uaFile.rules)
                if (reg != null)
                    return reg
            }
        }finally {
            readLock.unlock()
        }
        return null
    }

    /**
     * 给广告添加一个文件
     */
    fun addFile(file: AdFile) {
        try {
            writeLock.lock()
            files.add(file)
        }finally {
            writeLock.unlock()
        }
    }

    /**
     * 添加一条规则
     */
    fun addRule(rule:String){
        try {
            writeLock.lock()
            // Adds to the first loaded file, normally the custom file; with files empty, files[0]
            // throws IndexOutOfBoundsException.
            files[0].addRulesFromText(rule)
        } finally {
            writeLock.unlock()
        }
    }

    /**
     * 更新广告规则
     */
    fun update(sql:AdSql,callback:(isSuccess:Boolean)->Unit){
        // size encodes state: 0 means not yet installed, -1 means a download is running, -2 means
        // a first install failed, and a positive value is the rule count.
        if(sql.size != 0) {
            App.Companion.toastRes(R.string.更新中)
            // A second call within 30 seconds of a running download is ignored.
            if (sql.size == -1 && System.currentTimeMillis() - sql.uptime < 30000){
                return
            }
        } else {
            App.Companion.toastRes(R.string.开始安装请稍等)
        }
        sql.uptime = System.currentTimeMillis()

        // The previous size is kept so a failed download can restore it.
        val sc = sql.size
        sql.size = -1
        sql.save()

        NetRequestUtils.loadUrl(sql.upurl, object :NetCallback{
            override fun onSuccess(code: String, response: Headers?) {
                // Installs only if the AdSql row still exists; if it was deleted meanwhile, the
                // callback is not called.
                if(LitePal.find(AdSql::class.java,sql.id) != null) {
                    val b = installRules(sql,code)
                    callback(b)
                }
            }

            override fun error(errmsg:String) {
                // A failed update keeps the earlier rule count; a failed first install is marked
                // -2.
                if(sc > 0)
                    sql.size = sc
                else
                    sql.size = -2
                sql.save()
                callback(false)
            }

        })
    }

    /**
     * Writes the downloaded text to adblockDir plus the rule name, drops the old AdFile for this
     * id, then builds a new AdFile from the written file and stores its rule count as size.
     */
    fun installRules(sql:AdSql,code:String):Boolean{
        val path = AppData.adblockDir + sql.name
        if(FileUtils2.fileExists(path)){
            FileUtils.delete(path)
            FileUtils.delete(sql.sign)
        }
        // If writing fails, size stays -1 and the old AdFile is left in files.
        val r = FileUtils2.writeFile(path, code)
        if(!r) {
            sql.size = -1
            sql.save()
            return false
        }
        try {
            writeLock.lock()
            // Removes only the first AdFile with this id, then stops, since indexes shift after
            // removeAt.
            for(i in files.indices){
                val file = files[i]
                if(file.sqlId != sql.id.toInt())continue
                files.removeAt(i)
                break
            }
        } finally {
            writeLock.unlock()
        }
        // sign is set to the MD5 of the written file only when it is still empty, and is saved
        // with the row.
        if(sql.sign.isEmpty()){
            val md5 = com.blankj.utilcode.util.FileUtils.getFileMD5ToString(AppData.adblockDir+sql.name)
            sql.sign = md5
            sql.save()
        }
        FileUtils.delete(AppData.adblockDir+sql.sign)

        val f = AdFile(sql.id.toInt())
        // The new file is counted before it is published with addFile, so size reflects the
        // installed rules.
        sql.size = f.count()
        sql.save()
        addFile(f)
        return true
    }

}
