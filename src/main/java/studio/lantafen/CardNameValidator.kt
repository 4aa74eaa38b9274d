/*
 * A callback that takes a name typed for a list item and, when it is valid, trims it, assigns it
 * and inserts the item into the card at index, passing the overwrite flag. A blank name, or one
 * already used by an item of type 2, shows a toast and stops.
 */
package studio.lantafen

import cn.obsavan.apps.App
import cn.obsavan.extend.studio.mk.card.KrCardData
import cn.obsavan.extend.studio.mk.card.MkVarListItem
import cn.obsavan.mbrowser.R
import functions.ValueCallback2

@Suppress("NAME_SHADOWING")
class CardNameValidator(val card: KrCardData, val item: MkVarListItem, val index: Int, val overwrite: Boolean): ValueCallback2<String, Unit> {
    override fun invoke(p1: String) {
        val name = p1
        if (name.trim().isEmpty()) {
            App.toastRes(R.string.值不可为空)
            return
        }
        for (existingItem in card.dataList) {
            // The input is trimmed before comparing, so " a " clashes with an existing "a".
            if (existingItem.type == 2 && existingItem.name == name.trim()) {
                App.toastRes(R.string.不可重名)
                return
            }
        }
        item.name = name.trim()
        card.insertItem(index, item, overwrite)
    }
}
