package callbacks

/** A three-argument callback, e.g. a list item click: view, position, item. */
fun interface Callback3<A, B, C, R> : Function3<A, B, C, R>
