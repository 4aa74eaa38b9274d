package functions

/** A callback taking no value; the same shape as a no-argument Kotlin function. */
fun interface Action<R> : Function0<R>
