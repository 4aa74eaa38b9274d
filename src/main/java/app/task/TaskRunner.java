/*
 * Function0 carrying four untyped arguments and an id. Id 0 builds a JianRunLei for a KuoZhanSql
 * row at a given path and attaches an ExtendInfo filled from the row and an EON node. It then
 * starts it with a PluginLogger and records it in the PluginManager's plugins under the row id. Id
 * 1 returns Unit. Every other id fills a bottom sheet with an app-icon list and routes item clicks
 * to a callback.
 */
package app.task;

import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.MovableContentStateReference;
import androidx.compose.runtime.composer.gapbuffer.SlotReader;
import androidx.compose.runtime.composer.gapbuffer.changelist.ChangeList;

import app.callback.ItemClickListener;
import app.sheet.BottomSheetFragment;

import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.extend.JianRunLei;
import cn.obsavan.extend.item.ExtendInfo;
import cn.obsavan.page.ivue.listview.ListView;
import cn.nr19.jian.token.EONNode;

import java.util.ArrayList;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class TaskRunner implements kotlin.jvm.functions.Function0 {
    public final int id;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public TaskRunner(Object first, Object second, Object third, Object fourth, int id) {
        this.id = id;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final Object invoke() {
        switch (id) {
            case 0: {
                KuoZhanSql q = (KuoZhanSql) this.first;
                String path = (String) this.second;
                PluginManager data = (PluginManager) this.third;
                EONNode n = (EONNode) this.fourth;
                // The third constructor argument is passed as null.
                JianRunLei lei = new JianRunLei(q.getId(), path, null);
                ExtendInfo extendInfo = new ExtendInfo();
                extendInfo.setQmInfo(q, n);
                lei.setExtend(extendInfo);
                // start runs before the entry is stored, so an exception from start leaves the
                // plugin map unchanged.
                lei.start(new PluginLogger(data, q));
                data.getPlugins().put(q.getId(), lei);
                return Unit.INSTANCE;
            }
            case 1: {
                // kind 1: nothing constructs it; GapComposer.f isn't in the tree
                return Unit.INSTANCE;
            }
            default: {
                BottomSheetFragment sheet = (BottomSheetFragment) this.first;
                ListView listView = (ListView) this.second;
                Function1 callback = (Function1) this.third;
                ArrayList apps = (ArrayList) this.fourth;
                sheet.setView(listView);
                sheet.setTitle(App.Companion.getString(cn.obsavan.mbrowser.R.string.选择应用图标));
                com.chad.library.adapter.base.BaseQuickAdapter adapter = listView.getNAdapter();
                // When the list view has no adapter yet, no click listener is set.
                if (adapter != null) {
                    // The listener receives the sheet, the callback and the app list.
                    adapter.setOnItemClickListener(new ItemClickListener(sheet, callback, apps));
                }
                return Unit.INSTANCE;
            }
        }
    }
}
