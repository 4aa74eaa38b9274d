/*
 * Static helpers for an Android app: density conversions against the system display metrics, a
 * main-thread check, serialization-based deep copies, color parsing, MD5 hex digests, share
 * intents, clipboard access, timestamp formatting, random values and soft-keyboard toggling. Where
 * a method catches exceptions, it prints the stack trace and falls back to a neutral result: null,
 * 0, an empty string, or no action. shareFile and formatTime catch nothing, so their failures
 * reach the caller. getClipboardText and the one-argument copyToClipboard use the app-wide context
 * from App.Companion. toggleKeyboard uses isMainThread to move onto the UI thread before it
 * touches the input method service.
 */
package app.files;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;

import cn.obsavan.apps.App;
import cn.obsavan.toolutils.utils.KeyboardRunnable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class CommonUtils {
    public static int pxToDp(int p0) {
        // Divides by the system density and adds 0.5 before truncating, so positive results round
        // to the nearest dp; e.g. 300 px at density 3.0 gives 100.
        return (int)((float)p0 / Resources.getSystem().getDisplayMetrics().density + .5f);
    }

	public static boolean isMainThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	public static float dpToPx(float p0){
    // The int cast rounds the product to a whole pixel, which is then widened back to float; e.g.
    // 1.3f at density 2.0 gives 2.6 + 0.5 = 3.1, returned as 3.0f.
    return (int) (p0 * Resources.getSystem().getDisplayMetrics().density + .5f);
  }

	public static int dpToPx(int f) {
		// Zero and negative values come back unscaled, so -1 stays -1; e.g. 10 dp at density 2.75
		// gives 27.5 + 0.5 = 28.0, truncated to 28.
		if (f <= 0) {
			return f;
		}
		float d = Resources.getSystem().getDisplayMetrics().density;
		return (int) (f * d + 0.5);
	}

	public static Object deepCopy(Serializable o)
  {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Every object reachable from o must be Serializable, because the whole graph is written to
      // bytes and rebuilt as new objects. Any failure ends in null, so callers must null-check and
      // cast the result.
      new ObjectOutputStream(out).writeObject(o);
      ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
      return new ObjectInputStream(in).readObject();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  //解析颜色字符串，空串或解析失败返回0
  public static int parseColor(String color) {
    // color must be non-null; an empty string returns 0 without calling Color.parseColor.
    if (color.isEmpty()) {
      return 0;
    }
    try {
      return Color.parseColor(color);
    } catch (Exception e) {
      e.printStackTrace();
      // 0 is also the value of a fully transparent "#00000000", so callers cannot tell that color
      // apart from a parse failure.
      return 0;
    }
  }


  public static String md5(String text) {
    if (text == null){
      return null;
    }
    try {
      // An empty string is hashed as "0", so "" and "0" give the same digest. Only the first 1024
      // chars are hashed, so longer strings that share that prefix also give the same digest.
      if (text.length() == 0){
        text = "0";
      }else if (text.length() > 1024){
        text = text.substring(0,1024);
      }
      MessageDigest messageDigest = MessageDigest.getInstance("MD5");
      byte[] digest = messageDigest.digest(text.getBytes("UTF-8"));
      StringBuilder sb = new StringBuilder(2 * digest.length);

      for(byte b : digest) {
        // Masking with 255 turns the signed byte into 0..255, and values below 16 get a leading
        // zero. Each byte therefore yields two lowercase hex digits, e.g. -1 gives "ff" and 10
        // gives "0a", and the result is 32 characters long.
        int v = b & 255;
        if (v < 16) {
          sb.append("0");
        }
        sb.append(Integer.toHexString(v));
      }
      return sb.toString();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    // Reached only when the MD5 algorithm or the UTF-8 encoding is unavailable.
    return null;
  }

  //分享文本
  public static void shareText(Context context,String text){
    try {
      // Sends plain text without a chooser; any exception from startActivity, such as no app
      // handling the intent, is caught and only logged.
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, text);
      context.startActivity(intent);
    }catch (Exception e){e.printStackTrace();}
  }
  public static void shareFile(Context context,File file,String title) {
    Intent share = new Intent(Intent.ACTION_SEND);
    share.setType("*/*");
    // The authority is the package name plus ".fileProvider" and must match a FileProvider that
    // the app declares, otherwise getUriForFile throws.
    Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
    share.putExtra(Intent.EXTRA_STREAM, fileUri);
    share = Intent.createChooser(share, title);
    context.startActivity(share);
  }


  //获取剪切板
  public static String getClipboardText(){
    try{
      ClipboardManager cmb = (ClipboardManager) App.Companion.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
      ClipData clip = cmb.getPrimaryClip();
      if (clip.getItemCount() > 0){
        // Only the first clip item's text is returned. A null clip or null item text throws inside
        // the try and yields "", the same result as an empty clipboard.
        return clip.getItemAt(0).getText().toString();
      }
    }catch (Exception e){
      e.printStackTrace();
    }
    return "";
  }
  //设置剪切板
  public static void copyToClipboard(Context context,String cs){
    try {
      ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
      // A toast reports success or failure; an exception here, such as from a null context, shows
      // the failure toast.
      cmb.setText(cs);
      App.Companion.toast("已复制");
    }catch (Exception e){
      e.printStackTrace();
      App.Companion.toast("失败");
    }
  }
  //设置剪切板
  public static void copyToClipboard(String cs){
    try {
      ClipboardManager cmb = (ClipboardManager) App.Companion.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
      cmb.setText(cs);
      App.Companion.toast("已复制");
    }catch (Exception e){
      e.printStackTrace();
      App.Companion.toast("失败");
    }
  }


  //时间戳转字符串
  public static String formatTime(long date,String retime){
    // Values below 1999999999 are taken as seconds and scaled to milliseconds, e.g. 1700000000
    // becomes 1700000000000; 13-digit millisecond values pass both checks unchanged.
    if (date < 1999999999L){
      date *= 1000;
    }
    if (date < 2000000000L) {
      date = date * 1000;
    }
    Date date1 = new Date(date); // 时间戳为10位*1000，时间戳为13位的话不*1000
    // An empty pattern falls back to a default one. The formatter uses the default locale and time
    // zone, and a null pattern fails on isEmpty.
    if (retime.isEmpty()) {
      retime = "yyyy-MM-dd HH:mm:ss";
    }

    SimpleDateFormat sdf = new SimpleDateFormat(retime);
    return sdf.format(date1);
  }


	//生成随机数

	/**
	 * 定义范围
	 *
	 * @param minNum 最小值
	 * @param maxNum 最大值
	 * @return 随机
	 */
	public static int randomInt(int minNum, int maxNum) {
		// Math.random() lies in [0, 1), so scaling by the span plus one and truncating includes
		// both ends; e.g. (3, 5) maps into [3, 6) and truncates to 3, 4 or 5.
		return (int) (Math.random() * ((maxNum - minNum) + 1) + minNum);
	}

	/**
	 * 生成随机颜色，如“#FF0000”
	 *
	 * @return 生成的数字颜色
	 */
	public static String randomColor() {
		StringBuilder sb = new StringBuilder("");
		List<String> list = Arrays.asList("0123456789ABCDEF".split(""));
		// Shuffling the hex digits and then taking six consecutive ones gives six distinct digits.
		// ran is at most 10 and the joined text is 16 characters long, so ran + 6 stays inside it.
		Collections.shuffle(list);
		for (String num : list) {
			sb.append(num);
		}
		int ran = randomInt(0, 10);
		return "#" + sb.substring(ran, ran + 6);
	}

  //切换键盘
  public static void toggleKeyboard(Context context,View view,boolean isClose){
    // A null view is a no-op. Off the main thread, the call reposts itself through view.post so
    // the input method work runs on the UI thread.
    if (view == null){return;}
    if (!isMainThread()){
      view.post(()->toggleKeyboard(context,view,isClose));
      return;
    }
    try {

      if (isClose) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      }else {
        // new Handler() binds to the current thread's looper, which is the main one because of the
        // check above; opening the keyboard is deferred 20 ms through KeyboardRunnable.
        Handler handler = new Handler();
        handler.postDelayed(new KeyboardRunnable(view, context), 20);
      }
    }catch (Exception e){e.printStackTrace();}
  }
	public static void toggleKeyboard(View view,boolean isClose){
			// view must be non-null, since its context is read before the other overload checks
			// for null.
			toggleKeyboard(view.getContext(),view,isClose);
  }
}
