/*
 * Switches the element panel among three views chosen by index. Index 0 shows the raw code text.
 * Index 1 parses that text as HTML into the tree list in mode 2, and index 2 parses it as plain
 * text in mode 1. The label written to btnH (T, H or J) marks the current view, and setElementData
 * and onAdRuleClick in the panel compare the "H" and "J" labels of the btnType button.
 */
package cn.wellalix.widget.elemDebug

import android.view.View
import android.widget.TextView
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import app.code.TreeHighlighter
import org.jsoup.Jsoup

internal class ElemViewToggleHandler(
    private val btnH: TextView,
    private val listElem: CodeFormatListView,
    private val textElement: TextView
) : (Int) -> Unit {

    override fun invoke(index: Int) {
        // The text view and the list are never visible together; each branch hides one and shows
        // the other.
        if(index == 0) {
            btnH.text = "T"
            listElem.visibility = View.GONE
            textElement.visibility = View.VISIBLE
        } else if (index == 1) {
            listElem.setMode(2)
            btnH.text = "H"
            listElem.visibility = View.VISIBLE
            textElement.visibility = View.GONE

            val htmlString = textElement.text.toString()
            // Blank text gives null data, which clears the list instead of parsing an empty
            // document; otherwise only the parsed body's elements are shown.
            val parsedData = if (htmlString.isEmpty() || Regex(" ").replace(Regex("\\s").replace(htmlString, ""), "").isEmpty()) {
                null
            } else {
                TreeHighlighter.parseElements(Jsoup.parse(htmlString).body())
            }
            listElem.setData(parsedData)

        } else if (index == 2) {
            listElem.setMode(1)
            btnH.text = "J"
            listElem.visibility = View.VISIBLE
            textElement.visibility = View.GONE
            listElem.setData(
                TreeHighlighter.parseText(textElement.text.toString())
            )
        }
    }
}
