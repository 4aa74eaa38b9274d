/*
 * Turns a path picked in a file dialog into a relative path and hands it to the stored callback.
 * The relative flag chooses between stripping the file's folder or the store root first, and
 * stripping the store root only.
 */
package app.editor;

import functions.ValueCallback2;

import kotlin.Unit;

public final class PathCallback implements ValueCallback2 {
    public final FileHost fileHost;
    public final ValueCallback2 callback;
    public final boolean relative;

    public PathCallback(boolean z, ValueCallback2 valueCallback2, FileHost fileHost) {
        this.relative = z;
        this.callback = valueCallback2;
        this.fileHost = fileHost;
    }

    @Override // functions.ValueCallback2
    public final Object invoke(Object obj) {
        String path = (String) obj;
        path.getClass();
        boolean z = this.relative;
        ValueCallback2 valueCallback2 = this.callback;
        FileHost fileHost = this.fileHost;
        // The non-relative branch drops as many leading characters as rootDir has, so
        // "/e/5/js/a.js" under root "/e/5/" becomes "js/a.js"; the picked path is expected to lie
        // under rootDir.
        if (z) {
            valueCallback2.invoke(fileHost.stripBasePath(path));
        } else {
            valueCallback2.invoke(path.substring(fileHost.getFileData().rootDir.length()));
        }
        return Unit.INSTANCE;
    }
}
