/*
 * Binds views of a HomePage layout to its fields and attaches listeners that route taps to
 * HomePage.onClick and long presses to HomePage.onLongClick. Every lookup goes through
 * ButterKnife's findRequiredView, which throws if the id is absent, and through castView where a
 * typed field is needed. Views that carry a listener are also held in this binding's own fields.
 */
package cn.obsavan.page;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import cn.obsavan.mbrowser.R;
import cn.obsavan.page.home.HomeLayoutSetupView;

import com.google.android.material.card.MaterialCardView;

/**
 * @Des : HomePage ViewBinding
 */
public final class HomePage_ViewBinding implements Unbinder {
    /**
     * These are the views that received a listener. Each is the same instance as the matching
     * HomePage field, except inputBackView, which has no field there.
     */
    public final View searchDivView;
    public final View logoTextView;
    public final View logoImgView;
    public final View styleSetupView;
    public final View completeView;
    public final View recyclerListView;
    public final View homeRelativeView;
    public final View scanView;
    public final View inputBackView;

    /**
     * Runs on the UI thread. A missing id or a wrong view type throws before the later views are
     * bound.
     */
    @UiThread
    public HomePage_ViewBinding(HomePage activity, View source) {
        // The search card only takes long presses. Its view is fetched once and shared by the
        // field, this binding and the listener.
        View frameSearchdiv = Utils.findRequiredView(source, R.id.frameSearchdiv, "field 'frameSearchdiv' and method 'onLongClick'");
        activity.frameSearchdiv = Utils.castView(frameSearchdiv, R.id.frameSearchdiv, "field 'frameSearchdiv'", MaterialCardView.class);
        this.searchDivView = frameSearchdiv;
        frameSearchdiv.setOnLongClickListener (new SearchLongClickListener(activity));
        activity.imageBack = Utils.castView(Utils.findRequiredView(source, R.id.imageBack, "field 'imageBack'"), R.id.imageBack, "field 'imageBack'", ImageView.class);
        View logoText = Utils.findRequiredView(source, R.id.logoText, "field 'logoText' and method 'onLongClick'");
        activity.logoText = Utils.castView(logoText, R.id.logoText, "field 'logoText'", TextView.class);
        this.logoTextView = logoText;
        logoText.setOnLongClickListener (new LogoTextLongClickListener(activity));
        // The logo image takes both a tap and a long press, each through its own listener.
        View logoImg = Utils.findRequiredView(source, R.id.logoImg, "field 'logoImg', method 'onClick', and method 'onLongClick'");
        activity.logoImg = Utils.castView(logoImg, R.id.logoImg, "field 'logoImg'", ImageView.class);
        this.logoImgView = logoImg;
        logoImg.setOnClickListener (new LogoImgClickListener(activity));
        logoImg.setOnLongClickListener (new LogoImgLongClickListener(activity));
        // This is a chained assignment. btnStyleSetup and btnComplete are untyped View fields, so
        // no cast is done, and the field and this binding get the same view.
        this.styleSetupView = activity.btnStyleSetup = Utils.findRequiredView(source, R.id.btnStyleSetup, "field 'btnStyleSetup' and method 'onClick'");
        this.styleSetupView.setOnClickListener(new StyleSetupClickListener(activity));
        this.completeView = activity.btnComplete = Utils.findRequiredView(source, R.id.btnComplete, "field 'btnComplete' and method 'onClick'");
        this.completeView.setOnClickListener(new CompleteClickListener(activity));
        // layoutSetView is filled from the layoutSetupView id.
        activity.layoutSetView = Utils.castView(Utils.findRequiredView(source, R.id.layoutSetupView, "field 'layoutSetView'"), R.id.layoutSetupView, "field 'layoutSetView'", HomeLayoutSetupView.class);
        activity.drawer = Utils.castView(Utils.findRequiredView(source, R.id.homeDrawer, "field 'drawer'"), R.id.homeDrawer, "field 'drawer'", DrawerLayout.class);
        View listView = Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'onLongClick'");
        activity.listView = Utils.castView(listView, R.id.listView, "field 'listView'", RecyclerView.class);
        this.recyclerListView = listView;
        listView.setOnLongClickListener (new ListLongClickListener(activity));
        // homeRelative is a plain View as well, so the chained assignment skips the cast.
        this.homeRelativeView = activity.homeRelative = Utils.findRequiredView(source, R.id.homeRelative, "field 'homeRelative' and method 'onLongClick'");
        this.homeRelativeView.setOnLongClickListener(new HomeRelativeLongClickListener(activity));
        View btnScan = Utils.findRequiredView(source, R.id.btnScan, "field 'btnScan' and method 'onClick'");
        activity.btnScan = Utils.castView(btnScan, R.id.btnScan, "field 'btnScan'", ImageView.class);
        this.scanView = btnScan;
        btnScan.setOnClickListener(new ScanClickListener(activity));
        // The input back button has no HomePage field. Only this binding keeps it, and taps on it
        // reach HomePage.onClick through BackClickListener.
        this.inputBackView = Utils.findRequiredView(source, R.id.btnInputback, "method 'onClick'");
        this.inputBackView.setOnClickListener(new BackClickListener(activity));
    }

    @Override
    public void unbind() {
        // Views keep their bindings for the lifetime of the target.
    }

}
