/*
 * One shared loader downloads images on a pool of three threads, keeps decoded bitmaps in a memory
 * cache limited by byte count, and posts results to the main thread. displayImage tags the view
 * with the URL, tries the cache, and otherwise queues a download. The posted callback checks the
 * tag again before setting the bitmap. displayImage touches the ImageView directly, so it has to
 * be called on the main thread.
 */
package com.torvenix.sdk.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：后台线程下载并解码，回到主线程设置到 ImageView。
 * 请求的地址记在 ImageView 的 tag 上，列表复用的 View 只显示最后一次请求的图片。
 */
public class ImageLoader {

    private static ImageLoader instance;

    /**
     * At most three downloads run at once, and further requests wait in the executor's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Capacity is one sixteenth of the maximum heap, in bytes; a 256 MB heap gives 16 MB. sizeOf
     * counts each bitmap's bytes, so the limit is on memory, not on the number of entries.
     */
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 16)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private ImageLoader() {
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * @param useCache true 时先用、并存入内存缓存
     */
    public void displayImage(final String url, final ImageView imageView, final boolean useCache) {
        // An empty URL or a null view returns without changing the view's tag or its picture.
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }
        imageView.setTag(url);
        // With useCache false the cache is neither read nor written, so every call downloads
        // again.
        Bitmap cached = useCache ? memoryCache.get(url) : null;
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                // A failed download posts nothing, so the view keeps its current picture.
                if (bitmap == null) {
                    return;
                }
                if (useCache) {
                    memoryCache.put(url, bitmap);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the view was reused for another URL in the meantime, its tag no
                        // longer matches and this late result is dropped.
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    public void display(String url, ImageView imageView, boolean useCache) {
        displayImage(url, imageView, useCache);
    }

    private Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second limits apply to connecting and to reading. A timeout throws, and the
            // catch below turns it into null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 yields null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                // The stream is decoded at full size with no sampling, and decodeStream returns
                // null for data that is not an image.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
