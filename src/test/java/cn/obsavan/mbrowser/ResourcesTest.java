package cn.obsavan.mbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {
    private Context ctx;

    @Before
    public void setUp() {
        ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    }

    private View inflate(int layout) {
        return LayoutInflater.from(ctx).inflate(layout, new FrameLayout(ctx), false);
    }

    @Test
    public void mainActivityLayoutHoldsTheFragmentFrame() {
        View root = inflate(R.layout.activity_main);
        assertTrue(root.findViewById(R.id.frame) instanceof FrameLayout);
    }

    @Test
    public void welcomeDialogScrollsItsTips() {
        View root = inflate(R.layout.dialog_welcome);
        ScrollView scroll = root.findViewById(R.id.scrollTips);
        assertNotNull(scroll.getChildAt(0));
        assertTrue(root.findViewById(R.id.ttTips) instanceof TextView);
        assertTrue(root.findViewById(R.id.btnYes) instanceof TextView);
        assertNotNull(root.findViewById(R.id.btnNo));
    }

    @Test
    public void bottomSheetLayoutsHaveTitleAndFrame() {
        for (int layout : new int[] {R.layout.f_lp_a_dialog, R.layout.f_lp_b_dialog}) {
            View root = inflate(layout);
            assertTrue(root.findViewById(R.id.ttName) instanceof TextView);
            assertTrue(root.findViewById(R.id.frame) instanceof FrameLayout);
        }
    }

    @Test
    public void formattedStringsTakeTheirArguments() {
        assertEquals("3 个下载任务", ctx.getString(R.string.个下载任务, 3));
        assertEquals("正在下载内核 42%", ctx.getString(R.string.正在下载内核进度, 42));
        assertEquals("暂不支持该类型：image/x", ctx.getString(R.string.暂不支持该类型, "image/x"));
        assertEquals("无法调用NAME，请确认已安装NAME。", ctx.getString(R.string.openDownloadManagerError));
        assertEquals("编辑", ctx.getString(R.string.编辑));
    }
}
