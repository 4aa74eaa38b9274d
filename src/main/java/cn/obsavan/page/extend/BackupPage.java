/*
 * Builds a scrollable data-backup dialog whose vertical root holds a local-backup card, a cloud
 * WebDAV card, an add-rule button and one card per bookmark-sync rule. Each card is a BookmarkCard
 * that inflates a shared card layout and gets a content layout placed in its frameView by
 * addToFrame. The cloud card's settings are read from setup preferences, and saveWebdavConfig
 * writes them back under the same keys. The sync rules are read from the bookmarks JSON file, and
 * saveBookmarkRules walks the root's children and writes the rule of every card flagged
 * bookmarkSync back to that file.
 */
package cn.obsavan.page.extend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewGroupKt;
import androidx.core.widget.NestedScrollView;

import app.browser.DispatchClickListener;
import app.browser.PairClickListener;
import app.browser.SimpleClickListener;
import app.cache.CacheUtils;
import app.files.CommonUtils;
import app.settings.SetupPrefs;
import app.settings.WebDavConfig;
import app.ui.DispatchLambda;
import app.ui.TaggedCallbackAdapter;
import app.ui.edlist.EdListAdapter;

import cn.wellalix.page.web.ActionHandler;
import cn.obsavan.apps.App;
import cn.obsavan.apps.AppData;
import cn.obsavan.apps.utils.ActionClickListener;
import cn.obsavan.apps.utils.MultiActionClickListener;
import cn.obsavan.apps.utils.ViewActionClickListener;
import cn.obsavan.extend.ClickAction;
import cn.obsavan.mbrowser.R;
import cn.nr19.u.view.list.list_ed.EdListItem;
import cn.nr19.u.view.list.list_ed.EdListView;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.GsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// 用于管理数据备份
public final class BackupPage extends HeadDialogView {

    /**
     * Created in a field initializer, which runs after the super constructor, so getContext()
     * already returns the context passed in.
     */
    @NotNull
    public final NestedScrollView scrollView = new NestedScrollView(getContext());
    /**
     * The scroll view's only child; saveBookmarkRules reads its children to find the sync cards,
     * and their order here is the order they are saved in.
     */
    @NotNull
    public final LinearLayout root;

    @NotNull
    public final LinearLayout getRoot() {
        return this.root;
    }

    @NotNull
    public final NestedScrollView getScrollView() {
        return this.scrollView;
    }

