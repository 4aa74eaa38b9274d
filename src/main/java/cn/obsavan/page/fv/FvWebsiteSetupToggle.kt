/*
 * Turns a switch change on a site settings row into a write on that site's stored settings. The
 * label of the row at pos is compared with several string resources, and the field of
 * setupView.sql that matches it is set to the switch value. The record is saved after every call.
 * Nothing is written or saved while sql is null.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.SiteSettingsPage

class FvWebsiteSetupToggle(private val setupView: SiteSettingsPage): (Boolean,Int) -> Unit{

    override fun invoke(toggle: Boolean, pos:Int) {
        val t = setupView.lv.getNameAt(pos)
        when {
            t == App.getString(R.string.强制电脑模式) -> {
                setupView.sql?.pcMode = toggle
            }
            t == App.getString(R.string.强制隐私模式) -> {
                setupView.sql?.invisible = toggle
            }
            t == App.getString(R.string.强制无图模式) -> {
                setupView.sql?.noPic = toggle
            }
            t == App.getString(R.string.禁用全部脚本) -> {

                setupView.sql?.disableJavascript =toggle
                // Turning scripts off also turns disableScriptExtend on and puts "true" into row
                // 6, so the shown switch matches the stored value. Turning scripts back on leaves
                // that flag as it was.
                if (toggle){
                    setupView.sql?.disableScriptExtend = true

                    setupView.lv.setValueAt(6,"true")
                }
            }
            t == App.getString(R.string.禁用广告过滤) -> {

                setupView.sql?.disableAdblock =toggle
            }
            t == App.getString(R.string.禁止注入脚本) -> {

                setupView.sql?.disableScriptExtend =toggle
            }
            t == App.getString(R.string.禁止唤醒外部应用) -> {

                setupView.sql?.disableOpenThirdApp =toggle
            }
            t == App.getString(R.string.禁用手势前进后退) -> {

                setupView.sql?.disAppTouch =toggle
            }
        }
        // This runs after whichever branch ran, and also when no label matched.
        setupView.sql?.save()

    }

}
