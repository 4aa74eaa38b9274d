/*
 * Casts the captured target and three arguments by kind and either forwards them or acts on them.
 * Kinds 0 and 1 select a search engine by list-item id on a panel or a tips page. Kind 3 forwards
 * strings to a Function2. Kind 4 applies and stores a picture setting from a SetupView list. Kinds
 * 5 and 6 serve coroutine channel and mutex code; kind 5 returns a new object instead of Unit. Any
 * other kind writes an edited string into one field of a search-engine entry. The choice of field
 * depends on which view was edited.
 */
package app.browser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.ValueCallback;

import app.editor.SearchEngineView;
import app.list.DataItem;
import app.page.search.SearchTipsPage;

import cn.wellalix.page.web.MVueChromeClient;
import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.dkplayer.view.SetupView;
import cn.obsavan.extend.studio.mk._list.LiuBiaoQian.LiuBiaoQianInvoker;
import cn.obsavan.mbrowser.R;
import cn.obsavan.toolutils.listview.ListView;


import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.channels.BufferedChannel;
import kotlinx.coroutines.sync.SemaphoreAndMutexImpl;

import kotlin.jvm.functions.Function3;
import com.blankj.utilcode.util.Utils;

// One callback class shared by several call sites; kind picks the action.
public final class MultiAction implements Function3 {
    public final int kind;
    /**
     * Its type depends on kind, so pairing a kind with the wrong target fails with
     * ClassCastException when invoke runs.
     */
    public final Object target;

    public MultiAction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object p1, Object p2, Object p3) {
        switch (kind) {
            case 0: {
                SearchPanel panel = (SearchPanel) target;
                View view = (View) p1;
                int position = (Integer) p2;
                ListItem item = (ListItem) p3;
                // The second argument true is passed the same way by kind 1 below, so both hosts
                // react alike to a tapped engine.
                panel.selectEngine(item.getId(), true);
                return Unit.INSTANCE;
            }
            case 1: {
                SearchTipsPage page = (SearchTipsPage) target;
                View view = (View) p1;
                int position = (Integer) p2;
                ListItem item = (ListItem) p3;
                page.selectEngine(item.getId(), true);
                return Unit.INSTANCE;
            }
            case 2:
                // kind 2: nothing constructs it; MVueChromeClient.deliverFileChooserResult isn't in the tree
                return Unit.INSTANCE;
            case 3: {
                kotlin.jvm.functions.Function2 function = (kotlin.jvm.functions.Function2) target;
                String url = (String) p1;
                String text = (String) p2;
                String title = (String) p3;
                url.getClass(); text.getClass(); title.getClass();
                // The function gets only url and text; title is only checked for null.
                function.invoke(url, text);
                return Unit.INSTANCE;
            }
            case 4: {
                SetupView setup = (SetupView) target;
                com.chad.library.adapter.base.BaseQuickAdapter adapter = (com.chad.library.adapter.base.BaseQuickAdapter) p1;
                View view = (View) p2;
                int position = (Integer) p3;
                int defaultValue = SetupView.defaultValue;
                adapter.getClass();
                view.getClass();
                ListView sizeList = setup.listFrameLayout;
                // The list selection moves before the value is read, so the tapped row is
                // highlighted even when it carries no value.
                sizeList.selectItem(position);
                setup.listFrameLayout.getClass();
                DataItem item = setup.listFrameLayout.getList().get(position);
                // A missing row or a row without an int "value" yields null, and nothing past the
                // selection then happens.
                Integer value = item == null ? null : item.getInt("value");
                if (value != null) {
                    int framework = value;
                    SetupView.SetupListener listener =
                            setup.listenerChange;
                    if (listener != null) {
                        // The listener hears the new value before it is persisted; a null listener
                        // just skips notification.
                        listener.onFrameChanged(framework);
                    }
                    // The value is saved under 画面 in the private conf_player preferences. If
                    // writing throws, the key is removed instead, so a later read finds no value.
                    try {
                        SharedPreferences prefs = Utils.getApp()
                                .getSharedPreferences("conf_player", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("画面", framework);
                        editor.apply();
                    } catch (Exception e) {
                        Utils.getApp()
                                .getSharedPreferences("conf_player", Context.MODE_PRIVATE)
                                .edit()
                                .remove("画面")
                                .apply();
                    }
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
            }
            case 5: {
                BufferedChannel channel = (BufferedChannel) target;
                kotlinx.coroutines.selects.SelectInstance continuation = (kotlinx.coroutines.selects.SelectInstance) p1;
                // Unlike the other kinds, this one returns the new LiuBiaoQianInvoker, built from
                // p3, the channel and the select instance, as its result.
                return new LiuBiaoQianInvoker(p3, 1, channel, continuation);
            }
            case 6: {
                SemaphoreAndMutexImpl mutex = (SemaphoreAndMutexImpl) target;
                Throwable cause = (Throwable) p1;
                Unit value = (Unit) p2;
                CoroutineContext context = (CoroutineContext) p3;
                // Releases the mutex regardless of the throwable, value or context passed in.
                mutex.release();
                return Unit.INSTANCE;
            }
            default: {
                SearchEngineView.EngineListView list = (SearchEngineView.EngineListView) target;
                String input = (String) p1;
                View view = (View) p2;
                int position = (Integer) p3;
                input.getClass();
                view.getClass();
                // The position indexes the list's items directly; an index outside the list
                // throws, and a null entry fails at getClass() below.
                Object selected = list.items.get(position);
                selected.getClass();
                SearchEngineView.EngineItem item = (SearchEngineView.EngineItem) selected;
                // The edited view's id picks one of name, encoding, post or url. Any other id
                // leaves the entry unchanged but still returns Unit.
                switch (view.getId()) {
                    case R.id.tdName: {
                        item.name = input;
                        break;
                    }
                    case R.id.tdEn: {
                        item.encoding = input;
                        break;
                    }
                    case R.id.tdPost: {
                        item.post = input;
                        break;
                    }
                    case R.id.tdUrl: {
                        item.url = input;
                        break;
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
