/*
 * Glide target that shares a loaded bitmap through the system share sheet. onResourceReady encodes
 * the bitmap as PNG and writes it to the file image under the app's external tmp folder. If that
 * file then exists, it sends it with ACTION_SEND through a FileProvider uri; otherwise it shows an
 * error toast. Any exception on the way is printed and shown with DialogUtils2.showMessage.
 */
package cn.obsavan.apps.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.request.target.CustomTarget;
import cn.obsavan.apps.App;
import cn.obsavan.mbrowser.R;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.request.transition.Transition;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

public final class ShareBitmapTarget extends CustomTarget {
    public final AppCompatActivity activity;

    public ShareBitmapTarget(AppCompatActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {
    }

    @Override
    public final void onResourceReady(Object resource, Transition transitionCallback) {
        Bitmap bitmap = (Bitmap) resource;
        Context context = this.activity;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            ByteArrayInputStream is = new ByteArrayInputStream(baos.toByteArray());
            // When external storage is unavailable this returns null, and the next line then
            // throws NullPointerException, which ends in the catch block.
            File externalFilesDir = context.getExternalFilesDir("tmp");
            // Every share reuses the same path.
            String shareFilePath = externalFilesDir.getPath() + "/image";
            FileIOUtils.writeFileFromIS(shareFilePath, is);
            File file = FileUtils.getFileByPath(shareFilePath);
            boolean fileExists;
            if (file != null && file.exists() && file.isFile()) {
                fileExists = true;
            } else {
                fileExists = false;
            }

            if (fileExists) {
                File shareFile = new File(shareFilePath);
                Intent new_share_intent = new Intent("android.intent.action.SEND");
                new_share_intent.setType("image/*");
                // The authority is the package name plus ".fileProvider". If no provider matches
                // it, getUriForFile throws, and the catch block reports it.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", shareFile);
                new_share_intent.putExtra("android.intent.extra.STREAM", uri);
                context.startActivity(Intent.createChooser(new_share_intent, ""));
            } else {
                App.Companion.toastRes(R.string.错误);
            }

        } catch (Exception e) {
            e.printStackTrace();
            DialogUtils2.showMessage(e.toString());
        }

    }
}
