/*
 * Click callback for text attribute rows, chosen by kind. Kind 0 opens a folder-mode path chooser
 * at the clicked TextView's screen position, seeded with its current text. Every other kind shows
 * a popup list of ten fixed input-type labels anchored to the view. The result is handled by the
 * object built from the same options and attrs.
 */
package app.studio;

import android.widget.TextView;

import app.jian.SetupItemBuilder;

import cn.obsavan.page.extend.ActionHandler;
import cn.obsavan.toolutils.utils.DialogUtils;
import cn.obsavan.toolutils.utils.DisplayUtils;

import functions.ValueCallback2;

import java.util.Collection;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public final class TextAttrAction implements ValueCallback2 {
    public final SetupItemBuilder attrs;
    public final int kind;

    public TextAttrAction(SetupItemBuilder attr, int i) {
        this.kind = i;
        this.attrs = attr;
    }

    @Override
    public Object invoke(Object o) {
        TextView v;
        int kind = this.kind;
        SetupItemBuilder attrs = this.attrs;
        switch (kind) {
            case 0:
                v = (TextView) o;
                attrs.getListener().showPathChooser(
                        DisplayUtils.getScreenX(v),
                        DisplayUtils.getScreenY(v),
                        v.getText().toString(),
                        new ActionHandler(v, attrs, 18),
                        true
                );
                return Unit.INSTANCE;
            // Any kind other than 0 lands here, not only 1.
            default:
                v = (TextView) o;
                Collection<String> options = CollectionsKt.listOf(new String[]{"不限", "只读", "数值", "密码", "时间", "日期", "日期时间", "数字密码", "手机号码", "密码可见"});
                TextView view = v;
                androidx.compose.material3.e popupListener = new androidx.compose.material3.e(view, 11, options, attrs);
                // The same options collection feeds both the handler and the displayed labels, so
                // their indexes line up.
                DialogUtils.showListPopupAt(view, popupListener::invoke, options.toArray(new String[0]));
                return Unit.INSTANCE;
        }
    }
}
