package callback

/** A callback taking no value. */
fun interface Action<R> : Function0<R>
