/*
 * One object serving as item-click, item-long-click and boolean-supplier callback, with three
 * untyped fields that each role reads differently. Each method casts the fields itself, so only
 * the method that matches the constructor's argument layout may be called.
 */
package app.callback;

import android.view.View;

import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.extend.studio.mk._list.LieBiao.QvPuTongLieBiao;
import cn.nr19.jian.object.JianLeiApi;
import cn.nr19.jian.token.J2Node;

import app.sheet.BottomSheetFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

import org.apache.commons.lang3.function.Failable;
import org.apache.commons.lang3.function.FailableBiPredicate;
import org.apache.commons.lang3.function.FailableBooleanSupplier;

/**
 * The field meaning depends on which constructor was used. The typed constructor serves onItemLongClick. The
 * Object constructor takes node first, then api, then listBan, which is not the field order.
 */
public final class ItemClickListener
implements OnItemClickListener,
OnItemLongClickListener,
FailableBooleanSupplier {
    public final Object api;
    public final Object node;
    public final Object listBan;

    public ItemClickListener(JianLeiApi jianLeiApi, J2Node j2Node, QvPuTongLieBiao qvPuTongLieBiao) {
        this.api = jianLeiApi;
        this.node = j2Node;
        this.listBan = qvPuTongLieBiao;
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int n) {
        // The raw adapter position goes to the list's long-press handler, and its boolean is
        // returned as the long-click result.
        return ((QvPuTongLieBiao)this.listBan).handleItemLongPress(n);
    }

    @Override
    public boolean getAsBoolean() throws Throwable {
        // node must hold a FailableBiPredicate, which is tested with api and listBan;
        // Failable.test rethrows any checked exception as an unchecked one.
        return Failable.test((FailableBiPredicate)this.node, this.api, this.listBan);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int n) {
        BottomSheetFragment bottomSheetFragment = (BottomSheetFragment)this.node;
        Function1 function1 = (Function1)this.api;
        ArrayList arrayList = (ArrayList)this.listBan;
        bottomSheetFragment.dismiss();
        // The sheet is dismissed before the callback runs, and the callback gets the image of the
        // entry at the raw position, so position 2 reads the third ListItem.
        function1.invoke(((ListItem)arrayList.get(n)).getImg());
    }

    public ItemClickListener(Object object, Object object2, Object object3) {
        this.node = object;
        this.api = object2;
        this.listBan = object3;
    }
}
