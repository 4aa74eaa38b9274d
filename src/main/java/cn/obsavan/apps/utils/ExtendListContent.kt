package cn.obsavan.apps.utils

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import cn.obsavan.apps.sql.HomeItemSql
import com.blankj.utilcode.util.ColorUtils
import kotlin.jvm.internal.Ref

/**
 * Kind 1: the colour picked for a home item's text icon. The item's img becomes "t:" + label + "#RRGGBB",
 * is saved, and the card shows the label on the new colour.
 */
class ExtendListContent(
    val card: CardView,
    val label: Ref.ObjectRef<String?>,
    val homeItem: HomeItemSql,
    val textView: TextView,
    val imageView: ImageView,
    val kind: Int
) : (Int) -> Unit {
  override fun invoke(color: Int) {
    when (kind) {
      1 -> {
        homeItem.img = "t:" + (label.element ?: "") + ColorUtils.int2RgbString(color)
        homeItem.save()
        card.setCardBackgroundColor(color)
        textView.text = label.element
        textView.visibility = View.VISIBLE
        imageView.visibility = View.GONE
      }
    }
  }
}
