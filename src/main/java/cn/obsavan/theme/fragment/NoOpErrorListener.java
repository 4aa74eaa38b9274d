/*
 * Accepts a VarResolver result and discards it.
 */
package cn.obsavan.theme.fragment;

import cn.obsavan.extend.studio.mk.VarResolver;

public final class NoOpErrorListener implements VarResolver.ResultCallback {

    @Override
    public final void onResult(String str) {
    }
}
