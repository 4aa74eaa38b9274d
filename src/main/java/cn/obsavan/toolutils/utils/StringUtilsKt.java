package cn.obsavan.toolutils.utils;


import app.util.TextUtils2;

import android.graphics.Color;

import com.blankj.utilcode.util.ColorUtils;

import cn.obsavan.mbrowser.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StringUtilsKt {
   /**
    * Returns the text between the first occurrence of open and the next occurrence of close after
    * it. An empty or null argument, or a missing marker, gives null. For example, "a[b]c" with "["
    * and "]": openIndex 1, start 2, end 3, result "b".
    */
   @Nullable
   public static final String substringBetween(@NotNull String str, @NotNull String open, @Nullable String close) {
      str.getClass();
      if (!isNullOrEmpty(str) && !isNullOrEmpty(open) && !isNullOrEmpty(close)) {
         int openIndex = str.indexOf(open);
         if (openIndex != -1) {
            int start = open.length() + openIndex;
            int end = str.indexOf(close, start);
            return end != -1 ? str.substring(start, end) : null;
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Returns null if str is shorter than size, str itself at exactly size, and otherwise its first
    * size characters. For example, size 3 on "abcdef" gives "abc".
    */
   @Nullable
   public static final String prefixOfLength(int size, @NotNull String str) {
      str.getClass();
      if (str.length() < size) {
         return null;
      } else if (str.length() > size) {
         return str.substring(0, size);
      } else {
         return str;
      }
   }

   @Nullable
   public static final String extractHost(@NotNull String str) {
      str.getClass();

      try {
         // 从第 9 个字符起查找 "/"，跳过协议头
         int end = str.indexOf("/", 9);
         // If no "/" exists at or after index 9, including strings shorter than that, indexOf
         // returns -1 and substring throws. The catch then returns null. Otherwise the result runs
         // up to, but not including, that slash.
         if (end != 0) {
            return str.substring(0, end);
         }
         return null;
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Returns the text before the first occurrence of substring. A match at position 0, no match,
    * or a null str gives null. For example, "key=val" with "=" gives "key", but "=v" gives null.
    */
   @Nullable
   public static final String substringBefore(@Nullable String str, @Nullable String substring) {
      if (str != null) {
         int index = str.indexOf(substring);
         if (index >= 1) {
            return str.substring(0, index);
         }
      }
      return null;
   }

   /**
    * Works like substringBefore but uses the last occurrence. For example, "a.b.c" with "." gives
    * "a.b".
    */
   @Nullable
   public static final String substringBeforeLast(@Nullable String str, @Nullable String substring) {
      if (str != null) {
         int index = str.lastIndexOf(substring);
         if (index >= 1) {
            return str.substring(0, index);
         }
      }
      return null;
   }

   /**
    * Gives null when substring does not occur. Otherwise the text after the first occurrence.
    */
   @Nullable
   public static final String substringAfter(@NotNull String str, @NotNull String substring) {
      str.getClass();
      substring.getClass();
      int num = str.indexOf(substring);
      if (num == -1) {
         return null;
      } else {
         // For example, "a=b=c" with "=" gives "b=c".
         return str.substring(num + substring.length());
      }
   }

   /**
    * Returns the text after the last occurrence of substring, or null when it is absent. For
    * example, "a=b=c" with "=" gives "c".
    */
   @Nullable
   public static final String substringAfterLast(@NotNull String str, @NotNull String substring) {
      str.getClass();
      int lastP = str.lastIndexOf(substring);
      if (lastP == -1) {
         return null;
      } else {
         return str.substring(lastP + substring.length());
      }
   }

   public static final boolean isNullOrEmpty(@Nullable String str) {
      return str == null || str.length() == 0;
   }

   /**
    * Treats null or empty as blank. Otherwise it removes every whitespace character with the
    * Kotlin Regex and passes the remainder to TextUtils2.countMatches. A result of 0 counts as
    * blank.
    */
   public static boolean isBlankString(@Nullable String str) {
      return str == null || str.length() == 0
              || TextUtils2.countMatches(" ", new Regex("\\s").replace(str, ""), "") == 0;
   }

   public static boolean matchesRegex(@NotNull String str, @NotNull String regexStr) {
      // Identical strings match before any regex compiling. So a pattern that would not compile
      // still matches itself.
      if (str.equals(regexStr)) {
         return true;
      } else {
         try {
            if (!isNullOrEmpty(str) && !isNullOrEmpty(regexStr)) {
               // find() with CASE_INSENSITIVE looks for a partial match. For example, "Video"
               // matches "ABC video X". An invalid pattern is printed and yields false.
               return Pattern.compile(regexStr, Pattern.CASE_INSENSITIVE).matcher(str).find();
            }
            return false;
         } catch (Exception e) {
            e.printStackTrace();
            return false;
         }
      }
   }

   /**
    * Collects every match as an inner list of the whole match followed by groups 1 to N. DOTALL
    * lets "." cross line breaks. For example, "a1b2" with "([a-z])(\\d)" gives
    * [["a1","a","1"],["b2","b","2"]]. Empty str or regex gives an empty list.
    */
   @NotNull
   public static ArrayList regexFindGroups(@NotNull String str, @NotNull String regex) {
      str.getClass();
      ArrayList groups = new ArrayList();
      if (!isNullOrEmpty(str) && !isNullOrEmpty(regex)) {
         Matcher matcher = Pattern.compile(regex, Pattern.DOTALL).matcher(str);

         while (matcher.find()) {
            ArrayList group = new ArrayList();
            String whole = matcher.group();
            whole.getClass();
            group.add(whole);
            int groupCount = matcher.groupCount();
            int index = 0;
            while (index < groupCount) {
               index++;
               String part = matcher.group(index);
               // 某个分组未匹配时以空字符串代替
               if (part == null) {
                  part = "";
               }
               group.add(part);
            }
            groups.add(group);
         }
      }
      return groups;
   }

   /**
    * Returns the group list of the first match only, or null when there is no match.
    */
   @Nullable
   public static List firstRegexGroups(@NotNull String str, @NotNull String regex) {
      ArrayList regResult = regexFindGroups(str, regex);
      if (regResult.size() > 0) {
         return (List) regResult.get(0);
      } else {
         return null;
      }
   }

   /**
    * Splits str on "&" signs not escaped by a backslash. It then turns each "\&" into "&", splits
    * each piece on "=" and keeps only pieces with exactly two parts. In values, "\=" becomes "=".
    * A later duplicate key overwrites an earlier one. An empty string gives an empty map.
    */
   @NotNull
   public static HashMap parseQueryParams(@NotNull String str) {
      HashMap result = new HashMap();
      ArrayList args = new ArrayList();
      int endIndex = indexOfUnescaped(0, str, "&");

      int startIndex;
      for (startIndex = 0; endIndex != -1 && startIndex < str.length(); startIndex = endIndex + 1, endIndex = indexOfUnescaped(startIndex, str, "&")) {
         args.add(str.substring(startIndex, endIndex));
      }

      // The loop stops once no further separator is found, so the remainder after the last "&" is
      // added here. For "a=1&b=2": separator at 3, args "a=1", then "b=2" here.
      args.add(str.substring(startIndex));

      for (String arg : (ArrayList<String>) args) {
         arg.getClass();
         List keyValue = StringsKt.split(StringsKt.replace(arg, "\\&", "&", false), new String[]{"="}, false, 0);
         if (keyValue.size() == 2) {
            Object key = keyValue.get(0);
            String value = (String) keyValue.get(1);
            value.getClass();
            result.put(key, StringsKt.replace(value, "\\=", "=", false));
         }
      }
      return result;
   }

   /**
    * Returns the first index at or after start where substring occurs and is preceded by an even
    * number of backslashes, or -1. For example, "a\&b&c" with "&": the "&" at 2 has one backslash
    * and is skipped, so the result is 4.
    */
   public static int indexOfUnescaped(int start, @NotNull String str, @Nullable String substring) {
      str.getClass();

      // After rejecting an escaped hit, the search resumes one character later, so overlapping
      // occurrences are still examined.
      for (int currentIndex = str.indexOf(substring, start); currentIndex != -1; currentIndex++, currentIndex = str.indexOf(substring, currentIndex)) {
         int before = currentIndex - 1;
         if (before < 0) {
            return currentIndex;
         }

         String previous = str.substring(before, currentIndex);
         int backslashes = 0;

         // 统计紧挨在前面的反斜杠数量
         while (previous.equals("\\")) {
            backslashes++;
            int temp = before - 1;
            previous = temp >= 0 ? str.substring(temp, before) : "";
            before = temp;
         }

         // An even count means the backslashes escape each other, not the delimiter. So "\\\\&"
         // still counts as a separator.
         if (backslashes % 2 != 1) {
            return currentIndex;
         }
      }

      return -1;
   }

   /**
    * Replaces the range from index up to max(index, count) with insertion. For example, "hello"
    * with index 1, count 3 and "XY" gives "hXYlo". An empty str, or an index equal to its length,
    * appends insertion instead.
    */
   @NotNull
   public static final String insertBetween(int index, int count, @NotNull String str, @NotNull String insertion) {
      str.getClass();
      int end = count < index ? index : count;
      if (!isNullOrEmpty(str) && str.length() != index) {
         if (index == end && index == 0) {
            return insertion.concat(str);
         }
         return str.substring(0, index) + insertion + str.substring(end);
      } else {
         return str.concat(insertion);
      }
   }

   public static int parseColorName(@NotNull String color) {
      color.getClass();
      // Every name in the table has at most three characters, so longer strings go straight to
      // Color.parseColor.
      if (color.length() <= 3) {
         switch (color) {
            case "底色":
               return ColorUtils.getColor(R.color.back);
            case "棕色":
               return Color.parseColor("#A52A2A");
            case "橙色":
               return Color.parseColor("#FFA500");
            case "灰色":
               return Color.parseColor("#808080");
            case "白色":
               return ColorUtils.getColor(android.R.color.white);
            case "紫色":
               return Color.parseColor("#800080");
            case "红色":
               return ColorUtils.getColor(android.R.color.holo_red_dark);
            case "绿色":
               return ColorUtils.getColor(R.color.kuanlv);
            case "蓝色":
               return Color.parseColor("#0000FF");
            case "金色":
               return Color.parseColor("#FFD700");
            case "青色":
               return Color.parseColor("#00FFFF");
            case "黄色":
               return Color.parseColor("#F2BD00");
            case "黑色":
               return Color.parseColor("#000000");
            case "名称色":
               return ColorUtils.getColor(R.color.name);
            case "天蓝色":
               return Color.parseColor("#87CEEB");
            case "底色2":
               return ColorUtils.getColor(R.color.back2);
            case "提示色":
               return ColorUtils.getColor(R.color.msg);
            case "标题色":
               return ColorUtils.getColor(R.color.title);
            case "正文色":
               return ColorUtils.getColor(R.color.text);
            case "粉红色":
               return Color.parseColor("#FFC0CB");
            case "靛青色":
               return Color.parseColor("#4B0082");
            default:
               break;
         }
      }
      // Anything not in the table must be a format Color.parseColor accepts, such as "#RRGGBB".
      // Otherwise -1 is returned.
      try {
         return Color.parseColor(color);
      } catch (Exception e) {
         return -1;
      }
   }

   public static double toDoubleValue(@Nullable Object obj) {
      if (obj instanceof String) {
         // A string is split on ".", and only the first two segments are joined back together. So
         // "1.2.3" parses as 1.2. An unparseable string gives 0.0.
         List segments = StringsKt.split((CharSequence) obj, new String[]{"."}, false, 0);

         try {
            if (segments.size() == 1) {
               return Double.parseDouble((String) obj);
            } else if (segments.size() >= 2) {
               Object integerPart = segments.get(0);
               Object fractionPart = segments.get(1);
               return Double.parseDouble(integerPart + "." + fractionPart);
            }
         } catch (Exception e) {
            return 0.0;
         }
      } else {
         // Integer, Float and Double are widened. Any other type, including null and Long, falls
         // through to 0.0.
         if (obj instanceof Integer) {
            return (double) (Integer) obj;
         }

         if (obj instanceof Float) {
            return (double) (Float) obj;
         }

         if (obj instanceof Double) {
            return (Double) obj;
         }
      }

      return 0.0;
   }

   public static final int toIntValue(@Nullable Object obj) {
      if (obj instanceof String) {
         if (StringsKt.contains((CharSequence) obj, ".", false)) {
            return (int) toDoubleValue(obj);
         } else {
            try {
               return Integer.parseInt((String) obj);
            } catch (Exception e) {
               return 0;
            }
         }
      } else {
         // Double, Float and Integer are truncated through Number.intValue. Any other type,
         // including null, gives 0.
         if (obj instanceof Double) {
            return ((Number) obj).intValue();
         }

         if (obj instanceof Float) {
            return ((Number) obj).intValue();
         }

         if (obj instanceof Integer) {
            return ((Number) obj).intValue();
         }
      }

      return 0;
   }

   /**
    * Puts a backslash before each delimiter that is not already escaped, producing text that
    * indexOfUnescaped and parseQueryParams will not split there. For example, "a&b" with "&" gives
    * "a\&b". Null text gives "".
    */
   @NotNull
   public static String escapeDelimiter(@Nullable String text, @Nullable String delimiter) {
      if (text == null) {
         return "";
      } else {
         StringBuilder result = new StringBuilder();
         int lastIndex = 0;
         int i = indexOfUnescaped(0, text, delimiter);

         while (i != -1) {
            result.append(text.substring(lastIndex, i));
            result.append("\\");
            lastIndex = i;
            // lastIndex stays at the delimiter, so the delimiter itself is copied with the next
            // segment, after the inserted backslash.
            i = indexOfUnescaped(i + 1, text, delimiter);
         }

         return result.append(text.substring(lastIndex)).toString();
      }
   }
}
