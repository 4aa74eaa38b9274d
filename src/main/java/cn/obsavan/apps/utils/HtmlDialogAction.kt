/*
 * Builds and shows an AlertDialog whose message is rendered from HTML, and calls listener with 0
 * for the positive button or 1 for the negative one.
 */
package cn.obsavan.apps.utils

import android.app.AlertDialog
import android.text.Html

import androidx.appcompat.app.AppCompatActivity

class HtmlDialogAction(private val name:String?, private val text:String, private val bt0:String?,
                       private val bt1:String?, private val listener:(Int) -> Unit)
    :(AppCompatActivity) -> Unit {
    override fun invoke(aty: AppCompatActivity) {
        val vvvvv = AlertDialog.Builder(aty)
        if(name!=null)
            vvvvv.setTitle(name)
        vvvvv.setMessage(Html.fromHtml(text))
        vvvvv.setPositiveButton(bt0, {d,w ->
            listener.invoke(0)
        })
        // When bt1 is null no negative button is set, so listener can then only receive 0.
        if(bt1!=null)
            vvvvv.setNegativeButton(bt1, {d,w ->
                listener.invoke(1)
            })

        vvvvv.show()
    }

}
