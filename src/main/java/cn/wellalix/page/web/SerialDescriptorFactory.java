/*
 * A zero-argument action with two uses chosen by mode. Mode 0 forwards a progress value, the
 * chrome client and its WebView to MVueChromeClient.handleProgressChange. Any other mode builds an
 * array of size child descriptors named after a parent's entries. What target and data hold
 * depends on the mode, and invoke casts both accordingly.
 */
package cn.wellalix.page.web;

import android.webkit.WebView;


import kotlin.jvm.functions.Function0;

import serialization.f;

import app.codec.floats.u0;
import kotlin.collections.ArraysKt;

public final class SerialDescriptorFactory implements Function0 {
    public final int mode;
    public final int size;
    public final Object target;
    public final Object data;

    /**
     * size is the progress value in mode 0 and the array length otherwise. In mode 0, target must
     * be the chrome client and data the WebView; in other modes, target is the name prefix.
     */
    public SerialDescriptorFactory(int size, Object target, int mode, Object data) {
        this.mode = mode;
        this.size = size;
        this.target = target;
        this.data = data;
    }

    @Override
    public final Object invoke() {
        int currentMode = this.mode;
        Object currentData = this.data;
        Object currentTarget = this.target;
        int count = this.size;
        switch (currentMode) {
            case 0:
                return MVueChromeClient.handleProgressChange(count, (MVueChromeClient) currentTarget, (WebView) currentData);
            default:
                {
                    // Builds one child descriptor per element name; null when a name is rejected.
                    String primaryName = (String) currentTarget;
                    u0 parentDescriptor = (yd.u) currentData;
                    // A size of 0 skips the loop and returns an empty array, not null.
                    wd.e[] childDescriptors = new wd.e[count];
                    int index = 0;
                    while (index < count) {
                        // Each name is the prefix, a dot, then the parent's entry at the same
                        // index. For example, prefix "Player" with entries "url" and "title" gives
                        // "Player.url" and "Player.title".
                        String childName = primaryName + "." + parentDescriptor.e_3[index];
                        wd.k.d kind = wd.k.d.a;
                        wd.e[] typeParameters = new wd.e[0];
                        kind.getClass();
                        if (!StringsKt.isBlank(childName)) {
                            if (!kind.equals(wd.k.a_2.a)) {
                                wd.a_2 builder = new wd.a_2(childName);
                                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                                // Each child gets a fresh builder, the same kind and an empty
                                // type-parameter list.
                                childDescriptors[index] = new f(childName, kind, builder.c.size(), ArraysKt.toList(typeParameters), builder);
                                index++;
                                continue;
                            }
                            e7.a_2.l("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead");
                        } else {
                            e7.a_2.l("Blank serial names are prohibited");
                        }
                        // When a name is rejected, the partly filled array is dropped, so the
                        // caller never sees an array with empty slots.
                        childDescriptors = null;
                        break;
                    }
                    return childDescriptors;
                }
        }
    }
}
