/*
 * Callback that carries a url and expects a different value type for each kind. Kinds 0, 2 and 3
 * take an AppCompatActivity, kind 1 takes a BaseTabFragment and kind 4 takes a KuoZhanSql record.
 * Kinds 0 and 2 launch an ACTION_VIEW intent for the url. Kind 1 opens a local path in the video
 * page or through FileUtils2. Kind 3 shows the url text as a short toast, and kind 4 stores the
 * url as the record's update address when none is set.
 */
package app.action2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.fragment2.BaseTabFragment;
import app.files.FileUtils2;
import app.files.UrlUtils;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.apps.utils.ReflectionUtils2;
import cn.obsavan.page.VideoPage;
import cn.obsavan.page.web.WebUtils;

import java.util.Locale;

import kotlin.Unit;
import kotlin.text.StringsKt;
import functions.ValueCallback2;

public final class PageActionHandler implements ValueCallback2 {
   public final int kind;
   public final String url;

   public PageActionHandler(String url, int kind) {
      this.kind = kind;
      this.url = url;
   }

   @Override
   public final Object invoke(Object value) {
      switch(this.kind) {
      case 0: {
         AppCompatActivity activity = (AppCompatActivity)value;
         String url = this.url;
         // Null or short urls return without launching, e.g. "a:b" (3 chars) stops here and
         // "tel:1" (5 chars) goes on.
         if (url == null)
            return Unit.INSTANCE;

         if (url.length() < 5)
            return Unit.INSTANCE;

         // Launch failures such as ActivityNotFoundException are printed and swallowed; the result
         // is Unit either way.
         try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
         } catch (Exception e) {
            e.printStackTrace();
            return Unit.INSTANCE;
         }

         return Unit.INSTANCE;
      }
      case 1: {
         BaseTabFragment tab = (BaseTabFragment)value;
         String url = this.url;
         // Lowercasing with Locale.ROOT makes "CLIP.TS" give "ts" on any device locale. A missing
         // extension becomes "", so the equals checks below never see null.
         String ext = UrlUtils.getExtension(url);
         if (ext != null)
            ext = ext.toLowerCase(Locale.ROOT);
         else
            ext = null;

         String format = ext;
         if (ext == null)
            format = "";

         // Stream-like formats play in the video page, everything else opens as a file
         if (!UrlUtils.isStreamingUrl(url) && !format.equals("ts") && !format.equals("m2ts") && !format.equals("mts")) {
            FileUtils2.openFile(tab.getCtx(), url);
         } else {
            VideoPage.Companion companion = VideoPage.Companion;
            String name = UrlUtils.getLastPathSegment(url);
            String title = name;
            if (name == null) {
               title = url;
            }

            tab.openPage(companion.create(title, "file:///".concat(url), true), false, false);
         }

         return Unit.INSTANCE;
      }
      case 2:
      {
         // Unlike kind 0, a null url here throws NullPointerException inside the try, where it is
         // printed rather than returned early.
         AppCompatActivity activity = (AppCompatActivity)value;
         try {
            // URLs shorter than 5 characters are not launched.
            if (this.url.length() >= 5) {
               Intent intent = new Intent();
               intent.setAction(Intent.ACTION_VIEW);
               intent.setData(Uri.parse(this.url));
               activity.startActivity(intent);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
         return Unit.INSTANCE;
      }
      case 3: {
         AppCompatActivity activity = (AppCompatActivity)value;
         // A toast still held in ReflectionUtils2.toast is cancelled first, so rapid calls replace
         // the message instead of queueing it.
         Toast shown = ReflectionUtils2.toast;
         if (shown != null) {
            shown.cancel();
            ReflectionUtils2.toast = null;
         }

         // The context comes from ReflectionUtils2.weakRef, not from the activity passed in. The
         // new toast is stored so the next call can cancel it.
         ReflectionUtils2.toast = Toast.makeText((Context)ReflectionUtils2.weakRef.get(), this.url, Toast.LENGTH_SHORT);
         ReflectionUtils2.toast.show();
         return Unit.INSTANCE;
      }
      case 4: {
         KuoZhanSql sql = (KuoZhanSql)value;
         // Only a blank update address (empty or whitespace-only) is overwritten, and save runs
         // only in that case.
         if (StringsKt.isBlank(sql.getUpUrl())) {
            sql.setUpUrl(this.url);
            sql.save();
         }

         return Unit.INSTANCE;
      }
      default:
         return Unit.INSTANCE; // kinds above 4: nothing constructs them; WebUtils.openUrlWithActivity isn't in the tree
      }
   }
}
