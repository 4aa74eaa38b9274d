package cn.obsavan.toolutils.utils

/** This many dp in px (values <= 0 pass through unchanged, as DisplayUtils.dpToPx does). */
val Int.dp: Int
    get() = DisplayUtils.dpToPx(this)
