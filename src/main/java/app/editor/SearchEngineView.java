/*
 * Edits a list of search engine entries as a RecyclerView of rows and converts it to and from an
 * ARRNode of EONNode objects. Each EngineItem's rowKind picks the row's role: 0 is a compact row
 * showing name and URL that can be long-press dragged, 1 is a trailing row that getObj skips, and
 * any other value is an editing row whose layout follows its type. doLoad replaces the rows from
 * stored data and getObj writes them back, while initBoundaryItems keeps the list non-empty and
 * ends it with a kind 1 row. Field edits reach a shared listener through text watchers installed
 * in the adapter.
 */
package app.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.camera.core.z;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.MultiAction;
import cn.obsavan.apps.App;
import cn.obsavan.extend.studio.mk._layout.TabMainBan.ListActionCallback;
import cn.obsavan.extend.studio.mk._theme.menu.MenuClickHandler;
import cn.obsavan.mbrowser.R;
import cn.obsavan.toolutils.manager.ILinearLayoutManager;
import cn.nr19.jian.token.ARRNode;
import cn.nr19.jian.token.EONNode;
import cn.nr19.jian.token.Node;
import cn.nr19.jian.token.StrNode;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import kotlin.collections.CollectionsKt;

@SuppressLint({"ViewConstructor"})
public final class SearchEngineView extends LinearLayout implements FileHost {

    // Created in the constructor and added into the inflated layout's frameListView container. Its
    // item list is the data that both the adapter and the drag helper work on.
    @NotNull
    public final EngineListView listView;

    // Descriptor returned through FileHost and replaced only by setFileData.
    @NotNull
    public FileHost.FileData fileData;

