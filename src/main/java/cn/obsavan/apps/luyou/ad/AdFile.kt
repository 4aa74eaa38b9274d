/*
 * Keeps one ad-block rule source as four in-memory lists of AdReg and mirrors them to JSON files
 * under dir. The lists are rebuilt from the source text file when the JSON cache is missing or the
 * stored size is not positive. Each rule goes into a list chosen by its w value: 1 writeRules, 2
 * exceptRules, 3 writeExceptRules, anything else rules. Changes take writeLock, which is
 * reentrant, so addRule can be called while the lock is already held. Any change that must persist
 * ends in saveLists.
 */
package cn.obsavan.apps.luyou.ad

import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.sql.AdSql
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import org.litepal.LitePal
import java.io.File
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import app.files.FileUtils2
import ad.rule.cache.AdRuleParser

class AdFile(sqlid: Int) {
    val sqlId = sqlid
    val writeLock = ReentrantReadWriteLock().writeLock()
    /**
     * Lists are kept ordered by key k through insertSorted, which the binary search in
     * addRulesFromText relies on.
     */
    var rules = mutableListOf<AdReg>()
    var writeRules = mutableListOf<AdReg>()

    var exceptRules = mutableListOf<AdReg>()
    var writeExceptRules = mutableListOf<AdReg>()

    var dir = ""

    var stop = false
    /**
     * Holds rule lines accepted by addRulesFromText until end appends them to the source file.
     */
    var pendingText = ""

    init {

        writeLock.withLock {
            if(sqlId == 0) {
                dir = AppData.adblockDir + "custom/"
                if (!loadLists()) {
                    importFile(AppData.adblockDir + "custom.txt")
                }
            } else {
                // A negative sqlId loads nothing and leaves dir empty.
                if(sqlId > 0){
                    val find = LitePal.find(AdSql::class.java, sqlId)
                    stop = find.stop
                    dir = AppData.adblockDir + find.sign + "/"
                    // The size is set to -1 and saved before importing, so an import that does not
                    // finish is redone on the next construction.
                    if(find.size <= 0 || !loadLists()){
                        find.size = -1
                        find.save()

                        importFile(AppData.adblockDir + find.name)
                        // The stored size is the total of all four lists, as returned by count.
                        find.size = count()
                        find.save()
                    }
                }
            }
        }

        pendingText = ""
    }

    fun addAndSave(ad: AdReg) {
        writeLock.withLock {
            val r = when(ad.w) {
                1 -> writeRules
                2 -> exceptRules
                3 -> writeExceptRules
                else -> rules
            }
            // Passes the chosen list and the rule to AdRuleParser.removeDuplicates, then writes
            // all four lists to disk.
            AdRuleParser.removeDuplicates(r, ad)
            saveLists()
        }
    }

    fun importFile(path: String) {
        // Wipes the cache directory and all lists before reparsing, so the result reflects only
        // the file at path.
        FileUtils.deleteAllInDir(dir)
        rules.clear()
        writeRules.clear()
        exceptRules.clear()
        writeExceptRules.clear()

        FileUtils2.findLine(File(path)) {
            AdRuleParser.parseLine(it) { ad ->
                ad.f = sqlId
                addRule(ad)
            }
            false
        }
        saveLists()
    }

    fun addRule(ad: AdReg) {
        writeLock.withLock {
            val r = when(ad.w) {
                1 -> writeRules
                2 -> exceptRules
                3 -> writeExceptRules
                else -> rules
            }
            AdRuleParser.insertSorted(r, ad)
        }
    }

