/*
 * Turns base64 image text, with or without a data-URL prefix, into a PNG file in the shared
 * Pictures folder and has the media scanner index it. Every failure (empty input, bad base64,
 * bytes that are not an image, a write error) is reported as a JSONException.
 */
package com.zenrera.referee.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Base64;

import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 */
public class MpPhotoTools {

    /**
     * 把base64图片数据（可带 data:image/...;base64, 前缀）保存到系统相册目录，并通知相册刷新
     *
     * @throws JSONException 数据不是图片或文件写入失败
     */
    public static void saveBase64ToPhoto(String base64Data, Context context) throws JSONException {
        if (StringUtils.isEmpty(base64Data)) {
            throw new JSONException("图片数据为空");
        }
        Bitmap bitmap;
        try {
            // Everything after the first comma is decoded; with no comma, indexOf gives -1, so the
            // whole string is decoded.
            byte[] bytes = Base64.decode(base64Data.substring(base64Data.indexOf(",") + 1), Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            bitmap = null;
        }
        if (bitmap == null) {
            throw new JSONException("不是图片数据");
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".png");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new JSONException("图片保存失败：" + e.getMessage());
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