    public SearchEngineView(@NotNull Context context, @NotNull FileHost.FileData fileData) {
        super(context);
        this.fileData = fileData;
        this.listView = new EngineListView(context);
        // The layout is inflated into this view first, so frameListView must exist in it before
        // the list is added.
        View.inflate(context, R.layout.kz_r_main_searchengine, this);
        ((ViewGroup) findViewById(R.id.frameListView)).addView(this.listView);
        // Long press starts a drag, and swipe is disabled with no row getting swipe flags, so
        // onSwiped is not called.
        new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                Object obj = getListView().getList().get(viewHolder.getAdapterPosition());
                SearchEngineView.EngineItem engineItem = (SearchEngineView.EngineItem) obj;
                // Only rows of kind 0 can be dragged (up or down); other rows have no
                // movement.
                return engineItem.rowKind == 0 ? makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) : makeMovementFlags(0, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder2) {
                // Positions are read before any swap. Adjacent rows are swapped once, while
                // farther moves bubble the item one step at a time so the rows in between keep
                // their order. For example, moving from 4 to 1 swaps 4-3, 3-2 and 2-1, leaving the
                // old rows 1 to 3 at 2 to 4.
                int adapterPosition = viewHolder.getAdapterPosition();
                int adapterPosition2 = viewHolder2.getAdapterPosition();
                if (Math.abs(adapterPosition - adapterPosition2) == 1) {
                    Collections.swap(getListView().getList(), adapterPosition, adapterPosition2);
                } else {
                    if (adapterPosition > adapterPosition2) {
                        while (adapterPosition > adapterPosition2) {
                            ArrayList<SearchEngineView.EngineItem> list = getListView().getList();
                            int i = adapterPosition - 1;
                            Collections.swap(list, adapterPosition, i);
                            adapterPosition = i;
                        }
                    } else if (adapterPosition < adapterPosition2) {
                        while (adapterPosition < adapterPosition2) {
                            ArrayList<SearchEngineView.EngineItem> list = getListView().getList();
                            Collections.swap(list, adapterPosition, adapterPosition + 1);
                            adapterPosition++;
                        }
                    }
                }
                // The arguments are evaluated before the adapter is told of the move, so both
                // holders still give their old positions, which match the swaps above.
                getListView().getAdapater().notifyItemMoved(viewHolder.getAdapterPosition(), viewHolder2.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int i) {
            }
        }).attachToRecyclerView(this.listView);
        // On a new, empty list this adds a kind 2 row and then a kind 1 row, so editing starts
        // with one blank editable row.
        initBoundaryItems();
    }

    public final void initBoundaryItems() {
        EngineListView engineListView = this.listView;
        // A lone row becomes kind 2; the list always ends with a row of kind 1.
        if (engineListView.getList().size() != 1 || engineListView.getList().get(0).rowKind == 1) {
            List<EngineItem> list = engineListView.getList();
            // An empty list gets one blank editing row, so the lookup of the last row below never
            // sees an empty list.
            if (list.isEmpty()) {
                EngineItem engineItem = new EngineItem();
                engineItem.rowKind = 2;
                engineListView.addItem(engineItem);
            }
        } else {
            engineListView.getList().get(0).rowKind = 2;
        }
        List<EngineItem> list = engineListView.getList();
        // A list of several loaded kind 0 rows gets the trailing row appended. A list that already
        // ends in kind 1 is left as is, so calling this again adds nothing.
        if (list.get(engineListView.getList().size() - 1).rowKind != 1) {
            EngineItem engineItem2 = new EngineItem();
            engineItem2.rowKind = 1;
            engineListView.addItem(engineItem2);
        }
    }

    // Fills the list from a stored array, the reverse of getObj: 轻站 rows get type 1, the others
    // type 0. The rows replace the current ones and the boundary rows are added again.
    public final void doLoad(@Nullable ARRNode arr) {
        // A null array leaves the current rows untouched. Otherwise all rows, boundary rows
        // included, are cleared first.
        if (arr == null) {
            return;
        }
        this.listView.getList().clear();
        for (Node node : arr.getDatas()) {
            // Entries that are not EONNode objects are skipped, and a null value becomes an empty
            // string. For example, {类型: 轻站, 名称: a} loads as type 1 with name a and an empty URL,
            // encoding and POST. Rows go straight into the list with rowKind 0 and no per-row
            // refresh.
            if (node instanceof EONNode) {
                EONNode obj = (EONNode) node;
                EngineItem item = new EngineItem();
                item.type = "轻站".equals(obj.getStr("类型")) ? 1 : 0;
                item.name = Objects.toString(obj.getStr("名称"), "");
                item.url = Objects.toString(obj.getStr("地址"), "");
                item.encoding = Objects.toString(obj.getStr("编码"), "");
                item.post = Objects.toString(obj.getStr("POST"), "");
                this.listView.getList().add(item);
            }
        }
        // A single loaded entry thus becomes an editing row, while several stay compact rows. The
        // full refresh is posted, so it runs after the current work on the UI thread.
        initBoundaryItems();
        this.listView.post(() -> this.listView.getAdapater().notifyDataSetChanged());
    }

    public void setFileData(@NotNull FileHost.FileData fileData) {
        this.fileData = fileData;
    }

    @Override
    public void save() {
    }

    @NotNull
    @Override
    public FileHost.FileData getFileData() {
        return this.fileData;
    }

    @NotNull
    public final EngineListView getListView() {
        return this.listView;
    }

    @NotNull
    public final ARRNode getObj() {
        // Each row except a kind 1 row becomes one EONNode, in list order, so the dragged order is
        // saved; editing rows are included even when blank.
        ARRNode aRRNode = new ARRNode();
        Iterator<EngineItem> iterator = this.listView.getList().iterator();
        while (iterator.hasNext()) {
            EngineItem next = iterator.next();
            EngineItem engineItem = next;
            if (engineItem.rowKind != 1) {
                EONNode eONNode = new EONNode();
                // Only type 1 is written as 轻站. Types 0 and 2 are both written as 网页, which doLoad
                // reads back as type 0.
                eONNode.put("类型", new StrNode(engineItem.type == 1 ? "轻站" : "网页"));
                eONNode.put("名称", new StrNode(engineItem.name));
                eONNode.put("地址", new StrNode(engineItem.url));
                // Encoding and POST are written only for type 0 and only when non-empty. For
                // example, an empty encoding with POST x gives 类型, 名称, 地址 and POST.
                if (engineItem.type == 0) {
                    if (engineItem.encoding.length() > 0) {
                        eONNode.put("编码", new StrNode(engineItem.encoding));
                    }
                    if (engineItem.post.length() > 0) {
                        eONNode.put("POST", new StrNode(engineItem.post));
                    }
                }
                aRRNode.put(eONNode);
            }
        }
        return aRRNode;
    }

    // RecyclerView that owns the row list. It wires the adapter's child click, item click and text
    // listeners, and it records the latest touch coordinates.
    public final class EngineListView extends RecyclerView {

        @NotNull
        public final ArrayList<EngineItem> items;

        @NotNull
        public final EngineAdapter adapter;

        /**
         * Raw screen coordinates of the latest touch event seen by the intercept listener, read
         * back through getDownX and getDownY.
         */
        public float downX;

        public float downY;

        public EngineListView(@NotNull Context context) {
            super(context);
            this.items = new ArrayList<>();

            // Layouts are registered by argument position, so item type 0 uses
            // kr_main_search_engine_ and type 4 uses kr_main_search_engine_4. This order must
            // match what getItemType returns.
            EngineAdapter engineAdapter = new EngineAdapter(this.items, R.layout.kr_main_search_engine_, R.layout.kr_main_search_engine_1, R.layout.kr_main_search_engine_2, R.layout.kr_main_search_engine_3, R.layout.kr_main_search_engine_4);
            this.adapter = engineAdapter;
            engineAdapter.setOnItemChildClickListener(new MenuClickHandler(this, SearchEngineView.this, 14));

            engineAdapter.setOnItemClickListener(new z(this, SearchEngineView.this, 18));

            // Both text watcher classes call this listener, so it receives edits from every row
            // and field.
            engineAdapter.textChangeListener = new MultiAction(this, 7);
            setOverScrollMode(OVER_SCROLL_NEVER);
            super.setAdapter(this.adapter);
            setLayoutManager(new ILinearLayoutManager(context));
            addOnItemTouchListener(new OnItemTouchListener() {
                @Override
                public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean z) {
                }

                @Override
                public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                    // Runs for every touch event, not only presses, and returns false, so the list
                    // and its rows still get the touch. The stored values are the raw coordinates
                    // of the most recent event.
                    EngineListView.this.setDownX(motionEvent.getRawX());
                    EngineListView.this.setDownY(motionEvent.getRawY());
                    return false;
                }
            });
            setAdapter(this.adapter);
        }

        /**
         * Appends the row and refreshes only the new last position; doLoad bypasses this method
         * and refreshes once instead.
         */
        public final void addItem(@NotNull EngineItem engineItem) {
            this.items.add(engineItem);
            re(this.items.size() - 1);
        }

        @NotNull
        public final EngineAdapter getAdapater() {
            return this.adapter;
        }

        public final float getDownX() {
            return this.downX;
        }

        public final void setDownX(float f) {
            this.downX = f;
        }

        public final float getDownY() {
            return this.downY;
        }

        public final void setDownY(float f) {
            this.downY = f;
        }

        @NotNull
        public final ArrayList<EngineItem> getList() {
            return this.items;
        }

        /**
         * An index outside the list is ignored. A valid one is passed with this view to
         * ListActionCallback, which is run through App.Companion.withActivity.
         */
        public final void re(int i) {
            if (i < 0 || i >= this.items.size()) {
                return;
            }
            App.Companion.withActivity(new ListActionCallback(this, i, 5));
        }
    }

    // One engine entry. name, url, post and encoding start as empty strings rather than null,
    // which getObj relies on when it calls length(). rowKind sets the row's role and type sets its
    // kind of engine.
    public static final class EngineItem implements MultiItemEntity {
        @NotNull
        public String name = "";
        @NotNull
        public String url = "";
        @NotNull
        public String post = "";
        @NotNull
        public String encoding = "";
        public int rowKind;
        public int type;

        @Override
        public int getItemType() {
            // rowKind 0 and 1 are view types themselves. Otherwise type picks the editing layout:
            // 0 gives 2, 1 gives 3, 2 gives 4, and any other type falls back to 0, the compact
            // layout.
            int i = this.rowKind;
            if (i == 0 || i == 1) {
                return i;
            }
            int i2 = this.type;
            if (i2 == 0) {
                return 2;
            }
            if (i2 == 1) {
                return 3;
            }
            return i2 == 2 ? 4 : 0;
        }
    }

    public final class EngineAdapter extends BaseMultiItemQuickAdapter<EngineItem, BaseViewHolder> {
        @Nullable
        public MultiAction textChangeListener;

        /**
         * Each layout id is registered as the view type equal to its index in iArr.
         */
        public EngineAdapter(@NotNull ArrayList<EngineItem> arrayList, @NotNull int... iArr) {
            super(arrayList);
            for (int i = 0; i < iArr.length; i++) {
                addItemType(i, iArr[i]);
            }
        }

        @Override
        @NotNull
        public final BaseViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int i) {
            return super.onCreateViewHolder(viewGroup, i);
        }

        @Override
        protected void convert(@NotNull BaseViewHolder hVar, EngineItem item) {
            EngineItem engineItem = item;
            if (hVar == null || engineItem == null) {
                return;
            }
            int i = engineItem.rowKind;
            // Kind 1 rows get no binding. Editing rows are bound by type below, and kind 0 rows
            // fall through to the name and URL at the end.
            if (i != 0) {
                if (i != 1) {
                    hVar.addOnClickListener(R.id.btnHide, R.id.btnDelete, R.id.btnType);
                    // With two rows, one engine row plus the trailing row, the hide and delete
                    // buttons are GONE; otherwise they are VISIBLE.
                    if (SearchEngineView.this.getListView().getList().size() == 2) {
                        hVar.getView(R.id.btnHide).setVisibility(View.GONE);
                        hVar.getView(R.id.btnDelete).setVisibility(View.GONE);
                    } else {
                        hVar.getView(R.id.btnHide).setVisibility(View.VISIBLE);
                        hVar.getView(R.id.btnDelete).setVisibility(View.VISIBLE);
                    }
                    int itemType = engineItem.type;
                    // A type 0 row binds four editable fields. setText runs while any watcher from
                    // an earlier bind is still attached, so that watcher also sees these values.
                    if (itemType == 0) {
                        hVar.setText(R.id.tdName, engineItem.name);
                        hVar.setText(R.id.tdUrl, engineItem.url);
                        hVar.setText(R.id.tdPost, engineItem.post);
                        hVar.setText(R.id.tdEn, engineItem.encoding);
                        for (Object num : CollectionsKt.listOf(new Integer[]{Integer.valueOf(R.id.tdName), Integer.valueOf(R.id.tdUrl), Integer.valueOf(R.id.tdEn), Integer.valueOf(R.id.tdPost)})) {
                            View view = hVar.getView(((Number) num).intValue());
                            if (view instanceof EditText) {
                                EditText editText = (EditText) view;
                                int tagKey = ((Number) num).intValue();
                                // The current watcher is kept in the field's own tag under its id.
                                // A recycled view therefore has its old watcher removed before a
                                // new one is added, instead of collecting one watcher per bind.
                                Object oldWatcher = editText.getTag(tagKey);
                                if (oldWatcher instanceof TextWatcher) {
                                    editText.removeTextChangedListener((TextWatcher) oldWatcher);
                                }
                                UrlTextWatcher urlWatcher = new UrlTextWatcher(this, editText, hVar);
                                editText.addTextChangedListener(urlWatcher);
                                editText.setTag(tagKey, urlWatcher);
                            }
                        }
                        return;
                    } else if (itemType == 1) {
                        hVar.setText(R.id.tdName, engineItem.name);
                        hVar.setText(R.id.tdUrl, engineItem.url);
                        hVar.addOnClickListener(R.id.btnName, R.id.btnExtent);
                        View nameView = hVar.getView(R.id.tdName);
                        if (nameView instanceof EditText) {
                            EditText nameEdit = (EditText) nameView;
                            Object oldNameWatcher = nameEdit.getTag(R.id.tdName);
                            if (oldNameWatcher instanceof TextWatcher) {
                                nameEdit.removeTextChangedListener((TextWatcher) oldNameWatcher);
                            }
                            NameTextWatcher nameWatcher = new NameTextWatcher(this, nameEdit, hVar);
                            nameEdit.addTextChangedListener(nameWatcher);
                            nameEdit.setTag(R.id.tdName, nameWatcher);
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                }
                return;
            }
            // Compact rows show the 未命名 string for an empty name and three dots for an empty URL.
            if (engineItem.name.length() > 0) {
                hVar.setText(R.id.name, engineItem.name);
            } else {
                hVar.setText(R.id.name, App.Companion.getString2(R.string.未命名));
            }
            if (engineItem.url.length() > 0) {
                hVar.setText(R.id.url, engineItem.url);
            } else {
                hVar.setText(R.id.url, "...");
            }
        }

        @Override
        public void onViewAttachedToWindow(@NotNull BaseViewHolder hVar) {
            super.onViewAttachedToWindow(hVar);
            // On attach, each of these fields that is an EditText is disabled and then
            // re-enabled; views of other types are skipped.
            for (Object num : CollectionsKt.listOf(new Integer[]{Integer.valueOf(R.id.tdName), Integer.valueOf(R.id.tdPost), Integer.valueOf(R.id.tdEn), Integer.valueOf(R.id.tdUrl)})) {
                View view = hVar.getView(((Number) num).intValue());
                if (view instanceof EditText) {
                    EditText myEditText = (EditText) view;
                    myEditText.setEnabled(false);
                    myEditText.setEnabled(true);
                }
            }
        }
    }
}
