package cn.obsavan.dkplayer;

import android.view.View;

import cn.obsavan.page.fv.FvScriptEdit;

/**
 * Toolbar button clicks, by index: 4 opens the script editor's import menu at the button.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final int index;
    public final Object target;

    public ButtonClickListener(int index, Object target) {
        this.index = index;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        if (index == 4) {
            FvScriptEdit.showImportDialog((FvScriptEdit) target, view);
        }
    }
}
