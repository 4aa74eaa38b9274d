package callback

/** A callback taking one value. */
fun interface ValueCallback2<P, R> : Function1<P, R>
