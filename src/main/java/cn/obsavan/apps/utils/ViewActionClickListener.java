/*
 * Click listener whose action code picks one of seven view flows over two stored objects. They
 * close a dialog with the keyboard, show a nav button's attributes, confirm a WebDAV restore,
 * close a search bar, or edit a colour as text. They can also finish a countdown or pick a string
 * for a card's text view. The caller must pair each code with objects of the types its case casts
 * to.
 */
package cn.obsavan.apps.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.obsavan.apps.App;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.extend.BackupPage;
import cn.obsavan.page.extend.FvChildPageSearch;
import cn.obsavan.extend.studio.mk._theme.nav.NavView;
import cn.obsavan.extend.studio.mk._theme.nav.NavButtonView;
import cn.obsavan.toolutils.utils.DialogUtils;
import cn.obsavan.toolutils.utils.DisplayUtils;
import app.dispatch.ActionCallback;
import app.fragment.CountdownView;
import app.ui2.TextSetter;
import app.ui.card.EventCardView;
import app.files.CommonUtils;
import app.settings.WebDavConfig;

import top.defaults.colorpicker.ColorPickerView;
import com.blankj.utilcode.util.StringUtils;

public final class ViewActionClickListener implements View.OnClickListener {
    public final int action;
    public final Object first;
    public final Object second;

    /**
     * Here the action is the last constructor argument.
     */
    public ViewActionClickListener(Object first, Object second, int action) {
        this.action = action;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        Object first = this.first;
        Object second = this.second;
        switch (action) {
            case 0:
                AppCompatActivity activity = (AppCompatActivity) first;
                Dialog dialog = (Dialog) second;
                CommonUtils.toggleKeyboard(activity, view, true);
                dialog.dismiss();
                return;
            case 1:
                NavView nav = (NavView) first;
                NavButtonView btn = (NavButtonView) second;
                // The attribute resource is read from the button's R.id.TAG tag as an Integer; a
                // missing tag gives null.
                Object tag = btn.getTag(R.id.TAG);
                Integer res = (Integer) tag;
                nav.showAttributes(res);
                return;
            case 2:
                BackupPage backupPage = (BackupPage) first;
                WebDavConfig config = (WebDavConfig) second;
                // The config is saved before the confirmation is shown, so it persists even if the
                // user cancels.
                BackupPage.saveWebdavConfig(config);
                androidx.camera.camera2.impl.x callback = new androidx.camera.camera2.impl.x(backupPage, config);
                ConfirmOrEditAction request = new ConfirmOrEditAction(null, "将替换本地数据，是否继续", App.Companion.getString2(R.string.确定), App.Companion.getString2(R.string.取消), callback, 0);
                App.Companion.withActivity(request);
                return;
            case 3:
                Context context = (Context) first;
                FvChildPageSearch pageSearch = (FvChildPageSearch) second;
                // The keyboard is toggled on the search field and the field is cleared before the
                // listener is closed; a null listener is skipped.
                CommonUtils.toggleKeyboard(context, pageSearch.getTd(), true);
                pageSearch.getTd().setText("");
                if(pageSearch.listener!=null) pageSearch.listener.close();
                // Hidden as GONE, so the bar also stops taking layout space.
                pageSearch.setVisibility(View.GONE);
                return;
            case 4:
                TextView textView = (TextView) first;
                ColorPickerView colorPickerView = (ColorPickerView) second;
                // The current text is both the second and the third argument of the edit dialog,
                // and the result goes to an ActionCallback built on the colour picker.
                DialogUtils.showEditDialog(
                        StringUtils.getString(R.string.颜色),
                        textView.getText().toString(),
                        textView.getText().toString(),
                        new ActionCallback(colorPickerView, 28)
                );
                return;
            case 5:
                CountdownView.CountdownListener listener = (CountdownView.CountdownListener) first;
                CountdownView countdownView = (CountdownView) second;
                // The listener gets onClick(0, true) before close, and only then is the countdown
                // view hidden.
                listener.onClick(0, true);
                listener.close();
                countdownView.setVisibility(View.GONE);
                return;
            default:
                EventCardView cardView = (EventCardView) first;
                TextView textView2 = (TextView) second;
                // Default serves every code above 5. The selector opens at the text view's screen
                // coordinates with its current text and a TextSetter built on textView2.
                float screenX = DisplayUtils.getScreenX(textView2);
                float screenY = DisplayUtils.getScreenY(textView2);
                cardView.showStringSelector(screenX, screenY, textView2.getText().toString(), new TextSetter(textView2, 1));
                return;

        }
    }



}
