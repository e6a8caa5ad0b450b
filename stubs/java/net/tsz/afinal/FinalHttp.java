/*
 * Replacement for afinal's net.tsz.afinal.FinalHttp (afinal is served by no package registry):
 * only the download that this project calls. The work is handed on to OkHttp; the callback is
 * called on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FinalHttp {

    /** onLoading is called at most once in this time, and once more at the end */
    private static final long LOADING_RATE_MS = 1000;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Downloads url into the file target.
     *
     * @param isResume continue a partly downloaded target (HTTP Range) instead of starting anew
     */
    public void download(String url, String target, boolean isResume, final AjaxCallBack<File> callBack) {
        final File file = new File(target);
        final long existing = isResume && file.exists() ? file.length() : 0;
        Request.Builder request = new Request.Builder().url(url);
        if (existing > 0) {
            request.header("Range", "bytes=" + existing + "-");
        }
        // Nothing is handed back, so a caller has no way to stop a download. afinal's download
        // returns an HttpHandler that can be stopped.
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failure(callBack, e, 0, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        failure(callBack, new IOException("HTTP " + response.code()), response.code(), response.message());
                        return;
                    }
                    // a server that ignores Range sends the whole file again
                    boolean append = existing > 0 && response.code() == HttpURLConnection.HTTP_PARTIAL;
                    long start = append ? existing : 0;
                    ResponseBody body = response.body();
                    long length = body.contentLength();
                    long count = length < 0 ? -1 : start + length;
                    long current = start;
                    long lastLoading = 0;
                    InputStream in = body.byteStream();
                    OutputStream out = new FileOutputStream(file, append);
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            current += read;
                            long now = SystemClock.uptimeMillis();
                            if (now - lastLoading >= LOADING_RATE_MS) {
                                lastLoading = now;
                                loading(callBack, count, current);
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    if (current > start) {
                        loading(callBack, count, current);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(file);
                        }
                    });
                } catch (IOException e) {
                    failure(callBack, e, 0, e.getMessage());
                } finally {
                    response.close();
                }
            }
        });
    }

    private void loading(final AjaxCallBack<File> callBack, final long count, final long current) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(count, current);
            }
        });
    }

    private void failure(final AjaxCallBack<File> callBack, final Throwable t, final int errorNo, final String strMsg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(t, errorNo, strMsg);
            }
        });
    }
}
