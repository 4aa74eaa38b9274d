/*
 * Builds an element-hiding ad rule in two stages. The kind 0 instance receives a Boolean. When it
 * is true, it prefixes the selector with the page URL cut after its host and schedules a kind 1
 * instance through App.Companion.withActivity. The kind 1 instance receives the activity and shows
 * an editor dialog prefilled with the rule text. That dialog is given a DispatchLambda of kind 0,
 * which appends a string to the debug view.
 */
package app.ui2;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.fragment.RootFragment;
import app.fragment.TextEditorAction;
import app.text.ErrorLogger;
import cn.obsavan.apps.App;
import cn.obsavan.mbrowser.R;
import functions.ValueCallback2;
import kotlin.Unit;
import kotlin.text.StringsKt;

public final class AdRuleAction implements ValueCallback2 {
    public final int kind;
    public final String selector;
    public final WebDebugView tab;

    /**
     * Only the argument order picks the kind: (tab, selector) gives kind 0 and (selector, tab)
     * gives kind 1.
     */
    public AdRuleAction(WebDebugView tab, String selector) {
        kind = 0;
        this.tab = tab;
        this.selector = selector;
    }

    public AdRuleAction(String selector, WebDebugView tab) {
        kind = 1;
        this.selector = selector;
        this.tab = tab;
    }

    @Override
    public Object invoke(Object o) {
        switch (kind) {
            case 0:
            {
                final boolean v = (Boolean)o;
                if(v) {
                    String url = this.tab.getNListener().getUrl();
                    if(url != null) {
                        int i = StringsKt.indexOf(url, "/", 8, false);
                        if(i!=-1) {
                            url = url.substring(0, i);
                        }
                    }
                    // The rule text is built from "|", the cut URL, "##" and the element selector,
                    // in that order.
                    String selector = ErrorLogger.concat("|", url, "##", this.selector);
                    App.Companion.withActivity(new AdRuleAction(selector, this.tab));
                }
                return Unit.INSTANCE;
            }
            default: {
                // The argument must be an AppCompatActivity, whose support fragment manager shows
                // the dialog.
                final FragmentActivity activity = (AppCompatActivity)o;
                final DispatchLambda appendAction = new DispatchLambda(this.tab, 0);
                final RootFragment rootFragment = new RootFragment();
                rootFragment.setLayoutRes(R.layout.f_lp_b_dialog);
                final TextEditorAction action = new TextEditorAction(rootFragment,"Add AdBlock Rule",activity,3,this.selector,appendAction);
                rootFragment.editorAction = action;
                final FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                rootFragment.showAllowingStateLoss(supportFragmentManager, null);
                return Unit.INSTANCE;
            }

        }
    }
}
