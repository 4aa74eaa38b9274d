/*
 * Shows five icon slots, each with a marker view, and highlights at most one of them. The
 * attribute constructor inflates the layout and caches the five images. set() then fills their
 * icons from a MfpNavConfig, and writing sel switches which marker is visible. Both set() and sel
 * rely on that inflated layout, so they must come after the attribute constructor.
 */
package cn.obsavan.theme.mfp.nav

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import cn.obsavan.apps.utils.MenuRegistry
import cn.obsavan.mbrowser.R

class MfpNav2View : FrameLayout {
    var image1: ImageView? = null
    var image2:ImageView? = null
    var image3:ImageView? = null
    var image4:ImageView? = null
    var image5:ImageView? = null

    /**
     * The selected slot runs from 1 to 5. Any other value, such as the 0 used at construction,
     * leaves every marker hidden. All five markers are hidden first so that only the newly chosen
     * one stays visible; for example, moving from 2 to 4 hides v2x and shows v4x.
     */
    var sel:Int = 0
        set(value) {
            field = value
            findViewById<View>(R.id.v1x).visibility = View.GONE
            findViewById<View>(R.id.v2x).visibility = View.GONE
            findViewById<View>(R.id.v3x).visibility = View.GONE
            findViewById<View>(R.id.v4x).visibility = View.GONE
            findViewById<View>(R.id.v5x).visibility = View.GONE

            when(value) {
                1->{
                    findViewById<View>(R.id.v1x).visibility = View.VISIBLE
                }
                2->{
                    findViewById<View>(R.id.v2x).visibility = View.VISIBLE
                }
                3->{
                    findViewById<View>(R.id.v3x).visibility = View.VISIBLE
                }
                4->{
                    findViewById<View>(R.id.v4x).visibility = View.VISIBLE
                }
                5->{
                    findViewById<View>(R.id.v5x).visibility = View.VISIBLE
                }
            }
        }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        inflate(context, R.layout.mfp_nav2, this)
        image1 = findViewById(R.id.v1)
        image2= findViewById(R.id.v2)
        image3= findViewById(R.id.v3)
        image4= findViewById(R.id.v4)
        image5= findViewById(R.id.v5)
        // Runs the sel setter so all markers start hidden.
        sel = 0
    }

    constructor(context: Context): super(context)


    lateinit var configs: MfpNavConfig
    /**
     * Keeps the config and maps each of v1 to v5 through MenuRegistry.getImgIdForId to the
     * drawable for the matching image. Slot order in the config is therefore slot order on screen.
     */
    fun set(config: MfpNavConfig) {
        configs = config
        image1!!.setImageResource(
            MenuRegistry.getImgIdForId(
                config.v1
            )
        )
        image2!!.setImageResource(
            MenuRegistry.getImgIdForId(
                config.v2
            )
        )
        image3!!.setImageResource(
            MenuRegistry.getImgIdForId(
                config.v3
            )
        )
        image4!!.setImageResource(
            MenuRegistry.getImgIdForId(
                config.v4
            )
        )
        image5!!.setImageResource(
            MenuRegistry.getImgIdForId(
                config.v5
            )
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun setOnTouchListener(listener: OnTouchListener) {
        super.setOnTouchListener(listener)
    }
}
