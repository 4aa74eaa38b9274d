/*
 * Action that runs one of four unrelated calls chosen by kind, casting target and argument to the
 * types that branch expects.
 */
package app.util;

import cn.wellalix.frame.vue.videoplayer.VideoPlayerView;
import cn.obsavan.extend.studio.mk.StudioCardBase;
import cn.obsavan.theme.app.Page;

import app.editor.MkItemView;
import app.fragment2.PageFragment;
import app.page.fragment.TabPagerFragment;

import functions.Action;

import kotlin.Unit;

public final class PlayerAction implements Action {
    // Selects which of the merged actions this instance runs.
    public final int kind;
    public final Object argument;
    public final Object target;

    public PlayerAction(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override // functions.Action
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Kind 0 takes a VideoPlayerView target and a String argument and returns that
                // call's result.
                return VideoPlayerView.setVideoInfoText((VideoPlayerView) this.target, (String) this.argument);
            case 1:
                ((MkItemView) this.target).setType((StudioCardBase) this.argument);
                return Unit.INSTANCE;
            case 2:
                Page page = (Page) this.target;
                PageFragment pageFragment = (PageFragment) this.argument;
                // Kind 2 selects the last page only when the page is still added and equals the
                // fragment's override page; otherwise nothing happens.
                if (page.isAdded() && page.equals(pageFragment.getOverridePage())) {
                    pageFragment.selectLastPage();
                }
                return Unit.INSTANCE;
            // Every kind other than 0, 1 and 2 lands here, so the target must be a
            // TabPagerFragment and the argument a Page, or the casts throw ClassCastException.
            default:
                TabPagerFragment tabPagerFragment = (TabPagerFragment) this.target;
                tabPagerFragment.getProgress().setWebProgress(((Page) this.argument).getPAGE_PROGRESS());
                return Unit.INSTANCE;
        }
    }
}
