/*
 * Builds the OkHttp clients used by the SDK's Retrofit instances and provides the main-thread
 * executor for their callbacks. Both builders use 10-second timeouts, retry on connection failure,
 * an SSL factory from SslHelper, and the logging interceptor added before SignInterceptor. Because
 * application interceptors run in the order they are added, the logger sees each request before
 * the signing headers are set. buildClient logs at level NONE and buildDebugClient at BODY.
 * pickValue selects between two values using SdkConfig.environment.
 */
package com.torvenix.sdk.http.client;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.torvenix.sdk.config.SdkConfig;
import com.torvenix.sdk.http.api.SslHelper;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientFactory {
    /**
     * These three values are in seconds, since the builders pair them with TimeUnit.SECONDS.
     */
    private static final int connectTimeout = 10;
    private static final int readTimeout = 10;
    private static final int writeTimeout = 10;

    /** Retrofit hands its replies to the main thread itself only on Dalvik; this does it on every host. */
    public static final Executor MAIN_THREAD = new Executor() {
        // The Handler is bound to the main looper, so every posted callback runs on the UI thread
        // in the order it was posted.
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    public static OkHttpClient buildClient() {
        LoggingInterceptor loggingInterceptor = new LoggingInterceptor(new LoggingInterceptor.LogListener() {
            @Override
            public void log(@NonNull String result) {
                if (!TextUtils.isEmpty(result)) {
                    Log.i("janus_test", "发送请求 收到响应: " + result);
                }
            }
        });
        loggingInterceptor.setLevel(LoggingInterceptor.LogLevel.NONE);
        SignInterceptor signInterceptor = new SignInterceptor();

        return new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(signInterceptor)
                .sslSocketFactory(SslHelper.createSslSocketFactory())
                .build();
    }

    // Environment 1 takes the second value, every other one the first.
    public static String pickValue(String defaultValue, String productionValue) {
        // Example: environment 1 returns productionValue, while 0 or 2 fall through to
        // defaultValue.
        switch (SdkConfig.environment) {
            case 1:
                return productionValue;
            default:
                break;
        }
        return defaultValue;
    }

    public static OkHttpClient buildDebugClient() {
        LoggingInterceptor loggingInterceptor = new LoggingInterceptor(new LoggingInterceptor.LogListener() {
            @Override
            public void log(@NonNull String result) {
                if (!TextUtils.isEmpty(result)) {
                    // The emptiness check above keeps substring(0, 1) in range. A line such as
                    // {"status":1} is logged, but header lines and other non-JSON lines are
                    // skipped.
                    String str = result.substring(0, 1);

                    if (("{".equals(str)) || ("[".equals(str))) {
                        Log.i("janus_test", "发送请求 收到响应: " + result);
                    }
                }
            }
        });
        loggingInterceptor.setLevel(LoggingInterceptor.LogLevel.BODY);
        SignInterceptor signInterceptor = new SignInterceptor();
        return new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(signInterceptor)
                .sslSocketFactory(SslHelper.createSslSocketFactory())
                .build();
    }
}
