/*
 * OkHttp interceptor that passes each call on unchanged while logging it. It reads the level once
 * per call and, at NONE, only forwards the call. Otherwise it logs the request side, proceeds down
 * the chain, then logs the status line with the elapsed time, the headers and a buffered copy of
 * any text body.
 */
package com.torvenix.sdk.http.client;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

/**
 * Logs each request and its response through a LogListener, one message per line: BASIC the
 * request and response lines, HEADERS also the headers, BODY also the text bodies.
 */
public class LoggingInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public enum LogLevel {
        NONE, BASIC, HEADERS, BODY
    }

    public interface LogListener {
        void log(@NonNull String message);
    }

    private final LogListener listener;
    /**
     * volatile, so a level set from another thread is seen by calls that start after the change.
     */
    private volatile LogLevel level = LogLevel.NONE;

    public LoggingInterceptor(LogListener listener) {
        this.listener = listener;
    }

    public void setLevel(LogLevel level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Read once into a local, so one call logs at one level even if setLevel runs midway
        // through it.
        LogLevel level = this.level;
        Request request = chain.request();
        if (level == LogLevel.NONE) {
            return chain.proceed(request);
        }
        boolean logHeaders = level == LogLevel.HEADERS || level == LogLevel.BODY;
        boolean logBody = level == LogLevel.BODY;

        RequestBody requestBody = request.body();
        listener.log("--> " + request.method() + ' ' + request.url());
        if (logHeaders) {
            logHeaders(request.headers());
        }
        // Binary bodies are skipped. A null content type counts as text, as decided by isText.
        if (logBody && requestBody != null && isText(requestBody.contentType())) {
            Buffer buffer = new Buffer();
            // writeTo copies the body into a separate buffer, so reading that buffer for the log
            // does not consume what is sent.
            requestBody.writeTo(buffer);
            listener.log(buffer.readString(charset(requestBody.contentType())));
        }
        listener.log("--> END " + request.method());

        // Timing starts after the request has been logged, so the logging time is not counted.
        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            listener.log("<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        // Uses response.request() because its URL can differ from the one sent when redirects are
        // followed further down the chain.
        listener.log("<-- " + response.code() + ' ' + response.message() + ' ' + response.request().url() + " (" + tookMs + "ms)");
        if (logHeaders) {
            logHeaders(response.headers());
        }
        ResponseBody responseBody = response.body();
        if (logBody && responseBody != null && isText(responseBody.contentType())) {
            // Reads the whole body into the source's buffer; the caller still reads it all.
            BufferedSource source = responseBody.source();
            source.request(Long.MAX_VALUE);
            listener.log(source.getBuffer().clone().readString(charset(responseBody.contentType())));
        }
        listener.log("<-- END HTTP");
        return response;
    }

    private void logHeaders(Headers headers) {
        // One log message per header entry, so a header name that repeats is logged once for each
        // value.
        for (int i = 0; i < headers.size(); i++) {
            listener.log(headers.name(i) + ": " + headers.value(i));
        }
    }

    private static boolean isText(MediaType contentType) {
        return contentType == null || "text".equals(contentType.type()) || "json".equals(contentType.subtype())
                || "x-www-form-urlencoded".equals(contentType.subtype()) || contentType.subtype().endsWith("+json");
    }

    private static Charset charset(MediaType contentType) {
        // Uses the type's charset parameter when present and UTF-8 otherwise, so "text/plain;
        // charset=GBK" is read as GBK.
        return contentType != null ? contentType.charset(UTF8) : UTF8;
    }
}
