package app.selector

/**
 * Turns an element's markup (a row title of the formatted HTML tree, or the code of the element
 * picked in the page, e.g. `<div id="main" class="a b">...`) into a CSS selector for that element,
 * read from its opening tag: `div#main` when it has an id, else `div.a.b`, else the bare tag name.
 * Text, comment and data rows give "".
 */
object SelectorFormatter {
    private val tagRegex = Regex("^\\s*<([A-Za-z][A-Za-z0-9_-]*)")
    private val idRegex = Regex("\\sid\\s*=\\s*\"([^\"]*)\"")
    private val classRegex = Regex("\\sclass\\s*=\\s*\"([^\"]*)\"")

    @JvmStatic
    fun format(title: String): String {
        val tag = tagRegex.find(title)?.groupValues?.get(1) ?: return ""
        // Only the opening tag is read, so attributes of inner elements are not picked up.
        val head = title.substring(0, title.indexOf('>').let { if (it == -1) title.length else it })
        val id = idRegex.find(head)?.groupValues?.get(1)?.trim()
        if (!id.isNullOrEmpty()) return "$tag#$id"
        val classes = classRegex.find(head)?.groupValues?.get(1)?.trim()
            ?.split(Regex("\\s+"))?.filter { it.isNotEmpty() } ?: emptyList()
        return if (classes.isEmpty()) tag else tag + classes.joinToString("") { ".$it" }
    }
}
