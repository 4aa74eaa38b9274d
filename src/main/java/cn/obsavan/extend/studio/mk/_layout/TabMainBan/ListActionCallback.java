/*
 * Bundles small list-related callbacks into one Function1 whose mode decides how target, position
 * and the incoming argument are used. Modes 0, 1 and 6 treat the argument as a choice index and
 * delete the row at position only when it is 0. Mode 2 opens an FvDiaMg dialog for a
 * ReaderSettingsView row, and modes 4, 5 and the default only notify an adapter that the row at
 * position changed. target is cast to the type each mode expects, so pairing a mode with the wrong
 * target throws ClassCastException.
 */
package cn.obsavan.extend.studio.mk._layout.TabMainBan;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.ui.card.EventCardView;
import cn.obsavan.extend.studio.mk._layout.XianXingMianBan.LinearLayoutCardEditor;
import cn.obsavan.extend.studio.mk.card.KrCardData;
import cn.obsavan.page.HomePage;
import cn.obsavan.page.dia.FvDiaMg;
import cn.obsavan.page.extend.ReaderSettingsView;
import cn.obsavan.page.ivue.listview.treelist.TreeList;
import cn.obsavan.toolutils.listview.ListView;
import app.editor.SearchEngineView;
import app.task.TaskLambda;

import java.util.concurrent.locks.ReentrantReadWriteLock;


import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.text.StringsKt;

public final class ListActionCallback implements Function1 {
    public final int mode;
    /**
     * Row index used by every mode except 3; only mode 4 checks its range, the others pass it on
     * unchecked.
     */
    public final int position;
    /**
     * Kept untyped so one class can serve several owners; its runtime class must match the mode.
     */
    public final Object target;

    public ListActionCallback(Object obj, int i, int i2) {
        this.mode = i2;
        this.target = obj;
        this.position = i;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                ElementCard elementCard = (ElementCard) this.target;
                if (((Integer) obj).intValue() == 0) {
                    elementCard.getMChildView().getListView().removeAt(this.position);
                }
                return Unit.INSTANCE;
            case 1:
                LinearLayoutCardEditor linearLayoutCardEditor = (LinearLayoutCardEditor) this.target;
                if (((Integer) obj).intValue() == 0) {
                    linearLayoutCardEditor.getMChildView().getListView().removeAt(this.position);
                }
                return Unit.INSTANCE;
            case 2:
                ReaderSettingsView readerSettingsView = (ReaderSettingsView) this.target;
                // In this mode the argument is the activity, whose support fragment manager is
                // used to show the dialog.
                FragmentActivity activity = (AppCompatActivity) obj;
                String name = readerSettingsView.listView.getItemAt(this.position).getName();
                FvDiaMg dialog = new FvDiaMg();
                // An empty Bundle is set first because requireArguments throws when no arguments
                // exist.
                dialog.setArguments(new Bundle());
                // Names prefixed with "dia:" carry the url after the prefix
                if (StringsKt.startsWith(name, "dia:", false)) {
                    dialog.requireArguments().putString("url", name.substring(4));
                } else {
                    dialog.requireArguments().putString("url", name);
                }
                // Dismissing the dialog runs a TaskLambda built around the same
                // readerSettingsView.
                dialog.setDismissListener((functions.Action) new TaskLambda(readerSettingsView, 24));
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                dialog.showAllowingStateLoss(fragmentManager, null);
                return Unit.INSTANCE;
            case 3:
                // kind 3: nothing constructs it; HomePage.notifyItemChangedLater isn't in the tree
                return Unit.INSTANCE;
            case 4:
                TreeList treeList = (TreeList) this.target;
                int initialPos = 0;
                // The write lock is held across the bounds check and the notify, so the list size
                // cannot change between them; the finally block also releases it on the early
                // return.
                ReentrantReadWriteLock.WriteLock lock = treeList.getLock();
                lock.lock();
                try {
                    // Positions outside 0 to size-1, such as -1 or the size itself, return without
                    // notifying.
                    if (this.position <= -1 || this.position >= treeList.getList().size()) {
                        return Unit.INSTANCE;
                    }
                    treeList.getAdapter().notifyItemChanged(this.position);
                } finally {
                    lock.unlock();
                }
                return Unit.INSTANCE;
            case 5:
                ((SearchEngineView.EngineListView) this.target).adapter.notifyItemChanged(this.position);
                return Unit.INSTANCE;
            case 6:
                EventCardView eventCardView = (EventCardView) this.target;
                if (((Integer) obj).intValue() == 0) {
                    ListView listView = eventCardView.listView;
                    listView.getList().remove(this.position);
                    listView.re();
                }
                return Unit.INSTANCE;
            default:
                KrCardData krCardData = (KrCardData) this.target;
                int initialPos2 = KrCardData.INITIAL_POS;
                krCardData.listAdapter.notifyItemChanged(this.position);
                return Unit.INSTANCE;
        }
    }
}
