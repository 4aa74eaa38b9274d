/*
 * Builds the top-level settings dialog as an EdListView. Item clicks go to a ListActionHandler,
 * and the rows are filled by a task passed to App.runOnNormalThread after the view is set.
 */
package cn.obsavan.page.nv;

import android.content.Context;

import app.ui.ListActionHandler;

import cn.obsavan.apps.App;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.extend.HeadDialogView;
import cn.nr19.u.view.list.list_ed.EdListView;

import java.util.List;


import org.jetbrains.annotations.NotNull;
import kotlin.collections.CollectionsKt;

public final class SettingsPage extends HeadDialogView {
    
    /**
     * Labels are resolved once, when the page is built, so they keep the language in effect at
     * that time; the order fixes each entry's position in the list.
     */
    @NotNull
    public final List<String> items = CollectionsKt.listOf(new String[]{
            App.Companion.getString2(R.string.通用设置),
            App.Companion.getString2(R.string.显示与偏好),
            App.Companion.getString2(R.string.安全与隐私),
            App.Companion.getString2(R.string.搜索偏好设置),
            ":".concat(App.Companion.getString2(R.string.附加组件)),
            App.Companion.getString2(R.string.扩展程序),
            App.Companion.getString2(R.string.搜索引擎),
            App.Companion.getString2(R.string.广告过滤),
            App.Companion.getString2(R.string.网页脚本),
            ":".concat(App.Companion.getString2(R.string.其他)),
            App.Companion.getString2(R.string.数据备份),
            App.Companion.getString2(R.string.清理缓存),
            App.Companion.getString2(R.string.关于软件)
    });
    
    public SettingsPage(@NotNull Context context) {
        super(context, null);
        final EdListView edListView = new EdListView(context);
        // The click handler is attached before the view is set and before the rows are filled.
        final com.chad.library.adapter.base.BaseQuickAdapter adapter = edListView.getNAdapter();
        if (adapter != null) {
            adapter.setOnItemClickListener(new ListActionHandler(edListView,this,6));
        }
        
        setName(App.Companion.getString2(R.string.设置));
        setView(edListView);
        
        
        
        App.Companion.runOnNormalThread(new androidx.camera.camera2.config.b_2(this,edListView,24));
    }
}
