/*
 * Binds views of an ExtendStudio layout to its fields and wires six buttons to click listeners
 * that all route to ExtendStudio.click. Each lookup uses ButterKnife's findRequiredView, which
 * throws if the id is absent, and castView, which throws on a type mismatch. The quoted text in
 * each call names the field or method in that error. The binding also keeps each clicked view in
 * its own fields.
 */
package cn.obsavan.page;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import cn.obsavan.mbrowser.R;
import cn.obsavan.page.ivue.listview.treelist.TreeFileList;

/**
 * @Des : ExtendStudio ViewBinding
 */
public final class ExtendStudio_ViewBinding implements Unbinder {
    @UiThread
    public ExtendStudio_ViewBinding(ExtendStudio activity, View source) {
        activity.studioDrawer = Utils.castView(Utils.findRequiredView(source, R.id.studioDrawer, "field 'studioDrawer'"), R.id.studioDrawer, "field 'studioDrawer'", DrawerLayout.class);
        activity.listFile = Utils.castView(Utils.findRequiredView(source, R.id.listFile, "field 'listFile'"), R.id.listFile, "field 'listFile'", TreeFileList.class);
        activity.contentFrame = Utils.castView(Utils.findRequiredView(source, R.id.contentFrame, "field 'contentFrame'"), R.id.contentFrame, "field 'contentFrame'", FrameLayout.class);
        activity.ttPath = Utils.castView(Utils.findRequiredView(source, R.id.ttPath, "field 'ttPath'"), R.id.ttPath, "field 'ttPath'", TextView.class);
        // The ttName field is filled from the ttTitle id, not from an id named ttName.
        activity.ttName = Utils.castView(Utils.findRequiredView(source, R.id.ttTitle, "field 'ttName'"), R.id.ttTitle, "field 'ttName'", TextView.class);
        // headXian is kept as a plain View, so no cast is done.
        activity.headXian = Utils.findRequiredView(source, R.id.headxian, "field 'headXian'");
        // This view is both a field and a click target, so it is looked up once and reused for the
        // cast and for the listener.
        View view = Utils.findRequiredView(source, R.id.btnJianEditMode, "field 'btnJianEditMode' and method 'click'");
        activity.btnJianEditMode = Utils.castView(view, R.id.btnJianEditMode, "field 'btnJianEditMode'", ImageView.class);
        this.jianEditModeView = view;
        view.setOnClickListener(new EditModeClickListener(activity));
        // The remaining buttons are click targets only: no ExtendStudio field is set, the view is
        // kept here, and clicks go to ExtendStudio.click.
        this.fileLocationView = Utils.findRequiredView(source, R.id.btnFileLocaltion, "method 'click'");
        this.fileLocationView.setOnClickListener(new FileLocationClickListener(activity));
        this.menuView = Utils.findRequiredView(source, R.id.btnMenu, "method 'click'");
        this.menuView.setOnClickListener(new MenuClickListener(activity));
        this.runView = Utils.findRequiredView(source, R.id.btnRun, "method 'click'");
        this.runView.setOnClickListener(new RunClickListener(activity));
        this.saveView = Utils.findRequiredView(source, R.id.btnSave, "method 'click'");
        this.saveView.setOnClickListener(new SaveClickListener(activity));
        this.moreView = Utils.findRequiredView(source, R.id.btnMore, "method 'click'");
        this.moreView.setOnClickListener(new MoreClickListener(activity));
    }
    public final View jianEditModeView;
    public final View fileLocationView;
    public final View menuView;
    public final View runView;
    public final View saveView;
    public final View moreView;

    @Override
    public void unbind() {
        // Views keep their bindings for the lifetime of the target.
    }
}
