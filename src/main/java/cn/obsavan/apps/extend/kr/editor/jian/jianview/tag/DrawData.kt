package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View

/**
 * Layout of a tag row from its last measure pass: per line the height, the left offset and the
 * views on it, plus the measured size and the spec and child count it was measured for.
 */
class DrawData {
    val lineHeights = ArrayList<Int>()
    val lineLefts = ArrayList<Int>()
    val lines = ArrayList<ArrayList<View>>()
    var width = 0
    var height = 0
    var childCount = 0
    var measureSpec = 0
}
