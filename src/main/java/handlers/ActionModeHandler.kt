package handlers

import android.view.ActionMode

/** Runs once when the activity's next action mode starts (a page sets it to adjust the mode's menu). */
typealias ActionModeHandler = (ActionMode) -> Unit
