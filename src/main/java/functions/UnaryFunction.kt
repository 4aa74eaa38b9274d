package functions

/** A one-argument function. */
fun interface UnaryFunction<P, R> : Function1<P, R>
