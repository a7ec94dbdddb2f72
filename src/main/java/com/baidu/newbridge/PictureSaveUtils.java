/*
 * Writes a bitmap as a PNG into Pictures/yuexia and reports the outcome by toast, posting a
 * SavePictureEvent on success. From Android 10 on, it inserts a MediaStore row and streams the
 * image into it. On earlier versions it writes a file directly and asks the media scanner to index
 * it. Every failure path ends as a null uri, so callers only need to test for null.
 */
package com.baidu.newbridge;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.baidu.newbridge.view.share.SavePictureEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves pictures to the device's gallery (Pictures/yuexia) through MediaStore.
 */
public final class PictureSaveUtils {
    private static final String ALBUM = "yuexia";

    private PictureSaveUtils() {
    }

    /**
     * Saves the bitmap as a PNG, tells the user, and posts a SavePictureEvent on success. Returns
     * the picture's uri, or null when it could not be saved.
     */
    public static Uri saveImage(Context context, Bitmap bitmap) {
        Uri uri = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            // Names come from the clock in milliseconds, so two saves in the same millisecond get
            // the same name.
            String name = "yuexia_" + System.currentTimeMillis() + ".png";
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    uri = insert(context.getContentResolver(), bitmap, name);
                } else {
                    uri = write(context, bitmap, name);
                }
            } catch (IOException | RuntimeException e) {
                uri = null;
            }
        }
        if (uri != null) {
            ToastUtil.show("图片已保存到相册");
            EventBusHelper.getInstance().post(new SavePictureEvent());
        } else {
            ToastUtil.show("保存失败，请稍后重试");
        }
        return uri;
    }

    private static Uri insert(ContentResolver resolver, Bitmap bitmap, String name) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + ALBUM);
        // IS_PENDING 1 keeps the row hidden from other apps until the PNG is fully written.
        values.put(MediaStore.Images.Media.IS_PENDING, 1);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // A null stream or a failed compress deletes the row so no empty entry stays; PNG is
            // lossless, so the quality value 100 has no effect.
            if (out == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                resolver.delete(uri, null, null);
                return null;
            }
        }
        values.clear();
        // Clearing IS_PENDING publishes the finished picture.
        values.put(MediaStore.Images.Media.IS_PENDING, 0);
        resolver.update(uri, values, null, null);
        return uri;
    }

    /**
     * Before Android 10: a file in the public Pictures folder, then the media scanner picks it up.
     */
    @SuppressWarnings("deprecation")
    private static Uri write(Context context, Bitmap bitmap, String name) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUM);
        // A folder that is missing and cannot be created ends the save with null.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
        }
        // Scanning runs asynchronously with no callback, so the file uri is returned before the
        // gallery has indexed it.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
        return Uri.fromFile(file);
    }
}
