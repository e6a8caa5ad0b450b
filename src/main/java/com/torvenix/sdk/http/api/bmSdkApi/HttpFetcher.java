/*
 * Performs a blocking signed GET with HttpURLConnection and returns the response text, or an
 * ErrorMessages string if any exception is thrown. The signing headers reuse the access id, key
 * and token held as statics on SignInterceptor. The signature always covers the fixed path
 * /taurus/api/common/init plus the current second, whatever URL is fetched. HTTPS connections get
 * their socket factory from SslHelper, while useDefaultSslSocketFactory separately replaces the
 * process-wide default.
 */
package com.torvenix.sdk.http.api.bmSdkApi;

import android.text.TextUtils;
import android.util.Log;

import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.http.api.SslHelper;
import com.torvenix.sdk.http.client.SignInterceptor;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.utils.Md5Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpFetcher {

    /**
     * 使用系统默认的主机名校验
     */
    public static final HostnameVerifier defaultHostnameVerifier = new HostnameVerifier() {
        // The default verifier is looked up on every call, so a later
        // HttpsURLConnection.setDefaultHostnameVerifier takes effect here.
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    public String fetchUrl(String url) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        StringBuilder result = new StringBuilder();
        try {
            URL httpUrl = new URL(url);

            // The toUpperCase call makes the protocol check case-insensitive. Any other scheme is
            // cast to HttpURLConnection, so a file: URL fails the cast and ends up in the catch as
            // the unknown-error text.
            if (httpUrl.getProtocol().toUpperCase().equals("HTTPS")) {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) httpUrl.openConnection();
                httpsURLConnection.setSSLSocketFactory(SslHelper.getSslSocketFactory());
                connection = httpsURLConnection;
            } else {
                connection = (HttpURLConnection) httpUrl.openConnection();
            }
            connection.addRequestProperty("AccessId", SignInterceptor.accessId);
            // This is Unix seconds, not milliseconds. The same value goes into the signature
            // source and into Access-Timestamp, so the two always match.
            long timestamp = System.currentTimeMillis() / 1000;
            // With accessId "42" and timestamp 1000 this is "bamen42:/taurus/api/common/init:1000".
            String signSource = "bamen" + SignInterceptor.accessId + ":" + "/taurus/api/common/init:" + timestamp;
            String signSourceMd5 = Md5Utils.digest(signSource);
            // The first digest is joined with accessKey and digested again. The key therefore
            // shapes Access-Sign but is never sent as a header.
            String accessSign = Md5Utils.digest(signSourceMd5 + SignInterceptor.accessKey);
            connection.addRequestProperty("Access-Sign", accessSign);
            connection.addRequestProperty("Access-Timestamp", String.valueOf(timestamp));
            String authorization;
            // Without an access token, the stored user token is sent if a context exists; otherwise
            // the token is sent as is, and null becomes "".
            if (TextUtils.isEmpty(SignInterceptor.accessToken) && BMApi.mContext != null) {
                authorization = BmUserPrefs.getToken(BMApi.mContext) == null ? "" : BmUserPrefs.getToken(BMApi.mContext);
            } else {
                authorization = SignInterceptor.accessToken;
            }
            connection.addRequestProperty("Authorization", authorization == null ? "" : authorization);
            connection.setRequestMethod("GET");
            // Connecting and each read are limited to two seconds. A timeout throws
            // SocketTimeoutException, which ErrorMessages maps to its timeout text.
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            // Only status 200 is read. Any other status, including other 2xx codes, returns an
            // empty string and no error text.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(is));
                String line;
                // readLine drops line terminators, so a multi-line body comes back as one joined
                // line.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                System.out.println(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            String tag = "janus_test";
            Log.i(tag, "getRequset: " + e.getLocalizedMessage());
            // Returning from the catch still runs finally, so the reader and connection are
            // released on errors too. The caller receives the message in place of a body and
            // cannot tell the two apart by type.
            return ErrorMessages.toErrorMessage(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result.toString();
    }

    /**
     * Passing null to init uses the default key and trust managers. The resulting factory becomes
     * the default for HttpsURLConnections created afterwards, but connections that set their own
     * factory, as fetchUrl does, are unaffected. If anything fails, the exception is only printed
     * and the previous default stays in place.
     */
    public static void useDefaultSslSocketFactory() {
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
