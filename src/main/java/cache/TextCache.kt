package cache

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds texts too long to keep in a data item: the item keeps the key that [saveAndGet] gives,
 * and [loadAndDelete] hands the text back once. Any other value is given back as it is.
 */
object TextCache {

    private const val PREFIX = "#TextCache#"

    private val texts = ConcurrentHashMap<String, String>()

    fun saveAndGet(text: String): String {
        val key = PREFIX + UUID.randomUUID()
        texts[key] = text
        return key
    }

    fun loadAndDelete(key: String): String {
        if (!key.startsWith(PREFIX)) return key
        return texts.remove(key) ?: ""
    }
}
