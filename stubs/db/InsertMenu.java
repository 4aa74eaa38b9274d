// Stand-in for the banner library's page holder (the banner view library is served by no registry here);
// written from the app's callers (MkvHuanDeng): itemView and a per-page cache of looked-up child views.
package db;

import android.util.SparseArray;
import android.view.View;

public class InsertMenu {
    public final View itemView;
    public final SparseArray<View> views = new SparseArray<>();

    public InsertMenu(View itemView) {
        this.itemView = itemView;
    }
}
