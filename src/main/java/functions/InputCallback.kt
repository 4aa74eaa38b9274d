package functions

/** Receives the two texts of an input dialog. */
fun interface InputCallback<A, B, R> : Function2<A, B, R>
