/*
 * Click listener that keeps two untyped values and casts them by kind when a view is clicked. Kind
 * 1 shows NavView attributes for an index held in another view's tag, and kind 2 notifies and
 * closes a countdown. Kind 0 forwards the click to the adapter's child-click listener with a
 * header-adjusted index, and every other kind opens element tools for a KrCardData.
 */
package app.callback;

import android.content.Context;
import android.view.View;

import app.fragment.CountdownView;

import cn.obsavan.extend.studio.mk.card.KrCardData;
import cn.obsavan.extend.studio.mk._theme.nav.NavCardView;
import cn.obsavan.extend.studio.mk._theme.nav.NavView;
import cn.obsavan.mbrowser.R;

import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.BaseViewHolder;

public final class ClickListener
implements View.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;

    public ClickListener(Object object, Object object2, int n) {
        this.kind = n;
        this.first = object;
        this.second = object2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            // The default branch serves every kind other than 0, 1 and 2, so callers must pass a
            // KrCardData and a Context for those values.
            default: {
                KrCardData krCardData = (KrCardData)this.first;
                Context context = (Context)this.second;
                KrCardData.Companion.showElementTools(krCardData, context);
                return;
            }
            case 1: {
                NavView navView = (NavView)this.first;
                // The index comes from the tag stored under R.id.TAG on the second stored view,
                // not on the clicked view.
                Object object = ((View)this.second).getTag(R.id.TAG);
                navView.showAttributes((Integer)object);
                return;
            }
            case 2: {
                CountdownView.CountdownListener countdownListener = (CountdownView.CountdownListener)this.first;
                CountdownView countdownView = (CountdownView)this.second;
                // The listener gets the arguments 1 and false before close is called on it.
                countdownListener.onClick(1, false);
                countdownListener.close();
                // The view is hidden only after the listener has been told and
                // closed.
                countdownView.setVisibility(View.GONE);
                return;
            }
            // Case 0 has no body, so control leaves the switch and runs the adapter code below.
            case 0: 
        }
        JianItemAdapter jianItemAdapter = (JianItemAdapter)this.first;
        BaseViewHolder viewHolder = (BaseViewHolder)this.second;
        OnItemChildClickListener listener = jianItemAdapter.getOnItemChildClickListener();
        if (listener != null) {
            // The position is reduced by the header count and clamped to 0. For example, position 5 with a header count of
            // 2 gives 3, and position 1 gives 0.
            int n = viewHolder.getLayoutPosition() >= jianItemAdapter.getHeaderLayoutCount() ? viewHolder.getLayoutPosition() - jianItemAdapter.getHeaderLayoutCount() : 0;
            listener.onItemChildClick(jianItemAdapter, view, n);
        }
    }
}
