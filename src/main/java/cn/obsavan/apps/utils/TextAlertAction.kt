/*
 * Shows an AlertDialog with a plain-text message and an optional title. It calls listener with 0
 * for the positive button and 1 for the negative one, which is added only when bt1 is non-null.
 */
package cn.obsavan.apps.utils

import android.app.AlertDialog

import androidx.appcompat.app.AppCompatActivity

class TextAlertAction(private val name:String?, private val text:String, private val bt0:String?, private val bt1:String?,
                      private val listener:(Int) -> Unit)
:(AppCompatActivity) -> Unit{
    override fun invoke(aty: AppCompatActivity) {
        val vvvvv = AlertDialog.Builder(aty)
        if(name != null)
            vvvvv.setTitle(name)
        vvvvv.setMessage(text)
        vvvvv.setPositiveButton(bt0, {d,w ->
            listener.invoke(0)
        })
        if(bt1 !=  null)
            vvvvv.setNegativeButton(bt1, {d,w ->
                listener.invoke(1)
            })

        vvvvv.show()
    }
}
