/*
 * Holds an EONNode, a JianRunLei runner and an optional result callback, and looks up string
 * variables through the runner.
 */
package cn.obsavan.extend.studio.mk;

import cn.obsavan.extend.JianRunLei;
import cn.nr19.jian.token.EONNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VarResolver {
    @NotNull
    public final EONNode node;
    @NotNull
    public final JianRunLei runner;
    @Nullable
    public final ResultCallback callback;

    public VarResolver(@NotNull EONNode node,
                       @NotNull JianRunLei runner,
                       @Nullable ResultCallback callback) {
        this.node = node;
        this.runner = runner;
        this.callback = callback;
    }

    @Nullable
    public final String resolveVar(@NotNull String name) {
        // Only String values are returned. On a miss, url is retried as 地址 and name as 标题, so
        // resolveVar("url") gives the runner's 地址 string or null. The fallback names have no alias
        // of their own, so the recursion goes at most one level deep.
        Object val = runner.getVar(name);
        if (val instanceof String) return (String) val;

        // 中文与对象字段名兼容
        if (name.equals("url")) { return resolveVar("地址"); }
        if (name.equals("name")) { return resolveVar("标题"); }
        return null;
    }

    public interface ResultCallback {
        void onResult(@NotNull String result);
    }
}
