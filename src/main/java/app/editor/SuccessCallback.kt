package app.editor

/**
 * Owner of a layout that a visual editor opened; the editor hands the edited layout code to
 * listener when it closes.
 */
interface SuccessCallback {
    val listener: Listener

    interface Listener {
        fun onResult(code: String)
    }
}
