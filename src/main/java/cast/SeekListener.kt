/*
 * Implements SeekBar.OnSeekBarChangeListener with all three callbacks left empty.
 */
package cast

import android.widget.SeekBar

class SeekListener : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
