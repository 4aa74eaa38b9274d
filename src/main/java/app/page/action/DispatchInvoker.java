package app.page.action;


import kotlin.Unit;
import cn.obsavan.page.HomePage;
import cn.obsavan.page.web.widget.WpShiPingLieBiaoChuangKou;


import functions.Action;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;

/**
 * One Action type serving several unrelated targets. The target's runtime type must match its
 * kind, or the cast in invoke throws ClassCastException.
 */
public final class DispatchInvoker implements Action<Object> {
    public final int kind; // selects the target's type and the call made on it
    public final Object target;

    public DispatchInvoker(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object invoke() {
        // Kinds 0, 4 and 5 are matched exactly. Any other value, negatives included, treats the target
        // as a generated serializer.
        switch (kind) {
            case 0: return Unit.INSTANCE; // kind 0: nothing constructs it; HomePage.pageAction isn't in the tree
            case 4: return Unit.INSTANCE; // kind 4: nothing constructs it; WpShiPingLieBiaoChuangKou.windowAction isn't in the tree
            case 5: {
                SerialDescriptor descriptor = (SerialDescriptor) target;
                // The descriptor's hash covers its type parameters' descriptors along with it.
                return descriptor.hashCode();
            }
            default: {
                GeneratedSerializer<?> provider = (GeneratedSerializer<?>) target;
                KSerializer[] serializers;
                // A null provider and a provider that returns null both fall through to the shared
                // default array. A non-null result is returned even when it is empty.
                if (provider != null) {
                    serializers = provider.childSerializers();
                    if (serializers != null) {
                        return serializers;
                    }
                }
                // no provider or no child serializers: use the shared default array
                serializers = PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
                // Every caller on this path gets the same array instance.
                return serializers;
            }
        }
    }
}
