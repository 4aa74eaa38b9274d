/*
 * Holds the selectable language codes, with "auto" first.
 */
package cn.obsavan.apps;

import org.jetbrains.annotations.NotNull;

public final class LanguageCodes {
    @NotNull
    public static final String[] languages = {"auto", "zh", "en"};
}
