/*
 * Inflates an about page. It fills a grid list with fixed entries, shows the app's version name
 * and shows the about text with "<br>" turned into line breaks. The list gets seven labelled
 * items, three from string resources and four literals, then one item with no text. The version
 * shows an empty string when the package name is blank, the package lookup fails or versionName is
 * null.
 */
package cn.obsavan.page.fv

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.local.LocalVueFrame
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils

/**
 * Suppresses the lint warning for assigning built strings to TextView text.
 */
@SuppressLint("SetTextI18n")
class FvAbout(context: Context): LocalVueFrame(context, null) {

    init {
        View.inflate(context, R.layout.fv_about,this)

        findViewById<View>(R.id.ttBeian).setOnClickListener {
        }

        val ns = findViewById<ListView>(R.id.list)
        ns.setupGrid(R.layout.o_t)
        ns.nAdapter?.setOnItemClickListener { _, _, _ ->
        }
        val lss = arrayOf(
                App.getString(R.string.功能简介),
                App.getString(R.string.检测新版),
                App.getString(R.string.反馈问题),
                "联系方式",
                "加入QQ群组",
                "隐私政策",
                "服务协议")
        lss.forEach {
            ns.addItem(ListItem(it))
        }
        // This extra no-argument item always follows the seven labelled items.
        ns.addItem(ListItem())

        findViewById<TextView>(R.id.ttVersion).run {
            val p = Utils.getApp().packageName
            var version = ""
            // version stays "" when the package name is null or blank, so the lookup is skipped.
            if (!p.isNullOrBlank()) {
                try {
                    val pi = Utils.getApp().packageManager.getPackageInfo(p, 0)
                    version = pi?.versionName?:""
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }
            text = version
        }

        findViewById<TextView>(R.id.ttAbout).text = StringUtils.getString(R.string.app_about_info).replace("<br>","\n")
    }
}
