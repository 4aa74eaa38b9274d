/*
 * Deferred no-argument action that uses a stored int with a target chosen by kind and returns
 * Unit. Kinds 0 to 4 call 字体大小 on a checkbox or edit view, toggle the int in a Compose set state,
 * pass it to setPos on a tab list or to onStartSearch. Any other kind loads the bookmarks of the
 * catalog numbered by the int, turns each into a ListItem with a message and icon, appends them to
 * the editor's list view and then calls re.
 */
package app.callback;

import kotlin.text.StringsKt;

import android.view.View;

import androidx.compose.runtime.MutableState;

import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.Bookmark;
import cn.obsavan.apps.utils.UtilityAdapter;
import cn.obsavan.ativitity.BookmarkEditorActivity;
import cn.obsavan.extend.studio.mk._layout.TabMainBan.TabListLayout;
import cn.obsavan.extend.studio.mk._layout.sousuo.QvSouSuoMianBan;
import app.files.UrlUtils;
import cn.obsavan.mbrowser.R;
import cn.nr19.jian_view.view.JianCheckbox;
import cn.nr19.jian_view.view.JianEditView;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;

import org.litepal.FluentQuery;
import org.litepal.LitePal;
import app.text.ErrorLogger;

public final class SwitchTask
implements Function0 {
    public final int kind;
    public final int index;
    public final Object target;

    /**
     * This constructor takes the int first and the target second; the View constructor at the end
     * takes them in the opposite order.
     */
    public SwitchTask(int n, Object object, int n2) {
        this.kind = n2;
        this.index = n;
        this.target = object;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                ((JianCheckbox)this.target).字体大小(this.index); return Unit.INSTANCE;
            }
            case 1: {
                int n = this.index;
                JianEditView jianEditView = (JianEditView)this.target;
                jianEditView.字体大小(n); return Unit.INSTANCE;
            }
            case 2: {
                MutableState mutableState = (MutableState)this.target;
                int n = this.index;
                // toggle the index in the selected set
                boolean bl = ((Set)mutableState.getValue()).contains(n);
                // A new set is built and stored rather than the old one changed, so the state
                // receives a new value: with {1, 3}, index 3 gives {1} and index 2 gives {1, 2,
                // 3}.
                Set set = bl ? SetsKt.minus((Set)mutableState.getValue(), n) : SetsKt.plus((Set)mutableState.getValue(), n);
                mutableState.setValue(set);
                return Unit.INSTANCE;
            }
            case 3: {
                TabListLayout tabListLayout = (TabListLayout)this.target;
                int n = this.index;
                tabListLayout.setPos(n);
                return Unit.INSTANCE;
            }
            case 4: {
                QvSouSuoMianBan qvSouSuoMianBan = (QvSouSuoMianBan)this.target;
                int n = this.index;
                qvSouSuoMianBan.onStartSearch(n); return Unit.INSTANCE;
            }
        }
        BookmarkEditorActivity bookmarkEditorActivity = (BookmarkEditorActivity)this.target;
        FluentQuery query = LitePal.order("position asc");
        String str = "catalog=" + this.index;
        // Because str always starts with catalog=, isBlank is false and the ErrorLogger.concat
        // branch is always taken, and the plain ifnull(hidden,0)=0 filter is never used on its
        // own.
        Iterator iterator = query.where(StringsKt.isBlank(str) ? "ifnull(hidden,0)=0" : ErrorLogger.concat("(", str, ") and ifnull(hidden,0)=0")).find(Bookmark.class).iterator();
        while (iterator.hasNext()) {
            Bookmark bookmark = (Bookmark)iterator.next();
            String string;
            CopyOnWriteArrayList<ListItem> copyOnWriteArrayList = bookmarkEditorActivity.getListView().getList();
            ListItem listItem = new ListItem();
            listItem.setId((int)bookmark.getId());
            listItem.setName(bookmark.getName());
            listItem.setUrl(bookmark.getUrl());
            listItem.setT(bookmark.getValue());
            listItem.setDatatype(bookmark.getType());
            // The message starts as the URL and is overwritten for types 2, 5 and 15; every other
            // type keeps the URL.
            listItem.setMsg(bookmark.getUrl());
            switch (bookmark.getType()) {
                case 2: {
                    listItem.setMsg(UrlUtils.getRootDomain(bookmark.getUrl()));
                    break;
                }
                case 5: {
                    listItem.setMsg("\u8f7b\u7ad9\u9875\u9762");
                    break;
                }
                case 15: {
                    string = App.Companion.getString(R.string.文件夹);
                    listItem.setMsg(string);
                }
            }
            // A non-empty stored image wins; otherwise the mipmap is picked by type: 5 gives qm, 8
            // shiping, 9 yueduqi, 15 wenjianjia, and any other type browser.
            if (bookmark.getImg().length() > 0) {
                listItem.setImg(bookmark.getImg());
            } else {
                int type = bookmark.getType();
                int n2 = type != 5 ? (type != 8 ? (type != 9 ? (type != 15 ? R.mipmap.browser : R.mipmap.wenjianjia) : R.mipmap.yueduqi) : R.mipmap.shiping) : R.mipmap.qm;
                listItem.setImgId(n2);
            }
            // Each item is appended to the view's existing list, and re is called once after the
            // loop rather than for each item.
            copyOnWriteArrayList.add(listItem);
        }
        bookmarkEditorActivity.getListView().re();
        return Unit.INSTANCE;
    }

    public SwitchTask(View view, int n, int n2) {
        this.kind = n2;
        this.target = view;
        this.index = n;
    }
}
