package app.ui.card

import app.editor.KrListener
import app.editor.SuccessCallback
import studio.lantafen.VarCardListView

/**
 * A layout file's card: fileInfo names the file, getData() holds the card's layout list and its
 * code, and listener receives the code when the visual editor opened from it closes.
 */
class LayoutCard(
    val fileInfo: KrListener,
    private val data: VarCardListView?,
    override val listener: SuccessCallback.Listener
) : SuccessCallback {
    fun getData(): VarCardListView? = data
}
