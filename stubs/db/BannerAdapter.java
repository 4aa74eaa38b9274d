// Stand-in for the banner library's page adapter (the banner view library is served by no registry here);
// written from the app's callers (MkvHuanDeng.ItemBinder overrides bindData only). Each page is a card
// holding an image (id "img") and a title line (id "name"), the two views bindData looks up.
package db;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

public abstract class BannerAdapter<T> {

    public abstract void bindData(InsertMenu item, T bean);

    protected InsertMenu createPage(ViewGroup parent) {
        Context context = parent.getContext();
        CardView card = new CardView(context);
        card.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView img = new ImageView(context);
        img.setId(context.getResources().getIdentifier("img", "id", context.getPackageName()));
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        card.addView(img, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView name = new TextView(context);
        name.setId(context.getResources().getIdentifier("name", "id", context.getPackageName()));
        name.setTextColor(0xFFFFFFFF);
        name.setBackgroundColor(0x66000000);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        name.setPadding(pad, pad / 2, pad, pad / 2);
        card.addView(name, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return new InsertMenu(card);
    }
}
