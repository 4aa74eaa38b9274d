/*
 * Describes a serializable type: its serial name, its kind, and indexed elements that each have a
 * name, a descriptor and an optional flag.
 */
package serialization;

import org.jetbrains.annotations.NotNull;

public interface SerialDescriptor {
	@NotNull
	String getElementName(int index);
	
	@NotNull
	SerialDescriptor getElementDescriptor(int index);
	
	int getElementsCount();
	
	@NotNull
	SerialKind getKind();
	
	@NotNull
	String getSerialName();
	
	/**
	 * Implementations that do not override this report non-nullable.
	 */
	default boolean isNullable() {
		return false;
	}
	
	public boolean isElementOptional(int index);
}
