/*
 * Handles the two choices offered for one setting row. Choice 0 asks for a path near the row,
 * loads that file as EON, and stores the path under key only when the file's "类型" field is "手势导航".
 * Choice 1 clears the row. Both outcomes update the row's value TextView and the eon entry
 * together, then call factory.notifyChanged so the editor redraws.
 */
package cn.obsavan.extend.studio.mk._theme.nav

import android.view.View
import android.widget.TextView

import app.jian.SetupItemBuilder
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.mbrowser.R
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.StrNode
import functions.ValueCallback2

import com.blankj.utilcode.util.FileIOUtils
import cn.obsavan.toolutils.utils.DisplayUtils

class IconPickHandler(private val factory: SetupItemBuilder, private val view: View, private val eon: EON, private val key: String): (Int) -> Unit {
    override fun invoke(type: Int) {
        when(type) {
            0 -> {
                val editor =factory.listener
                val x = DisplayUtils.getScreenX(view)
                val y = DisplayUtils.getScreenY(view)
                // The input opens at the row's screen position. The callback casts the result to
                // String, so any other result type throws here.
                editor.showTextInput(x, y, ".mk", ValueCallback2<Any?, Any?> { picked ->
                    val iconPath = picked as String
                    // This starts empty, so a missing file, a parse error or a missing "类型" key
                    // all fall into the rejection branch below.
                    var type=""
                    try {
                        val obj = EON(FileIOUtils.readFile2String(factory.listener.resolvePath(iconPath)))
                        type = obj.getStr("类型") ?:""
                    }catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if(type != "手势导航") {
                        DialogUtils2.showMessage("暂仅支持模块类型为手势导航的模块")
                        // A rejected module clears both the shown text and the stored entry, so no
                        // earlier value stays behind.
                        view.findViewById<TextView>(R.id.value).text = ""
                        eon[key] = null
                        factory.notifyChanged()
                    } else {
                        view.findViewById<TextView>(R.id.value).text = iconPath
                        eon[key] = StrNode(iconPath)

                        factory.notifyChanged()
                    }

                    factory.notifyChanged()
                })
            }
            1 -> {
                view.findViewById<TextView>(R.id.value).text = ""
                eon[key] = null

                factory.notifyChanged()
            }
        }
    }
}
