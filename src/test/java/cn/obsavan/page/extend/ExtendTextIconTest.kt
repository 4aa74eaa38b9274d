/*
 * Saves a type 2 extension named 皮肤 whose img is the text icon t:皮#159859, and opens m:extend-list
 * through PageFactory on the type 2 tab. It then lays the list out and reads the bitmap in the
 * row's ImageView; that bitmap's top-left pixel must equal the parsed colour.
 */
package cn.obsavan.page.extend

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.PageFactory
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.idle
import cn.obsavan.ativitity.quietStart
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured and drawn
class ExtendTextIconTest {
    @After
    fun waitForBackground() = idleBackground()

    /** An extension whose icon is a text icon (`t:` letter `#colour`) shows that letter's square in its colour. */
    @Test
    fun textIconIsDrawnInItsColour() {
        quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        // The img value holds a t: prefix, the letter 皮 and a # colour, which the icon code turns
        // into a coloured bitmap.
        KuoZhanSql("皮肤").apply { type = 2; img = "t:皮#159859" }.save()
        val fv = PageFactory.createPage(activity, "m:extend-list") as FvExtend
        // Selecting the page by type 2 makes the current tab the one that lists 皮肤.
        fv.selectPageByType(2)
        idle()
        val list = fv.nPageAdapter.getPage(fv.curPageIndex)!!.view.findViewById<ListView>(R.id.listView)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        val row = list.findViewHolderForAdapterPosition(list.list.indexOfFirst { it.name == "皮肤" })!!.itemView
        val icon = row.findViewById<ImageView>(R.id.img).drawable as BitmapDrawable
        // Color.parseColor on a six-digit hex gives a fully opaque colour, so pixel (0, 0) must
        // match it exactly, alpha included.
        assertEquals(Color.parseColor("#159859"), icon.bitmap.getPixel(0, 0))
    }
}
