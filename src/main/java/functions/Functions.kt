package functions

/** A one-argument function, as used by script hosts for their result callbacks. */
fun interface Functions<P, R> : Function1<P, R>
