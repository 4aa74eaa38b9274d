/*
 * Check-change listener that forwards each toggle to JianRadioButton.onCheckedChangedHandler with
 * the stored api and node.
 */
package app.callback;

import android.widget.CompoundButton;

import cn.nr19.jian.object.JianLeiApi;
import cn.nr19.jian.token.J2Node;
import cn.nr19.jian_view.view.JianRadioButton;

public final class RadioCheckedListener
implements CompoundButton.OnCheckedChangeListener {
    public final J2Node node;
    public final JianLeiApi api;

    public RadioCheckedListener(J2Node j2Node, JianLeiApi jianLeiApi) {
        this.node = j2Node;
        this.api = jianLeiApi;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean bl) {
        J2Node j2Node = this.node;
        // The api goes first and the node second, followed by the button and its new checked
        // state.
        JianRadioButton.onCheckedChangedHandler(this.api, j2Node, compoundButton, bl);
    }
}
