package androidx.compose.foundation.gestures

import androidx.compose.ui.unit.Density

/**
 * Press handlers get Density, so they can convert between dp and px.
 */
interface PressGestureScope : Density {

    /**
     * Waits for the press to end. Returns true if it was released and false if it was cancelled.
     */
    suspend fun tryAwaitRelease(): Boolean
}
