/*
 * Forwards attribute-panel callbacks to the owning VisualEditor. Selection changes the editor's
 * current edit object. Hiding the panel shows the attribute view. Dismissal re-attaches click
 * handling to the JianView children of the editor's content frame. The frame is also handed out as
 * the panel's root view.
 */
package app.studio;

import android.view.View;
import android.view.ViewGroup;

import app.editor.KrListener;

import cn.obsavan.extend.studio.mk.EvrAttrPanel;
import cn.nr19.jian_view.JianView;

public final class EditorHost implements EvrAttrPanel.PanelListener {
    public final VisualEditor editor;

    public EditorHost(VisualEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onEvSelected(JianView evr) {
        editor.setCurEditObj(evr);
    }

    @Override
    public void onHidden() {
        // Sets the editor's attribute view to VISIBLE when the panel hides.
        editor.getAttrView().setVisibility(View.VISIBLE);
    }

    @Override
    public KrListener getTreeConfig() {
        return editor.getKrListener();
    }

    @Override
    public void onDismiss() {
        // Visits only direct children of the content frame; JianViews nested deeper are not
        // rebound here.
        ViewGroup f = editor.getContentFrame();
        int count = f.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = f.getChildAt(i);
            if (child instanceof JianView) {
                editor.bindClickListeners((JianView) child);
            }
        }
    }

    @Override
    public ViewGroup getRootView() {
        return editor.getContentFrame();
    }
}
