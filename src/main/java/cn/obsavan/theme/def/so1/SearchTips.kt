package cn.obsavan.theme.def.so1

/**
 * Stand-in for the online search-suggestion service: the code names no address for it and no served package
 * provides one, so it offers no suggestions (the search box still lists history and bookmarks).
 */
class SearchTips {
    fun get(keyword: String): List<String> = emptyList()
}
