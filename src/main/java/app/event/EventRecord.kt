/*
 * Holds an event's data, event name and id, each optional, with hashCode and toString written by
 * hand.
 */
package app.event

data class EventRecord (
    val data:String? = null,
    val event:String? = null,
    val id:String? = null,
) {
    /**
     * Folds the three hashes with factor 31 and then multiplies by 961, so all-null fields give 0.
     */
    override fun hashCode(): Int =
        (((data?.hashCode() ?: 0) * 31 + (event?.hashCode() ?: 0)) * 31 + (id?.hashCode() ?: 0)) * 961

    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("EventRecord(data=").append(data)
        builder.append(", event=").append(event)
        builder.append(", id=").append(id).append(')')
        return builder.toString()
    }
}
