package functions

/** A callback taking one value; the same shape as a one-argument Kotlin function. */
fun interface ValueCallback2<P, R> : Function1<P, R>
