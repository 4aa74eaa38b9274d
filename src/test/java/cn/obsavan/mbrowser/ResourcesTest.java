/*
 * Makes two Robolectric checks of the app's resources: that each layout file in the module
 * inflates inside a plain AppCompatActivity, and that chosen strings format with their arguments.
 */
package cn.obsavan.mbrowser;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /**
     * The context is themed with AppTheme and is used by the string test only.
     */
    private final Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    /** Each layout of src/main/res/layout inflates in an activity with the app's theme. */
    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        StringBuilder failed = new StringBuilder();
        for (Field layout : R.layout.class.getFields()) {
            // R.layout also lists library layouts, so only names that have an xml in this module's
            // layout folder are inflated, with the path resolved against the working directory.
            if (!new File("src/main/res/layout", layout.getName() + ".xml").exists()) continue;
            try {
                LayoutInflater.from(activity).inflate(layout.getInt(null), new FrameLayout(activity), true);
            } catch (RuntimeException e) {
                // Inflation errors usually wrap the real one, so the innermost cause is recorded.
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failed.append(layout.getName()).append(": ").append(cause).append('\n');
            }
        }
        // Failures are collected rather than thrown, so one run names every broken layout; an
        // empty string means none failed.
        assertEquals("", failed.toString());
    }

    @Test
    public void formattedStringsTakeTheirArguments() {
        assertEquals("3 个下载任务", ctx.getString(R.string.个下载任务, 3));
        assertEquals("正在下载内核 42%", ctx.getString(R.string.正在下载内核进度, 42));
        assertEquals("暂不支持该类型：image/x", ctx.getString(R.string.暂不支持该类型, "image/x"));
        // Called without arguments, getString returns the text as stored, so NAME stays in place.
        assertEquals("无法调用NAME，请确认已安装NAME。", ctx.getString(R.string.openDownloadManagerError));
        assertEquals("编辑", ctx.getString(R.string.编辑));
    }
}
