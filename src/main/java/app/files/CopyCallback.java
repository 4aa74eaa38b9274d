/*
 * Result callback. When the result code is 0, it writes the held content to the temp file path
 * from the sync object's config. It shows a result toast for success or failure only when
 * showDialog is set.
 */
package app.files;

import cn.obsavan.apps.utils.DialogUtils2;

import com.blankj.utilcode.util.FileIOUtils;

import functions.BiFunction;

import kotlin.Unit;

public final class CopyCallback implements BiFunction {
    public final WebDavBookmarkSync sync;
    public final String content;
    public final boolean showDialog;
    public CopyCallback(WebDavBookmarkSync sync, String content, boolean showDialog) {
        this.sync = sync;
        this.content = content;
        this.showDialog = showDialog;
    }

    @Override
    public final Object invoke(Object code, Object response) {
        // Result code 0 counts as success; only then is content written to the sync's temp file.
        int resultCode = (Integer) code;
        String message = (String) response;
        if (resultCode == 0) {
            FileIOUtils.writeFileFromString(this.sync.getConfig().getTempFilePath(), content);
            if (showDialog) {
                DialogUtils2.showResultToast(null, true);
            }

        } else if (showDialog) {
            // On failure, the response text becomes the toast message.
            DialogUtils2.showResultToast(message, false);
        }

      // Returns Kotlin's Unit singleton as the no-value result.
      return Unit.INSTANCE;
    }
}
