/*
 * Packs four unrelated callbacks into one two-argument function, chosen by kind: 0 replays a
 * ComposeWidgetsKt.primaryButton call, 1 removes a row from an update list and shows a toast, 2
 * passes two strings to ExtendStudio.createNewFileFromInput, and any other kind fills a
 * LinearLayout with integer inputs for an EvrAttrSetupView. The fields first and second hold
 * kind-specific objects that invoke casts back, so a mismatched kind throws ClassCastException.
 * index is a list position for kind 1, a value handed on for kind 2, the changed flags for kind 0
 * and the divider size otherwise.
 */
package cn.obsavan.page.compose;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.lambda.ActionLambda;
import cn.obsavan.apps.App;
import cn.obsavan.extend.studio.coder.layout.EvrAttrSetupView;
import cn.obsavan.page.ExtendStudio;
import cn.obsavan.page.extend.ExtendShopView.CheckUpdateView;
import cn.obsavan.toolutils.listview.ListView;
import cn.nr19.jian.object.EON;
import app.list.DataItem;
import app.editor.KrListener;
import app.jian.SetupItemBuilder;
import app.studio.TextStyleAction;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public final class DispatchAction
        implements kotlin.jvm.functions.Function2 {
    public final Object first;
    public final Object second;
    public final int index;
    public final int kind;
    /**
     * General constructor; the caller picks kind, so any value other than 0, 1 or 2 selects the
     * form-building branch.
     */
    public DispatchAction(Object object, Object object2, int n, int n2) {
        this.kind = n2;
        this.first = object;
        this.second = object2;
        this.index = n;
    }
    /**
     * Fixes kind to 1: first is the view whose list loses the row at index, second is the item
     * whose name goes into the toast.
     */
    public DispatchAction(CheckUpdateView checkUpdateView, int n, DataItem dataItem) {
        this.kind = 1;
        this.first = checkUpdateView;
        this.index = n;
        this.second = dataItem;
    }
    /**
     * Fixes kind to 2 with the list and the studio that createNewFileFromInput receives along with
     * index.
     */
    public DispatchAction(int n, List objectArray, ExtendStudio extendStudio) {
        this.kind = 2;
        this.index = n;
        this.first = objectArray;
        this.second = extendStudio;
    }
    @Override
    public final Object invoke(Object object, Object object2) {
        switch (this.kind) {
            // Both invoke arguments must be Strings here; they become the last two arguments of
            // createNewFileFromInput.
            case 2: {
                ((ExtendStudio)this.second).createNewFileFromInput(this.index, (List)this.first, (String)object, (String)object2);
                return Unit.INSTANCE;
            }
            case 1: {
                ListView listView = ((CheckUpdateView)this.first).listView;
                int position = this.index;
                DataItem dataItem = (DataItem)this.second;
                // The row at index is removed from the list that getList returns before
                // listView.re() is called; an index outside that list throws
                // IndexOutOfBoundsException.
                listView.getList().remove(position);
                listView.re();
                // The toast text puts the item's name field between two fixed strings.
                App.Companion.toast("\u66f4\u65b0\u6269\u5c55" + dataItem.getString("name") + "\u6210\u529f");
                return Unit.INSTANCE;
            }
            case 0: {
                Composer composer = (Composer)object;
                // Here index carries the Compose changed flags, and bit 0 is forced on so the
                // button call runs rather than being skipped.
                ComposeWidgetsKt.primaryButton((String)this.first, (kotlin.jvm.functions.Function0)this.second, composer, RecomposeScopeImplKt.updateChangedFlags(this.index | 0x1));
                return Unit.INSTANCE;
            }
            default: {
                // Only the second invoke argument is used, as the LinearLayout that receives the
                // rows; the first is ignored.
                EvrAttrSetupView attrView = (EvrAttrSetupView)this.first;
                KrListener krListener = (KrListener)this.second;
                LinearLayout linearLayout = (LinearLayout)object2;
                int mode = EvrAttrSetupView.DEFAULT_MODE;
                Context context = attrView.getContext();
                EON eON = attrView.getEon();
                // The builder gets the view's context, its EON, the caller's listener and this
                // ActionLambda as uplistener, all set before the first row is added.
                ActionLambda callback = new ActionLambda(attrView, 27);
                SetupItemBuilder setupItemBuilder = new SetupItemBuilder();
                setupItemBuilder.context = context;
                setupItemBuilder.parent = linearLayout;
                setupItemBuilder.listener = krListener;
                setupItemBuilder.eon = eON;
                setupItemBuilder.uplistener = (kotlin.jvm.functions.Function0) callback;
                // The four labels are walked twice, once per suffix, so rows come out grouped by
                // suffix: four of the first kind, then four of the second.
                Iterable sides = CollectionsKt.listOf(new String[]{"\u5de6", "\u4e0a", "\u53f3", "\u4e0b"});
                Iterator iterator = sides.iterator();
                while (iterator.hasNext()) {
                    String string = (String)iterator.next();
                    SetupItemBuilder.addIntInputItem(setupItemBuilder, string + "\u95f4\u8ddd", 1000);
                    // Each input row is followed by a divider of index pixels.
                    setupItemBuilder.addDivider(this.index);
                }
                iterator = sides.iterator();
                while (iterator.hasNext()) {
                    String string = (String)iterator.next();
                    SetupItemBuilder.addIntInputItem(setupItemBuilder, string + "\u5185\u8ddd", 1000);
                    setupItemBuilder.addDivider(this.index);
                }
                // Then come two rows for x and y, and two bound labels each with two suffixes,
                // giving 4 + 4 + 2 + 2 + 2 = 14 integer rows, each passed 1000.
                iterator = CollectionsKt.listOf(new String[]{"x", "y"}).iterator();
                while (iterator.hasNext()) {
                    String string = (String)iterator.next();
                    SetupItemBuilder.addIntInputItem(setupItemBuilder, string, 1000);
                    setupItemBuilder.addDivider(this.index);
                }
                Iterable bounds = CollectionsKt.listOf(new String[]{"\u6700\u5c0f", "\u6700\u5927"});
                iterator = bounds.iterator();
                while (iterator.hasNext()) {
                    String string = (String)iterator.next();
                    SetupItemBuilder.addIntInputItem(setupItemBuilder, string + "\u5bbd\u5ea6", 1000);
                    setupItemBuilder.addDivider(this.index);
                }
                iterator = bounds.iterator();
                while (iterator.hasNext()) {
                    String string = (String)iterator.next();
                    SetupItemBuilder.addIntInputItem(setupItemBuilder, string + "\u9ad8\u5ea6", 1000);
                    setupItemBuilder.addDivider(this.index);
                }
                // The form ends with one link row whose action is a TextStyleAction bound to the
                // same view and builder.
                setupItemBuilder.addLinkItem("\u9762\u677f\u5bf9\u9f50", "\u5de6\u4e0a", new TextStyleAction(attrView, setupItemBuilder, 1));
                return Unit.INSTANCE;
            }
        }
    }
}
