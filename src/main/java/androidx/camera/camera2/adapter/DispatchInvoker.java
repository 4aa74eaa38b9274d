/*
 * Defers one of four calls until `invoke`, storing a target and three untyped arguments plus a
 * `kind` that picks the call. Kinds 0 to 2 forward to static methods on the camera factory, the
 * request runner and the video parser. Any other kind resets the selection dialog's parameter area
 * and rebuilds the child function's parameter list from the node's `ParNode` children. It then
 * attaches the built statement and notifies the dialog listener.
 */
package androidx.camera.camera2.adapter;

import android.content.Context;

import androidx.camera.camera2.pipe.core.DurationNs;
import androidx.camera.core.impl.CameraThreadConfig;

import cn.obsavan.extend.studio.coder.editor.jianr.view.JianERView;
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView;
import cn.obsavan.extend.studio.coder.editor.token.JianChildFun;
import cn.obsavan.extend.studio.mk.MKV;
import cn.obsavan.page.ivue.VideoParserWebView;
import cn.nr19.jian.token.ENodes;
import cn.nr19.jian.token.Node;
import cn.nr19.jian.token.ParNode;

import app.jian.dialog.Completable;
import app.jian.dialog.VarSelectDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Headers;

public final class DispatchInvoker implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final Object target;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    /**
     * `i` becomes `kind`. The caller must pair the objects with the kind they are cast to in
     * `invoke`, or a `ClassCastException` follows.
     */
    public DispatchInvoker(Object target, Object first, Object second, Object third, int i) {
        this.kind = i;
        this.target = target;
        this.arg1 = first;
        this.arg2 = second;
        this.arg3 = third;
    }

    @Override
    public final Object invoke() {
        String text;
        switch (this.kind) {
            case 0:
                return CameraFactoryProvider.a((CameraFactoryProvider) this.target, (Context) this.arg1, (CameraThreadConfig) this.arg2, (DurationNs) this.arg3);
            case 1:
                return MKV.runRequest((MKV) this.target, (String) this.arg1, (MKV.RequestListener) this.arg2, (Headers) this.arg3);
            case 2:
                VideoParserWebView videoParserWebView = (VideoParserWebView) this.target;
                String url = (String) this.arg1;
                text = (String) this.arg2;
                Map map = (Map) this.arg3;
                return VideoParserWebView.handleFoundVideo(videoParserWebView, url, text, map);
            // Every kind except 0, 1 and 2 runs this dialog branch.
            default:
                VarSelectDialog selectDialog = (VarSelectDialog) this.target;
                final JianChildFun childFun = (JianChildFun) this.arg1;
                JianNodeDataView dataView = (JianNodeDataView) this.arg2;
                JianERView erView = (JianERView) this.arg3;
                selectDialog.framePar.removeAllViews();
                // 8 is `View.GONE`, so the continue button is hidden and takes no layout space.
                selectDialog.btnParContinue.setVisibility(8);
                // The list is cleared first, so rebuilding never leaves parameters from an earlier
                // selection behind.
                childFun.getPars().clear();
                Node node = dataView.getNodeOrDefault();
                // If the node is not `ENodes`, the parameter list stays empty but the stat and
                // callbacks still run.
                if (node instanceof ENodes) {
                    Iterator iterator = ((ENodes) node).getDatas().iterator();

                    while (iterator.hasNext()) {
                        Node child = (Node) iterator.next();
                        // Only `ParNode` children are kept, in their original order. The list is
                        // cast to `ArrayList`, so `getPars` must return one.
                        if (child instanceof ParNode) {
                            ((ArrayList) childFun.getPars()).add(child);
                        }
                    }
                }

                childFun.setStat(erView.buildStat());
                Completable listener = selectDialog.listener;
                if (listener != null) {
                    listener.onResult(childFun, null);
                }

                // The listener field is read again, so if `onResult` clears it, `complete` is
                // skipped.
                Completable completeListener = selectDialog.listener;
                if (completeListener != null) {
                    completeListener.complete();
                }

                return true;
        }
    }
}
