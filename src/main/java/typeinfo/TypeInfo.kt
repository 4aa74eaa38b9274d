package typeinfo

import kotlin.reflect.KClass
import kotlin.reflect.KType

/**
 * A class together with its full Kotlin type, if known. Equality and hashing prefer the full type.
 */
public class TypeInfo(
    public val type: KClass<*>,
    public val kotlinType: KType?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is TypeInfo) {
            return false
        }

        // Full types are compared whenever either side has one, so a TypeInfo with a KType never
        // equals one without, even for the same class.
        return if (kotlinType == null && other.kotlinType == null) {
            type == other.type
        } else {
            kotlinType == other.kotlinType
        }
    }

    /**
     * Mirrors equals: with a kotlinType its hash decides, otherwise the class's.
     */
    override fun hashCode(): Int {
        return kotlinType?.hashCode() ?: type.hashCode()
    }

    override fun toString(): String = "TypeInfo(${kotlinType ?: type})"
}
