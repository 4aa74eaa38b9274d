/*
 * Handles a choice from a three-row menu about reloading a page. It first closes the owning sheet
 * or dialog, then applies the stored PC-mode flag and reloads the URL as-is, or with its host
 * prefix swapped, or opens web settings.
 */
package cn.obsavan.apps.utils;

import android.app.Dialog;
import android.view.View;

import app.action2.UrlRouter;
import app.reader.sheet.ReaderBottomSheet;
import app.settings.AppSettings;
import app.ui.MultiActionLambda;
import cn.obsavan.toolutils.utils.StringUtilsKt;
import kotlin.text.StringsKt;

public final class SearchItemClickListener implements com.chad.library.adapter.base.listener.OnItemClickListener {
    public final Object $owner;
    public final boolean $useWww;
    public final MultiActionLambda $callback;
    public final String $url;
    public final String $host;

    public SearchItemClickListener(Object owner, boolean useWww, MultiActionLambda callback, String url, String host) {
        this.$owner = owner;
        this.$useWww = useWww;
        this.$callback = callback;
        this.$url = url;
        this.$host = host;
    }

    @Override
    public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter, View view, int position) {
        Object owner = this.$owner;
        // The owner is closed before acting. An owner that is neither type is left open.
        if (owner instanceof ReaderBottomSheet) {
            ((ReaderBottomSheet) owner).dismiss();
        } else if (owner instanceof Dialog) {
            ((Dialog) owner).dismiss();
        }
        // Row 0 sets PC mode from the flag and reloads the original URL unchanged.
        if (position == 0) {
            AppSettings.setPcMode(this.$useWww);
            this.$callback.invoke(this.$url);
            return;
        }
        if (position == 1) {
            boolean useWww = this.$useWww;
            AppSettings.setPcMode(useWww);
            String prefix = useWww ? "www." : "m.";
            // swaps the first host label for the chosen prefix
            String domain = StringUtilsKt.substringAfter(this.$host, ".");
            // A null domain means the URL is not reloaded, although PC mode has already been
            // changed.
            if (domain != null) {
                this.$callback.invoke(StringsKt.replace(this.$url, this.$host, prefix.concat(domain), false));
            }
            return;
        }
        // Row 2 opens the in-app web settings page. Other positions only close the owner.
        if (position == 2) {
            UrlRouter.openInApp(":set-web");
        }
    }
}
