/*
 * Builds SerialDescriptorImpl values from a serial name, a kind, a SerialDescriptorBuilder's
 * element count, the given descriptor array as a list, and the builder itself. Both factories send
 * a blank name, meaning empty or whitespace only, to Logger2.error and otherwise return null.
 * Classes must use the first factory, because the second refuses ClassKind.
 */
package serialization;

import functions.ValueCallback2;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

import logging.Logger2;

import org.jetbrains.annotations.NotNull;

public final class SerialDescriptorsKt {
	public static SerialDescriptorImpl buildClassSerialDescriptor(String str, SerialDescriptor[] serialDescriptorArr) {
		// The builder gets no elements before its size is read, so the count passed on is always
		// 0, while the given descriptors are still listed.
		if (!StringsKt.isBlank(str)) {
			SerialDescriptorBuilder serialDescriptorBuilder = new SerialDescriptorBuilder(str);
			Unit unit = Unit.INSTANCE;
			return new SerialDescriptorImpl(str, StructureKind.ClassKind.INSTANCE, serialDescriptorBuilder.elementNames.size(), ArraysKt.toList(serialDescriptorArr), serialDescriptorBuilder);
		}
		Logger2.error("Blank serial names are prohibited");
		return null;
	}
	
	@NotNull
	public static final SerialDescriptorImpl buildSerialDescriptor(@NotNull String serialName, @NotNull SerialKind kind, @NotNull SerialDescriptor[] arrSerialDescriptor, @NotNull ValueCallback2 builderAction) {
		if (StringsKt.isBlank(serialName)) {
			Logger2.error("Blank serial names are prohibited");
			return null;
		}
		if (kind.equals(StructureKind.ClassKind.INSTANCE)) {
			Logger2.error("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead");
			return null;
		}
		SerialDescriptorBuilder serialDescriptorBuilder = new SerialDescriptorBuilder(serialName);
		// builderAction runs before the count is read, so elements it adds are counted; adding two
		// elements gives 2.
		builderAction.invoke(serialDescriptorBuilder);
		return new SerialDescriptorImpl(serialName, kind, serialDescriptorBuilder.elementNames.size(), ArraysKt.toList(arrSerialDescriptor), serialDescriptorBuilder);
	}
}
