/*
 * Declares an empty class t with no members or behavior.
 */
package androidx.camera.camera2.impl;

public final class t {}
