/*
 * Gathers two captured values and a case number into a two-argument callback whose invoke runs one
 * of four behaviours. These are: install an extension from a file path that is deleted afterwards,
 * report overlay permission after a request, run a script block, or read an xbel element from an
 * XML file into a shared reference. Each instance keeps one caseIndex, so it always runs the same
 * branch and casts its inputs to the types that branch expects.
 */
package androidx.compose.ui.tooling

import android.content.Intent
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.extend.jian.SystemFunction
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianLei2
import app.renroto.JianEval
import cn.nr19.jian.token.J2Node
import functions.BiFunction
import functions.ValueCallback2
import kotlin.jvm.internal.Ref
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.parser.Parser
import app.files.FileUtils2
import com.blankj.utilcode.util.FileIOUtils

class d(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val caseIndex: Int,
) : BiFunction<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (caseIndex) {
            1 -> {
                val path = first as String
                val callback = second as (Any?) -> Any?
                val sql = p1 as KuoZhanSql?
                val booleanValue = p2 as Boolean
                // A null record skips installation, but the finally block still runs.
                try {
                    if (sql != null) {
                        try {
                            ExtendUtils.installExtension(
                                sql,
                                path,
                                booleanValue,
                                false,
                            )
                            callback.invoke(sql)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            DialogUtils2.showResultToast(e.message ?: e.toString(), false)
                        }
                    }
                } finally {
                    // The file at path is removed in every case
                    FileUtils2.deletePath(path)
                }
                Unit
            }

            2 -> {
                val callback = first as ValueCallback2<Any?, Any?>
                val activity = second as AppCompatActivity
                val requestCode = p1 as Int
                p2 as Intent
                // Only request code 10 is answered. The callback gets the current
                // Settings.canDrawOverlays result, so a denial reports false, and other codes call
                // nothing.
                if (requestCode == 10) {
                    callback.invoke(Settings.canDrawOverlays(activity))
                }
                Unit
            }

            3 -> {
                // The node in first is both the block that runs and the node handed to JianLei2,
                // together with the api and the two string arguments. runBlock's result is
                // returned.
                JianEval.runBlock(first as J2Node, JianLei2(
                    second as JianLeiApi,
                    first,
                    p1 as String,
                    p2 as String,
                ))
            }

            else -> {
                @Suppress("UNCHECKED_CAST")
                val ref = first as Ref.ObjectRef<Element?>
                val path = second as String
                val index = p1 as Int
                p2 as String
                // Only index 0 reads the file; other indexes leave ref unchanged. The XML parser
                // keeps tag names as written, and selectFirst gives null when no xbel element
                // exists.
                if (index == 0) {
                    val element = Jsoup.parse(FileIOUtils.readFile2String(path), "", Parser.xmlParser())
                    ref.element = element?.selectFirst("xbel")
                }
                Unit
            }
        }
    }

}
