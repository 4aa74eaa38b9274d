package cn.obsavan.dkplayer;

import android.view.View;

import app.files.CommonUtils;

import cn.obsavan.page.fv.FvBookmark2History;
import cn.obsavan.page.fv.FvScriptEdit;

/**
 * Toolbar button clicks of the fv pages, by index: 2 opens the bookmark/history page's search box
 * (the back key closes it again), 3 saves the script being edited.
 */
public final class DkPlayerIndexListener implements View.OnClickListener {
    public final int index;
    public final Object target;

    public DkPlayerIndexListener(int index, Object target) {
        this.index = index;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (index) {
            case 2: {
                FvBookmark2History page = (FvBookmark2History) target;
                page.getTdSearch().setVisibility(View.VISIBLE);
                page.getTdSearch().requestFocus();
                CommonUtils.toggleKeyboard(page.getContext(), page.getTdSearch(), false);
                break;
            }
            case 3:
                FvScriptEdit.saveScript((FvScriptEdit) target);
                break;
        }
    }
}
