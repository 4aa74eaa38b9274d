/*
 * Shows an AlertDialog with an HTML-rendered message and a single button labelled from the 确定
 * string resource; the button's click handler does nothing.
 */
package cn.obsavan.apps.utils

import android.app.AlertDialog
import android.text.Html

import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R

import androidx.appcompat.app.AppCompatActivity

class HtmlOkAction(private val text:String)
    :(AppCompatActivity) -> Unit {
    override fun invoke(aty: AppCompatActivity) {
        val vvvvv = AlertDialog.Builder(aty)
        vvvvv.setMessage(Html.fromHtml(text))
        vvvvv.setPositiveButton(App.getString(R.string.确定), { d, w -> })
        vvvvv.show()
    }
}
