package cn.obsavan.toolutils.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.Base64;
import android.widget.ImageView;

import app.image.glide.AppRequestManager;
import cn.obsavan.apps.utils.MapSourceAdapterListener;
import cn.obsavan.apps.utils.UtilityAdapter;
import cn.obsavan.mbrowser.R;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import model.ImageSource;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kotlinx.coroutines.e1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import kotlin.text.StringsKt;
import com.blankj.utilcode.util.GsonUtils;

/**
 * 图片加载类
 */
public final class ImageLoader {

    /**
     * 创建文字Bitmap
     */
    @Nullable
    public static Bitmap createTextBitmap(int backgroundColor, int textColor, @NotNull String text) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(10);
        textPaint.setColor(textColor);

        int w = Math.max(1, (int) Math.ceil((double) textPaint.measureText(text)));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int h = (int) Math.ceil((double) Math.abs(fm.bottom) + Math.abs(fm.top));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(backgroundColor);
        
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, 0.0f, Math.abs(fm.ascent), textPaint);
        
        return bitmap;
    }

    /**
     * 加载图片
     */
    public static boolean loadImage(@NotNull Context context, @NotNull ImageView img, @NotNull String icon) {
        String icon2 = StringsKt.trim(icon).toString();
        if (StringsKt.startsWith(icon2, "img:", false)) {
            int id = context.getResources().getIdentifier(icon2.substring(4), "mipmap", context.getPackageName());
            if (id != 0) {
                img.setImageResource(id);
            } else if (AssetUtils.assetExists(context, "png/" + icon2.substring(4) + ".png")) {
                ((AppRequestManager) Glide.with(context)).loadString("file:///android_asset/png/" + icon2.substring(4) + ".png").A(img);
            } else {
                return false;
            }
        } else if (StringsKt.startsWith(icon2, "file", false)) {
            ((AppRequestManager) Glide.with(context)).loadString(icon2).A(img);
        } else if (new File(icon2).exists()) {
            ((AppRequestManager) Glide.with(context)).loadString("file://" + icon2).A(img);
        } else if (StringsKt.startsWith(icon2, "data:image", false)) {
            try {
                String base64 = StringUtilsKt.substringAfter(icon2, ";base64,");
                if (base64 == null) {
                    base64 = icon2;
                }
                byte[] decode = Base64.decode(base64, 0);
                img.setImageBitmap(BitmapFactory.decodeByteArray(decode, 0, decode.length));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (StringsKt.startsWith(icon2, "http", false)) {
                String substringAfterLast = StringUtilsKt.substringAfterLast(icon2, "@{");
                HashMap headers = new HashMap<>();
                ImageSource imgSrc;
                if (substringAfterLast == null) {
                    imgSrc = new ImageSource(icon2, new MapSourceAdapterListener(headers));
                } else {
                    try {
                        Map params = (Map) GsonUtils.fromJson("{" + substringAfterLast, GsonUtils.getMapType(String.class, Object.class));
                        for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
                            headers.put(entry.getKey(), entry.getValue());
                        }
                        String _icon = StringUtilsKt.substringBeforeLast(icon2, "@{");
                        imgSrc = new ImageSource(_icon, new MapSourceAdapterListener(headers));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        imgSrc = new ImageSource(icon2, new MapSourceAdapterListener(headers));
                    }
                }

                String dir = Utils.getApp().getCacheDir().getAbsolutePath();
                // 以地址的MD5作为缓存文件名
                String _paramSrc = "";
                int length = icon2.length();
                byte[] digest = null;
                if (length != 0) {
                    byte[] bytes = icon2.getBytes();
                    if (bytes != null && bytes.length > 0) {
                        try {
                            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                            messageDigest.update(bytes);
                            digest = messageDigest.digest();
                        } catch (NoSuchAlgorithmException e3) {
                            e3.printStackTrace();
                            digest = null;
                        }
                    }
                    if (digest != null && digest.length > 0) {
                        int digestLength = digest.length;
                        char[] hexChars = new char[digestLength * 2];
                        int index = 0;
                        int pos = 0;
                        while (index < digestLength) {
                            byte value = digest[index];
                            int next = pos + 1;
                            char[] hexDigits = com.blankj.utilcode.util.i_2.a;
                            hexChars[pos] = hexDigits[(value >> 4) & 15];
                            pos = next + 1;
                            hexChars[next] = hexDigits[value & '\u000f'];
                            index++;
                        }
                        _paramSrc = new String(hexChars);
                    }
                }
                String _imgFile = UtilityAdapter.concatFour(dir, "/image/", _paramSrc, ".img.tmp");
                File _fIcon = new File(_imgFile);
                if (_fIcon.exists()) {
                    return loadImage(context, img, _imgFile);
                } else {
                    com.bumptech.glide.f f = ((AppRequestManager) Glide.with(context)).asBitmap().F(com.bumptech.glide.load.engine.j_2.a);
                    f.A = imgSrc;
                    f.C = true;
                    f.B(new CacheImageTarget(img, _imgFile));
                }
            } else if (StringsKt.startsWith(icon2, "apk:", false)) {
                String substring = icon2.substring(4);
                if (new File(substring).exists()) {
                    kotlinx.coroutines.f.c(e1.a, null, null, new ResUtils$setImageView$6(context, icon2, img, null), 3);
                    return true;
                }
                return false;
            } else if (StringsKt.startsWith(icon2, "t:", false)) {
                try {
                    String substringBetween = StringUtilsKt.substringBetween(icon2, ":", "#");
                    if (substringBetween == null) {
                        substringBetween = "";
                    }
                    int iv = Color.parseColor("#" + StringUtilsKt.substringAfter(icon2, "#"));
                    int textColor = ColorUtils.isLightColor(iv) ? ColorUtils.getColor(R.color.name) : ColorUtils.getColor(android.R.color.white);
                    img.setImageBitmap(createTextBitmap(iv, textColor, substringBetween));
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
        }
        return true;
    }
}
