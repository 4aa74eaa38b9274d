// Stand-in for the colour picker library's observer (top.defaults:colorpicker is served by no registry here);
// written from the app's callers.
package top.defaults.colorpicker;

/** Told the colour each time the picker's colour changes. */
public interface ColorObserver {
    void onColor(int color, boolean fromUser, boolean shouldPropagate);
}
