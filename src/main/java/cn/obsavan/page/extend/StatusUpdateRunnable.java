/*
 * Switches a check-update view between its checking and finished states. When checking, the
 * progress view is shown, the complete icon is hidden, the status text is set and the empty view's
 * text reads "检测中". Otherwise the icon and progress visibility are reversed and only the status
 * text is set. It changes views, so it must run on the main thread.
 */
package cn.obsavan.page.extend;

import android.view.View;
import android.widget.TextView;

import cn.obsavan.mbrowser.R;

public final class StatusUpdateRunnable implements Runnable {
    public final boolean showChecking;
    public final ExtendShopView.CheckUpdateView holder;
    public final String statusText;

    public StatusUpdateRunnable(boolean showChecking, ExtendShopView.CheckUpdateView checkUpdateView, String str) {
        this.showChecking = showChecking;
        this.holder = checkUpdateView;
        this.statusText = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ExtendShopView.CheckUpdateView checkUpdateView = this.holder;
        TextView textView = checkUpdateView.nameView;
        boolean checking = this.showChecking;
        String str = this.statusText;
        // The checking branch returns early, so the finished-state visibility below never
        // overrides it.
        if (checking) {
            checkUpdateView.findViewById(R.id.iconComplete).setVisibility(View.GONE);
            checkUpdateView.findViewById(R.id.viewProgress).setVisibility(View.VISIBLE);
            textView.setText(str);
            ((TextView) checkUpdateView.emptyView.findViewById(R.id.text)).setText("检测中");
            return;
        }
        checkUpdateView.findViewById(R.id.iconComplete).setVisibility(View.VISIBLE);
        checkUpdateView.findViewById(R.id.viewProgress).setVisibility(View.GONE);
        // The finished state leaves the empty view's text as it was, so "检测中" stays there unless
        // set elsewhere.
        textView.setText(str);
    }
}
