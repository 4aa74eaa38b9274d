/*
 * Wraps an Android Dialog as a Jian script object; every hook defers to JianObject, and onKill
 * also dismisses the dialog.
 */
package cn.obsavan.extend.jian

import android.app.Dialog
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianObject
import cn.nr19.jian.token.J2Node

class JianDialogObject : JianObject {

    /**
     * Null when the object was built with the no-argument constructor, or after onKill.
     */
    var dialog:Dialog? = null

    constructor(dia: Dialog){
        this.dialog = dia
    }

    constructor()

    override fun getPar(s: String, api: JianLeiApi?): Any? {
        return super.getPar(s, api)
    }

    override fun setPar(s: String, obj: Any): Any? {
        return super.setPar(s, obj)
    }

    override fun pFun(api: JianLeiApi, fName: String, parList: List<Any>): Any? {
        return super.pFun(api, fName, parList)
    }

    override fun addListener(e: String, n: J2Node, api: JianLeiApi) {
        super.addListener(e, n, api)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onKill() {
        super.onKill()
        dialog?.dismiss()
        // Clearing the reference means a repeated onKill leaves the dialog alone.
        dialog = null
    }
}
