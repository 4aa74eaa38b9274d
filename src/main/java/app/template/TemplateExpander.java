/*
 * Expands #name# placeholders in a string and returns the expanded text. Each name is first
 * offered to the caller's handler, and only a null answer falls back to built-in names: SS for
 * random numbers, and TIME for timestamps, random numbers or a formatted current date and time. A
 * placeholder whose name is too long, contains disallowed characters or resolves to nothing is
 * removed from the output. Text outside placeholders is copied unchanged, and an opening '#' with
 * no closing '#' keeps the rest of the string as it is.
 */
package app.template;

import cn.obsavan.toolutils.utils.StringUtilsKt;

import java.util.Calendar;
import java.util.List;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

import functions.ValueCallback2;

import org.jetbrains.annotations.NotNull;

import app.util.TextUtils2;

public final class TemplateExpander {
    @NotNull
    public static String expandPlaceholders(@NotNull String code, @NotNull ValueCallback2 handler) {
        String change;
        // Empty input, a zero result from the countMatches check and strings shorter than three
        // characters come back unchanged, so they never reach the handler.
        if (code.length() == 0) {
            return code;
        }
        if (TextUtils2.countMatches(" ", code.replaceAll("\\s", ""), "") == 0) {
            return code;
        }
        if (code.length() < 3) {
            return code;
        }
        int lastIndex = 0;
        StringBuilder builder = new StringBuilder();
        while (true) {
            // The next opening '#' is found with indexOfUnescaped, starting from lastIndex.
            int index = StringUtilsKt.indexOfUnescaped(lastIndex, code, "#");
            if (index == -1 || index >= code.length()) {
                break;
            }
            // Literal text between the previous placeholder and this '#' is copied first.
            if (lastIndex < index) {
                builder.append(code, lastIndex, index);
            }
            int index2 = index + 1;
            int index3 = StringUtilsKt.indexOfUnescaped(index2, code, "#");
            // With no closing '#', lastIndex stays on the opening '#', so the tail from that '#'
            // onward is appended unchanged after the loop.
            if (index3 == -1) {
                lastIndex = index;
                break;
            }
            String variableName = code.substring(index2, index3);
            // Names of 32 characters or more are dropped without calling the handler.
            if (variableName.length() >= 32) {
                change = null;
            } else {
                char[] chars = variableName.toCharArray();
                int length = chars.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        // The handler wins over every built-in name, so a caller can override SS
                        // or TIME by returning a non-null value.
                        String value = (String) handler.invoke(variableName);
                        if (value != null) {
                            change = value;
                        } else if (variableName.length() < 2) {
                            change = null;
                        } else if (!variableName.substring(0, 2).equals("SS")) {
                            if (variableName.length() < 4 || !StringsKt.startsWith(variableName, "TIME", false)) {
                                change = null;
                            } else {
                                String endstr = variableName.substring(4);
                                if (endstr.length() == 0) {
                                    // Bare TIME gives the current epoch time in milliseconds, and
                                    // TIME_ with nothing after it gives seconds.
                                    String millis = Long.valueOf(System.currentTimeMillis()).toString();
                                    millis = millis == null ? "" : millis;
                                    change = millis;
                                } else if (!endstr.substring(0, 1).equals("_")) {
                                    change = null;
                                } else {
                                    endstr = endstr.substring(1);
                                    if (endstr.length() == 0) {
                                        String seconds = Long.valueOf(System.currentTimeMillis() / 1000).toString();
                                        seconds = seconds == null ? "" : seconds;
                                        change = seconds;
                                    } else if (new Regex("\\d*").matches(endstr)) {
                                        String randomValue = Integer.valueOf((int) (Math.random() * StringUtilsKt.toIntValue(endstr) + 1)).toString();
                                        String randomText = randomValue == null ? "" : randomValue;
                                        change = randomText;
                                    } else {
                                        // Date format: Y, M, D, h, m, s are replaced by the current date and time
                                        Calendar calendar = Calendar.getInstance();
                                        if (StringsKt.contains(endstr, "Y", false)) {
                                            String year = Integer.valueOf(calendar.get(1)).toString();
                                            String yearText = year == null ? "" : year;
                                            endstr = StringsKt.replace(endstr, "Y", yearText, false);
                                        }
                                        if (StringsKt.contains(endstr, "M", false)) {
                                            // Calendar.MONTH counts from zero, hence the +1.
                                            String month = Integer.valueOf(calendar.get(2) + 1).toString();
                                            String monthText = month == null ? "" : month;
                                            endstr = StringsKt.replace(endstr, "M", monthText, false);
                                        }
                                        if (StringsKt.contains(endstr, "D", false)) {
                                            String day = Integer.valueOf(calendar.get(5)).toString();
                                            String dayText = day == null ? "" : day;
                                            endstr = StringsKt.replace(endstr, "D", dayText, false);
                                        }
                                        if (StringsKt.contains(endstr, "h", false)) {
                                            // Calendar.HOUR is the 12-hour clock value, so h never
                                            // reaches 12 or above.
                                            String hour = Integer.valueOf(calendar.get(10)).toString();
                                            String hourText = hour == null ? "" : hour;
                                            endstr = StringsKt.replace(endstr, "h", hourText, false);
                                        }
                                        if (StringsKt.contains(endstr, "m", false)) {
                                            String minute = Integer.valueOf(calendar.get(12)).toString();
                                            String minuteText = minute == null ? "" : minute;
                                            endstr = StringsKt.replace(endstr, "m", minuteText, false);
                                        }
                                        if (StringsKt.contains(endstr, "s", false)) {
                                            String second = Integer.valueOf(calendar.get(13)).toString();
                                            String secondText = second == null ? "" : second;
                                            endstr = StringsKt.replace(endstr, "s", secondText, false);
                                        }
                                        change = endstr;
                                    }
                                }
                            }
                        } else {
                            String withSS = variableName.substring(2);
                            if (withSS.length() == 0) {
                                // Bare SS gives a random integer from 1 to 10.
                                String randomValue = Integer.valueOf((int) (Math.random() * 10 + 1)).toString();
                                String randomText = randomValue == null ? "" : randomValue;
                                change = randomText;
                            } else if (!withSS.substring(0, 1).equals("_")) {
                                change = null;
                            } else {
                                String endstr2 = withSS.substring(1);
                                // SS_N gives a random integer from 1 to N, computed as
                                // (int)(random×N+1).
                                if (new Regex("^\\d*$").matches(endstr2)) {
                                    String randomValue = Integer.valueOf((int) (Math.random() * StringUtilsKt.toIntValue(endstr2) + 1)).toString();
                                    String randomText = randomValue == null ? "" : randomValue;
                                    change = randomText;
                                } else {
                                    // SS_a_b gives a range; the helper must return three entries,
                                    // and entries 1 and 2 are read as the bounds.
                                    List<String> matches = StringUtilsKt.firstRegexGroups(endstr2, "^(\\d*)_(\\d*)$");
                                    if (matches == null || matches.size() != 3) {
                                        change = null;
                                    } else {
                                        int min = StringUtilsKt.toIntValue(matches.get(1));
                                        int max = StringUtilsKt.toIntValue(matches.get(2));
                                        // For SS_5_8: [0,1)×4+5 lies in [5,9) and truncates to
                                        // 5..8, so both bounds are inclusive.
                                        String randomValue = Integer.valueOf((int) (Math.random() * (max - min + 1) + min)).toString();
                                        String randomText = randomValue == null ? "" : randomValue;
                                        change = randomText;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    char ch = chars[i];
                    // Only digits, letters, '_' and CJK ideographs are allowed in a placeholder name
                    if (ch >= '\0' && ch < '0' || ':' <= ch && ch < 'A' || '[' <= ch && ch < 'a' && ch != '_'
                            || '{' <= ch && ch < '\u4e00' || ch > '\u9fa5') {
                        change = null;
                        break;
                    }
                    i++;
                }
            }
            // A null result appends nothing, so the #name# text disappears from the output.
            if (change != null) {
                builder.append(change);
            }
            // Scanning resumes after the closing '#', so that '#' can never open the next
            // placeholder.
            lastIndex = index3 + 1;
        }
        // Text after the last placeholder is appended once the loop ends.
        if (lastIndex < code.length()) {
            if (lastIndex == -1) {
                return code;
            }
            builder.append(code.substring(lastIndex));
        }
        return builder.toString();
    }
}
