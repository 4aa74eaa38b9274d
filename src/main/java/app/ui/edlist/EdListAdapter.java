/*
 * Binds EdListItem rows of a multi-type list: the constructor maps each item-type code to a row
 * layout, and convert fills that layout's views from the item. Text-entry rows attach a
 * TextChangeListener, and type-17 rows attach a CheckedChangeListener. Both listeners report user
 * edits back through the adapter's public textCallback and checkedCallback fields, together with
 * the row's layout position. textCallback has to be set before rows are bound, because a watcher
 * is only attached when it is non-null at bind time. Types 2 and 14 use a listener class from
 * another package.
 */
package app.ui.edlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;


import cn.obsavan.apps.utils.Widget;
import cn.obsavan.mbrowser.R;
import cn.obsavan.toolutils.utils.StringUtilsKt;
import cn.obsavan.toolutils.view.FloatLabeledEdit.FloatLabeledEditText;
import cn.nr19.u.view.list.list_ed.EdListItem;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.Nullable;

public final class EdListAdapter extends BaseMultiItemQuickAdapter<EdListItem, BaseViewHolder> {
   /**
    * Receives the edited text and row position from TextChangeListener. convert checks it while
    * binding, so rows bound while it is null get no watcher at all.
    */
   @Nullable
   public Function2<? super String, ? super Integer, Unit> textCallback;
   /**
    * Receives the new checked state and row position from type-17 switches. It is read only when a
    * switch fires, so it may be assigned after binding.
    */
   @Nullable
   public Function2<? super Boolean, ? super Integer, Unit> checkedCallback;

   /**
    * Several codes share a layout. For example, 1 and 18 both use the number layout, and 18
    * differs only by the digit-only input type that convert sets.
    */
   public EdListAdapter(@Nullable ArrayList list) {
      super(list);
      addItemType(0, R.layout.edlist_item_con1);
      addItemType(1, R.layout.edlist_item_con1_num);
      addItemType(18, R.layout.edlist_item_con1_num);
      addItemType(12, R.layout.edlist_item_con1_edit);
      addItemType(11, R.layout.edlist_item_con1_paw);
      addItemType(2, R.layout.edlist_item_con1_swipe);
      addItemType(5, R.layout.edlist_item_setup_default);
      addItemType(6, R.layout.edlist_item_setup_subname);
      addItemType(8, R.layout.edlist_item_setup_tips);
      addItemType(10, R.layout.edlist_item_setup_tips2);
      addItemType(13, R.layout.edlist_item_setup_tips3);
      addItemType(14, R.layout.edlist_item_setup_swipe);
      addItemType(15, R.layout.edlist_item_mini_xian);
      addItemType(16, R.layout.edlist_item_mini_item);
      addItemType(17, R.layout.edlist_item_mini_swipe);
      addItemType(3, R.layout.edlist_item_text);
      addItemType(9, R.layout.edlist_item_setup_default_n_v);
      addItemType(19, R.layout.edlist_item_setup_null);
      addItemType(7, R.layout.edlist_item_con1_td);
      addItemType(20, R.layout.edlist_item_setup_input1);
      addItemType(21, R.layout.edlist_item_setup_xian);
   }

   @Override
   @SuppressLint("UseSwitchCompatOrMaterialCode")
   protected final void convert(BaseViewHolder holder, EdListItem item) {
      if (item != null) {

         if (holder != null) {
            // Cases are grouped by which views each layout contains. The default branch probes for
            // the name and value views first, because the layouts it covers vary.
            switch (item.getItemType()) {
               case 0:
               case 1:
               case 11:
               case 12:
               case 18:
               case 20:
                  // Appends a full-width colon to the label: a name "Port" shows as "Port：".
                  holder.setText(R.id.name, item.getName() + "：");
                  View valueView = holder.getView(R.id.value);
                  TextView valEdit = (TextView) valueView;
                  // A recycled row still carries the watcher from its previous binding in this
                  // tag. Removing it before setText keeps the programmatic value from being
                  // reported as a user edit, and stops watchers piling up on one view.
                  Object oldWatcher = valEdit.getTag(R.id.value);
                  if (oldWatcher instanceof TextWatcher) {
                     valEdit.removeTextChangedListener((TextWatcher) oldWatcher);
                     valEdit.setTag(R.id.value, null);
                  }
                  valEdit.setText((CharSequence) item.getValue());
                  valEdit.setHint((CharSequence) item.hint);
                  if (textCallback != null) {
                     // Only an EditText gets a watcher. It is stored in the tag so that the next
                     // binding of this view can find and remove it.
                     if (valEdit instanceof EditText) {
                        TextChangeListener watcher = new TextChangeListener(this, holder);
                        ((EditText) valEdit).addTextChangedListener(watcher);
                        valEdit.setTag(R.id.value, watcher);
                     }
                  }

                  // Type 18 is told apart from type 1 only here, by restricting input to digits.
                  if (item.getItemType() == 18) {
                     valEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                  }
                  break;
               case 2:
               case 14:
                  View swi = holder.getView(R.id.switch1);
                  Switch swi1 = (android.widget.Switch) swi;

                  swi1.setText((CharSequence) item.getName());
                  // The switch is on only when the value is non-empty and equals "true" ignoring
                  // case. So "TRUE" turns it on, while "1" and "yes" leave it off.
                  swi1.setChecked(!StringUtilsKt.isNullOrEmpty(item.getValue()) && Boolean.valueOf(item.getValue()).booleanValue());

                  ((CompoundButton) holder.getView(R.id.switch1)).setOnCheckedChangeListener(new app.callback.CheckedChangeListener(this, holder, 1));
                  break;
               case 3:
                  // The name is parsed as HTML, so markup in it is rendered rather than shown as
                  // text.
                  holder.setText(R.id.name, android.text.Html.fromHtml(item.getName()));
                  break;

               default:
                  // getViewOrNull lets types whose layout lacks a name or value view fall through
                  // here without failing.
                  if (holder.getViewOrNull(R.id.name) != null) {
                     holder.setText(R.id.name, item.getName());
                  }

                  if (holder.getViewOrNull(R.id.value) != null) {
                     holder.setText(R.id.value, item.getValue());
                  }
                  break;

               case 7:
                  // The value and name go into the same EditText as its text and hint, and the
                  // name is also used as the floating label's hint.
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
                  // The image view is hidden when the image string is empty, so a recycled row
                  // does not show an earlier row's image.
                  if (item.getImg().length() > 0) {
                     Context context = getContext();
                     View imgView = holder.getView(R.id.img);
                     Widget.setImageView(context, (ImageView) imgView, item.getImg(), true);
                     holder.setVisible(R.id.img, true);
                  } else {
                     holder.setVisible(R.id.img, false);
                  }

                  // The listener is attached before setChecked. As a result, restoring the stored
                  // state fires checkedCallback whenever it differs from the switch's previous
                  // state.
                  if (item.getItemType() == 17) {
                     ((CompoundButton) holder.getView(R.id.switch1)).setOnCheckedChangeListener(new app.ui.edlist.CheckedChangeListener(this, holder));
                     ((CompoundButton) holder.getView(R.id.switch1)).setChecked(!StringUtilsKt.isNullOrEmpty(item.getValue()) && Boolean.valueOf(item.getValue()).booleanValue());
                  }
                  break;
            }

         }
      }
   }
}