    fun addRulesFromText(rule: String) {
        // Appends the pending rule text to the source file and saves the lists
        val end = {
            App.withActivity {
                writeLock.withLock {
                    val path = if (sqlId == 0) {
                        AppData.adblockDir + "custom.txt"
                    } else {
                        // If the database row is gone, nothing is written and pendingText is kept.
                        var a = LitePal.find(AdSql::class.java, sqlId) ?: return@withActivity
                        a.size = count()
                        a.save()
                        AppData.adblockDir + a.name
                    }
                    // A missing file is treated as empty, so the pending lines become its whole
                    // content.
                    var s = FileUtils2.readFileText(path) ?: ""
                    s += pendingText

                    FileUtils2.writeFile(path, s)
                    saveLists()
                    pendingText = ""

                }
            }
        }

        // One text line can yield several parsed rules; each is checked and added separately.
        writeLock.withLock {
            AdRuleParser.parseLine(rule) {ad ->
                var index = -1
                val r = when (ad.w) {
                    1 -> writeRules
                    2 -> exceptRules
                    3 -> writeExceptRules
                    else -> rules
                }

                // Binary search by key for an identical rule already in the list
                fun index(): Int {
                    if (r.size == 0) return -1
                    // Rules with key 0 skip the search, so they are always treated as new.
                    if (ad.k == 0L) return index
                    // A key above the last one cannot be in the sorted list.
                    if (ad.k > r[r.size - 1].k) return index

                    var i = 0
                    var j = r.size - 1
                    while (i <= j) {
                        val quarter = (j + i) / 2
                        if (ad.k == r[quarter].k) {
                            if(AdRuleParser.isSameRule(r[quarter], ad)){
                                return quarter
                            } else {
                                // Equal keys form a run, so both neighbours are scanned until the
                                // key changes. For keys [3,5,5,9] and k 5, the middle is index 1;
                                // the scan stops at 3 on the left, then checks index 2 and stops
                                // at 9.
                                for (k in quarter - 1 downTo 0) {
                                    if(r[k].k != ad.k) break
                                    if (AdRuleParser.isSameRule(r[k], ad))
                                        return k
                                }
                                for (k in quarter + 1 until r.size) {
                                    if(r[k].k != ad.k) break
                                    if (AdRuleParser.isSameRule(r[k], ad))
                                        return k
                                }
                                // No matching rule in the run means no match anywhere, and the
                                // search returns -1.
                                break
                            }
                        } else if (r[quarter].k < ad.k) {
                            i = quarter + 1
                        } else if (r[quarter].k > ad.k) {
                            j = quarter - 1
                        }
                    }

                    return index
                }

                index = index()

                if (index == -1) {
                    addRule(ad)
                    // The raw text is queued only for new rules, then written out through end.
                    pendingText += "\n${rule}"
                    end.invoke()

                }
            }
        }

    }

    /**
     * 加载所有列表文件
     */
    fun loadLists(): Boolean {
        try {
            // The r.json file counts as the marker that a cache exists.
            if(!File(dir+"r.json").exists()) return false
        } catch (e: Exception) {
            return false
        }

        try {
            // An empty or unreadable file parses to null and returns false. Lists read before a
            // failure have already been replaced.
            rules = GsonUtils.fromJson<MutableList<AdReg>>(FileIOUtils.readFile2String(dir + "r.json") ?: "", GsonUtils.getListType(AdReg::class.java)) ?: return false
            writeRules = GsonUtils.fromJson<MutableList<AdReg>>(FileIOUtils.readFile2String(dir + "wr.json") ?: "", GsonUtils.getListType(AdReg::class.java)) ?: return false
            exceptRules = GsonUtils.fromJson<MutableList<AdReg>>(FileIOUtils.readFile2String(dir + "e.json") ?: "", GsonUtils.getListType(AdReg::class.java)) ?: return false
            writeExceptRules = GsonUtils.fromJson<MutableList<AdReg>>(FileIOUtils.readFile2String(dir + "we.json") ?: "", GsonUtils.getListType(AdReg::class.java)) ?: return false
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    fun saveLists() {
        try {
            val ad = File(dir)
            if (!ad.exists()) {
                // Creates the folder on first save, after importFile or a new sign.
                ad.mkdirs()
            } else if (!ad.isDirectory) {
            }
            FileIOUtils.writeFileFromString(dir + "r.json", GsonUtils.toJson(rules))

            FileIOUtils.writeFileFromString(dir + "wr.json", GsonUtils.toJson(writeRules))

            FileIOUtils.writeFileFromString(dir + "e.json", GsonUtils.toJson(exceptRules))

            FileIOUtils.writeFileFromString(dir + "we.json", GsonUtils.toJson(writeExceptRules))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun count(): Int {
        var i = 0
        i += rules.size
        i += writeRules.size
        i += exceptRules.size
        i += writeExceptRules.size
        return i
    }
}
