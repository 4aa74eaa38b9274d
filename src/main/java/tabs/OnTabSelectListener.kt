package tabs

/** Told by SlidingTabLayout when a tab is tapped: a new tab, or the one already shown again. */
interface OnTabSelectListener {
    fun onTabSelect(position: Int)

    fun onTabReselect(position: Int)
}
