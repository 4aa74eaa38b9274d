package functions

/** Receives a click on a list item: the list or view, the position and the item. */
fun interface ItemClickCallback<A, B, C, R> : Function3<A, B, C, R>
