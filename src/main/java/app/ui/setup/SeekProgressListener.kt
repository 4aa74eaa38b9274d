/*
 * Seek bar listener that maps a user drag to progress times scale plus offset, stores the result
 * in the shared counter, reports it to callback and shows it with suffix in label.
 */
package app.ui.setup

import android.widget.SeekBar
import android.widget.TextView
import functions.ValueCallback2
import kotlin.jvm.internal.Ref

class SeekProgressListener(
    val scale: Int,
    val offset: Int,
    val counter: Ref.IntRef,
    val callback: ValueCallback2<in Int?, Unit>,
    val label: TextView,
    val suffix: String?
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
        // Programmatic progress changes are ignored; with scale 5 and offset 10, progress 4 gives
        // 30.
        if (fromUser) {
            counter.element = progress * scale + offset
            callback.invoke(counter.element)
            label.text = counter.element.toString() + suffix
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
