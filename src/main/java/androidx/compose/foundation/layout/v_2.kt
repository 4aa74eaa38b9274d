package androidx.compose.foundation.layout

import android.net.Uri
import app.action.LambdaDispatcher
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.extend.studio.mk._layout.TabMainBan.ElementCard
import cn.obsavan.extend.studio.mk._layout.gundong.ScrollLayoutEditor
import cn.obsavan.extend.studio.mk._theme.touchNav.TouchNavEditor
import cn.obsavan.page.ivue.listview.ListView
import cn.wellalix.widget.listview.ListItem

/**
 * Two-argument callback bound to [target]; [selector] picks what it does with the pair it receives
 * (a dialog's two inputs, or a row's new text and its position).
 */
class v_2(@JvmField val target: Any?, @JvmField val selector: Int) : Function2<Any?, Any?, Unit> {

    override fun invoke(p1: Any?, p2: Any?) {
        when (selector) {
            // A new user agent (name, value) is stored and listed with its record id.
            3 -> {
                val list = target as ListView
                val sql = UaSql(p1 as String, p2 as String)
                sql.save()
                val item = ListItem(sql.name, sql.value)
                item.id = sql.id.toInt()
                list.addItem(item)
            }
            // An edited attribute row keeps the typed text.
            4 -> (target as ElementCard).mAttr.listView.getItemAt(p2 as Int).value = p1 as String
            // An edited row of the scroll layout's attributes keeps the typed text.
            5 -> (target as ScrollLayoutEditor).mAttr.listView.getItemAt(p2 as Int).value = p1 as String
            6 -> (target as TouchNavEditor).mAttr.listView.getItemAt(p2 as Int).value = p1 as String
            // A switch of the privacy page (PrivacyPage): its own 网页异常信息警示, else the shared privacy switches.
            9 -> {
                val list = target as cn.nr19.u.view.list.list_ed.EdListView
                val item = list.getItemAt(p2 as Int)
                item.value = p1.toString()
                if (item.name == "网页异常信息警示") {
                    cn.obsavan.apps.AppData.enableSecureTips = p1 as Boolean
                    app.settings.SetupPrefs.putSetupBoolean("enableSecureTips", p1)
                } else cn.obsavan.page.extend.SettingsItemChangeListener(list, 0).invoke(p1, p2)
            }
            // Extracts the chosen zip with the given password, off the UI thread.
            10 -> App.runOnNormalThread(LambdaDispatcher(target as Uri, p2 as String, 26))
        }
    }
}
