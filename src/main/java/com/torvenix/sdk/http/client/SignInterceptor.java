/*
 * Adds authentication headers to each outgoing OkHttp request, using static credentials and a
 * token that other classes write, for example SdkLoginService after a refresh. intercept copies
 * the existing headers into a map, adds AccessId, an MD5-based Access-Sign, Access-Timestamp and
 * Authorization, and sends on a rebuilt request. setCredentials swaps accessId and accessKey
 * according to the environment.
 */
package com.torvenix.sdk.http.client;

import android.text.TextUtils;
import android.util.Log;

import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.utils.Md5Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.HttpHeaders;

public final class SignInterceptor
        implements Interceptor {
    public static final int unauthorizedCode = 40100;
    public static String accessId = "YOUR_ACCESS_ID";
    public static String accessKey = "YOUR_ACCESS_KEY";
    /**
     * While this is empty, intercept takes the token from BmUserPrefs instead.
     */
    public static String accessToken = "";
    public static long tokenExpires = 0;


    /**
     * Only env 1 and 2 change the credentials. Any other value leaves the current ones in place.
     */
    public static void setCredentials(int env) {
        switch (env) {
            case 1:
                accessId = "YOUR_ACCESS_ID";
                accessKey = "YOUR_ACCESS_KEY";
                break;
            case 2:
                accessId = "YOUR_ACCESS_ID";
                accessKey = "YOUR_ACCESS_KEY";
                break;
            default:
                break;
        }
    }

    @Override
    public Response intercept(Chain chain)
            throws IOException {
        final Request request = chain.request();
        final Headers originalHeaders = request.headers();
        // Headers are copied into a map keyed by name, so a header name that appears twice keeps
        // only its last value.
        Map<String, String> headerMap = new HashMap<>();
        String key;
        String value;
        for (int i = 0; i < originalHeaders.size(); i++) {
            key = originalHeaders.name(i);
            value = originalHeaders.value(i);
            headerMap.put(key, value);
        }
        headerMap.put("AccessId", accessId);
        // The timestamp is in seconds, and the same value is used both in the signature and in
        // Access-Timestamp.
        long timestamp = System.currentTimeMillis() / 1000L;

        // Access-Sign = hash(hash("bamen" + id + ":" + path + ":" + timestamp) + key)
        String path = request.url().uri().getPath();
        // The path excludes the query string. For example, accessId A, path /user/login and
        // timestamp 1000 sign the string "bamenA:/user/login:1000".
        String signSource = "bamen" + accessId + ":" + path + ":" + timestamp;
        String accessSign = Md5Utils.hash(Md5Utils.hash(signSource) + accessKey);
        headerMap.put("Access-Sign", accessSign);
        headerMap.put("Access-Timestamp", String.valueOf(timestamp));
        // If the static token is empty and a context exists, the stored token is used, or "" when
        // that is null. If the static token is empty and there is no context, the else branch
        // sends the empty token.
        if (TextUtils.isEmpty(accessToken) && BMApi.mContext != null) {
            headerMap.put("Authorization", BmUserPrefs.getToken(BMApi.mContext) == null ? "" : BmUserPrefs.getToken(BMApi.mContext));
        } else {
            headerMap.put("Authorization", accessToken);
        }
        // Headers.of replaces the whole header set with the map, including the copied originals.
        Request signRequest = chain.request().newBuilder().headers(Headers.of(headerMap)).build();
        String template = "发送请求 %s on %s %n %s";
        Connection connection = chain.connection();
        // For interceptors added with addInterceptor, as in HttpClientFactory, chain.connection()
        // is null.
        Log.e("janus_test", String.format(template, signRequest.url().uri(), connection, signRequest.headers().names(), signRequest.body()));
        return chain.proceed(signRequest);
    }

    private boolean isCompressed(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        // A missing header and "identity" both count as uncompressed, while a value such as "gzip"
        // counts as compressed.
        return (contentEncoding != null) && (!contentEncoding.equalsIgnoreCase("identity"));
    }

    private static String protocolName(Protocol protocol) {
        // Every protocol other than HTTP/1.0, including HTTP/2, is reported as "HTTP/1.1".
        return protocol == Protocol.HTTP_1_0 ? "HTTP/1.0" : "HTTP/1.1";
    }

    private static boolean hasResponseBody(Response response) {
        if (response.request().method().equals("HEAD")) {
            return false;
        }
        int responseCode = response.code();
        // HEAD has already returned false. Any status outside 1xx other than 204 and 304 returns
        // true here, so only 1xx, 204 and 304 reach the last line.
        if (((responseCode < 100) || (responseCode >= 200)) && (responseCode != 204) && (responseCode != 304)) {
            return true;
        }
        // For those codes, the result is true only when Content-Length is unknown and the transfer
        // is not chunked. For example, a 204 with "Content-Length: 0" gives false.
        return !((HttpHeaders.contentLength(response) != -1L) || ("chunked".equalsIgnoreCase(response.header("Transfer-Encoding"))));
    }
}
