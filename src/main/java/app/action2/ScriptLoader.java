package app.action2;

import app.ui.ActionInvoker;
import app.ui.CallbackDispatcher;
import app.util.TextUtils2;
import app.files.CommonUtils;

import cn.obsavan.apps.App;
import cn.obsavan.apps.luyou.net.NetRequestUtils;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.apps.utils.ExtendUtils;
import cn.obsavan.mbrowser.R;

import org.jetbrains.annotations.NotNull;
import kotlin.text.StringsKt;

public final class ScriptLoader {
   public static void loadScript(@NotNull String url) {
      try {
         // Calling getClass throws NullPointerException for a null url despite @NotNull, before
         // any work starts.
         url.getClass();
         if (!StringsKt.startsWith(url, "http://", false) && !StringsKt.startsWith(url, "https://", false)) {
            ExtendUtils extendUtils = ExtendUtils.INSTANCE;
            androidx.compose.foundation.lazy.layout.c_2 onParsed = new androidx.compose.foundation.lazy.layout.c_2(url, "", 3);
            extendUtils.getClass();
            ExtendUtils.parseUserScript(url, onParsed);
         } else {
            App.Companion.withActivity(new CallbackDispatcher(new String[0], 7));
            // Network fetch must not run on the main thread
            if (CommonUtils.isMainThread()) {
               // The method returns right after scheduling. On the secondary thread isMainThread
               // is false, so the else branch does the fetch.
               App.Companion.runOnSecondaryThread(new ScriptLoadTask(url, 0));
            } else {
               App.Companion.withActivity(new CallbackDispatcher(new String[]{App.Companion.getString2(R.string.加载中)}, 7));
               String source = NetRequestUtils.INSTANCE.fetchHtml(0, url);
               // This dispatch runs after the fetch whatever it returned, before the content is
               // checked.
               App.Companion.withActivity(new ActionInvoker(19));
               // A null or empty body, or a failed match count, throws an exception carrying the
               // load-timeout text.
               if (source != null && source.length() != 0) {
                  String stripped = source.replaceAll("\\s", "");
                  if (TextUtils2.countMatches(" ", stripped, "") != 0) {
                     source.getClass();
                     ExtendUtils extendUtils = ExtendUtils.INSTANCE;
                     androidx.compose.foundation.lazy.layout.c_2 onParsed = new androidx.compose.foundation.lazy.layout.c_2(source, url, 3);
                     extendUtils.getClass();
                     ExtendUtils.parseUserScript(source, onParsed);
                  } else {
                     throw new Exception(App.Companion.getString2(R.string.加载超时));
                  }
               } else {
                  throw new Exception(App.Companion.getString2(R.string.加载超时));
               }
            }
         }
      } catch (Throwable thrown) {
         // Every throwable, checked or not, is rethrown unchanged, so callers see the original
         // type although the method declares none.
         throw sneakyThrow(thrown);
      }
   }

   public static boolean handleUserScript(@NotNull String url) {
      url.getClass();
      App.Companion.getSettings().notifier.dispatchEvent("开始加载", url);
      // The url must both end in "user.js" (case-sensitive) and contain "greasyfork.org/scripts/".
      // The start event above is dispatched for every url, even ones that return false here.
      if (!StringsKt.endsWith(url, "user.js", false) || !StringsKt.contains(url, "greasyfork.org/scripts/", false)) {
         return false;
      } else {
         try {
            loadScript(url);
         } catch (Exception e) {
            DialogUtils2.showMessage(e.toString());
         }

         return true;
      }
   }

   // Rethrows any throwable unchanged without declaring checked exceptions
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased and does nothing at run time. The RuntimeException return type
      // lets callers write throw sneakyThrow(x) so the compiler sees the method end.
      throw (T) thrown;
   }
}
