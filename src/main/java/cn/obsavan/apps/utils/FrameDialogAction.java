/*
 * Given an activity, inflates the dialog_frame_a layout, sets its title text and puts the stored
 * ListView into the viewFrame container. It then shows the view as an anchored popup with the
 * stored width, height, gravity and margin. ConfirmCallback receives the ExtendGroupDialogAction
 * and the inflated view, with mode 4.
 */
package cn.obsavan.apps.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.obsavan.mbrowser.R;
import cn.obsavan.page.extend.ExtendGroupDialogAction;
import cn.obsavan.page.ivue.listview.ListView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FrameDialogAction implements Function1 {
    public final String title;
    public final ListView listView;
    public final float width;
    public final float height;
    public final int gravity;
    public final int margin;
    public final ExtendGroupDialogAction callback;

    public FrameDialogAction(final String title, final ListView listView, final float n, final float n2, final int n3, final int n4, final ExtendGroupDialogAction callback) {
        this.title = title;
        this.listView = listView;
        this.width = n;
        this.height = n2;
        this.gravity = n3;
        this.margin = n4;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object any) {
        final AppCompatActivity appCompatActivity = (AppCompatActivity)any;
        any = View.inflate(appCompatActivity, R.layout.dialog_frame_a, (ViewGroup)null);
        ((TextView)((View)any).findViewById(R.id.ttName)).setText((CharSequence)this.title);
        ((ViewGroup)((View)any).findViewById(R.id.viewFrame)).addView((View)this.listView);
        Widget.showAnchoredPopup((View)any, this.width, this.height, this.gravity, this.margin, new ConfirmCallback(this.callback, (View)any, 4));
        return Unit.INSTANCE;
    }
}
