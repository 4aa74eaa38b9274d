/*
 * Applies edits made in a settings list: `kind` 0 handles switch toggles, any other value handles
 * text edits. For toggles, the row is found by index and its displayed name is compared with
 * localized labels to pick the setting. Text edits only update the row's stored value.
 */
package cn.obsavan.page.extend

import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListView
import app.settings.AppSettings
import app.settings.SetupPrefs

class SettingsItemChangeListener(
    private val listView: EdListView,
    private val kind:Int
) : (Any?, Any?) -> Any? {

    override fun invoke(v1: Any?, v2: Any?): Any? {

        when(kind){
            0->{  //  Boolean
                val b = v1 as Boolean
                // `v1` is the new state and `v2` is the row index in the list.
                val r = v2 as Int

                val name = listView.getItemAt(r).name

                when(name){
                    // Private mode changes only the in-memory setting; no preference is written
                    // for it here.
                    App.getString2(R.string.无痕模式) ->{ // 无痕模式
                        AppSettings.noRecordMode = b
                    }
                    // This label is the localized prefix with "JavaScript" appended, so the row
                    // name must match that exact text.
                    App.getString2(R.string.启用)+"JavaScript" ->{
                        // The preference is written only when the value actually changes, so
                        // repeated toggles to the same state cause no writes.
                        if(AppSettings.javascriptEnabled != b) {
                            AppSettings.javascriptEnabled = b
                            SetupPrefs.putSetupBoolean("enableJavascript", b)
                        }
                    }
                    App.getString2(R.string.支持第三方Cookie) ->{
                        if(AppSettings.thirdPartyCookieEnabled != b){
                            AppSettings.thirdPartyCookieEnabled = b
                            SetupPrefs.putSetupBoolean("enableThirdCookie", b)
                        }
                    }
                    App.getString2(R.string.强制SSL安全检测) ->{
                        if(AppSettings.sslSafeCheck != b){
                            AppSettings.sslSafeCheck = b
                            SetupPrefs.putSetupBoolean("enableSSLSafeCheup", b)
                        }
                    }
                    App.getString2(R.string.崩溃自动上报) ->{
                        if(AppSettings.crashAutoReport != b){
                            AppSettings.crashAutoReport = b
                            SetupPrefs.putSetupBoolean("crashAutoReport", b)
                        }
                    }
                }

            }
            else ->{  //  String
                val v = v1 as String
                val r = v2 as Int

                val item = listView.getList()[r]
                // Only the list row is updated here; nothing is saved to preferences in this
                // branch.
                item.value = v
            }
        }

        return Unit
    }
}
