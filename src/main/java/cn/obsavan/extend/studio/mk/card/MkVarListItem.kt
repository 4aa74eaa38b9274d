/*
 * Holds one row of the variable editor: a name, a string value with its ENode type, an optional
 * hint and an optional child list that forms a tree. addChild places each child one level below
 * its parent and keeps isEOF true only on the newest child. It clears the flag on the child before
 * it, and sets each affected child's parentIsEof to the parent's own isEOF.
 */
package cn.obsavan.extend.studio.mk.card

import cn.nr19.jian.token.ENode

import java.io.Serializable

class MkVarListItem :Serializable{

    constructor()

    constructor(
        name: String,
        valueType: ENode = ENode.c_jian,
        tips: String=""
    ) {
        this.name = name
        this.vtype = valueType
        this.tips = tips
    }
    constructor(
        type: Int,
        name: String,
        valueType: ENode = ENode.c_jian
    ) {
        this.type = type
        this.name = name
        this.vtype = valueType
    }

    var name = ""//名称
    var value = ""//值

    var tips = ""//提示
    var vtype = ENode.c_jian//类型
    var parentIsEof = true

    var type = 0

    var level = 0

    var child : MutableList<MkVarListItem>? = null

    var isEOF = false

    /*子项目*/
    fun addChild(c : MkVarListItem){
        if (child==null)
            child = ArrayList()

        c.isEOF = true
        c.parentIsEof = isEOF
        c.level = level+1
        child!!.add(c)
        //清除非EOF[非子项目的下后顺项]
        if (child!!.size>1){
            child!!.get(child!!.size-2).isEOF = false
            child!!.get(child!!.size-2).parentIsEof = isEOF
        }
    }

    fun getChildList(): MutableList<MkVarListItem> {
        if (child==null)
            child = ArrayList()
        return child!!
    }

    fun hasChild(): Boolean {
        // This returns true once a child list exists, even an empty one, and getChildList creates
        // that list on its first call.
        return child != null
    }
}
