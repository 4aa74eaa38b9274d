/*
 * Data for one row of an EdListView list. Through MultiItemEntity the adapter picks a layout from
 * itemType, which always reads type. Serializable lets whole rows be passed on. The many
 * constructor overloads fill different subsets of fields: strings left unset stay empty, hint
 * stays null, and type, valueType and value2 stay 0.
 */
package cn.nr19.u.view.list.list_ed

import java.io.Serializable

import com.chad.library.adapter.base.entity.MultiItemEntity

class EdListItem:MultiItemEntity,Serializable {
    var name: String = ""

    var sign: String = ""

    var value: String =""

    var img: String = ""

    var type = 0

    @JvmField
    var hint:String? = null

    var valueType:Int = 0

    var value2 = 0

    /**
     * Read on every call, so changing type after construction changes the layout chosen the next
     * time the adapter asks.
     */
    override val itemType: Int
        get() = type

    /**
     * sign stays empty here, unlike the (type, name) overload, which copies name into sign.
     */
    constructor(name:String){
        this.name = name
        sign = ""
        value = ""
        img = ""
        type = 0
    }

    /**
     * A null name or value becomes an empty string. sign copies the name, so a null name also
     * gives an empty sign.
     */
    constructor(type:Int,name:String?,value:String?,hint:String?=null){
        this.name = name?:""
        sign = name?:""
        this.value = value?:""
        this.type = type
        this.hint = hint
    }

    constructor(type:Int,name: String){
        this.type = type
        this.name = name
        sign = name
    }

    constructor(){
        name = ""
        sign = ""
        value = ""
        img = ""
    }

    /**
     * Builds a SWITCH row (14) and stores the Boolean as the text "true" or "false".
     */
    constructor(name: String,value:Boolean){
        this.type = 14
        this.sign = ""
        this.name = name
        this.value = value.toString()
    }


    constructor(sign: String?,name: String?){
        this.name = name?:""
        this.sign = sign?:""
    }

    constructor(sign: String?,name: String?,type:Int){
        this.name = name?:""
        this.sign = sign?:""
        this.type = type
    }

    constructor(sign: String?,name: String?,value: String?){
        this.type = 0
        this.name = name?:""
        this.sign = sign?:""
        this.value = value?:""
    }

    constructor(sign: String?,name: String?,value: String?,type: Int,valueType:Int=0){
        this.sign = sign?:""
        this.name = name?:""
        this.value = value?:""
        this.type = type
        this.valueType = valueType
    }

    /**
     * The fourth argument picks the overload: ("a","b","c","h") lands here with type 0, while
     * ("a","b","c",5) lands on the overload above with type 5 and valueType 0.
     */
    constructor(sign: String?,name: String?,value: String?,hint:String?,type :Int=0){
        this.type = type
        this.sign = sign?:""
        this.name = name?:""
        this.value = value?:""
        this.hint = hint
    }

    constructor(sign: String?,name: String? ,value: Boolean,type: Int){
        this.sign = sign?:""
        this.name = name?:""
        this.value = value.toString()
        this.type = type
    }

    companion object {
        // Row kinds of the settings pages (EdListAdapter's layouts): a switch row, a name with its
        // value (picked or typed in a dialog), a section title, a plain row and a spacer.
        const val SWITCH = 14
        const val SELECT = 6
        const val EDIT = 6
        const val TEXT = 8
        const val BTN = 5
        const val EMPTY = 19
    }
}
