/*
 * Abstract version made of integer parts: the first three become major, minor and patch (-1 when
 * absent) and the rest become extras, with a compatibility check, field equality and dotted
 * formatting.
 */
package versioning

abstract class Version2(vararg parts: Int) {
    val parts: IntArray = parts

    val major: Int = parts.getOrNull(0) ?: -1
    val minor: Int = parts.getOrNull(1) ?: -1
    val patch: Int = parts.getOrNull(2) ?: -1
    val extras = if (parts.size > 3) parts.drop(3) else emptyList()

    fun isCompatibleWith(other: Version2): Boolean {
        val otherMinor = other.minor
        val otherMajor = other.major
        return when {
            // With major 0, only the same minor under major 0 matches; otherwise majors must be
            // equal and this minor no greater than the other's, so 1.2 accepts 1.5 but 1.5 rejects
            // 1.2.
            this.major == 0 -> {
                otherMajor == 0 && this.minor == otherMinor
            }
            else -> {
                this.major == otherMajor && this.minor <= otherMinor
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        // Requires the exact runtime class, so instances of different subclasses are never equal.
        if (other == null || javaClass != other.javaClass) return false
        val version = other as Version2
        return major == version.major && minor == version.minor && patch == version.patch && extras == version.extras
    }

    override fun hashCode(): Int {
        var result = major
        result = result * 31 + minor + result
        result = result * 31 + patch + result
        return extras.hashCode() + result * 31 + result
    }

    /**
     * Stops at the first -1 part, so parts 1,2,-1,4 print "1.2" and an empty list prints
     * "unknown".
     */
    override fun toString(): String = parts.takeWhile { it != -1 }.let {
        if (it.isEmpty()) "unknown" else it.joinToString(".")
    }
}
