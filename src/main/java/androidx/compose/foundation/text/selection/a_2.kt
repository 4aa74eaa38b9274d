package androidx.compose.foundation.text.selection

import android.view.View
import app.files.ViewHelper
import cn.obsavan.apps.utils.DataUtils
import functions.FourArgCallback

/**
 * The folder field of the bookmark dialogs (kind 0: edit a link, 1: edit a folder, 2: add a
 * bookmark). It gets the clicked field, the current folder index and name, and the callback that
 * takes the picked folder; the bookmark folder selector opens at the field.
 */
class a_2(val kind: Int) : FourArgCallback<Any?, Any?, Any?, Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(field: Any?, index: Any?, name: Any?, onPicked: Any?): Any? {
        val view = field as View
        DataUtils.showBookmarkFolderSelector(ViewHelper.getScreenX(view).toFloat(),
            ViewHelper.getScreenY(view).toFloat(), onPicked as (Int, String) -> Unit)
        return Unit
    }
}
