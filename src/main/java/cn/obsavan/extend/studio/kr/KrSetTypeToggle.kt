/*
 * Callback that stores a boolean as the text true or false in the value of the list entry at the
 * given index.
 */
package cn.obsavan.extend.studio.kr

import android.view.View
import cn.obsavan.extend.studio.mk.card.ConfCard
import kotlin.jvm.internal.Ref

internal class KrSetTypeToggle(private val view: Ref.ObjectRef<View>) : (Boolean, Int) -> Unit {
    /**
     * The cast fails unless view holds a ConfCard by the time this runs.
     */
    override fun invoke(z: Boolean, i: Int) {
        (view.element as ConfCard).listView.getItemAt(i).value= z.toString()
    }
}
