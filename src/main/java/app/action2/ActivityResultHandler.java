/*
 * Adapts one wrapped ValueCallback2 to several result shapes, choosing the behaviour by the kind
 * fixed at construction. Each branch casts the incoming value to the type its kind expects, so a
 * value of the wrong type throws ClassCastException. It then forwards the value, or a string built
 * from it, to the callback. Kind 1 takes a picked-file Intent, checks the extension, caches the
 * file text through UrlRouter and passes on an in-app script editor address. Every branch returns
 * Unit.INSTANCE.
 */
package app.action2;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.QmPage;
import cn.obsavan.page.home.HomeLayoutSetupView;
import cn.obsavan.page.web.WebUtils;

import java.util.HashMap;

import functions.ValueCallback2;
import kotlin.Unit;
import kotlin.text.StringsKt;

public final class ActivityResultHandler implements ValueCallback2 {
   public final int kind;
   public final ValueCallback2 callback;

   public ActivityResultHandler(ValueCallback2 callback, int kind) {
      this.kind = kind;
      this.callback = callback;
   }

   @Override
   public final Object invoke(Object value) {
      int kind = this.kind;
      ValueCallback2 callback = this.callback;
      switch(kind) {
      case 0:
         callback.invoke((QmPage)value);
         return Unit.INSTANCE;
      case 1: {
         Intent intent = (Intent)value;
         Uri data = intent.getData();
         // An Intent without a data Uri ends quietly and the callback is never called.
         if (data == null)
            return Unit.INSTANCE;

         String path = data.getPath();
         // A null path becomes empty, which then fails the extension check and shows the
         // unsupported-file message.
         if (path == null) {
            path = "";
         }

         // The suffix check ignores case and needs no dot, so "a.JS" and "notes.txt" pass, and
         // "a.json" fails.
         if (!StringsKt.endsWith(path, "js", true) && !StringsKt.endsWith(path, "txt", true)) {
            DialogUtils2.showMessage(App.Companion.getString2(R.string.仅支持JS文件));
            return Unit.INSTANCE;
         }

         HashMap<String, Boolean> routes = UrlRouter.tempFiles;
         String script = UrlRouter.cacheUriText(data);
         // A null result from cacheUriText shows the cannot-open message instead of calling the
         // callback.
         if (script == null) {
            DialogUtils2.showMessage(App.Companion.getString2(R.string.无法打开文件));
            return Unit.INSTANCE;
         } else {
            // The text appended after script= is the value returned by cacheUriText, not the file
            // path.
            callback.invoke("m:脚本编辑?script=" + script);
            return Unit.INSTANCE;
         }
      }
      case 2:
         return Unit.INSTANCE; // kind 2: nothing constructs it; WebUtils.callWithActivity isn't in the tree
      case 3:
         int mode = HomeLayoutSetupView.MODE_IMAGE;
         callback.invoke((String)value);
         return Unit.INSTANCE;
      case 4:
         callback.invoke((String)value);
         return Unit.INSTANCE;
      default:
         // Any kind outside 0–4 wraps the string in a call expression, e.g. "a.com" becomes
         // 打开("a.com").
         callback.invoke("打开(\"" + (String)value + "\")");
         return Unit.INSTANCE;
      }
   }
}
