/*
 * Binds each home-screen item record into a list row: its name, a square card that shows either a
 * loaded image or a coloured text icon, and an optional delete button. The public styling fields
 * are read on every bind, so callers set them before binding or refresh the list after changing
 * them. When an item has no image, the adapter generates a text icon and writes it back to the
 * database, so later binds reuse the same colour.
 */
package app.home.setup;

import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import app.files.CommonUtils;

import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.HomeItemSql;
import cn.obsavan.apps.utils.Widget;
import cn.obsavan.mbrowser.R;
import cn.obsavan.toolutils.utils.StringUtilsKt;

import java.util.List;

import kotlin.text.StringsKt;

import org.litepal.LitePal;

public final class HomeItemAdapter  extends BaseQuickAdapter<HomeItemSql, BaseViewHolder> {

    public int textSize;
    public int textColor;

    public int defaultTextColor;

    public boolean deletable;

    public float cardRadius;
    public int cardInset;

    public HomeItemAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(BaseViewHolder holder, HomeItemSql item) {
        if (holder != null && item != null){
            holder.setText(R.id.name, item.getName());

            // A textColor of 0 means no custom colour was set, so the default colour is used.
            int r = textColor == 0 ? defaultTextColor : textColor;
            holder.setTextColor(R.id.name, r);
            TextView name = holder.getView(R.id.name);
            name.setTextSize(textSize);
            CardView cardBack = holder.getView(R.id.imgback);
            TextView textImg = holder.getView(R.id.textimg);
            ImageView mImg = holder.getView(R.id.img);

            View p = (View) cardBack.getParent();
            ViewGroup.LayoutParams params = p.getLayoutParams();
            // The card's parent is made square, its side being cardInset pixels plus 10dp
            // converted to pixels.
            params.width = params.height = cardInset + CommonUtils.dpToPx(10);
            View op = (View) cardBack.getParent();
            op.setLayoutParams(params);
            cardBack.setRadius(cardRadius);

            // An image value starting with "t:" is a text icon: a label followed by its background colour
            if (item.getImg() != null && item.getImg().length() != 0 && !StringsKt.startsWith(item.getImg(),"t:",false)){
                Widget.setImageView(getContext(), mImg, item.getImg(), true);
                mImg.setVisibility(View.VISIBLE);
                if (textImg != null) {
                    textImg.setVisibility(View.GONE);
                }
                cardBack.setCardBackgroundColor(App.Companion.getColor(R.color.touming));
            } else {
                String topText;
                if (item.getImg() == null || item.getImg().length() == 0){
                    // A blank name yields the label "no", otherwise the name's first character.
                    // Persisting the value by id keeps the random colour stable across later
                    // binds.
                    String s = item.getName().length() == 0 ? "no" : item.getName().substring(0, 1);
                    item.setImg("t:" + s);
                    item.setImg(item.getImg() + CommonUtils.randomColor());
                    ContentValues values = new ContentValues();
                    values.put("img",item.getImg());
                    LitePal.update(HomeItemSql.class,values,item.getId());
                }
                // For a value like "t:A#ff0000": after the two-character "t:" prefix, the text
                // before the first "#" ("A") is the label, and the text after it gives the colour
                // "#ff0000".
                topText = StringUtilsKt.substringBefore(item.getImg().substring(2), "#");
                if (topText == null) {
                    topText = "";
                }
                item.getImg().substring(topText.length() + 2);
                cardBack.setCardBackgroundColor(CommonUtils.parseColor("#" + StringUtilsKt.substringAfter(item.getImg(), "#")));
                textImg.setVisibility(View.VISIBLE);
                textImg.setText(topText);
                mImg.setVisibility(View.GONE);
            }
            if (deletable){
                // Items at position -1 never offer deletion, even in deletable mode.
                if (item.getPosition() == -1){
                    holder.getView(R.id.btnDelete).setVisibility(View.GONE);
                    return;
                }
                holder.getView(R.id.btnDelete).setVisibility(View.VISIBLE);
                // Registers the button so its clicks reach the adapter's child-click listener
                // instead of counting as a row click.
                holder.addOnClickListener(R.id.btnDelete);
            } else {
                holder.getView(R.id.btnDelete).setVisibility(View.GONE);
            }
        }
    }
}
