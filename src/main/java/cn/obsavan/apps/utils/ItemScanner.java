/*
 * Matches slices of source against a key/value table read from the asset text/m3tz, one entry per
 * line with the key before the first space. The caller sets pos and length to choose the slice.
 * scanNext then finds it after a space in the table from searchFrom and grows it until it equals a
 * line's value, storing the match in currentItem.
 */
package cn.obsavan.apps.utils;

import cn.obsavan.apps.App;
import cn.obsavan.apps.item.OItem;
import cn.obsavan.toolutils.utils.StringUtilsKt;
import app.files.FileUtils2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import kotlin.text.StringsKt;

public final class ItemScanner {
    public int pos;
    public int length;
    public int searchFrom;
    @Nullable
    public OItem currentItem;
    @NotNull
    public final String source;
    @NotNull
    public final String content;
    @NotNull
    public final StringBuilder buffer;

    public ItemScanner(@NotNull String source) {
        this.source = source;
        String assetText = FileUtils2.readAsset(App.Companion.getContext(), "text/m3tz");
        this.content = assetText;
        this.buffer = new StringBuilder();
    }

    /**
     * pos + length must not exceed source.length(), or substring throws.
     */
    public final boolean scanNext() {
        String word = this.source.substring(this.pos, this.length + this.pos);
        int searchIndex = StringsKt.indexOf(this.content, " " + word, this.searchFrom, false);
        this.searchFrom = searchIndex;

        // 1. 循环查找所有可能的匹配位置
        while (true) {
            searchIndex = this.searchFrom;

            if (searchIndex == -1) {
                break;
            }

            // 2. 定位换行符
            int lineStart = StringsKt.lastIndexOf(this.content, "\n", searchIndex, false);
            int lineEnd = StringsKt.indexOf(this.content, "\n", searchIndex, false);

            if (lineStart != -1 && lineEnd != -1) {
                // 3. 提取键值对
                String line = content.substring(lineStart + 1, lineEnd - 1);
                String key = StringUtilsKt.substringBefore(line, " ");
                if (key != null) {
                    String v = StringUtilsKt.substringAfter(line, " ");
                    if (v == null) {
                        v = "";
                    }

                    // 4. 动态窗口比较：源文本窗口从短到长逐字符比较
                    String candidate = this.source.substring(this.pos, this.length + this.pos);
                    int n = 0;

                    // Take source "abc", pos 0, length 1 and a trimmed line "K ab". Candidate "a"
                    // differs, so n becomes 1, end becomes 2 and the candidate becomes "ab", which
                    // equals v. currentItem then becomes K/ab and length becomes 2.
                    while (v.length() >= candidate.length()) {
                        if (v.equals(candidate)) {
                            this.currentItem = new OItem();
                            this.currentItem.setA(key);
                            this.currentItem.setV(v);
                            this.length = this.currentItem.getV().length();
                            this.searchFrom = lineEnd;
                            // The recursive call searches on with the longer slice and may replace
                            // currentItem with a later, longer match; its return value is ignored.
                            this.scanNext();
                            return true;
                        }

                        int end = this.pos + this.length + (++n);
                        if (end > this.source.length()) {
                            break;
                        }

                        candidate = this.source.substring(this.pos, end);
                    }
                }
            }

            // 6. 更新查找位置
            this.searchFrom = StringsKt.indexOf(this.content, " " + word, this.searchFrom + 1, false);
        }
        // 7. 未找到
        return searchIndex != -1;
    }
}
