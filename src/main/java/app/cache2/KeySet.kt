package app.cache2

class KeySet : MutableSet<Any> {
    private val keyMap = ConcurrentMapWrapper<Any, Unit>()

    /**
     * Returns false without touching the map when the key is already present.
     */
    override fun add(element: Any): Boolean = keyMap.run {
        if(map.putIfAbsent(element, Unit) != null) {
            false
        }else {
            true
        }
    }
    override fun addAll(elements: Collection<Any>): Boolean = if(elements.isEmpty()) {
        false
    }else {
        // map runs add for every element before checking, so all are attempted. The result is true
        // if any was new, and false for empty input.
        elements.map { add(it) }.any { it }
    }
    override fun clear() = keyMap.clear()
    override fun contains(element: Any): Boolean = keyMap.run { map.containsKey(element) }
    override fun containsAll(elements: Collection<Any>): Boolean = keyMap.keys.containsAll(elements)
    override fun isEmpty(): Boolean = keyMap.run { map.isEmpty() }
    override fun iterator(): MutableIterator<Any> = keyMap.keys.iterator()
    override fun remove(element: Any): Boolean = keyMap.run { map.remove(element) != null }
    override fun removeAll(elements: Collection<Any>): Boolean = if(elements.isEmpty()) {
        false
    }else {
        // Attempts every removal. True if any element was present, and false for empty input.
        elements.map { remove(it) }.any { it }
    }
    /**
     * Removes each key not contained in elements.
     */
    override fun retainAll(elements: Collection<Any>): Boolean = removeAll(keyMap.keys.filter { elements.contains(it) == false }.toSet())
    override val size: Int get() = keyMap.run { map.size }
}
