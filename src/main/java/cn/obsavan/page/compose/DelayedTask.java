package cn.obsavan.page.compose;

public final class DelayedTask
        implements Runnable {
    public final int taskId;
    public DelayedTask(int n) {
        this.taskId = n;
    }
    @Override
    public final void run() {
        switch (this.taskId) {
            // 0 closes the open extension popup
            case 0: {
                ExtensionPopupState extensionPopupState = ParentPageLoader.current;
                // With no popup recorded there is nothing to close, so this is a no-op.
                if (extensionPopupState != null) {
                    extensionPopupState.关闭(false);
                    return;
                }
                return;
            }
            default: {
                // The other task ids were CameraX's own (DefaultSurfaceProcessor), whose private
                // members no release exposes.
            }
        }
    }
}
