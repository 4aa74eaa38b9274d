/*
 * Click listener whose action code picks one of five flows over three stored objects. The flows
 * are: confirming a file picked in a tree, asking before restoring a backup from WebDAV, writing a
 * visual editor's layout back into a node and its code view, joining a list's item names for a
 * callback, and opening a format chooser at the clicked view. Each case assumes the caller passed
 * the types it casts to.
 */
package cn.obsavan.apps.utils;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import cn.wellalix.widget.CodeFormat.CodeFormatListView;
import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.extend.BackupPage;
import cn.obsavan.page.ivue.listview.ListView;
import cn.obsavan.page.ivue.listview.treelist.TreeFileList;
import cn.obsavan.toolutils.utils.DialogUtils;
import cn.obsavan.toolutils.utils.DisplayUtils;
import cn.nr19.jian.token.LayoutNode;
import cn.nr19.jian.token.Node;
import app.settings.SetupPrefs;
import app.settings.WebDavConfig;
import app.studio.VisualEditor;
import app.dialog.PopupManager;
import app.editor.CommonBarCallback;
import kotlin.jvm.functions.Function1;

import java.util.Iterator;

public final class MultiActionClickListener implements View.OnClickListener {
    public final int action;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The action is the second argument; the meaning of first, second and third follows it, as
     * cast in onClick.
     */
    public MultiActionClickListener(Object first, int action, Object second, Object third) {
        this.action = action;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action ;
        Object first = this.first ;
        Object second = this.second ;
        Object third = this.third ;
        switch (action) {
            case 0:
                Dialog dialog = (Dialog) first;
                TreeFileList treeFileList = (TreeFileList) second;
                Function1 callback = (Function1) third;
                // The dialog closes first; the selected path is then stored under the "filer"
                // setup key and handed to callback.
                dialog.dismiss();
                SetupPrefs.putSetupString("filer", treeFileList.getSelectFilePath());
                callback.invoke(treeFileList.getSelectFilePath());
                return;
            case 1:
                BackupPage.BookmarkCard bookmarkCard = (BackupPage.BookmarkCard) first;
                WebDavConfig config = (WebDavConfig) second;
                BackupPage page = (BackupPage) third;
                androidx.compose.material3.c_2 callback2 = new androidx.compose.material3.c_2(bookmarkCard, 6, config, page);
                // Nothing is restored here: a confirmation request with confirm and cancel labels
                // is shown, and the card, config and page go to callback2.
                ConfirmOrEditAction request = new ConfirmOrEditAction(null, "将替换本地数据，是否继续", App.Companion.getString2(R.string.确定), App.Companion.getString2(R.string.取消), callback2, 0);
                App.Companion.withActivity(request);
                return;
            case 2:
                Node jNode = (Node) first;
                VisualEditor visualEditor = (VisualEditor) second;
                JianNodeDataView view2 = (JianNodeDataView) third;
                try {
                        // An exception from the activity request is printed and swallowed, so the
                        // layout is still written back below.
                        App.Companion.withActivity(new androidx.camera.camera2.impl.j_2(29));
                } catch (Exception err) {
                    err.printStackTrace();
                }
                // The cast fails with ClassCastException if the node is any Node other than a
                // LayoutNode.
                LayoutNode layoutNode = (LayoutNode) jNode;
                // The editor's current layout data becomes the node's code before the view is
                // collapsed.
                layoutNode.setCode(visualEditor.getLayoutData());
                view2.setOpen(false);
                TextView tvCode = null;
                // The code text is taken from the fourth child; with three or fewer children, or
                // when that child is not a TextView, the text is left unchanged.
                if(view2.getChildCount()>3){
                    View obj = view2.getChildAt(3);
                    if(obj!=null && obj instanceof TextView)
                        tvCode =( TextView)obj;
                }
                if(tvCode!=null)
                    tvCode.setText(layoutNode.getCode());
                return;
            case 3:
                PopupManager.DismissableDialog dismissableDialog = (PopupManager.DismissableDialog) first;
                ListView listView = (ListView) second;
                CommonBarCallback callback3 = (CommonBarCallback) third;
                dismissableDialog.dismiss();
                // Each name gets a trailing newline, so items "a" and "b" give "a\nb\n"; an empty
                // list passes "".
                String listItem = "";
                Iterator it = listView.getList().iterator();
                while(it.hasNext()){
                    listItem+=((ListItem)it.next()).getName() + "\n" ;
                }
                callback3.invoke(listItem);
                return;
            default:
                TextView textView = (TextView) first;
                CodeFormatListView listView2 = (CodeFormatListView) second;
                TextView textView2 = (TextView) third;
                // The popup opens at the clicked view's screen position and offers the choices
                // TEXT, HTML and JSON.
                float screenX = DisplayUtils.getScreenX(view);
                float screenY = DisplayUtils.getScreenY(view);
                DialogUtils.showListPopup(screenX, screenY, new androidx.compose.material3.e(textView, 13, listView2, textView2)::invoke, "TEXT", "HTML", "JSON");
                return;
        }
    }
}