    /**
     * Adds the view to root at index, then sets 10dp margins on all four sides; index -1 appends.
     * The cast to LinearLayout.LayoutParams holds because LinearLayout.addView generates those
     * params when the view has none.
     */
    public final void addWithMargin(@NotNull View view, int index) {
        this.root.addView(view, index);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.getClass();
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) layoutParams;
        int margin = CommonUtils.dpToPx(10);
        layoutParams2.leftMargin = margin;
        layoutParams2.rightMargin = margin;
        layoutParams2.topMargin = margin;
        layoutParams2.bottomMargin = margin;
    }

    /**
     * Inflates the shared card layout into a new BookmarkCard, sets its title and gives it a fresh
     * WebDavConfig, so getRule returns a non-null rule before setRule is called. The delete button
     * is shown with a ClickAction of kind 2 only when onDelete is given; otherwise it is GONE. The
     * hide button always gets an ExtendClickListener of kind 1 bound to the card.
     */
    @NotNull
    public final BookmarkCard createCard(@NotNull String title, @Nullable DispatchLambda onDelete) {
        Context context = this.getContext();
        // A null context throws here before any view is built.
        Objects.requireNonNull(context);

        BookmarkCard card = new BookmarkCard(context);
        WebDavConfig rule = new WebDavConfig();
        card.rule = rule;

        View.inflate(context, R.layout.fv_backups_cardview, card);
        ((TextView) card.findViewById(R.id.ttName)).setText(title);

        // 设置删除按钮的监听器
        ImageView deleteView = (ImageView) card.findViewById(R.id.btnDelete);
        if (onDelete != null) {
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setImageResource(R.mipmap.qingli);
            deleteView.setOnClickListener(new ClickAction(onDelete, card, 2));
        } else {
            deleteView.setVisibility(View.GONE);
        }

        View hideView = card.findViewById(R.id.btnHide);
        hideView.setOnClickListener(new ExtendClickListener(card, 1));

        return card;
    }

    // 保存所有书签同步规则
    public final void saveBookmarkRules() {
        // Only children flagged bookmarkSync are collected, so the local card, the cloud card and
        // the button are skipped.
        List<WebDavConfig> list = new ArrayList<>();
        for (Iterator<View> iterator = ViewGroupKt.getChildren(this.root).iterator(); iterator.hasNext();) {
            View view = iterator.next();
            if (view instanceof BookmarkCard) {
                BookmarkCard bookmarkCard = (BookmarkCard) view;
                if (bookmarkCard.bookmarkSync) {
                    list.add(bookmarkCard.getRule());
                }
            }
        }

        int size = list.size();

        int childCount = this.root.getChildCount();

        GsonUtils.toJson(list);
        // Overwrites the whole file with the JSON array. With no sync cards left the list is
        // empty, and the constructor then adds no rule cards.
        FileIOUtils.writeFileFromString(AppData.bookmarksFilePath, GsonUtils.toJson(list));
    }

    /**
     * Builds one sync-rule card for item. The card gets a delete action (DispatchLambda kind 18
     * over this page and item), is flagged bookmarkSync, and holds as its rule the object returned
     * by CacheUtils.toBean(item). The list callbacks and the push, pull and save buttons are
     * handed item itself.
     */
    public final void addBookmarkSyncCard(@NotNull WebDavConfig item) {
        item.getClass();

        // 创建卡片并设置相关参数
        BookmarkCard card = createCard("书签云映射(同步)",
                new DispatchLambda(this, item, 18)
        );
        card.setBookmarkSync(true);
        // 将卡片添加到主布局
        addWithMargin(card, root.getChildCount() - 1);
        Object clonedItem = CacheUtils.toBean(item);
        clonedItem.getClass();
        card.setRule((WebDavConfig) clonedItem);
        // 加载自定义卡片视图（fv_backups_web）并添加到卡片中
        View frameView = View.inflate(getContext(), R.layout.fv_backups_web, null);
        addToFrame(card, frameView);
        // 初始化列表并设置内容
        EdListView listView = (EdListView) frameView.findViewById(R.id.listView);
        App.Companion companion = App.Companion;
        listView.add(new EdListItem(
                6,
                companion.getString2(R.string.文件格式),
                "XBEL",
                null
        ));
        listView.add(new EdListItem(
                6,
                companion.getString2(R.string.映射文件夹),
                companion.getString2(R.string.根目录),
                null
        ));
        // The booleans syncEnabled and autoSync are shown as their String.valueOf text, "true" or
        // "false".
        listView.add(new EdListItem(
                14,
                companion.getString2(R.string.自动同步映射),
                String.valueOf(item.syncEnabled),
                null
        ));
        listView.add(new EdListItem(
                14,
                "支持轻站书签(慎重~不建议！)",
                String.valueOf(item.autoSync),
                null
        ));
        listView.add(new EdListItem(8, companion.getString2(R.string.服务器)));
        listView.add(new EdListItem(
                6,
                companion.getString2(R.string.服务器协议),
                "WebDAV",
                null
        ));
        listView.add(new EdListItem(
                20,
                companion.getString2(R.string.服务器),
                item.davUrl,
                null
        ));
        listView.add(new EdListItem(
                20,
                companion.getString2(R.string.用户名),
                item.account,
                null
        ));
        listView.add(new EdListItem(
                20,
                companion.getString2(R.string.密码),
                item.password,
                null
        ));
        listView.add(new EdListItem(
                20,
                companion.getString2(R.string.备份文件路径),
                item.prefix,
                null
        ));
        // getNAdapter is checked for null each of the three times it is read; when it returns
        // null, none of the text, click or checked callbacks is attached.
        EdListAdapter edAdapter = listView.getNAdapter();
        if (edAdapter != null) {
            edAdapter.textCallback = (kotlin.jvm.functions.Function2) new EditValueListener(listView, item, 0);
        }
        com.chad.library.adapter.base.BaseQuickAdapter baseAdapter = listView.getNAdapter();
        if (baseAdapter != null) {
            baseAdapter.setOnItemClickListener(new TaggedCallbackAdapter(listView, 9));
        }
        EdListAdapter checkedAdapter = listView.getNAdapter();
        if (checkedAdapter != null) {
            checkedAdapter.checkedCallback = (kotlin.jvm.functions.Function2) new ActionHandler(listView, item, 4);
        }

        // 推送按钮
        TextView btnPush = (TextView) frameView.findViewById(R.id.btnCreateBackups);
        // The shared fv_backups_web layout's create and restore buttons are relabelled push and
        // pull here; each listener is bound to this card, item and page.
        btnPush.setText("推送");
        btnPush.setOnClickListener(
                new ReplaceCloudDataClick(card, item, this)
        );

        // 拉取按钮
        TextView btnPull = (TextView) frameView.findViewById(R.id.btnRestore);
        btnPull.setText("拉取");
        btnPull.setOnClickListener(
                new MultiActionClickListener(card, 1, item, this)
        );

        // 保存配置按钮监听
        View saveConfigButton = frameView.findViewById(R.id.btnSaveConf);
        saveConfigButton.setOnClickListener(new ActionClickListener(card, 3, item, this));
    }

    /**
     * Builds the page in order: local card, cloud card, add-rule button, then one sync card per
     * saved rule. This order matters because addBookmarkSyncCard inserts before the last child,
     * which must be the button by then.
     */
    public BackupPage(Context context) {
        super(context, null);
        root = new LinearLayout(context);

        App.Companion appComp = App.Companion;
        setName(appComp.getString2(R.string.数据备份));

        // 主布局配置
        root.setOrientation(LinearLayout.VERTICAL);
        scrollView.setBackgroundColor(appComp.getColor(R.color.back2));
        scrollView.addView(root);
        setView(scrollView);

        // 创建“本地备份”卡片
        BookmarkCard cardLocal = createCard("本地备份", null);
        // An index of -1 appends, so the local card comes first in root.
        addWithMargin(cardLocal, -1);
        View localFrameView = View.inflate(getContext(), R.layout.fv_backups_local, null);
        addToFrame(cardLocal, localFrameView);

        localFrameView.findViewById(R.id.btnCreateBackups).setOnClickListener(new SimpleClickListener(4));
        localFrameView.findViewById(R.id.btnRestore).setOnClickListener(new FvClickListener(0));

        // 读取云备份配置（依次读取 davUrl、account、password、prefix）
        WebDavConfig cloudConfig = new WebDavConfig();
        String davUrl = SetupPrefs.getSetupString(
                "webdav_url",
                "https://dav.jianguoyun.com/dav/"
        );
        davUrl.getClass();
        cloudConfig.davUrl = davUrl;
        String account = SetupPrefs.getSetupString("webdav_user_name", "");
        account.getClass();
        cloudConfig.account = account;
        String userPass = SetupPrefs.getSetupString("webdav_user_pass", "");
        userPass.getClass();
        cloudConfig.password = userPass;
        String backupPath = SetupPrefs.getSetupString(
                "webdav_backup_path",
                "mbrowser/beifen.mbak"
        );
        backupPath.getClass();
        cloudConfig.prefix = backupPath;

        // 创建“云端备份”卡片
        BookmarkCard cloudCard = createCard("云端备份", null);
        addWithMargin(cloudCard, -1);
        View cloudFrameView = View.inflate(getContext(), R.layout.fv_backups_web, null);
        addToFrame(cloudCard, cloudFrameView);

        // 初始化列表内容
        EdListView listView = (EdListView) cloudFrameView.findViewById(R.id.listView);
        listView.add(new EdListItem(6, appComp.getString2(R.string.服务器协议), "WebDAV", null));
        listView.add(new EdListItem(20, appComp.getString2(R.string.服务器地址), cloudConfig.davUrl, null));
        listView.add(new EdListItem(20, appComp.getString2(R.string.用户名), cloudConfig.account, null));
        listView.add(new EdListItem(20, appComp.getString2(R.string.密码), cloudConfig.password, null));
        listView.add(new EdListItem(20, appComp.getString2(R.string.备份文件路径), cloudConfig.prefix, null));

        // Unlike the sync cards, this reads getAdapter, and only a text callback
        // (EditValueListener kind 1 over cloudConfig) is attached.
        EdListAdapter editAdapter = listView.getAdapter();
        if (editAdapter != null) {
            EditValueListener editListener = new EditValueListener(listView, cloudConfig, 1);
            editAdapter.textCallback = (kotlin.jvm.functions.Function2) editListener;
        }

        // 设置“保存配置”按钮
        View saveConfBtn = cloudFrameView.findViewById(R.id.btnSaveConf);
        // Save, create and restore are all handed the same cloudConfig object that the text
        // callback holds.
        saveConfBtn.setOnClickListener(new DispatchClickListener(this, cloudConfig));

        // 设置“创建备份”按钮
        cloudFrameView.findViewById(R.id.btnCreateBackups).setOnClickListener(
                new PairClickListener(this, cloudConfig, 3)
        );

        // 设置“恢复”按钮
        cloudFrameView.findViewById(R.id.btnRestore).setOnClickListener(
                new ViewActionClickListener(this, cloudConfig, 2)
        );

        // 创建“添加书签同步规则”按钮（AppCompatButton）
        AppCompatButton addSyncRuleButton = new AppCompatButton(getContext());
        int padding = CommonUtils.dpToPx(5);
        addSyncRuleButton.setPadding(padding, padding, padding, padding);
        addWithMargin(addSyncRuleButton, -1);
        ViewGroup.LayoutParams layoutParams = addSyncRuleButton.getLayoutParams();
        layoutParams.getClass();
        LinearLayout.LayoutParams btnLayoutParams = (LinearLayout.LayoutParams) layoutParams;
        btnLayoutParams.rightMargin = CommonUtils.dpToPx(9);
        btnLayoutParams.leftMargin = CommonUtils.dpToPx(9);
        btnLayoutParams.topMargin = CommonUtils.dpToPx(15);
        btnLayoutParams.bottomMargin = CommonUtils.dpToPx(15);
        btnLayoutParams.height = CommonUtils.dpToPx(80);
        addSyncRuleButton.setText("添加书签同步规则");
        addSyncRuleButton.setOnClickListener(new cn.obsavan.page.extend.ActionClickListener(this, 0));


        File bookmarksFile = new File(AppData.bookmarksFilePath);
        // With no rules file there are no sync cards to add, so construction ends here.
        if (!bookmarksFile.exists()) {
            return;
        }
        String json = FileIOUtils.readFile2String(bookmarksFile, null);

        // A parse or card-building failure is logged with a message and the exception text instead
        // of breaking page creation; cards already added stay.
        try {
            Object objList = GsonUtils.fromJson(json, GsonUtils.getListType(WebDavConfig.class));
            // A null parse result throws here and is handled by the catch below.
            objList.getClass();
            // 遍历规则，逐项添加到 UI 中
            for (WebDavConfig item : (Iterable<WebDavConfig>) objList) {
                addBookmarkSyncCard(item);
            }
        } catch (Exception e) {
            Object[] errArr = new Object[2];
            errArr[0] = "书签同步，读取映射规则失败";
            e.printStackTrace();
            App.Companion companion = App.Companion;
            errArr[1] = e.toString();
            companion.getClass();
            App.Companion.log(errArr);
        }
    }

    // BookmarkCard 内部类，卡片布局和功能实现
    @SuppressLint("ViewConstructor")
    public static final class BookmarkCard extends LinearLayout {

        /**
         * Set by createCard and replaced through setRule; saveBookmarkRules reads it through
         * getRule for cards that have bookmarkSync set.
         */
        @NotNull
        public WebDavConfig rule;

        /**
         * False by default and set only by addBookmarkSyncCard, so only sync-rule cards are saved.
         */
        public boolean bookmarkSync;

        public BookmarkCard(Context context) {
            super(context);
        }

        @NotNull
        public final WebDavConfig getRule() {
            return this.rule;
        }

        public final void setBookmarkSync(boolean z) {
            this.bookmarkSync = z;
        }

        public final void setRule(@NotNull WebDavConfig webDavConfig) {
            webDavConfig.getClass();
            this.rule = webDavConfig;
        }
    }
    /**
     * Writes the four fields under the keys the constructor reads, so the cloud card shows the
     * saved values the next time the page is built.
     */
    public static void saveWebdavConfig(@NotNull WebDavConfig config) {
        SetupPrefs.putSetupString("webdav_url", config.davUrl);
        SetupPrefs.putSetupString("webdav_user_name", config.account);
        SetupPrefs.putSetupString("webdav_user_pass", config.password);
        SetupPrefs.putSetupString("webdav_backup_path", config.prefix);
    }
    /**
     * frameView is looked up inside the card, so the card's layout must already be inflated, as
     * createCard does.
     */
    public static void addToFrame(@NotNull BookmarkCard card, @NotNull View view) {
        ViewGroup viewGroup = card.findViewById(R.id.frameView);
        viewGroup.addView(view);
    }
}
