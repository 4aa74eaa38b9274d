package functions

/** A four-argument function. */
fun interface FourArgCallback<A, B, C, D, R> : Function4<A, B, C, D, R>
