/*
 * Builds one Kotlin Function1 whose behaviour is fixed by the integer type given at construction.
 * invoke casts the stored target and its argument to the classes that case expects and acts on
 * them. The cases drive player buttons, refresh a menu or list, stop a parser web view, install a
 * ktor client plugin, edit script nodes, open a direction popup, or describe a serialization
 * descriptor element. Cases 0 to 9 return Unit.INSTANCE and the default returns a string. If
 * target or argument has another runtime class than the case expects, the cast throws
 * ClassCastException.
 */
package app.player;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.MkItemView;
import app.editor.condition.ActionHandler;
import app.editor.condition.ExIfView;
import app.editor.condition.JianTagGroup;
import app.editor.condition.NodeSwipeView;
import app.jian.SetupItemBuilder;

import cn.obsavan.apps.App;
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView;
import cn.obsavan.extend.studio.coder.layout.EvrAttrSetupView;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.ivue.MenuView;
import cn.obsavan.page.ivue.VideoParserWebView;
import cn.obsavan.page.ivue.listview.ListView;
import cn.obsavan.toolutils.utils.DialogUtils;
import cn.obsavan.toolutils.utils.DisplayUtils;
import cn.nr19.jian.token.NVarNode;
import cn.nr19.jian.token.Node;
import cn.nr19.jian.token.StrNode;

import io.ktor.client.HttpClient;
import io.ktor.client.plugins.HttpClientPlugin;
import io.ktor.client.plugins.HttpClientPluginKt;
import io.ktor.util.Attributes;
import io.ktor.util.AttributesJvmKt;
import kotlin.Unit;
import kotlinx.serialization.descriptors.SerialDescriptor;

public final class CallbackDispatcher implements kotlin.jvm.functions.Function1 {
    /**
     * Selects the switch branch in invoke and also decides which class target must have.
     */
    public final int type;
    /**
     * The receiver each case acts on, such as a control view, menu, plugin, node or descriptor.
     */
    public final Object target;

    public CallbackDispatcher(Object obj, int type) {
        this.type = type;
        this.target = obj;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int type = this.type;
        Object target = this.target;
        switch (type) {
            case 0:
                PlayerControlView controlView = (PlayerControlView) target;
                View it = (View) obj;
                int id = it.getId();
                // Each replay adds 1000 to the stored error position and saves it before
                // replaying, so repeated presses move forward: an error position of 5000 replays
                // from 6000, then 7000. The current URL and headers are reused.
                if (id == R.id.btnReplay) {
                    PlayerView playerView = controlView.dkplayer;
                    long position = playerView.getPlayErrorPosition() + 1000;
                    playerView.setPlayErrorPosition(position);
                    playerView.playUrl(playerView.getNUrl(), position, playerView.getHeaders());
                } else if (id == R.id.btnExit) {
                    // Any other button id falls through and only returns Unit.
                    controlView.toggleFullScreen();
                }
                return Unit.INSTANCE;
            case 1:
                MenuView menuView = (MenuView) target;
                AppCompatActivity menuActivity = (AppCompatActivity) obj;
                int defaultValue = MenuView.defaultValue;
                // Only the first child is rebound, and only with the list's first element, so the
                // menu needs at least one child and one list entry.
                View childAt = menuView.getChildAt(0);
                MenuView.Companion.bindItem(childAt, menuView.list.get(0));
                return Unit.INSTANCE;
            case 2:
                ((VideoParserWebView) target).stop(); return Unit.INSTANCE;
            case 3:
                HttpClientPlugin plugin = (HttpClientPlugin) target;
                HttpClient scope = (HttpClient) obj;
                // The plugin is built and installed into the client before being stored in the
                // client's installed-plugin attributes under its key.
                Attributes attributes = scope.getAttributes().computeIfAbsent(HttpClientPluginKt.getPLUGIN_INSTALLED_LIST(), () -> AttributesJvmKt.Attributes(true));
                // The client's configuration blocks are private to ktor, so it gets its defaults.
                Object pluginInstance = plugin.prepare(config -> Unit.INSTANCE);
                plugin.install(pluginInstance, scope);
                // computeIfAbsent creates the installed-plugin attribute set once per client, so
                // later plugins installed this way reuse that set.
                attributes.put(plugin.getKey(), pluginInstance);
                return Unit.INSTANCE;
            case 4:
                ListView listView = (ListView) target;
                AppCompatActivity listActivity = (AppCompatActivity) obj;
                int defaultIndex = ListView.DEFAULT_INDEX;
                // A list view without an adapter yet is left alone instead of throwing.
                RecyclerView.Adapter adapter = listView.getNAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return Unit.INSTANCE;
            case 5:
                NodeSwipeView swipeView = (NodeSwipeView) target;
                ExIfView ifView = (ExIfView) obj;
                // Clears every child of the swipe view.
                swipeView.removeAllViews();
                return Unit.INSTANCE;
            case 6:
                // The target must be a variable node at runtime, because the name is set through a
                // cast to NVarNode.
                Node varNode = (Node) target;
                String name = (String) obj;
                int initialIndex = JianNodeDataView.DEFAULT_INDEX;
                ((NVarNode) varNode).setName(name);
                return Unit.INSTANCE;
            case 7:
                JianTagGroup tagGroup = (JianTagGroup) target;
                Node iNode = (Node) obj;
                int noState = JianTagGroup.NO_STATE;
                // The tag group's update listener may be unset, and then the node change is
                // dropped.
                kotlin.jvm.functions.Function1 upDataListener = tagGroup.upDataListenr;
                if (upDataListener != null) {
                    upDataListener.invoke(iNode);
                }
                return Unit.INSTANCE;
            case 8:
                SetupItemBuilder builder = (SetupItemBuilder) target;
                TextView tv = (TextView) obj;
                int defaultMode = EvrAttrSetupView.DEFAULT_MODE;
                // The popup is anchored at the text view's screen coordinates.
                float screenX = DisplayUtils.getScreenX(tv);
                float screenY = DisplayUtils.getScreenY(tv);
                // The handler gets the builder, the text view and the value 3, and acts on the
                // item picked from the two-entry list.
                ActionHandler actionHandler = new ActionHandler(builder, tv, 3);
                String[] items = new String[2];
                App.Companion companion = App.Companion;
                items[0] = companion.getString(R.string.水平);
                items[1] = companion.getString(R.string.垂直);
                DialogUtils.showListPopup(screenX, screenY, actionHandler, items);
                return Unit.INSTANCE;
            case 9:
                MkItemView itemView = (MkItemView) target;
                String code = (String) obj;
                // The raw code string is wrapped in a StrNode before it reaches the item view.
                itemView.setCode(new StrNode(code));
                return Unit.INSTANCE;
            default:
                // Example: element 0 named id whose descriptor has the serial name kotlin.Int
                // gives "id: kotlin.Int".
                SerialDescriptor descriptor = (SerialDescriptor) target;
                int intValue = ((Integer) obj).intValue();
                // Every type outside 0..9 lands here, so the target must then be a SerialDescriptor.
                // Returns the element's name and its descriptor's serial name joined by ": ".
                return descriptor.getElementName(intValue) + ": " + descriptor.getElementDescriptor(intValue).getSerialName();
        }
    }
}
