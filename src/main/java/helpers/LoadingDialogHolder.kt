package helpers

import androidx.appcompat.app.AlertDialog

/** The one loading dialog on screen, or null when none is shown. */
object LoadingDialogHolder {
    @JvmField
    var dialog: AlertDialog? = null
}
