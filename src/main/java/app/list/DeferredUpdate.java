/*
 * Runs one deferred action on a target object. Kind 0 treats target as a ListView and asks its
 * adapter to redraw the item at position, doing nothing if there is no adapter. Any other kind
 * passes target and position to TakePictureRequest.e.
 */
package app.list;

import androidx.camera.core.imagecapture.TakePictureRequest;
import androidx.recyclerview.widget.RecyclerView;

import cn.obsavan.toolutils.listview.ListView;

public final class DeferredUpdate implements Runnable {
    public final int kind;
    public final Object target;
    public final int position;

    public DeferredUpdate(Object target, int position, int kind) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                RecyclerView.Adapter adapter = ((ListView) target).getAdapter();
                if (adapter != null) {
                    adapter.notifyItemChanged(position);
                }
                return;
            }
            default:
                TakePictureRequest.e((TakePictureRequest) target, position);
                return;
        }
    }
}
