/*
 * Binds the views of an inflated MkVarElementToolsView layout. The constructor looks up each
 * required view by resource id, casts several to their concrete widget types and stores them in
 * the target's fields, and attaches a listener to eight of them. Every one of those listeners
 * forwards to the target's single onClick, so that method has to tell the buttons apart by the
 * view it receives. The binding keeps its own references to the clickable views, and unbind does
 * nothing, so listeners and target fields stay set after it is called.
 */
package cn.obsavan.extend.studio.coder.web_element_tool;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.wellalix.widget.CodeFormat.CodeFormatListView;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.ivue.WebProgress;

public final class MkVarElementToolsView_ViewBinding implements Unbinder {

    public final View viewBtnSelect;

    public final View viewTtItem;

    public final View viewTtTitle;

    public final View viewBtnType;

    public final View viewBtnBack;

    public final View viewBtnMore;

    public final View viewBtnEdit;

    public final View viewBtnPatent;

    @UiThread
    public MkVarElementToolsView_ViewBinding(MkVarElementToolsView mkVarElementToolsView, View view) {
        // Utils.findRequiredView fails with an error naming the quoted field when the id is not in
        // the layout, and castView fails the same way when the view is not a WebProgress, so
        // construction stops at the first missing or mistyped view.
        mkVarElementToolsView.mProgress = Utils.castView(Utils.findRequiredView(view, R.id.progress, "field 'mProgress'"), R.id.progress, "field 'mProgress'", WebProgress.class);
        // The description names both the field and onClick because this view is stored on the
        // target and also gets a listener; the text only shows up in the error message.
        View btnSelectView = Utils.findRequiredView(view, R.id.btnSelect, "field 'btnSelect' and method 'onClick'");
        mkVarElementToolsView.btnSelect = Utils.castView(btnSelectView, R.id.btnSelect, "field 'btnSelect'", TextView.class);
        // Keeping the view in the binding as well gives a reference to the clickable view that
        // does not depend on the target's field.
        this.viewBtnSelect = btnSelectView;
        btnSelectView.setOnClickListener(new SelectClickListener(mkVarElementToolsView));
        View ttItemView = Utils.findRequiredView(view, R.id.ttItem, "field 'ttItemName' and method 'onClick'");
        mkVarElementToolsView.ttItemName = Utils.castView(ttItemView, R.id.ttItem, "field 'ttItemName'", TextView.class);
        this.viewTtItem = ttItemView;
        ttItemView.setOnClickListener(new TtItemClickListener(mkVarElementToolsView));
        mkVarElementToolsView.frameWebview = Utils.castView(Utils.findRequiredView(view, R.id.frameWebview, "field 'frameWebview'"), R.id.frameWebview, "field 'frameWebview'", FrameLayout.class);
        View ttTitleView = Utils.findRequiredView(view, R.id.ttTitle, "field 'ttTitle' and method 'onClick'");
        mkVarElementToolsView.ttTitle = Utils.castView(ttTitleView, R.id.ttTitle, "field 'ttTitle'", TextView.class);
        this.viewTtTitle = ttTitleView;
        ttTitleView.setOnClickListener(new TtTitleClickListener(mkVarElementToolsView));
        mkVarElementToolsView.ttSelectCode = Utils.castView(Utils.findRequiredView(view, R.id.ttSelectCode, "field 'ttSelectCode'"), R.id.ttSelectCode, "field 'ttSelectCode'", TextView.class);
        View btnTypeView = Utils.findRequiredView(view, R.id.btnType, "field 'btnType' and method 'onClick'");
        mkVarElementToolsView.btnType = Utils.castView(btnTypeView, R.id.btnType, "field 'btnType'", TextView.class);
        this.viewBtnType = btnTypeView;
        btnTypeView.setOnClickListener(new TypeClickListener(mkVarElementToolsView));
        mkVarElementToolsView.listSelectElement = Utils.castView(Utils.findRequiredView(view, R.id.listSelectElement, "field 'listSelectElement'"), R.id.listSelectElement, "field 'listSelectElement'", CodeFormatListView.class);
        mkVarElementToolsView.frameElement = Utils.castView(Utils.findRequiredView(view, R.id.frameElement, "field 'frameElement'"), R.id.frameElement, "field 'frameElement'", LinearLayout.class);
        // The last four views are wired for clicks only and are not stored on the target, so the
        // binding's fields are the only references this class keeps to them.
        View btnBackView = Utils.findRequiredView(view, R.id.btnBack, "method 'onClick'");
        this.viewBtnBack = btnBackView;
        btnBackView.setOnClickListener(new BackClickListener(mkVarElementToolsView));
        View btnMoreView = Utils.findRequiredView(view, R.id.btnMore, "method 'onClick'");
        this.viewBtnMore = btnMoreView;
        btnMoreView.setOnClickListener(new MoreClickListener(mkVarElementToolsView));
        View btnEditView = Utils.findRequiredView(view, R.id.btnEdit, "method 'onClick'");
        this.viewBtnEdit = btnEditView;
        btnEditView.setOnClickListener(new EditClickListener(mkVarElementToolsView));
        View btnPatentView = Utils.findRequiredView(view, R.id.btnPatent, "method 'onClick'");
        this.viewBtnPatent = btnPatentView;
        btnPatentView.setOnClickListener(new PatentClickListener(mkVarElementToolsView));
    }

    @Override
    public void unbind() {
        // Views keep their bindings for the lifetime of the target.
    }

}
