/*
 * Declares a final class with no members, holding no state or behavior.
 */
package androidx.camera.camera2.adapter;

public final class EmptyHolder {
}
