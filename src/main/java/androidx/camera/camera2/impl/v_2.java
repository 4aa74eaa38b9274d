/*
 * A callback that holds four untyped arguments whose meaning depends on the opcode. Opcode 2 opens
 * an edit popup for a tag key view in a JianTagGroup. Any other opcode builds a reader page. It
 * reads the reader/index.html asset, fills in its head and body placeholders and loads the result
 * into the ReaderView's web view under a base URL. Every path returns Unit.
 */
package androidx.camera.camera2.impl;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.camera.camera2.adapter.d;
import androidx.camera.camera2.adapter.g;
import androidx.compose.foundation.lazy.layout.LazyLayoutItemContentFactory;
import androidx.compose.foundation.lazy.layout.LazyLayoutKt;
import androidx.compose.foundation.lazy.layout.LazyLayoutPrefetchState;
import androidx.compose.foundation.lazy.layout.PrefetchScheduler;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.ui.layout.SubcomposeLayoutState;

import cn.obsavan.apps.App;
import cn.obsavan.toolutils.utils.DialogUtils;



import app.editor.condition.JianTagGroup;

import app.reader.web.ReaderView;

import functions.ValueCallback2;

import app.files.FileUtils2;
import kotlin.Unit;
import kotlin.text.StringsKt;

public final class v_2 implements ValueCallback2 {
    public final int a;
    public final Object b;
    public final Object c;
    public final Object d;
    public final Object e;

    public v_2(Object first, Object second, Object third, Object fourth, int opcode) {
        this.a = opcode;
        this.b = first;
        this.c = second;
        this.d = third;
        this.e = fourth;
    }

    @Override
    public final Object invoke(Object object) {
        Object first = this.b;
        Object second = this.c;
        Object third = this.d;
        Object fourth = this.e;
        switch (this.a) {
            case 2: {
                JianTagGroup jianTagGroup = (JianTagGroup)first;
                TextView key = (TextView)second;
                ValueCallback2 callback = (ValueCallback2)third;
                String value = (String)fourth;
                View anchor = (View)object;

                int state = JianTagGroup.NO_STATE;

                // g holds the key view, the callback and the current value; d with opcode 27 joins
                // it with the tag group and is handed to showEditPopup as a method reference,
                // anchored on the key view.
                g editCallback = new g(key, callback, value);
                DialogUtils.showEditPopup(key, new d(editCallback, jianTagGroup, 27)::invoke);
                return Unit.INSTANCE;
            }
        }

        String url = (String)first;
        String head = (String)second;
        String body = (String)third;
        String baseUrl;
        // An empty url falls back to the fixed reader host, so the page always has a base URL for
        // resolving relative references; a non-empty url is used unchanged.
        if (url.length() == 0) {
            baseUrl = "http://www.reader.example";
        } else {
            baseUrl = url;
        }

        Context context = App.Companion.getContext();
        String html = FileUtils2.readAsset(context, "reader/index.html");
        // A missing asset becomes an empty string, so both replacements change nothing and an
        // empty page is loaded.
        if (html == null) {
            html = "";
        }
        // Replaces every occurrence, case-sensitively since ignoreCase is false; head is put in
        // before body.
        html = StringsKt.replace(html, "##head##", head, false);
        html = StringsKt.replace(html, "##body##", body, false);
        ((ReaderView)fourth).getMWeb().loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
        return Unit.INSTANCE;
    }
}
