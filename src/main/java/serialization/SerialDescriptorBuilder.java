/*
 * Collects a descriptor's elements in parallel lists of names, descriptors, annotations and
 * optional flags. addElement keeps the lists the same length by appending one entry to each.
 * elementNameSet rejects a repeated name before any list changes, so a failed add leaves the
 * builder intact. Type-level annotations start as an empty list.
 */
package serialization;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kotlin.collections.EmptyList;

import org.jetbrains.annotations.NotNull;

public final class SerialDescriptorBuilder {
	@NotNull
	public final ArrayList elementAnnotations = new ArrayList();
	
	@NotNull
	public final ArrayList elementDescriptors = new ArrayList();
	
	@NotNull
	public final ArrayList elementNames = new ArrayList();
	
	@NotNull
	public final HashSet elementNameSet = new HashSet();
	
	@NotNull
	public final ArrayList elementOptionality = new ArrayList();
	
	@NotNull
	public List<? extends Annotation> annotations;
	
	@NotNull
	public final String serialName;
	
	public SerialDescriptorBuilder(@NotNull String str) {
		this.serialName = str;
		this.annotations = EmptyList.INSTANCE;
	}
	
	/**
	 * Each element added here gets an empty annotation list and optional false. Adding id and then
	 * name puts them at index 0 and index 1 of every list.
	 */
	public static void addElement(SerialDescriptorBuilder serialDescriptorBuilder, String str, SerialDescriptor serialDescriptor) {
		EmptyList emptyList = EmptyList.INSTANCE;
		// HashSet.add returns false for a name seen before, which triggers the
		// IllegalArgumentException.
		if (!serialDescriptorBuilder.elementNameSet.add(str)) {
			StringBuilder message = new StringBuilder("Element with name '").append(str).append("' is already registered in ");
			message.append(serialDescriptorBuilder.serialName);
			throw new IllegalArgumentException(message.toString().toString());
		}
		serialDescriptorBuilder.elementNames.add(str);
		serialDescriptorBuilder.elementDescriptors.add(serialDescriptor);
		serialDescriptorBuilder.elementAnnotations.add(emptyList);
		serialDescriptorBuilder.elementOptionality.add(Boolean.FALSE);
	}
}
