/*
 * Holds a list entry as a string-keyed map of values, plus a type code and a selected flag. The
 * typed getters return null when a key is absent or holds another type. putValue removes a key
 * when given null, so an absent key and a null value are the same state.
 */
package app.list;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DataItem {
   public int type;
   public boolean selected;
   @NotNull
   public final HashMap<String, Object> values;

   public DataItem() {
      this.values = new HashMap();
   }

   public DataItem(int type, @NotNull String name) {
      this.values = new HashMap();
      this.type = type;
      this.setName(name);
   }

   public DataItem(@NotNull String name) {
      this.values = new HashMap();
      this.values.put("name", name);
   }

   /**
    * For example, a key holding the String "5" yields null here, not 5.
    */
   @Nullable
   public final Integer getInt(@NotNull String key) {
      Object o = this.values.get(key);
      return o == null ? null : (o instanceof Integer ? (Integer)o : null);
   }

   @Nullable
   public final String getString(@NotNull String key) {
      HashMap map = this.values;
      if (map == null) {
         return null;
      } else {
         Object o = this.values.get(key);
         return o == null ? null : (o instanceof String ? (String)o : null);
      }
   }

   @NotNull
   public final String getName2() {
      // An item with no name, or with a non-String value under name, reads as the empty string.
      String name = this.getString("name");
      return name == null ? "" : name;
   }

   public final void putValue(@NotNull String key, @Nullable Object value) {
      if (value == null) {
         this.values.remove(key);
      } else {
         this.values.put(key, value);
      }

   }

   // Kotlin's item["key"] = value; the same as putValue.
   public final void set(@NotNull String key, @Nullable Object value) { putValue(key, value); }

   public final void setName(@NotNull String name) {
      this.values.put("name", name);
   }
}
