package cn.obsavan.mbrowser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/** Run by {@link Start}: the host's part of starting the app, as a user's finger would, and no more. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        String url = System.getProperty("url", "");
        Intent intent = url.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName("cn.obsavan.ativitity.MainActivity");
        // App's crash guard re-enters Looper.loop() on the main thread for good; Robolectric drives the main looper
        // itself, so that loop would never give it back. The start marks the guard as already running.
        Class<?> crash = Class.forName("cn.obsavan.apps.CrashHandler");
        ((java.util.concurrent.atomic.AtomicBoolean) crash.getField("crashHandling").get(null)).set(true);
        // The update check asks the server the "remoteBase" setting names: a run points it at this machine.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("setup", 0).edit()
                .putString("remoteBase", System.getProperty("remoteBase", "http://127.0.0.1:9")).commit();
        Activity activity = Robolectric.buildActivity(main, intent).setup().get();
        idle();
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("step: " + step);
            View root = topRoot(activity);
            if (step.equals("back")) {
                ((androidx.activity.ComponentActivity) activity).getOnBackPressedDispatcher().onBackPressed();
            } else if (step.equals("menu")) {
                // the bar's button set to the main menu (MenuRegistry's 菜单, id 4)
                View menu = navButton(root, 4);
                if (menu == null) throw new IOException("no menu button on the bar");
                menu.performClick();
            } else if (step.startsWith("click:")) {
                View v = find(activity, root, step.substring(6));
                // a finger on a label lands on the row or button that holds it
                while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                v.performClick();
            } else if (step.startsWith("type:")) {
                String[] p = step.substring(5).split("=", 2);
                ((EditText) find(activity, root, p[0])).setText(p[1]);
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
            idle();
        }
        View root = topRoot(activity);
        System.out.println("---- screen text ----");
        printText(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("png", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- saved " + png + " ----");
    }

    /** The topmost dialog still showing (it sits over the activity and any dialog under it), else the activity's window. */
    private static View topRoot(Activity activity) {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i).getWindow().getDecorView();
        }
        return activity.getWindow().getDecorView();
    }

    /** Two seconds of the main looper's clock, in steps that give the app's background threads time to post back. */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** A shown view by its id name (the one on top: a page opened over another is searched first), else the shown one
     *  whose text or description is the given text. */
    private static View find(Activity activity, View root, String key) throws IOException {
        int id = activity.getResources().getIdentifier(key, "id", activity.getPackageName());
        View v = id == 0 ? null : byId(root, id);
        if (v == null) v = byText(root, key);
        if (v == null) throw new IOException("no view with id or text " + key);
        return v;
    }

    private static View byId(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View f = byId(((ViewGroup) v).getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return v.getId() == id ? v : null;
    }

    private static View byText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if ((v instanceof TextView && text.contentEquals(((TextView) v).getText()))
                || text.contentEquals(String.valueOf(v.getContentDescription()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = byText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The shown bar button (MfpNavBtn) whose type, a MenuRegistry id, is the given one. */
    private static View navButton(View v, int type) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof cn.obsavan.theme.mfp.nav.MfpNavBtn && ((cn.obsavan.theme.mfp.nav.MfpNavBtn) v).getType() == type) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = navButton(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static void printText(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printText(((ViewGroup) v).getChildAt(i));
        }
    }
}
