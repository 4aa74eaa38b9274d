package app.ui.edlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import app.callback.SwitchCheckedListener;

import cn.obsavan.apps.utils.Widget;
import cn.obsavan.mbrowser.R;
import cn.obsavan.toolutils.utils.StringUtilsKt;
import cn.obsavan.toolutils.view.FloatLabeledEdit.FloatLabeledEditText;
import cn.nr19.u.view.list.list_ed.EdListItem;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.b_2;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.Nullable;

public final class EdListAdapter extends b_2 {
   @Nullable
   public Function2<? super String, ? super Integer, Unit> textCallback;
   @Nullable
   public Function2<? super Boolean, ? super Integer, Unit> checkedCallback;

   public EdListAdapter(@Nullable ArrayList list) {
      super(0, list);
      this.u(0, R.layout.edlist_item_con1);
      this.u(1, R.layout.edlist_item_con1_num);
      // Type 18 is paired with the same layout as type 1. The bind switch below tells them apart
      // by giving only 18 a different input type.
      this.u(18, R.layout.edlist_item_con1_num);
      this.u(12, R.layout.edlist_item_con1_edit);
      this.u(11, R.layout.edlist_item_con1_paw);
      this.u(2, R.layout.edlist_item_con1_swipe);
      this.u(5, R.layout.edlist_item_setup_default);
      this.u(6, R.layout.edlist_item_setup_subname);
      this.u(8, R.layout.edlist_item_setup_tips);
      this.u(10, R.layout.edlist_item_setup_tips2);
      this.u(13, R.layout.edlist_item_setup_tips3);
      this.u(14, R.layout.edlist_item_setup_swipe);
      this.u(15, R.layout.edlist_item_mini_xian);
      this.u(16, R.layout.edlist_item_mini_item);
      this.u(17, R.layout.edlist_item_mini_swipe);
      this.u(3, R.layout.edlist_item_text);
      this.u(9, R.layout.edlist_item_setup_default_n_v);
      this.u(19, R.layout.edlist_item_setup_null);
      this.u(7, R.layout.edlist_item_con1_td);
      this.u(20, R.layout.edlist_item_setup_input1);
      this.u(21, R.layout.edlist_item_setup_xian);
   }

   @Override
   @SuppressLint("UseSwitchCompatOrMaterialCode")
   public final void e(BaseViewHolder holder, Object o) {
      // The cast comes before the null check, so an object that is not an EdListItem throws here.
      EdListItem item = (EdListItem) o;
      if (item != null) {

         if (holder != null) {
            switch (item.getItemType()) {
               case 0:
               case 1:
               case 11:
               case 12:
               case 18:
               case 20:
                  // A full-width colon is appended, so a name "Port" shows as "Port：".
                  holder.setText(R.id.name, item.getName() + "：");
                  View valueView = holder.getView(R.id.value);
                  TextView valEdit = (TextView) valueView;
                  valEdit.setText((CharSequence) item.getValue());
                  valEdit.setHint((CharSequence) item.hint);
                  // The watcher is added only if textCallback is already set when the row is
                  // bound, and only when the value view is an EditText.
                  if (textCallback != null) {
                     if (valEdit instanceof EditText) {
                        ((EditText) valEdit).addTextChangedListener(new TextChangeListener(this, holder));
                     }
                  }

                  if (item.getItemType() == 18) {
                     valEdit.setInputType(2);
                  }
                  break;
               case 2:
               case 14:
                  View swi = holder.getView(R.id.switch1);
                  Switch swi1 = (android.widget.Switch) swi;

                  swi1.setText((CharSequence) item.getName());
                  // The switch is on only for a non-empty value equal to "true" in any case.
                  // Values such as "1" or "yes" leave it off.
                  swi1.setChecked(!StringUtilsKt.isNullOrEmpty(item.getValue()) && Boolean.valueOf(item.getValue()).booleanValue());

                  holder.setOnCheckedChangeListener(R.id.switch1, new SwitchCheckedListener(this, holder, 1));
                  break;
               case 3:
                  // The name is rendered as HTML, so tags in it show as formatting rather than as
                  // literal text.
                  holder.setText(R.id.name, android.text.Html.fromHtml(item.getName()));
                  break;

               // Layouts may lack a name or value view. Each one is set only if the layout has it.
               default:
                  if (holder.getView(R.id.name) != null) {
                     holder.setText(R.id.name, item.getName());
                  }

                  if (holder.getView(R.id.value) != null) {
                     holder.setText(R.id.value, item.getValue());
                  }
                  break;

               // The layout must supply an EditText as value and a FloatLabeledEditText as
               // floatEditText, or the casts throw. Both hints show the item's name.
               case 7:
                  View val = holder.getView(R.id.value);
                  ((EditText) val).setText((CharSequence) item.getValue());
                  View valEdit1 = holder.getView(R.id.value);
                  ((EditText) valEdit1).setHint((CharSequence) item.getName());
                  View floatEdit = holder.getView(R.id.floatEditText);
                  ((FloatLabeledEditText) floatEdit).setHint((CharSequence) item.getName());
                  break;

               case 10:
                  holder.setText(R.id.name, android.text.Html.fromHtml(item.getName()));
                  holder.setText(R.id.value, android.text.Html.fromHtml(item.getValue()));
                  break;

               case 16:
               case 17:
                  holder.setText(R.id.name, item.getName());
                  // Rows are recycled, so both branches set the image visibility. An empty image
                  // string hides it.
                  if (item.getImg().length() > 0) {
                     Context context = this.p_2;
                     View imgView = holder.getView(R.id.img);
                     Widget.setImageView(context, (ImageView) imgView, item.getImg(), true);
                     holder.setVisible(R.id.img, true);
                  } else {
                     holder.setVisible(R.id.img, false);
                  }

                  if (item.getItemType() == 17) {
                     // Because the listener is attached first, the setChecked below also reports
                     // the restored state through checkedCallback when it differs from the
                     // recycled view's state.
                     holder.setOnCheckedChangeListener(R.id.switch1, new app.ui.edlist.CheckedChangeListener(this, holder));
                     holder.setChecked(R.id.switch1, !StringUtilsKt.isNullOrEmpty(item.getValue()) && Boolean.valueOf(item.getValue()).booleanValue());
                  }
                  break;
            }

         }
      }
   }
}
