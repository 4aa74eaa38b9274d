package cn.obsavan.page.compose;

import androidx.camera.core.processing.DefaultSurfaceProcessor;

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
                    extensionPopupState.close(false);
                    return;
                }
                return;
            }
            default: {
                DefaultSurfaceProcessor.j();
            }
        }
    }
}
