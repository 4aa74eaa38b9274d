/*
 * Routes a three-argument callback to one of four behaviours chosen by kind, with first and second
 * holding what that behaviour needs. Kind 0 handles a data-item click, either confirming a
 * delete-all through a dialog or forwarding the item to an optional callback. Kind 1 handles an
 * adapter row click: it reports the position to a consumer and then moves the audio list's
 * selection. Kind 2 hands a captured element to kotlinx's undelivered-element helper. Every other
 * kind opens an input dialog for editing or adding a tag, posted to the UI thread.
 */
package app.browser;

import android.view.View;

import app.list.DataItem;
import app.ui.SwitchConsumer;
import app.ui.card.EventCardView;
import app.ui.card.TagAddCallback;
import app.ui.card.TagEditCallback;
import app.ui2.DispatchLambda;

import cn.wellalix.page.web.InputDialogFunction;
import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.ConfirmOrEditAction;
import cn.obsavan.dkplayer.view.SetupView;
import cn.obsavan.gecko.ActivityInvoker;
import cn.obsavan.mbrowser.R;
import cn.obsavan.theme.def.so1.FpSoADataTipsView;
import cn.obsavan.toolutils.listview.TagListView;

import com.blankj.utilcode.util.ThreadUtils;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.functions.Function3;
import kotlin.text.StringsKt;

// One callback class shared by several call sites; kind picks the action.
public final class DialogAction implements Function3 {
    public final int kind;
    /**
     * Its meaning depends on kind: a nullable Function2, a SwitchConsumer, a Function1 or an
     * EventCardView.
     */
    public final Object first;
    /**
     * Paired with first: a FpSoADataTipsView, a SetupView, the element passed to the undelivered
     * callback, or a TagListView.
     */
    public final Object second;

    public DialogAction(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object p1, Object p2, Object p3) {
        switch (kind) {
            case 0: {
                View view = (View) p1;
                int position = ((Integer) p2).intValue();
                DataItem item = (DataItem) p3;
                kotlin.jvm.functions.Function2 callback = (kotlin.jvm.functions.Function2) first;
                FpSoADataTipsView tipsView = (FpSoADataTipsView) second;
                int defaultFlag = FpSoADataTipsView.DEFAULT_FLAG;
                item.getClass();
                // A -1 item never reaches the callback; it only opens the 删除所有记录 confirmation,
                // whose consumer is bound to the tips view.
                if (item.type == -1) {
                    App.Companion app = App.Companion;
                    String title = app.getString2(R.string.删除所有记录);
                    SwitchConsumer consumer = new SwitchConsumer(tipsView, 7);
                    String confirm = app.getString2(R.string.确定);
                    String cancel = app.getString2(R.string.取消);
                    app.withActivity(
                            new ConfirmOrEditAction(null, title, confirm, cancel, consumer, 0));
                    return Unit.INSTANCE;
                }
                // A null callback turns ordinary item clicks into no-ops.
                if (callback == null) {
                    return Unit.INSTANCE;
                }
                callback.invoke(item, Integer.valueOf(position));
                return Unit.INSTANCE;
            }
            case 1: {
                com.chad.library.adapter.base.BaseQuickAdapter adapter = (com.chad.library.adapter.base.BaseQuickAdapter) p1;
                View view = (View) p2;
                int position = ((Integer) p3).intValue();
                SwitchConsumer consumer = (SwitchConsumer) first;
                SetupView setupView = (SetupView) second;
                int defaultValue = SetupView.defaultValue;
                adapter.getClass();
                view.getClass();
                // The consumer is told about the position first, and only then is the audio list's
                // selection moved to the same index.
                consumer.invoke(Integer.valueOf(position));
                setupView.getListAudio().selectItem(position);
                return Unit.INSTANCE;
            }
            case 2: {
                Throwable throwable = (Throwable) p1;
                CoroutineContext context = (CoroutineContext) p3;
                kotlin.jvm.functions.Function1 callback = (kotlin.jvm.functions.Function1) first;
                // The throwable in p1 and the value in p2 are ignored; only the captured callback,
                // the captured element and the context in p3 are passed on.
                kotlinx.coroutines.internal.OnUndeliveredElementKt.callUndeliveredElement(callback, second, context);
                return Unit.INSTANCE;
            }
            default: {
                View view = (View) p1;
                int position = ((Integer) p2).intValue();
                DataItem item = (DataItem) p3;
                EventCardView cardView = (EventCardView) first;
                TagListView tagListView = (TagListView) second;
                item.getClass();
                // Splits the item name on every colon (limit 0 means unlimited). "size:large"
                // yields two parts, while "a:b:c" yields three and "plain" yields one, so both of
                // those take the add path below.
                List list = StringsKt.split(item.getName2(), new String[]{":"}, false, 0);
                // Exactly two parts mean an existing name:value tag. The dialog is prefilled with
                // both parts and offers 确定 and 删除, and it edits the item at this position.
                if (list.size() == 2) {
                    String name = (String) list.get(0);
                    String value = (String) list.get(1);
                    DispatchLambda callback2 = new DispatchLambda(cardView, 1);
                    TagEditCallback editCallback =
                            new TagEditCallback(item, tagListView, position);
                    name.getClass();
                    value.getClass();
                    InputDialogFunction dialog = new InputDialogFunction(
                            name, value, callback2, "确定", "删除", editCallback);
                    ActivityInvoker invoker = new ActivityInvoker(dialog, 1);
                    // The dialog is built here but shown via ActivityInvoker on the UI thread, so
                    // invoke can be called from any thread.
                    ThreadUtils.runOnUiThread(invoker);
                    return Unit.INSTANCE;
                }
                // Any other name opens an empty add dialog with 通用 as the preset value, a single
                // 添加 button, and a callback that adds to the tag list.
                io.ktor.client.a_2 callback2 = new io.ktor.client.a_2(cardView, 16);
                TagAddCallback addCallback = new TagAddCallback(tagListView);
                InputDialogFunction dialog = new InputDialogFunction(
                        "", "通用", callback2, "添加", null, addCallback);
                ActivityInvoker invoker = new ActivityInvoker(dialog, 1);
                ThreadUtils.runOnUiThread(invoker);
                return Unit.INSTANCE;
            }
        }
    }
}
