package cn.obsavan.extend

import android.view.View

/**
 * Click listener of JianDebugView's log text: it takes the click and does nothing with it, so a
 * tap on the log is not passed on to the views below.
 */
class DebugClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
