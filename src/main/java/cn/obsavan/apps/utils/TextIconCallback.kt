package cn.obsavan.apps.utils

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import cn.obsavan.apps.sql.HomeItemSql
import functions.ValueCallback2
import kotlin.jvm.internal.Ref

/**
 * Receives the text typed for a home item's text icon. The item's img becomes "t:" + text + the
 * colour text ("#RRGGBB"), is saved, and the card shows the text on that colour.
 */
class TextIconCallback(
    val label: Ref.ObjectRef<String?>,
    val textView: TextView,
    val card: CardView,
    val imageView: ImageView,
    val homeItem: HomeItemSql,
    val colorText: Ref.ObjectRef<String?>,
    val color: Int
) : ValueCallback2<Any, Unit> {
  override fun invoke(t: Any) {
    val text = t as String
    label.element = text
    homeItem.img = "t:" + text + (colorText.element ?: "")
    homeItem.save()
    card.setCardBackgroundColor(color)
    textView.text = text
    textView.visibility = View.VISIBLE
    imageView.visibility = View.GONE
  }
}
