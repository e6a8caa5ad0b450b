/*
 * Downscales an image file by a power of two until its longer side is about 800 pixels or less,
 * then writes it as JPEG to the cache directory. The bounds are read first and the pixels are
 * decoded second, so a large image is never loaded at full size.
 */
package com.torvenix.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    private static final int MAX_SIDE = 800;
    private static final int QUALITY = 80;

    /**
     * 把图片缩到长边不超过 800px 并以 JPEG 写入缓存目录，失败返回 null
     */
    public static File compress(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions and allocates no pixels. A file that cannot be
        // decoded leaves the dimensions non-positive and yields null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // For example, a 3000x2000 image gives 3000, then 1500, then 750, so sampleSize is 4 and
        // the decoded result is about 750x500.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // The millisecond timestamp in the name keeps successive outputs apart. This method does
        // not delete old outputs.
        File out = new File(context.getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
            return out;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The bitmap is recycled on every path once writing ends, so it must not be used
            // afterwards. Errors while closing the stream are ignored.
            bitmap.recycle();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
