/*
 * Wraps a ValueCallback2 and converts the incoming value according to the kind chosen at
 * construction. Pages and strings pass straight through, an Integer choice becomes a Boolean, and
 * network items become their string form. A list is handed on from the main thread. Kind 3 instead
 * resolves a typed address and starts a download into the logo file, passing the callback on
 * inside an ActionCallback. Each branch returns Unit.INSTANCE.
 */
package app.action2;

import cn.obsavan.apps.AppData;
import cn.obsavan.apps.luyou.net.NetRequestUtils;
import cn.obsavan.apps.utils.ActionCallback;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.extend.item.NetItem;
import android.os.Handler;
import android.os.Looper;
import cn.obsavan.page.QmPage;
import cn.obsavan.page.home.HomeLayoutSetupView;
import app.files.UrlUtils;
import app.lambda.RecordData;
import app.settings.AppSettings;
import app.text.CommonHelpers;

import java.io.File;
import java.util.List;

import functions.ValueCallback2;
import kotlin.Unit;

public final class ResultDispatcher implements ValueCallback2 {
   public final int kind;
   public final ValueCallback2 callback;

   public ResultDispatcher(ValueCallback2 callback, int kind) {
      this.kind = kind;
      this.callback = callback;
   }

   @Override
   public final Object invoke(Object value) {
      switch(this.kind) {
      case 0:
         this.callback.invoke((QmPage)value);
         return Unit.INSTANCE;
      case 1:
         // Choice 0 calls AppSettings.setAdBlockEnabled(true) and reports true. Any other index
         // reports false and leaves the setting untouched.
         if (((Integer)value).intValue() == 0) {
            AppSettings.setAdBlockEnabled(true);
            this.callback.invoke(Boolean.TRUE);
            return Unit.INSTANCE;
         }

         this.callback.invoke(Boolean.FALSE);
         return Unit.INSTANCE;
      case 2:
      {
         // The extension list of 火狐扩展管理.列出 goes to the callback on the main thread.
         final List list = (List)value;
         final ValueCallback2 listCallback = this.callback;
         // On the main thread the list is delivered at once. Otherwise it is posted to a
         // main-looper Handler, so the callback runs later, after this method has returned.
         if (Looper.myLooper() == Looper.getMainLooper()) {
            listCallback.invoke(list);
         } else {
            new Handler(Looper.getMainLooper()).post(() -> listCallback.invoke(list));
         }
         return Unit.INSTANCE;
      }
      case 3: {
         String text = (String)value;
         int mode = HomeLayoutSetupView.MODE_IMAGE;
         // The text is resolved with a null base before validation. An invalid result shows a
         // message and no download starts.
         String url = UrlUtils.resolveUrl(text, null);
         if (!UrlUtils.isUrl(url)) {
            DialogUtils2.showMessage("地址无效");
            return Unit.INSTANCE;
         } else {
            // Every kind-3 call uses the same m_logo.jpg path under AppData.filesDir.
            File logoFile = new File(CommonHelpers.concat(AppData.filesDir, "m_logo.jpg"));
            ActionCallback onDone = new ActionCallback(this.callback, url, 1);
            RecordData request = new RecordData();
            request.label = url;
            NetRequestUtils.INSTANCE.downloadToFile(request, logoFile, onDone);
            return Unit.INSTANCE;
         }
      }
      case 4:
         this.callback.invoke((String)value);
         return Unit.INSTANCE;
      case 5: {
         NetItem item = (NetItem)value;
         // Kind 5 and the default branch behave the same: the NetItem is forwarded as
         // item.toString(true).
         this.callback.invoke(item.toString(true));
         return Unit.INSTANCE;
      }
      default: {
         NetItem item = (NetItem)value;
         this.callback.invoke(item.toString(true));
         return Unit.INSTANCE;
      }
      }
   }
}
