package studio.lantafen

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.extend.studio.mk.card.KrCardData
import cn.obsavan.extend.studio.mk.card.MkVarListItem
import cn.obsavan.mbrowser.R

/**
 * Choice from a data card's add menu: 0 adds a named variable (the name is asked for and checked
 * by CardNameValidator), any other choice adds an unnamed script row at once. Both go in at index
 * and level.
 */
class AddItemCallback(val index: Int, val card: KrCardData, val level: Int, val same: Boolean) : (Int) -> Unit {
    override fun invoke(choice: Int) {
        if (choice == 0) {
            val item = MkVarListItem()
            item.level = level
            DialogUtils2.showSingleLineInput(
                App.getString2(R.string.变量), App.getString2(R.string.名称), "",
                CardNameValidator(card, item, index, same)
            )
        } else {
            val item = MkVarListItem()
            item.level = level
            card.insertItem(index, item, same)
        }
    }
}
