/*
 * Checks the request-signing helpers. Md5Utils gives lowercase hex. SignUtils.sign hashes the
 * parameters in key order plus the access key, and leaves out any "sign" entry. SignInterceptor
 * adds timestamp, signature, access id and token headers, checked on the request seen by a
 * capturing interceptor placed after it.
 */
package com.torvenix.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.torvenix.sdk.http.client.SignInterceptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class SignUtilsTest {

    @Test
    public void hashIsLowerHexMd5() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.hash("abc"));
        // hash and digest must give the same output for the same input.
        assertEquals(Md5Utils.hash("x"), Md5Utils.digest("x"));
    }

    @Test
    public void signCoversSortedParamsAndKeyButNotSign() {
        // The credentials are set before signing because the expected value reads
        // SignInterceptor.accessKey.
        SignInterceptor.setCredentials(1);
        HashMap<String, String> map = new HashMap<>();
        map.put("time", "1700000000");
        map.put("id", "42");
        String sign = SignUtils.sign(map);
        // A HashMap keeps no key order, so matching "id=42&time=…" shows that sign sorts keys
        // before joining them with & and appending &key=.
        assertEquals(Md5Utils.hash("id=42&time=1700000000&key=" + SignInterceptor.accessKey), sign);
        map.put("sign", sign);
        // Putting the signature back in as "sign" leaves the result unchanged, so that key is
        // skipped.
        assertEquals(sign, SignUtils.sign(map));
        map.put("id", "43");
        // Changing one value from 42 to 43 must change the signature.
        assertNotEquals(sign, SignUtils.sign(map));
    }

    @Test
    public void signInterceptorSignsPathAndTimestamp() throws Exception {
        final Request[] seen = new Request[1];
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new SignInterceptor())
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) {
                        seen[0] = chain.request();
                        return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                                .code(200).message("OK")
                                .body(ResponseBody.create(MediaType.get("text/plain"), "")).build();
                    }
                }).build();
        SignInterceptor.accessToken = "tok";
        client.newCall(new Request.Builder().url("http://127.0.0.1:1/v1/api/x?a=1").build()).execute();
        String ts = seen[0].header("Access-Timestamp");
        // The inner hash uses only the path /v1/api/x, without the ?a=1 query, together with the
        // timestamp header the interceptor set.
        String inner = Md5Utils.hash("bamen" + SignInterceptor.accessId + ":/v1/api/x:" + ts);
        // The outer signature is the MD5 of the inner hash followed by the access key.
        assertEquals(Md5Utils.hash(inner + SignInterceptor.accessKey), seen[0].header("Access-Sign"));
        assertEquals(SignInterceptor.accessId, seen[0].header("AccessId"));
        // Authorization carries accessToken exactly as set, with no prefix.
        assertEquals("tok", seen[0].header("Authorization"));
    }
}
