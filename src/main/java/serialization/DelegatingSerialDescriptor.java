/*
 * Wraps another SerialDescriptor and forwards nullability, element count, names, element
 * descriptors, optionality and kind to it. It reports a fixed serial name of its own instead of
 * the delegate's. Equality and hash depend only on the delegate, so wrappers around equal
 * delegates are interchangeable. toString passes the wrapper itself to DescriptorStrings.describe.
 */
package serialization;

import descriptors.DescriptorStrings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DelegatingSerialDescriptor implements SerialDescriptor {
	@NotNull
	public final SerialDescriptor delegate;
	
	public DelegatingSerialDescriptor(@NotNull SerialDescriptor serialDescriptor) {
		this.delegate = serialDescriptor;
	}
	
	@Override
	public final boolean isNullable() {
		return this.delegate.isNullable();
	}
	
	@Override
	public final int getElementsCount() {
		return this.delegate.getElementsCount();
	}
	
	@Override
	@NotNull
	public final String getElementName(int index) {
		return this.delegate.getElementName(index);
	}
	
	@Override
	@NotNull
	public final SerialKind getKind() {
		return this.delegate.getKind();
	}
	
	@Override
	public final boolean equals(@Nullable Object obj) {
		// Besides identity, only another wrapper with an equal delegate matches; a bare delegate
		// never equals its wrapper.
		if (this != obj) {
			if (obj instanceof DelegatingSerialDescriptor) {
				DelegatingSerialDescriptor other = (DelegatingSerialDescriptor) obj;
				if (this.delegate.equals(other.delegate)) {
					return true;
				}
			}
			return false;
		}
		return true;
	}
	
	@Override
	@NotNull
	public final SerialDescriptor getElementDescriptor(int index) {
		return this.delegate.getElementDescriptor(index);
	}
	
	@Override
	@NotNull
	public final String getSerialName() {
		// This literal is returned whatever the delegate's own serial name is.
		return "kotlinx.coroutines.flow.MutableStateFlow";
	}
	
	@Override
	public final boolean isElementOptional(int index) {
		return this.delegate.isElementOptional(index);
	}
	
	@Override
	public final int hashCode() {
		// Offsetting by a fixed constant keeps equal delegates at equal hashes, which matches
		// equals.
		return this.delegate.hashCode() - 725679229;
	}
	
	@Override
	@NotNull
	public final String toString() {
		return DescriptorStrings.describe(this);
	}
}
