/*
 * Picks a concrete drawer from config.style: 2 gives DotDrawer, 4 gives WormDrawer and any other
 * value gives ScaleDrawer. draw forwards to it, and initDrawer may be called again to replace it.
 */
package indicator

import android.graphics.Canvas
import options.IndicatorConfig

internal class IndicatorDrawer(config: IndicatorConfig) : Drawer {
    lateinit var drawer: BaseDrawer

    init {
        initDrawer(config)
    }

    override fun draw(canvas: Canvas) {
        drawer.draw(canvas)
    }

    fun initDrawer(config: IndicatorConfig) {
        drawer = when (config.style) {
            2 -> DotDrawer(
                config
            )
            4 -> WormDrawer(
                config
            )
            else -> ScaleDrawer(config)
        }
    }
}
