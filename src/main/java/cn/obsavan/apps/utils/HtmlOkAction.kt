package cn.obsavan.apps.utils

import android.app.AlertDialog
import android.text.Html

import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R

import g.d_2

class HtmlOkAction(private val text:String)
    :(d_2) -> Unit {
    override fun invoke(aty: d_2) {
        val vvvvv = AlertDialog.Builder(aty)
        // text is parsed as HTML. The OK button's empty handler only lets the dialog close.
        vvvvv.setMessage(Html.fromHtml(text))
        vvvvv.setPositiveButton(App.getString(R.string.确定), { d, w -> })
        vvvvv.show()
    }
}
