/*
 * Dispatches an icon-source choice, given as an integer event, to one of four ways of getting an
 * icon. Each way eventually hands its result to the wrapped callback. The width and height go to
 * the dialog path and the title to the album path.
 */
package app.home.setup;

import android.content.Intent;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;
import androidx.compose.animation.core.h;
import androidx.compose.ui.tooling.a_2;

import app.action2.ActivityResultHandler;
import app.action2.ResultDispatcher;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DialogLauncherCallback;
import cn.obsavan.apps.utils.DialogUtils2;

import kotlin.Unit;

import functions.ValueCallback2;

public final class IconPickerCallback implements ValueCallback2 {

    public final ValueCallback2 callback;
    public final float widthValue;
    public final float heightValue;
    public final String title;
    public IconPickerCallback(float widthValue, float heightValue, String title,ValueCallback2 callback){
        this.callback = callback;
        this.widthValue = widthValue;
        this.heightValue = heightValue;
        this.title = title;
    }

    @Override
    public Object invoke(Object o) {
        int event = (Integer) o;
        ValueCallback2 callback = this.callback;
        switch (event){
            case 0:
                // Event 0 reports the literal "default" at once, without showing any UI.
                callback.invoke("default");
                break;
            case 1:
                App.Companion.withActivity(new DialogLauncherCallback(widthValue, heightValue, 1, new h(callback, 3)));
                break;
            case 2:
                // Opens the system gallery picker. The title is handed to the registered result
                // callback together with a handler that forwards to the wrapped callback.
                Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                String cropTitle = title;
                ActivityResultLauncher<Intent> launcher = App.Companion.registerResultCallback((kotlin.jvm.functions.Function2) new a_2(cropTitle, new ActivityResultHandler(callback, 3), 4));
                // If registration returns no launcher, nothing opens and the wrapped callback is
                // not called.
                if (launcher != null) {
                    launcher.launch(openAlbumIntent);
                }
                break;
            case 3:
                DialogUtils2.showInputDialog("输入图标地址", "输入图标地址", "", 1, new ResultDispatcher(callback, 3));
                break;
        }
        // Unlisted events do nothing but still return Unit.
        return Unit.INSTANCE;
    }
}
