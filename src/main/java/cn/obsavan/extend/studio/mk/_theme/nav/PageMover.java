/*
 * Single-method callback, up, that takes a Page and two ints.
 */
package cn.obsavan.extend.studio.mk._theme.nav;

import cn.obsavan.theme.app.Page;

import org.jetbrains.annotations.NotNull;

public interface PageMover {
    void up(@NotNull Page page, int i, int i2);
}
