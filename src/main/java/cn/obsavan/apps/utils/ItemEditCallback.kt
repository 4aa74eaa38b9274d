package cn.obsavan.apps.utils

import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.obsavan.apps.App
import cn.obsavan.extend.jian.ActionDispatcher
import cn.obsavan.extend.studio.mk._layout.biaoqianji.TagListCardEditor
import cn.obsavan.page.nv.UiSetupPage
import cn.wellalix.page.web.WrappedCallbackFunction
import functions.ValueCallback2

/**
 * Writes a picked value back into one row of an editable list; kind picks the list.
 * 1: the 视图 row of a TagListCardEditor gets the chosen file path.
 * 5: the 滑屏前进后退 row of UiSetupPage gets the chosen touch mode (an index into
 * touchEnableModeNames), stored as pageTouchMode like the reader settings' own picker.
 */
class ItemEditCallback(
    val item: EdListItem,
    val host: Any,
    val position: Int,
    val kind: Int
) : ValueCallback2<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        when (kind) {
            1 -> {
                val editor = host as TagListCardEditor
                item.value = value as String
                editor.mAttr.listView.re(position)
            }
            5 -> {
                val page = host as UiSetupPage
                val mode = value as Int
                // Picking the mode already in use skips saving; the label is refreshed either way.
                if (AppSettings.pageTouchMode != mode) {
                    AppSettings.pageTouchMode = mode
                    SetupPrefs.putSetupInt(mode, "pageTouchMode")
                    App.withActivity(WrappedCallbackFunction(ActionDispatcher(13), 2))
                }
                item.value = page.touchEnableModeNames[mode]
                page.listView.re(position)
            }
        }
        return Unit
    }
}
