/*
 * Handler callback that, for any message, asks the panel's current JianView to run repar when one
 * is set; the message contents are not read.
 */
package cn.obsavan.extend.studio.mk;

import android.os.Handler;
import android.os.Message;

import cn.nr19.jian_view.JianView;

public final class RepaintHandler implements Handler.Callback {
    public final EvrAttrPanel host;

    public RepaintHandler(EvrAttrPanel host) {
        this.host = host;
    }

    @Override
    public final boolean handleMessage(Message it) {
        EvrAttrPanel panel = this.host;
        // Any exception from repar is swallowed. Returning false lets the Handler still pass the
        // message on to its own handleMessage.
        try {
            JianView curEv = panel.curEv;
            if (curEv != null) curEv.repar();
        } catch (Exception ignored) {
        }
        return false;
    }
}
