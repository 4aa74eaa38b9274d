/*
 * Edits one script file as a tree of nodes, with a full-size coder overlay for editing single
 * nodes. The constructor builds the tree view inside a scroll view, adds the hidden coder on top
 * and binds the tree to an EditorBridge that carries the base-type imports. It then creates the
 * two listeners that node views use to reach menus, dialogs and the coder. save() serializes the
 * current tree back to the file path, and onMeasure holds the height steady while the soft
 * keyboard is open.
 */
package app.editor;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import app.action4.EditorNodeUtils;
import app.host.ScriptHost;
import app.ui.SwitchCallback;
import cn.obsavan.apps.App;
import cn.obsavan.extend.studio.coder.editor.jianr.view.JianERView;
import cn.nr19.jian.token.IMPORT;
import cn.nr19.jian.token.LeiNode;
import cn.nr19.jian.token.ParTypeNode;
import editor.CoderView;
import functions.ValueCallback2;
import jian.JianContext;
import kotlin.Unit;
import tasks.ViewTask;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.KeyboardUtils;

@SuppressLint({"ViewConstructor"})
public final class JianEditorView extends FrameLayout implements FileHost {

    @Nullable
    public JianContext listener;

    @NotNull
    public final ViewListener krListener;

    @NotNull
    public final EditorActions mkListener;

    @NotNull
    public final SwitchCallback errorCallback;

    @NotNull
    public JianERView jianView;

    @NotNull
    public CoderView coder;

    @NotNull
    public FileData fileData;
    // 0 means no height has been recorded yet; until then onMeasure always measures normally.
    public int curHeight;

    public JianEditorView(@NotNull AppCompatActivity appCompatActivity, @NotNull FileData fileData, @NotNull SwitchCallback switchCallback) {
        super(appCompatActivity);
        appCompatActivity.getClass();
        this.fileData = fileData;
        this.errorCallback = switchCallback;
        // The tree view scrolls inside a NestedScrollView. The coder is added after it so that it
        // draws on top, and it stays GONE until editNode shows it.
        this.jianView = new JianERView(appCompatActivity, null);
        this.coder = new CoderView(appCompatActivity);
        this.jianView.setMainClass(true);
        NestedScrollView scrollView = new NestedScrollView(appCompatActivity);
        scrollView.addView(this.jianView);
        addView(scrollView);
        addView(this.coder);
        // Making the overlay clickable keeps taps on the shown coder from reaching the tree
        // underneath.
        this.coder.setClickable(true);
        this.coder.setVisibility(View.GONE);
        ArrayList<IMPORT> imports = new ArrayList<>();

        // One IMPORT is created per base type from the factory. EditorBridge appends them to the
        // LeiNode each time buildLeiNode runs.
        for (ParTypeNode next : EditorNodeUtils.getFactory().baseTypes()) {
            IMPORT import_node = new IMPORT(next.getName());
            imports.add(import_node);
        }
        // The bridge has to exist before bindData, because bindData receives it together with an
        // empty LeiNode.
        this.listener = new EditorBridge(this, imports);
        JianERView jianERView = this.jianView;
        JianContext jianContext = this.listener;
        LeiNode leiNode = new LeiNode();
        jianERView.getClass();
        jianERView.bindData(null, jianContext, leiNode);
        // Both listeners are created only after binding, and each keeps a back reference to this
        // view.
        this.krListener = new ViewListener(this);
        this.mkListener = new EditorActions(this);
        App.Companion.runOnSecondaryThread(new ViewTask(this, 8));
    }

    public final int getCurHeight() {
        return this.curHeight;
    }

    @Override // app.editor.FileHost
    @NotNull
    public FileData getFileData() {
        return this.fileData;
    }

    @NotNull
    public final JianERView getJianView() {
        return this.jianView;
    }

    @NotNull
    public final KrListener getKrListener() {
        return this.krListener;
    }

    @Nullable
    public final JianContext getListener() {
        return this.listener;
    }

    @NotNull
    public final CoderView getMCoder() {
        return this.coder;
    }

    @NotNull
    public final ScriptHost getMkListener() {
        return this.mkListener;
    }

    @NotNull
    public final ValueCallback2<String, Unit> getParserErrorCallback() {
        return (ValueCallback2) this.errorCallback;
    }

    @Override
    public final void onMeasure(int i, int i2) {
        // Despite its name, mode holds the height in pixels taken from the height spec.
        int mode = MeasureSpec.getSize(i2);
        if (this.curHeight == 0) {
            super.onMeasure(i, i2);
        } else {
            // Once curHeight is set, a view not yet laid out or an unchanged height returns early.
            // A changed height is measured only while the keyboard is hidden. For example, with
            // curHeight 1800, a spec of 1100 with the keyboard open is ignored, while 1900 with
            // the keyboard hidden is measured and recorded.
            if (getHeight() == 0 || this.curHeight == mode) {
                return;
            }
            AppCompatActivity activity = App.Companion.getInstance().getActivity();
            activity.getClass();
            if (!KeyboardUtils.isSoftInputVisible(activity)) {
                super.onMeasure(i, i2);
                this.curHeight = mode;
            }
        }
    }

    @Override // app.editor.FileHost
    public final void save() {
        // The whole collected tree is written as text by toStr(0), replacing the file's contents.
        FileIOUtils.writeFileFromString(getFileData().path, this.jianView.collectData().toStr(0));
    }

    public final void setCurHeight(int i) {
        this.curHeight = i;
    }

    public void setFileData(@NotNull FileData fileData) {
        fileData.getClass();
        this.fileData = fileData;
    }

    public final void setInit(boolean z) {
    }

    public final void setJianView(@NotNull JianERView jianERView) {
        jianERView.getClass();
        this.jianView = jianERView;
    }

    public final void setListener(@Nullable JianContext jianContext) {
        this.listener = jianContext;
    }

    public final void setMCoder(@NotNull CoderView jianEditor) {
        jianEditor.getClass();
        this.coder = jianEditor;
    }
}
