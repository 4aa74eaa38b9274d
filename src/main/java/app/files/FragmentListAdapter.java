/*
 * Pager adapter backed by a caller-supplied list of fragments. Each fragment's id comes from its
 * hash code, and fragments no longer in the list are reported as gone, so the pager drops them
 * when notifyDataSetChanged is called.
 */
package app.files;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public final class FragmentListAdapter extends FragmentPagerAdapter {
    /**
     * Must be assigned before the pager first queries the adapter, since no constructor sets it;
     * its entries are cast to Fragment.
     */
    public ArrayList fragments;

    @Override
    public final int getCount() {
        return fragments.size();
    }

    @Override
    @NonNull
    public final Fragment getItem(int position) {
        if (fragments.size() <= position || position < 0) {
            return null;
        }
        return (Fragment)fragments.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // FragmentPagerAdapter tags and looks up fragments by this id, so a different fragment
        // instance placed at the same position gets its own entry instead of reusing the cached
        // one.
        return fragments.get(position).hashCode();
    }

    @Override
    public final int getItemPosition(Object object) {
        // -1 is PagerAdapter.POSITION_UNCHANGED, for a fragment still in the list. -2 is
        // POSITION_NONE, for one that was removed, which makes the pager destroy it.
        Iterator it = fragments.iterator();
        while (it.hasNext()) {
            if (object == (Fragment)it.next()) {
                return -1;
            }
        }
        return -2;
    }

    public FragmentListAdapter(FragmentManager manager, int behavior) {
        super(manager, behavior);
    }
}
