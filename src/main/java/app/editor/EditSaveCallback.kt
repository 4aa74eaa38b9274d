/*
 * Handles a two-argument result in one of two ways chosen by mode. Mode 0 adds a key/value pair to
 * a list view and an EON, then mirrors the EON's text into an EdListItem; any other mode stores a
 * chosen option in a SetupItemBuilder's eon.
 */
package app.editor

import android.view.View
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.page.ivue.listview.ListView
import cn.nr19.jian.`object`.EON
import cn.nr19.u.view.list.list_ed.EdListItem
import functions.BiFunction
import java.io.Serializable
import kotlin.jvm.internal.Ref
import app.jian.SetupItemBuilder

class EditSaveCallback : BiFunction<Any?, Any?, Any?> {

    /**
     * The meaning of target, key and values depends on mode; invoke casts them and throws
     * ClassCastException if they don't match.
     */
    constructor(target: Any?, key: Serializable?, values: Serializable?, mode: Int) {
        this.mode = mode
        this.target = target
        this.key = key
        this.values = values
    }

    val mode: Int

    val target: Any?
    val key: Serializable?
    val values: Serializable?

    override fun invoke(t: Any?, u: Any?): Any? {
        when(mode) {
            0 -> {
                val listView = target as ListView
                val eonRef = key as Ref.ObjectRef<EON>
                val item = values as EdListItem
                val key: String = t as String
                val value: String = u as String
                listView.addItem(ListItem(key, value))
                // The EON is updated before toString so that item.value includes the new pair.
                eonRef.element.put(key, value)
                item.value = eonRef.element.toString()
            }
            else -> {
                val builder = target as SetupItemBuilder
                val c: String = key as String
                val v: Array<String> = values as Array<String>
                val s: View = t as View
                val p: Int = u as Int
                // u is the chosen index into values, so an index outside the array throws before
                // notifyChanged runs.
                builder.eon[c] = v[p]
                builder.notifyChanged()
            }
        }
        return Unit
    }
}
