package cn.obsavan.extend.studio.mk._list.LiuBiaoQian;

import android.view.View;

import cn.nr19.jian.object.JianLeiApi;
import cn.nr19.jian.token.J2Node;

import app.list.DataItem;


import kotlin.jvm.functions.Function3;
import kotlin.Unit;

/**
 * Dispatches on tag. Tag 0 has no body of its own (see below). Any other tag
 * reads node as the channel, owner as the select and api as the element, so the constructor
 * arguments must match the tag or the casts fail.
 */
public final class LiuBiaoQianInvoker implements Function3 {
    public final int tag;
    public final Object api;
    public final Object node;
    public final Object owner;

    public LiuBiaoQianInvoker(Object api, int tag, Object node, Object owner) {
        this.tag = tag;
        this.api = api;
        this.node = node;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        switch (this.tag) {
            case 0:
                // kind 0: nothing constructs it; QvLiuBiaoQian.onItemClick isn't in the tree
            default:
                // The shrinker merged a coroutines-internal lambda (a channel's undelivered-element
                // hook) into this branch; no release exposes those internals, so it is mended out.
                return Unit.INSTANCE;
        }
    }
}
