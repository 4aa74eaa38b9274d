package functions

/** A six-argument function. */
fun interface SixArgCallback<A, B, C, D, E, F, R> : Function6<A, B, C, D, E, F, R>
