package studio.lantafen

import android.view.View
import app.sheet.BottomSheetFragment
import cn.obsavan.extend.studio.mk.card.KrCardData

/**
 * Click listener shared by two buttons; kind picks the body. 0: a variable card's add button opens
 * the add menu for a new top-level entry appended at the end. 2: a bottom sheet's back button
 * closes the sheet.
 */
class ListHideClickListener(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> (target as KrCardData).showAddMenu(-1, 0)
            else -> (target as BottomSheetFragment).dismiss()
        }
    }
}
