/*
 * Click listener for dialogs and editors that casts its two untyped values by kind. Kinds 1 to 6
 * cover a colour text input, dismissing a dialog and refreshing pages, passing a fragment's text
 * to a callback, a tag-indexed callback, a node data dialog and attribute editing. Kind 0 forwards
 * to the adapter's item-click listener, and any other value hands a visual editor's layout data to
 * a success callback.
 */
package app.callback;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import app.action3.CardActionCallback;
import app.editor.SuccessCallback;
import app.fragment.RootFragment;
import app.studio.VisualEditor;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView;
import app.files.CommonUtils;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.extend.FvExtend;
import cn.nr19.jian.token.Node;
import cn.nr19.jian_view.JianView;

import androidx.camera.camera2.adapter.f;
import androidx.camera.camera2.impl.j_2;

import com.chad.library.adapter.base.BaseViewHolder;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import top.defaults.colorpicker.ColorPickerView;

public final class DialogClickListener
implements View.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;

    public DialogClickListener(Object object, Object object2, int n) {
        this.kind = n;
        this.first = object;
        this.second = object2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            // The default branch covers every kind outside 0 to 6, for example 7.
            default: {
                VisualEditor visualEditor = (VisualEditor)this.first;
                SuccessCallback successCallback = (SuccessCallback)this.second;
                // A failure in withActivity is printed and swallowed, so the layout data below is
                // still delivered to the listener.
                try {
                    App.Companion.withActivity(new j_2(29));
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
                visualEditor.getLayoutData();
                successCallback.getListener().onResult(visualEditor.getLayoutData());
                return;
            }
            case 2: {
                ((Dialog)this.first).dismiss();
                ((FvExtend)this.second).refreshPages();
                return;
            }
            case 5: {
                JianNodeDataView jianNodeDataView = (JianNodeDataView)this.first;
                Node node = (Node)this.second;
                // The clicked view, not a stored one, is passed with the node, the constant 6 and
                // a CardActionCallback built with kind 12.
                jianNodeDataView.showDataDialogAt(view, node, 6, new CardActionCallback(jianNodeDataView, 12));
                return;
            }
            case 6: {
                VisualEditor visualEditor = (VisualEditor)this.first;
                JianView jianView = (JianView)this.second;
                // The attribute panel shows the stored JianView, but the current edit object
                // becomes the clicked view cast to JianView, so the clicked view must be a
                // JianView.
                visualEditor.getAttrView().showEv(jianView);
                visualEditor.setCurEditObj((JianView)view);
                return;
            }
            case 1: {
                TextView textView = (TextView)this.first;
                ColorPickerView colorPickerView = (ColorPickerView)this.second;
                // The title is the R.string.颜色 resource, and the text view's current content is
                // passed both as the second and the third argument.
                DialogUtils2.showSingleLineInput(App.Companion.getString(R.string.颜色), textView.getText().toString(), textView.getText().toString(), new f(colorPickerView, 11)::invoke);
                return;
            }
            case 3: {
                RootFragment rootFragment = (RootFragment)this.first;
                Function1 function1 = (Function1)this.second;
                CommonUtils.toggleKeyboard(rootFragment.getCtx(), rootFragment.getMRoot().findViewById(R.id.td), true);
                // The text is read from the R.id.td view after the keyboard call, and the callback
                // runs before the fragment is dismissed.
                String string = ((TextView)rootFragment.getMRoot().findViewById(R.id.td)).getText().toString();
                function1.invoke(string);
                rootFragment.dismiss();
                return;
            }
            case 4: {
                Function2 function2 = (Function2)this.first;
                View view3 = (View)this.second;
                // The callback gets the stored view and its R.id.TAG Integer, not the clicked
                // view.
                function2.invoke(view3, (Integer)view3.getTag(R.id.TAG));
                return;
            }
            // Case 0 is empty and drops through to the adapter code after the switch.
            case 0: 
        }
        JianItemAdapter jianItemAdapter = (JianItemAdapter)this.first;
        BaseViewHolder viewHolder = (BaseViewHolder)this.second;
        int n = viewHolder.getLayoutPosition();
        // Unlike ClickListener, the index is not clamped. Position 1 with a header count of 2 gives -1, and
        // the item click listener is called without a null check.
        int n2 = n - jianItemAdapter.getHeaderLayoutCount();
        jianItemAdapter.getOnItemClickListener().onItemClick(jianItemAdapter, view, n2);
    }
}
