/*
 * Click handler for the web debug toolbar's input field. Kind 0 evaluates the typed text as
 * JavaScript in the page, then clears the field. Any other kind requires element tools to be
 * enabled. It escapes the typed text with SelectorEscaper and, if the result is not blank, passes
 * a kind 0 AdRuleAction to ExtendUtils.checkAdFilterEnabled.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.ExtendUtils;
import cn.obsavan.mbrowser.R;
import cn.obsavan.toolutils.utils.StringUtilsKt;


import selector.SelectorEscaper;
import kotlin.text.StringsKt;

public class ToolbarClickListener implements View.OnClickListener {
    public final TextView input;
    public final WebDebugView owner;
    public final int kind;

    public ToolbarClickListener(WebDebugView owner, TextView input,int kind) {
        this.kind = kind;
        this.owner = owner;
        this.input = input;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                {
                    owner.getNListener().getWeb().evaluateJavascript(this.input.getText().toString());
                    // The field is cleared only after the script has been passed on, so the text
                    // read above is the text that runs.
                    this.input.setText("");
                }
                break;
            default:
                {
                    final WebDebugView self = this.owner;
                    // When element tools are off, a toast reports that no element is selected and
                    // nothing else runs.
                    if(!self.getNListener().getWeb().getEnableElementTools()) {
                        App.Companion.toastRes(R.string.未选择元素);
                        return;
                    }
                    final String content = SelectorEscaper.escape(this.input.getText().toString());
                    // Input that gives no selector (not an element's markup) shows the error toast and
                    // adds no rule.
                    if(StringUtilsKt.isNullOrEmpty(StringsKt.trim(content).toString())) {
                        App.Companion app = App.Companion;
                        app.toast(app.getString2(R.string.错误));
                        return;
                    }
                    // The escaped content goes on untrimmed; trimming was used only for the blank
                    // check.
                    ExtendUtils.checkAdFilterEnabled(new AdRuleAction(self,content));
                }
                break;
            }
    }
}
