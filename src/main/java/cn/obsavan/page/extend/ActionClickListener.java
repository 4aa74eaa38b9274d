/*
 * Routes clicks for several unrelated page views through one listener. The constructor stores a
 * target view group and an action code, and onClick casts the target to the page class that code
 * expects before running that page's operation. Codes 0 to 7 each map to one page class. Any other
 * code treats the target as a CustomTextView. Several branches pass follow-up work to
 * FvActionInvoker with the same page and a second code, run through App.Companion.withActivity or
 * a dialog callback. Each code must therefore be paired with a target of the matching class, or
 * the cast throws.
 */
package cn.obsavan.page.extend;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.files.CommonUtils;
import app.files.ViewHelper;
import app.settings.WebDavConfig;
import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.apps.utils.ListCardBuilder;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.ivue.listview.ListView;

import java.util.ArrayList;

/**
 * 各种点击和操作的监听器
 */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick and so fixes which concrete class target must be, because every
     * branch casts target without checking it.
     */
    public final int action;
    public final ViewGroup target;

    public ActionClickListener(ViewGroup page, int i) {
        this.action = i;
        this.target = page;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            // Adds a new sync card built from a fresh WebDavConfig to the backup page.
            case 0:
                ((BackupPage) target).addBookmarkSyncCard(new WebDavConfig());
                return;
            case 1:
                FavoritePage page = (FavoritePage) target;
                FvBookmark bookmarkList = page.listBookmark;
                ImageView searchButton = page.btnSearch;
                View searchBox = page.tdSearch;
                // The same button has two roles. While the bookmark list is in edit mode, a click
                // only leaves edit mode. Otherwise it opens the search bar: it swaps the icon,
                // shows the box and its close button, hides the add, sort, bookmark and search
                // buttons, and calls toggleKeyboard on the box.
                if (bookmarkList.getEditMode()) {
                    bookmarkList.setEditMode(false);
                } else {
                    searchButton.setImageResource(R.mipmap.x);
                    searchBox.setVisibility(View.VISIBLE);
                    page.btnSearchClose.setVisibility(View.VISIBLE);
                    page.btnAdd.setVisibility(View.GONE);
                    page.btnSort.setVisibility(View.GONE);
                    page.btnBookmark.setVisibility(View.GONE);
                    searchButton.setVisibility(View.GONE);
                    CommonUtils.toggleKeyboard(searchBox.getContext(), searchBox, false);
                }
                return;
            case 2:
                NetRuleView page2 = (NetRuleView) target;
                FvActionInvoker action = new FvActionInvoker(page2, 2);
                // The rule page's follow-up runs as FvActionInvoker code 2, posted to the
                // activity.
                App.Companion.withActivity(action);
                return;
            case 3:
                CodeEditView page1 = (CodeEditView) target;
                ArrayList items = new ArrayList();
                String[] typeList = page1.formatTypeList;
                // One row per format type. curFormatType must be a valid index into the built
                // items, because that entry is highlighted.
                int typeCount = typeList.length;
                for (int index = 0; index < typeCount; index++) {
                    items.add(new ListItem(typeList[index]));
                }

                ((ListItem) items.get(page1.curFormatType))
                        .setNameColor(App.Companion.getColor(R.color.select));
                // The format menu is placed at the clicked view's screen coordinates, so a button
                // at screen x 300, y 120 passes 300 and 120 to ListCardBuilder. The chosen row is
                // handled by FvActionInvoker code 3 on the editor.
                float screenX = ViewHelper.getScreenX(view).floatValue();
                float screenY = ViewHelper.getScreenY(view).floatValue();
                FvActionInvoker action2 = new FvActionInvoker(page1, 3);
                App.Companion.withActivity(new ListCardBuilder(items, 0, screenX, screenY, action2));
                return;
            case 4:
                HelpPanel helpPanel = (HelpPanel) target;
                helpPanel.setSearchVisible(true);
                return;
            case 5:
                ListView listView = (ListView) target;
                App.Companion companion = App.Companion;
                String title = companion.getString2(R.string.添加分组);
                String nameLabel = companion.getString2(R.string.名称);
                FvActionInvoker action3 = new FvActionInvoker(listView, 4);
                // Opens an input dialog with the add-group title, the name label and an empty
                // starting value. FvActionInvoker code 4 on the list view receives the result.
                DialogUtils2.showInputDialog(title, nameLabel, "", 1, action3);
                return;
            case 6:
                BatchManagerView batchManagerView = (BatchManagerView) target;
                batchManagerView.moveSelectedToTop();
                return;
            case 7:
                ScriptEditPage scriptPage = (ScriptEditPage) target;
                androidx.camera.camera2.adapter.f action4 = new androidx.camera.camera2.adapter.f(scriptPage, 21);
                // Shows a three-entry import menu anchored on the clicked view, and action4's
                // invoke receives the chosen entry.
                DialogUtils2.showAnchoredMenu(view, action4::invoke, "文本导入", "导入文件", "网络文件");
                return;
            // Any code not listed above assumes a CustomTextView target and loads a fixed address
            // into it.
            default:
                ((CustomTextView) target).loadUrl("https://beian.miit.gov.cn/");
                return;
        }
    }
}
