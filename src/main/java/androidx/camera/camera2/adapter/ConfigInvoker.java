/*
 * Captures six arguments and returns them later as a no-argument function whose result comes from
 * one of two static calls. Each constructor fixes `kind`, and `invoke` uses it to cast the stored
 * fields back and pick the target. The fields are shared untyped slots, so their meaning depends
 * on which constructor ran.
 */
package androidx.camera.camera2.adapter;

import cn.obsavan.page.web.script.WebYyScriptApi;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

public final class ConfigInvoker implements kotlin.jvm.functions.Function0 {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    /**
     * Typed `Serializable` because it holds either the size map or the url string, and both are
     * serializable.
     */
    public final Serializable sixth;

    /**
     * Set to 0 by the surface constructor and to 1 by the request constructor. `invoke` reads it
     * to know how the slots were filled.
     */
    public final int kind;

    public ConfigInvoker(SupportedSurfaceCombination combination, SupportedSurfaceCombination.FeatureSettings featureSettings, List firstList, LinkedHashMap sizeMap, List secondList, List thirdList) {
        this.kind = 0;
        this.first = combination;
        this.second = featureSettings;
        this.third = firstList;
        // The map goes in `sixth`, not `fourth`, so `invoke` has to restore the argument order
        // when it calls out.
        this.sixth = sizeMap;
        this.fourth = secondList;
        this.fifth = thirdList;
    }

    public ConfigInvoker(String method, WebYyScriptApi.xmlHttpResponse response, WebYyScriptApi context, String err, String contentType, String url) {
        this.kind = 1;
        this.first = method;
        this.second = response;
        this.third = context;
        this.fourth = err;
        this.fifth = contentType;
        this.sixth = url;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // The order here is first, second, third, sixth, fourth, fifth, which rebuilds the
                // constructor's parameter order.
                return SupportedSurfaceCombination.a((SupportedSurfaceCombination) first,
                        (SupportedSurfaceCombination.FeatureSettings) second, (List) third, (LinkedHashMap) sixth,
                        (List) fourth, (List) fifth);
            // Any kind other than 0 lands here, and that matches only the request constructor,
            // which sets 1.
            default:
                String method = (String) first;
                WebYyScriptApi.xmlHttpResponse response = (WebYyScriptApi.xmlHttpResponse) second;
                WebYyScriptApi context = (WebYyScriptApi) third;
                String err = (String) fourth;
                String contentType = (String) fifth;
                String url = (String) sixth;
                return WebYyScriptApi.xmlhttpRequestOnError(method, response, context, err, contentType, url);
        }
    }
}
