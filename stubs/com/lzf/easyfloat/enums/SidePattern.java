// Stand-in for EasyFloat's SidePattern enum (the EasyFloat library is served by no registry here);
// written from the app's callers (app/floating/DragFloatView.kt): the side a floating view keeps to
// while dragged (LEFT ... AUTO_SIDE) or snaps to when released (RESULT_*), DEFAULT for free dragging.
package com.lzf.easyfloat.enums;

public enum SidePattern {
    DEFAULT,
    LEFT,
    RIGHT,
    TOP,
    BOTTOM,
    AUTO_HORIZONTAL,
    AUTO_VERTICAL,
    AUTO_SIDE,
    RESULT_LEFT,
    RESULT_RIGHT,
    RESULT_TOP,
    RESULT_BOTTOM,
    RESULT_HORIZONTAL,
    RESULT_VERTICAL,
    RESULT_SIDE
}
