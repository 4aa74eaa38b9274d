/*
 * Builds a dialog page that holds a code editor, with a run button in its header. The constructor
 * wires up the editor, title and button. loadParams later fills the editor from a single passed
 * item, and getRoot returns the same editor instance.
 */
package cn.obsavan.page.extend;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import app.action2.UrlRouter;
import app.browser.DispatchClickListener;
import app.files.ViewHelper;
import app.language.CodeLanguage;
import cn.obsavan.apps.App;
import cn.obsavan.apps.item.OItem;
import cn.obsavan.extend.studio.coder.ETextCodeEditView;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * DebugCodePage 页面视图
 * 用于显示和编辑简单代码的页面
 */
public final class DebugCodePage extends HeadDialogView {
    /** 代码编辑本文 */
    @NotNull
    public final ETextCodeEditView codeEditor;

    /**
     * 页面构造函数
     */
    public DebugCodePage(Context context) {
        super(context, null);

        codeEditor = new ETextCodeEditView(context, null);
        setView(codeEditor);
        App.Companion companion = App.Companion;
        // The title is the localized debug string with a fixed character placed in front of it.
        String Debug = companion.getString2(cn.obsavan.mbrowser.R.string.调试);
        setName("简".concat(Debug));

        View btn1 = getBtn1();
        ImageView run = (ImageView) btn1;
        ViewHelper.setTint(run, companion.getColor(cn.obsavan.mbrowser.R.color.select));
        run.setImageResource(cn.obsavan.mbrowser.R.mipmap.bofang);
        // A click on the run button goes to DispatchClickListener code 11 with this page as owner.
        run.setOnClickListener(new DispatchClickListener(this, 11));

        showBtnFrame();
        run.setVisibility(View.VISIBLE);

        // The editor starts empty, with a CodeLanguage set, setEnVar turned off, and a
        // NoOpExtendHost for this page as its QR listener.
        codeEditor.setLanguage(new CodeLanguage());
        codeEditor.setText("");
        codeEditor.setEnVar(false);
        codeEditor.setQrListener(new NoOpExtendHost(this));
    }

    /**
     * 当加载数据时调用
     */
    @Override
    public final void loadParams(@Nullable ArrayList list) {
        // Only a list of exactly one item is used. Its value is passed through
        // UrlRouter.resolveTempText before it is shown. A list of any other size leaves the editor
        // text unchanged.
        if (list.size() == 1) {
            String vv = ((OItem) list.get(0)).getV();
            String var = UrlRouter.resolveTempText(vv);
            codeEditor.setText(var);
        }
    }

    /**
     * 获取根视图
     */
    @NotNull
    public final ETextCodeEditView getRoot() {
        return this.codeEditor;
    }
}
