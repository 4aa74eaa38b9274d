/*
 * Holds three one-argument callbacks over a captured string, chosen by a. Only kind 1 does work:
 * on an argument of 0 it wraps the exported bookmarks in a minimal HTML page, publishes it under
 * b, and shows a message. Every other kind returns Unit at once.
 */
package androidx.compose.foundation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.page.web.WebUtils;

public final class h implements kotlin.jvm.functions.Function1 {
    // Selects which captured lambda body invoke runs.
    public final int a;
    public final String b;

    public h(String text, int kind) {
        this.a = kind;
        this.b = text;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (a) {
            case 1:
                // Any argument other than 0 does nothing. A non-Integer argument throws at the
                // cast.
                if (((Integer) arg).intValue() == 0) {
                    String html = "<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n<TITLE>Bookmarks</TITLE>\n<H1>Bookmarks</H1>\n<dl>\n"
                            + cn.obsavan.apps.utils.BookmarkUtils.INSTANCE.exportBookmarksHtml(0) + "\n</dl>\n";
                    String text = this.b;
                    String result = cn.nr19.browser.core.download.DownloadFiles.INSTANCE.publishText(text, html);
                    // When publishText returns null, the message falls back to the captured string
                    // b.
                    DialogUtils2.showMessage(App.Companion.getString(cn.obsavan.mbrowser.R.string.写出文件完毕) + "\n\n" + (result != null ? result : text));
                }
                return kotlin.Unit.INSTANCE;
            case 2:
                // kind 2: nothing constructs it; WebUtils.applyTextToActivity isn't in the tree
                return kotlin.Unit.INSTANCE;
            default:
                // kind 3: nothing constructs it; WebUtils.deliverTextToActivity isn't in the tree
                return kotlin.Unit.INSTANCE;
        }
    }
}
