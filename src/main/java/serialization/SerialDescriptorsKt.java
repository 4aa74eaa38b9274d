package serialization;

import callback.ValueCallback2;

import kotlin.collections.o;
import kotlin.p;
import kotlin.text.q;

import logging.Logger2;

import org.jetbrains.annotations.NotNull;

public final class SerialDescriptorsKt {
	/**
	 * Logs and returns null for a blank name. No elements are ever added to this builder, so the
	 * descriptor always reports zero elements.
	 */
	public static SerialDescriptorImpl buildClassSerialDescriptor(String str, SerialDescriptor[] serialDescriptorArr) {
		if (!q.B(str)) {
			SerialDescriptorBuilder serialDescriptorBuilder = new SerialDescriptorBuilder(str);
			p unit = p.a;
			return new SerialDescriptorImpl(str, StructureKind.ClassKind.INSTANCE, serialDescriptorBuilder.elementNames.size(), o.L(serialDescriptorArr), serialDescriptorBuilder);
		}
		Logger2.error("Blank serial names are prohibited");
		return null;
	}
	
	@NotNull
	public static final SerialDescriptorImpl buildSerialDescriptor(@NotNull String serialName, @NotNull SerialKind kind, @NotNull SerialDescriptor[] arrSerialDescriptor, @NotNull ValueCallback2 builderAction) {
		if (q.B(serialName)) {
			Logger2.error("Blank serial names are prohibited");
			return null;
		}
		if (kind.equals(StructureKind.ClassKind.INSTANCE)) {
			Logger2.error("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead");
			return null;
		}
		SerialDescriptorBuilder serialDescriptorBuilder = new SerialDescriptorBuilder(serialName);
		// builderAction must run before the element count is read, or the count would miss the
		// elements it adds.
		builderAction.invoke(serialDescriptorBuilder);
		return new SerialDescriptorImpl(serialName, kind, serialDescriptorBuilder.elementNames.size(), o.L(arrSerialDescriptor), serialDescriptorBuilder);
	}
}
