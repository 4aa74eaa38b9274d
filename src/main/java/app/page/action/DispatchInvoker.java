package app.page.action;


import cn.obsavan.page.HomePage;
import cn.obsavan.page.web.widget.WpShiPingLieBiaoChuangKou;


import functions.Action;

import serial.polymorphic.KSerializer;

import serialization.Descriptor;

import codec.ChildSerializerProvider;
import codec.DescriptorSupport;
import codec.SerializerDefaults;
import codec.SerializerHolder;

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
        // as a SerializerHolder.
        switch (kind) {
            case 0: return HomePage.pageAction((HomePage) target);
            case 4: return WpShiPingLieBiaoChuangKou.windowAction((WpShiPingLieBiaoChuangKou) target);
            case 5: {
                Descriptor descriptor = (Descriptor) target;
                // The descriptor's own parameters are passed along with the descriptor.
                return DescriptorSupport.computeFor(descriptor, descriptor.parameters);
            }
            default: {
                ChildSerializerProvider provider = ((SerializerHolder) target).serializerProvider;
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
                serializers = SerializerDefaults.defaultChildSerializers;
                // Every caller on this path gets the same array instance.
                return serializers;
            }
        }
    }
}
