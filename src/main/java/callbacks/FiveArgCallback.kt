package callbacks

/** A five-argument function. */
fun interface FiveArgCallback<A, B, C, D, E, R> : Function5<A, B, C, D, E, R>
