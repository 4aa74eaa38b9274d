package app.data

/**
 * Something that hands out a map of its data.
 */
interface MapProvider {
    fun getMap(): Map<*, *>
}
