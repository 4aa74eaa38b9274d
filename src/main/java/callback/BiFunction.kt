package callback

/** A two-argument function. */
fun interface BiFunction<A, B, R> : Function2<A, B, R>
