package functions

/** A no-argument function. */
fun interface NoArgFunction<R> : Function0<R>
