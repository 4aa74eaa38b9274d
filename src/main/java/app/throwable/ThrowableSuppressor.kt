package app.throwable

import java.lang.reflect.Method

/**
 * Calls [Throwable]'s `addSuppressed` / `getSuppressed` through reflection;
 * nothing is done where those methods are not found.
 */
public open class ThrowableSuppressor {

	/**
	 * Attaches [e] to the list of suppressed exceptions of [ex].
	 */
	public open fun addSuppressed(ex: Throwable, e: Throwable) {
		// Does nothing when the method was not found.
		SuppressMethods.addSuppressedMethod?.invoke(ex, e)
	}

	/**
	 * Returns the suppressed exceptions of [ex], or an empty list when they cannot be read.
	 */
	public open fun getSuppressed(ex: Throwable): List<Throwable> {
		val _result = SuppressMethods.getSuppressedMethod?.invoke(ex)
		// A null result, from a missing method or a null return, yields an empty list.
		return if (_result != null) (_result as Array<Throwable>).asList() else emptyList()
	}

	/**
	 * The lookup runs once, when this object is first used.
	 */
	public object SuppressMethods {
		@JvmField
		public val addSuppressedMethod: Method?
		@JvmField
		public val getSuppressedMethod: Method?

		init {
			val methods = Throwable::class.java.methods
			// addSuppressed must take exactly one Throwable parameter. getSuppressed is matched by
			// name alone.
			addSuppressedMethod = methods.find {
				it.name == "addSuppressed" && with(it.parameterTypes) { size == 1 && get(0) == Throwable::class.java }
			}
			getSuppressedMethod = methods.find { it.name == "getSuppressed" }
		}
	}
}
