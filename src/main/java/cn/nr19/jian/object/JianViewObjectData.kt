/*
 * Holds layout and state values for a view built by a script. The overridden members pass straight
 * through to the JianObject defaults. Width, height and their limits start at -1, and lpGravity
 * also starts at -1, until they are assigned. Margins and paddings are kept in integer-keyed maps,
 * and free-form attributes are kept in attrs.
 */
package cn.nr19.jian.`object`

import cn.nr19.jian.token.J2Node

class JianViewObjectData :JianObject{

    var isSelView: Boolean = false
    var iskill: Boolean = false
    var onLongclickTime: Long = 0
    var tags: EON? = null

    var z = 0f

    var margin = HashMap<Int,Int>()
    var paddings = HashMap<Int,Int>()

    var width = -1
    var height = -1
    var maxWidth = -1
    var maxHeight = -1
    var minWidth = -1
    var minHieght = -1

    var lpGravity = -1

    var attrs:EON = EON()

    override fun getPar(s: String, api: JianLeiApi?): Any? {
        return super.getPar(s, api)
    }
    fun set(k:String,v:Any){
        // Stores any attribute by key in attrs, which is a separate map from the named fields
        // above.
        attrs.put(k,v)
    }

    override fun setPar(s: String, o: Any): Any? {
        return super.setPar(s, o)
    }

    override fun onKill(){
        super.onKill()
    }

    override fun addListener(s: String, j2: J2Node, parent: JianLeiApi){
        super.addListener(s, j2, parent)
    }

    override fun pFun(parent : JianLeiApi, s: String,strings: List<Any>) : Any?{
        return super.pFun(parent, s,strings)
    }

    override fun onPause() = super.onPause()
    override fun onStart() = super.onStart()
    override fun onResume() = super.onResume()
}
