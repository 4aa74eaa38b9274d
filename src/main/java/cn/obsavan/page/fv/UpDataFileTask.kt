/*
 * Runs as a function object that writes an FvSetADFile page's list back to its file, reloads the
 * matching AdFile under its lock, and stores the new rule count in the AdSql row. It reads fv.ID,
 * fv.filePath and the list directly, so setData must already have run on that page.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.utils.FileTools
import kotlin.concurrent.withLock
import org.litepal.LitePal

/**
 * 将列表写回文件，重新载入规则并更新规则数量
 */
internal class UpDataFileTask(val fv:FvSetADFile): () -> Unit {

    override fun invoke() {

        val file=AdManager.getAdFile(fv.ID)?:return

        val str=StringBuilder()
        for (item in fv.listView.list){
            str.append(item.name)
            str.append("\n")
        }
        FileTools.write(fv.filePath,str.toString())


        //保存完毕，更新到分析模块 并 更新大小
        file.lock.withLock {
            if(file.id==0) {
                file.load(AppData.adblockPath+"custom.txt")
            }else {
                val sql = LitePal.find(AdSql::class.java, file.id.toLong())
                if (sql != null) {
                    // While the file reloads, the row holds -1, and then it holds the counted
                    // rules.
                    sql.size = -1
                    sql.save()
                    file.load(AppData.adblockPath+sql.name)
                    sql.size = file.ruleCount()
                    sql.save()
                }
            }
        }
        val sql = LitePal.find(AdSql::class.java, fv.ID.toLong())
        if (sql != null) {
            sql.size = file.ruleCount()
            sql.save()
        }
    }
}
