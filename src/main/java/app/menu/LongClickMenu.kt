package app.menu

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.obsavan.toolutils.utils.ImageUtils

/**
 * The bar of buttons shown over a long-pressed row. Each button is an icon above its label; the
 * caller sets each button's click listener.
 */
class LongClickMenu(context: Context) : LinearLayout(context) {

    init {
        orientation = HORIZONTAL
        setBackgroundColor(App.getColor(R.color.back))
    }

    /** Adds a button; a null [color] keeps the default colours of icon and label. */
    fun addButton(name: String, img: String, color: Int?): View {
        val button = LinearLayout(context)
        button.orientation = VERTICAL
        button.gravity = Gravity.CENTER
        val padding = DisplayUtils.dpToPx(8)
        button.setPadding(padding, padding, padding, padding)

        val icon = ImageView(context)
        ImageUtils.loadImage(icon, img)
        val label = TextView(context)
        label.text = name
        label.textSize = 12f
        if (color != null) {
            icon.setColorFilter(color)
            label.setTextColor(color)
        }
        button.addView(icon, DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(20))
        button.addView(label)
        addView(button)
        return button
    }
}
