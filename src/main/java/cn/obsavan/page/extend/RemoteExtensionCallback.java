/*
 * Network callback for one extension-shop source. The response is parsed as a JSON array, each
 * entry becomes a DataItem with an install button label, and the items are appended to the shop
 * view's dataList. Both outcomes first schedule the same activity callback on the owner (mode 24).
 * If any entry is a Firefox-type extension, the installed add-ons are listed first and
 * ActionHandler in mode 6 receives the whole batch. Otherwise every item is marked against an
 * empty installed set and added directly.
 */
package cn.obsavan.page.extend;

import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.luyou.net.NetCallback;
import cn.obsavan.extend.jian.ActionDispatcher;
import cn.obsavan.gecko.火狐扩展入口;
import cn.obsavan.mbrowser.R;

import app.list.DataItem;
import app.files.UrlUtils;

import java.util.ArrayList;

import kotlin.collections.EmptySet;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public final class RemoteExtensionCallback implements NetCallback {

    @NotNull
    public final ExtendShopView owner;

    @NotNull
    public final ListItem item;

    public RemoteExtensionCallback(@NotNull ExtendShopView extendShopView, @NotNull ListItem listItem) {
        this.owner = extendShopView;
        this.item = listItem;
    }

    @Override
    public void error(@NotNull String errMsg) {
        errMsg.getClass();
        App.Companion.withActivity(new androidx.camera.camera2.impl.x(this.owner, 24));
        // The toast shows the source name and the error message joined by a full-width colon.
        App.Companion.toast(this.item.getName() + "：" + errMsg);
    }

    @Override
    public void onSuccess(@NotNull String data, @NotNull okhttp3.Headers response) {
        data.getClass();
        ExtendShopView extendShopView = this.owner;
        App.Companion.withActivity(new androidx.camera.camera2.impl.x(extendShopView, 24));
        try {
            JSONArray jsonArray = new JSONArray(data);
            ArrayList<DataItem> arrayList = new ArrayList<>();
            int length = jsonArray.length();
            int i = 0;
            while (i < length) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                DataItem dataItem = new DataItem();
                jsonObject.getClass();
                dataItem.putValue("name", ExtendShopView.readJsonString(jsonObject, "name"));
                // The JSON key icon is stored under img, while the other fields keep their JSON
                // key names.
                dataItem.putValue("img", ExtendShopView.readJsonString(jsonObject, "icon"));
                dataItem.putValue("sign", ExtendShopView.readJsonString(jsonObject, "sign"));
                dataItem.putValue("info", ExtendShopView.readJsonString(jsonObject, "info"));
                dataItem.putValue("type", ExtendShopView.readJsonString(jsonObject, "type"));
                dataItem.putValue("version", ExtendShopView.readJsonString(jsonObject, "version"));
                // Each entry's url is resolved against the url of the source item that was
                // fetched.
                dataItem.putValue("url", UrlUtils.resolveUrl(ExtendShopView.readJsonString(jsonObject, "url"), this.item.getUrl()));
                dataItem.putValue("button", App.Companion.getString2(R.string.安装));
                arrayList.add(dataItem);
                i++;
            }
            if (!arrayList.isEmpty()) {
                // a Firefox extension in the list needs the installed add-ons listed first
                for (DataItem dataItem : arrayList) {
                    String string = dataItem.getString("type");
                    if (string == null) {
                        string = "";
                    }
                    String type = StringsKt.trim((CharSequence) string).toString();
                    // After trimming, this matches type "100", the literal 火狐扩展, "firefox" in any
                    // case, or the localized string resource. An empty or missing type never
                    // matches.
                    if (type.length() != 0
                            && (type.equals("100") || type.equals("火狐扩展") || type.equalsIgnoreCase("firefox") || type.equals(App.Companion.getString2(R.string.火狐扩展)))) {
                        // Returning here skips the direct add below, leaving this whole batch,
                        // Firefox or not, to ActionHandler once the installed list is available.
                        火狐扩展入口.INSTANCE.列出((kotlin.jvm.functions.Function1) new ActionHandler(arrayList, extendShopView, 6));
                        return;
                    }
                }
            }
            for (DataItem dataItem : arrayList) {
                // The empty set means no installed-extension list is consulted on this path.
                ExtendShopView.applyInstallState(extendShopView, dataItem, EmptySet.INSTANCE);
            }
            for (DataItem dataItem : arrayList) {
                extendShopView.dataList.addItem(dataItem);
            }
        } catch (Exception e) {
            // A failure while parsing leaves dataList untouched, because items are added only
            // after the whole array has been read.
            App.Companion.withActivity(new ActionDispatcher(8));
            e.toString();
        }
    }
}
