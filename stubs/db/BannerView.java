// Stand-in for the banner library's view (the banner view library is served by no registry here);
// written from the app's callers (MkvHuanDeng): options (interval, loop, auto play, page margin, indicator
// colours), adapter, page clicks, indicator visibility, create, data + notifyDataSetChanged, and pausing
// auto play with the activity's lifecycle.
package db;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class BannerView<T> extends FrameLayout implements DefaultLifecycleObserver {

    public interface OnPageClickListener {
        void onPageClick(View view, int position);
    }

    /**
     * indicatorStyle and slideMode are kept but never read in this stub: the dots are always plain
     * circles in normalColor and checkedColor, whatever style or slide mode the caller picks.
     */
    public static class IndicatorOptions {
        public int indicatorStyle;
        public int slideMode;
        public int normalColor = 0x88FFFFFF;
        public int checkedColor = 0xFFFFFFFF;
    }

    public static class Options {
        /** Auto play delay in ms. */
        public int interval = 3000;
        public boolean canLoop = true;
        public boolean autoPlay = false;
        /** Gap between pages in dp. */
        public int pageMargin = 0;
        public IndicatorOptions indicatorOptions = new IndicatorOptions();
    }

    public static class Manager {
        private final Options options = new Options();

        public Options options() {
            return options;
        }
    }

    private final Manager manager = new Manager();
    private final ViewPager pager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<T> data = new ArrayList<>();
    private BannerAdapter<T> adapter;
    public OnPageClickListener onPageClickListener;
    private boolean playing;

    /**
     * Looping happens only in this auto-play step: after the last page, canLoop scrolls back to
     * page 0. A hand swipe stops at the first and last pages here, unlike the library's looping
     * banner, which keeps scrolling round.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            int count = data.size();
            if (count > 1) {
                int cur = pager.getCurrentItem();
                if (cur + 1 < count) {
                    pager.setCurrentItem(cur + 1, true);
                } else if (manager.options.canLoop) {
                    pager.setCurrentItem(0, true);
                }
            }
            if (playing) handler.postDelayed(this, manager.options.interval);
        }
    };

    public BannerView(Context context) {
        super(context);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(indicator, lp);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    public Manager getManager() {
        return manager;
    }

    public BannerAdapter<T> getAdapter() {
        return adapter;
    }

    public void setAdapter(BannerAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> list) {
        // The caller may pass the same list it keeps adding to, so copy before clearing.
        List<T> copy = new ArrayList<>(list);
        data.clear();
        data.addAll(copy);
    }

    public void setIndicatorVisibility(int visibility) {
        indicator.setVisibility(visibility);
    }

    /** Applies the options; call after they are set. */
    public void create() {
        pager.setPageMargin(dp(manager.options.pageMargin));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                InsertMenu item = adapter.createPage(container);
                adapter.bindData(item, data.get(position));
                final int index = position;
                item.itemView.setOnClickListener(v -> {
                    if (onPageClickListener != null) onPageClickListener.onPageClick(v, index);
                });
                container.addView(item.itemView);
                return item.itemView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                return POSITION_NONE;
            }
        });
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        PagerAdapter pa = pager.getAdapter();
        if (pa != null) pa.notifyDataSetChanged();
        indicator.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            indicator.addView(dot, lp);
        }
        updateIndicator(pager.getCurrentItem());
        startPlay();
    }

    private void updateIndicator(int position) {
        IndicatorOptions io = manager.options.indicatorOptions;
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == position ? io.checkedColor : io.normalColor);
            indicator.getChildAt(i).setBackground(d);
        }
    }

    private void startPlay() {
        stopPlay();
        if (manager.options.autoPlay && data.size() > 1) {
            playing = true;
            handler.postDelayed(next, manager.options.interval);
        }
    }

    public void stopPlay() {
        playing = false;
        handler.removeCallbacks(next);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        startPlay();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        stopPlay();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        stopPlay();
        owner.getLifecycle().removeObserver(this);
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }
}
