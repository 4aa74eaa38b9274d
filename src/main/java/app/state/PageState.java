package app.state;

/**
 * State of the main tab fragment's pages (app.fragment2.BaseTabFragment): whether the tabs of the
 * last session are being restored at start-up (app.action.ActionInvoker mode 6).
 */
public final class PageState {
    public boolean restoring;
}
