/*
 * Turns HTML or JSON text into trees of TreeItemDetail rows with colour-spanned titles, and can
 * also render one HTML node as a single indented spannable. HTML goes from parseHtml to
 * parseElements to buildHtmlNode, which recurses through child nodes and links each row to its
 * parent. JSON goes from parseText into buildJsonChildren and buildJsonNode, which call each other
 * over nested objects and arrays. appendColored and colorize are the span helpers every builder
 * uses, and no state is kept between calls.
 */
package app.code

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import app.util.TextUtils2

object TreeHighlighter {

    /**
     * Appends s and spans only the appended range, so a null s leaves the builder untouched.
     * Color.parseColor throws on an unparsable colour string. With INCLUSIVE_EXCLUSIVE, text later
     * inserted at the span's start takes the colour and text appended after its end does not.
     */
    @JvmStatic
    fun appendColored(builder: SpannableStringBuilder, s: String?, color: String) {
        val category: String = s ?: return
        // The start is recorded before appending so the span covers only the new text, e.g.
        // builder "ab" plus "cd" gives a span over 2..4.
        val start = builder.length
        builder.append(category)
        val span = ForegroundColorSpan(Color.parseColor(color))
        builder.setSpan(span, start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    /**
     * Wraps the whole string in one colour span; an empty s gets a zero-length span.
     */
    @JvmStatic
    fun colorize(s: String, color: String): SpannableString {
        val value = SpannableString(s)
        value.setSpan(
            ForegroundColorSpan(Color.parseColor(color)),
            0,
            s.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return value
    }

    /**
     * Returns null for null or empty input and when TextUtils2.countMatches reports zero on the
     * whitespace-stripped text; otherwise the text is parsed with Jsoup.
     */
    @JvmStatic
    fun parseHtml(s: String?): ArrayList<TreeItemDetail>? {
        if (s == null || s.length == 0) {
            return null
        }
        return if (TextUtils2.countMatches(" ", s.replace(Regex("\\s"), ""), "") == 0)
            null
        else {
            val doc = Jsoup.parse(s)
            // If the head holds any node, the whole Document is walked, so the top row is the html
            // element with head and body beneath it. Otherwise only the body's children are
            // listed, e.g. "<p>hi</p>" yields a single "<p>hi</p>" row.
            if (doc.head() != null && doc.head().childNodeSize() > 0) {
                parseElements(doc)
            } else {
                parseElements(doc.body())
            }
        }
    }

    /**
     * Builds one top-level row per child node and skips nodes that buildHtmlNode drops; returns
     * null only for a null element, and an element with no kept children gives an empty list.
     */
    @JvmStatic
    fun parseElements(element: Element?): ArrayList<TreeItemDetail>? {
        if (element == null) {
            return null
        }
        val list = ArrayList<TreeItemDetail>()
        element.childNodes().forEach {
            buildHtmlNode(null, it)?.run(list::add)
        }
        return list
    }

    /**
     * Returns one row for node, or null when the node is dropped; c becomes the row's parent.
     */
    @JvmStatic
    fun buildHtmlNode(c: TreeItemDetail?, node: Node): TreeItemDetail? {
        val item = TreeItemDetail()
        c?.let { item.parent = it }
        // Doctype nodes are never shown.
        if (node.nodeName() == "#doctype") {
            return null
        }
        if (node.nodeName() == "#comment") {
            // Comments keep their delimiters and get one colour; the text is read through attr
            // with the node-name key.
            item.title = colorize("<!--" + node.attr("#comment") + "-->", "#87d1ff")
            return item
        }
        if (node.nodeName() == "#data") {
            item.title = SpannableString(node.attr("#data"))
            return item
        }
        val builder = SpannableStringBuilder()
        // Text nodes use outerHtml, so entities stay escaped the way jsoup writes them.
        if (node.nodeName() == "#text") {
            item.title = SpannableString(node.outerHtml())
        } else {
            val white = ForegroundColorSpan(Color.parseColor("#FFA416"))
            // Writes the opening tag, then each attribute as key="value", with the tag, the name
            // and the value in separate colours.
            appendColored(builder, "<" + node.nodeName(), "#9128AB")
            for ((k, v) in node.attributes()) {
                builder.append(" ")
                appendColored(builder, k, "#98440f")
                builder.append("=\"")
                appendColored(builder, v, "#3EB599")
                builder.append("\"")
            }
            if (node.childNodeSize() > 0) {
                // An element whose only child is text fits on one line, e.g. <b>hi</b> becomes the
                // title "<b>hi</b>" with no children.
                if (node.childNodeSize() == 1 && node.childNode(0)
                        .nodeName() == "#text"
                ) {
                    builder.append(">")
                    builder.append(node.childNode(0).outerHtml())
                    appendColored(builder, "</" + node.nodeName() + ">", "#9128AB")
                } else {
                    // Otherwise the title ends at ">" and the closing tag goes into summary. Each
                    // child row is built recursively with this item as parent, and dropped
                    // children are not added.
                    appendColored(builder, ">", "#9128AB")
                    item.summary = colorize("</" + node.nodeName() + ">", "#9128AB")
                    item.children = ArrayList()
                    for (child in node.childNodes()) {
                        buildHtmlNode(item, child)?.let {
                            item.children?.add(it)
                        }
                    }
                }
            } else {
                // A childless element closes with "/>" when its outerHtml ends in a slash before
                // ">", and otherwise as an empty pair such as "<div></div>".
                if (node.outerHtml().contains(Regex("/[\\s]*?>$"))) {
                    appendColored(builder, "/>", "#9128AB")
                } else {
                    appendColored(builder, "></" + node.nodeName() + ">", "#9128AB")
                }
            }
            if (builder != null) {
                item.title = SpannableString(builder)
            }
        }
        // Nodes whose text is blank after trimming are dropped
        item.title?.run {
            // trim strips every char up to the space, so a text node such as "\n  " becomes empty
            // and is dropped; element titles always start with "<" and survive.
            if (this.toString().trim { it <= ' ' }.isEmpty()) {
                return null
            }
        }
        return item
    }

    /**
     * Renders node and all its descendants as one spannable, with s as the indent prefix; each
     * nesting level adds one space and children are joined by newlines. A doctype gives null,
     * which the parent skips. Only element output carries the prefix: text, comment and data nodes
     * return without it.
     */
    @JvmStatic
    fun htmlToSpannable(s: String, node: Node): SpannableString? {
        val builder = SpannableStringBuilder()
        builder.append(s)
        if (node.nodeName() == "#doctype") {
            return null
        }
        if (node.nodeName() == "#comment") {
            return colorize("<!--" + node.attr("#comment") + "-->", "#87d1ff")
        }
        if (node.nodeName() == "#data") {
            return SpannableString(node.attr("#data"))
        }
        if (node.nodeName() == "#text") {
            return SpannableString(node.outerHtml())
        } else {
            val white = ForegroundColorSpan(Color.parseColor("#FFA416"))
            appendColored(builder, "<" + node.nodeName(), "#9128AB")
            for ((k, v) in node.attributes()) {
                builder.append(" ")
                appendColored(builder, k, "#98440f")
                builder.append("=\"")
                appendColored(builder, v, "#3EB599")
                builder.append("\"")
            }
            if (node.childNodeSize() > 0) {
                builder.append(">")
                // Example: <ul><li>a</li><li>b</li></ul> with s "" gives "<ul> <li>a</li>\n
                // <li>b</li></ul>".
                node.childNodes().forEach {
                    htmlToSpannable(" " + s, it)?.let { child -> builder.append(child).append("\n") }
                }
                // The newline after the last child is removed so the closing tag follows it
                // directly.
                if (builder.endsWith("\n")) {
                    builder.delete(builder.length - 1, builder.length)
                }
                appendColored(builder, "</" + node.nodeName() + ">", "#9128AB")
            } else {
                if (node.outerHtml().contains(Regex("/[\\s]*?>$"))) {
                    appendColored(builder, "/>", "#9128AB")
                } else {
                    appendColored(builder, "></" + node.nodeName() + ">", "#9128AB")
                }
            }
        }
        return SpannableString(builder)
    }

    /**
     * Returns null for empty input, for a zero count from TextUtils2.countMatches on the
     * whitespace-stripped text, and on JSONException.
     */
    @JvmStatic
    fun parseText(s: String): ArrayList<TreeItemDetail>? {
        if (s.length == 0) {
            return null
        }
        if (TextUtils2.countMatches(" ", s.replace(Regex("\\s"), ""), "") == 0) {
            return null
        }
        try {
            // A string that is only a <pre> block, optionally surrounded by whitespace or '|'
            // characters, is unwrapped with Jsoup, and its inner HTML is parsed as a JSON object.
            // Because '.' does not match line breaks, pre content spanning several lines does not
            // match and goes to the JSONTokener branch instead.
            if (s.matches(Regex("^[\\n|\\s]*<pre.*?</pre>[\\n|\\s]*$"))) {
                val doc = Jsoup.parse(s)
                val body = doc.body()
                val text: String = body.child(0).html()
                val json = JSONObject(text)
                return buildJsonChildren(null, json)
            } else {
                // nextValue returns whatever JSON value starts the text. A bare string, number or
                // Boolean reaches buildJsonChildren, whose JSONObject cast fails there and yields
                // null.
                val value = JSONTokener(s).nextValue()
                if (value != null) {
                    return buildJsonChildren(null, value)
                }
            }

        } catch (e: JSONException) {
            e.printStackTrace()
            return null
        }
        return null
    }

    /**
     * Builds rows for every member of value with c as their parent; any exception makes the whole
     * result null.
     */
    @JvmStatic
    fun buildJsonChildren(c: TreeItemDetail?, value: Any): ArrayList<TreeItemDetail>? {
        try {
            val list = ArrayList<TreeItemDetail>()
            if (value is JSONArray) {
                val size = value.length()
                for (i in 0 until size) {
                    // Array rows are keyed by position ("0", "1", ...) and flagged as indexes so
                    // their titles stay unquoted.
                    val key = "" + i
                    val child = value.get(i)
                    buildJsonNode(c, key, child, true)?.run(list::add)
                }
            } else {
                val obj = value as JSONObject
                val iterator = obj.keys()
                while (iterator.hasNext()) {
                    val name = iterator.next()
                    // Object keys are trimmed for display, but get uses the untrimmed name so the
                    // lookup still matches.
                    val key = name.trim { it <= ' ' }
                    val child = obj.get(name)
                    buildJsonNode(c, key, child, false)?.run(list::add)
                }
            }
            return list
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Makes one row: objects and arrays become expandable nodes with recursively built children,
     * and anything else becomes a leaf. Any exception gives null, and the caller skips that row.
     */
    @JvmStatic
    fun buildJsonNode(c: TreeItemDetail?, key: String, value: Any, isIndex: Boolean): TreeItemDetail? {
        try {
            if (value is JSONObject) {
                val node = TreeItemDetail()
                // Index keys show bare; names show quoted and are stored in key.
                if (isIndex) {
                    node.title = colorize(key, "#9128AB")
                } else {
                    node.key = key
                    node.title = colorize("\"" + key + "\"", "#9128AB")
                }
                node.parent = c
                node.children = buildJsonChildren(node, value)
                return node
            } else if (value is JSONArray) {
                val node = TreeItemDetail()

                if (isIndex) {
                    node.title = colorize(key, "#9128AB")
                } else {
                    node.key = key
                    node.title = colorize("\"" + key + "\"", "#9128AB")
                }
                node.key = key
                node.parent = c
                // Array elements are built here directly rather than through buildJsonChildren,
                // each as an index row with this node as parent.
                node.children = ArrayList()
                val size = value.length()
                for (i in 0 until size) {
                    val index = "" + i
                    val child = value.get(i)
                    buildJsonNode(node, index, child, true)?.let {
                        node.children?.add(it)
                    }
                }
                return node
            } else {

                val node = TreeItemDetail()
                val builder = SpannableStringBuilder()
                // Leaves always quote the key, even for array indexes, and separate it with a
                // full-width colon, e.g. key "0" with value 5 gives "\"0\"：5".
                appendColored(builder, "\"" + key + "\"", "#9128AB")
                builder.append("：")
                // Strings show quoted, numbers of every kind plain, and Boolean and null as words.
                if (value is String) {
                    appendColored(builder, "\"" + value + "\"", "#3EB599")
                } else if (value is Number) {
                    appendColored(builder, value.toString(), "#48D1CC")
                } else if (value is Boolean || value == JSONObject.NULL) {
                    appendColored(builder, value.toString(), "#EF578F")
                }
                node.title = SpannableString(builder)
                node.key = key
                // tag keeps the raw value (a String, Number, Boolean or JSONObject.NULL) alongside
                // its display text.
                node.tag = value
                node.parent = c
                return node
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
}
