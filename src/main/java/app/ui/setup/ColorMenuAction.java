/*
 * Acts on a color-menu choice by its index, using the touch coordinates, anchor view, card view
 * and result callback captured at construction. Indices 0 and 1 open list popups of labels, index
 * 2 posts work to the UI thread, and index 3 clears the color. Any other index does nothing, and
 * every path returns Unit.
 */
package app.ui.setup;

import android.view.View;

import androidx.cardview.widget.CardView;

import app.editor.condition.ActionHandler;
import app.ui.IndexedCallbackDispatcher;

import cn.obsavan.gecko.ActivityInvoker;
import cn.obsavan.mbrowser.R;
import cn.obsavan.toolutils.utils.DialogUtils;
import cn.obsavan.toolutils.utils.DisplayUtils;

import com.blankj.utilcode.util.ThreadUtils;

import java.util.Collection;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.collections.CollectionsKt;

public final class ColorMenuAction implements Function1 {
    public final float posX;
    public final float posY;
    public final View anchorView;
    public final int index;
    public final CardView cardView;
    public final ActionHandler callback;

    public ColorMenuAction(float posX, float posY, View anchorView, int index, CardView cardView, ActionHandler callback) {
        this.posX = posX;
        this.posY = posY;
        this.anchorView = anchorView;
        this.index = index;
        this.cardView = cardView;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object o) {
        // The argument must be an Integer; the cast unboxes it, so null or any other type throws.
        switch ((int) o) {
            case 0:
                Collection colors = CollectionsKt.listOf(new String[]{"底色", "底色2", "标题色", "提示色", "正文色", "名称色", "水波纹"});

                // This popup opens at the captured touch coordinates posX and posY.
                DialogUtils.showListPopup(posX, posY, new androidx.compose.material3.c_2(cardView, 9, colors, callback), (String[]) colors.toArray(new String[0]));
                break;
            case 1:
                Collection cl = CollectionsKt.listOf(new String[]{"红色", "黄色", "蓝色", "绿色", "紫色", "青色", "黑色", "白色", "灰色", "棕色"});

                // Unlike case 0, this popup is positioned at the anchor view's on-screen location.
                DialogUtils.showListPopup(DisplayUtils.getScreenX(anchorView), DisplayUtils.getScreenY(anchorView), new androidx.compose.material3.e(cardView, 9, cl, callback)::invoke, (String[]) cl.toArray(new String[0]));
                break;
            case 2:
                androidx.camera.camera2.adapter.d colorCallback = new androidx.camera.camera2.adapter.d(cardView, callback, 22);
                // The handler is passed to runOnUiThread, so it runs on the main thread even when
                // invoke is called from another thread.
                ThreadUtils.runOnUiThread(new ActivityInvoker(new IndexedCallbackDispatcher(index, colorCallback, 7), 1));


                break;
            case 3:
                // An empty tag and an empty callback value both mark the color as cleared, and the
                // card is hidden so no old swatch stays visible.
                cardView.setTag(R.id.TAG, "");
                cardView.setVisibility(View.GONE);
                callback.invoke("");
                break;
        }


        return Unit.INSTANCE;
    }
}
