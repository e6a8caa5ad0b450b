/*
 * Calls BmUserApi and AppIdApi against the test server and checks what reaches their callbacks,
 * and the headers SignInterceptor adds. raw() and parsed() build the two callback kinds; both
 * write into the shared got array, which the tests poll with TestHost.await. A test must reset a
 * slot to null before its next call, since await stops at the first non-null value. After each
 * test the static access token is cleared and the game activity is destroyed.
 */
package com.torvenix.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torvenix.example.GameActivity;
import com.torvenix.sdk.TestHost;
import com.torvenix.sdk.config.ServerUrls;
import com.torvenix.sdk.dialog.LoginDialog;
import com.torvenix.sdk.http.api.bmSdkApi.AppIdApi;
import com.torvenix.sdk.http.api.bmSdkApi.BmUserApi;
import com.torvenix.sdk.http.api.bmSdkApi.ResponseCallback;
import com.torvenix.sdk.http.api.callback.ApiCallback;
import com.torvenix.sdk.http.bean.CommunicationBean;
import com.torvenix.sdk.http.bean.SimpleSysUser;
import com.torvenix.sdk.http.client.SignInterceptor;
import com.torvenix.sdk.http.common.CommonParams;
import com.torvenix.sdk.utils.Md5Utils;
import com.torvenix.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** BmUserApi, AppIdApi and SignInterceptor against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {

    /**
     * Slot 0 holds a success result: a body string from raw() or a parsed bean from parsed(). Slot
     * 1 holds a failure: the Throwable from raw() or "failed: " plus the message from parsed().
     */
    private final Object[] got = new Object[2];
    private ActivityController<GameActivity> game;

    @Before
    public void startGame() throws Exception {
        TestHost.server();
        game = Robolectric.buildActivity(GameActivity.class).setup();
    }

    @After
    public void endGame() {
        // accessToken is static, so a token set by one test would otherwise be signed into every
        // later request.
        SignInterceptor.accessToken = "";
        game.pause().stop().destroy();
    }

    /**
     * Returns the response body as an unparsed string.
     */
    private ResponseCallback<String> raw() {
        return new ResponseCallback<String>() {
            public void onStart() { }
            public void onFinish() { }
            @Override public void onSuccess(int code, String body) { got[0] = body; }
            @Override public void onFailure(Throwable t, String msg) { got[1] = t; }
        };
    }

    /**
     * Gets the response already parsed into T.
     */
    private <T> ApiCallback<T> parsed() {
        return new ApiCallback<T>() {
            @Override public void onSuccess(T t) { got[0] = t; }
            @Override public void onFailure(String msg) { got[1] = "failed: " + msg; }
        };
    }

    @Test
    public void lookupAndUpdateReachCallbacksSigned() throws Exception {
        StandInServer server = TestHost.server();
        StandInServer.User u = server.addUser("t36_http", "pw361", "13900000361");
        String token = server.tokenFor(u);
        // Requests now carry this token in their authorization header.
        SignInterceptor.accessToken = token;  // as LoginDialog sets it
        BmUserApi.searchUser(CommonParams.buildCommonParams(game.get()), "t36_http", raw());
        TestHost.await(() -> got[0] != null);
        // The body's "content" field holds JSON encoded as a string, so it is parsed a second
        // time.
        JSONObject content = new JSONObject(new JSONObject((String) got[0]).getString("content"));
        assertEquals(u.id, content.getInt("id"));
        assertEquals("13900000361", content.getString("tel"));
        // No log line may contain the user's phone number.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains("13900000361"));

        StandInServer.Req r = server.last("nameOrTel/t36_http");
        long ts = Long.parseLong(r.headers.get("access-timestamp"));
        // The signed path is the platform URL's path plus the API path; with a platform path of
        // "/" this is "/api/user/nameOrTel/t36_http".
        String path = URI.create(ServerUrls.platformUrl).getPath() + "api/user/nameOrTel/t36_http";
        assertEquals(SignInterceptor.accessId, r.headers.get("accessid"));
        // The signature is md5(md5("bamen" + accessId + ":" + path + ":" + timestamp) +
        // accessKey), with the timestamp in seconds.
        assertEquals(Md5Utils.hash(Md5Utils.hash("bamen" + SignInterceptor.accessId + ":" + path + ":" + ts)
                + SignInterceptor.accessKey), r.headers.get("access-sign"));
        assertEquals(token, r.headers.get("authorization"));
        // The timestamp must be within 60 seconds of the clock, in seconds rather than
        // milliseconds.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - ts) < 60);

        got[0] = null;
        HashMap<String, String> params = CommonParams.buildCommonParams(game.get());
        params.put("nikeName", "小T");
        BmUserApi.fetchSimpleUser(u.id, token, params, this.<SimpleSysUser>parsed());
        TestHost.await(() -> got[0] != null);
        assertEquals(1, ((SimpleSysUser) got[0]).status);
        // The nikeName parameter reached the server and changed the user there.
        assertEquals("小T", u.nikeName);
    }

    /** A server out of reach and a request that can't be built: both callback kinds get their onFailure. */
    @Test
    public void failedRequestsReachOnFailure() throws Exception {
        String publicApi = ServerUrls.publicApiUrl;
        // Nothing listens on port 1 of localhost, so the connection fails and raw() gets a
        // Throwable; the finally block restores the URL even if the wait times out.
        ServerUrls.publicApiUrl = "http://127.0.0.1:1/";
        try {
            BmUserApi.uploadFrontLog(java.io.File.createTempFile("crash", ".log").getPath(), raw());
            TestHost.await(() -> got[1] != null);
        } finally {
            ServerUrls.publicApiUrl = publicApi;
        }
        got[1] = null;
        HashMap<String, String> params = new HashMap<>();
        // A null parameter value stops the request from being built, which still ends in
        // parsed()'s onFailure with nothing in slot 0.
        params.put("nikeName", null);
        BmUserApi.fetchSimpleUser(1, "t", params, this.<SimpleSysUser>parsed());
        TestHost.await(() -> got[1] != null);
        assertNull(got[0]);
        // a reply with no body (404), and an upload the server refuses
        got[1] = null;
        // An empty id makes the server answer 404 with no body, reported as "HTTP 404".
        BmUserApi.fetchUserExtend("", "t", parsed());
        TestHost.await(() -> got[1] != null);
        assertEquals("failed: HTTP 404", got[1]);
        StandInServer.User u = TestHost.server().addUser("t36_upload", "pw", null);
        got[1] = null;
        // The upload body is zero bytes, and the server's refusal message is passed to onFailure
        // unchanged.
        BmUserApi.uploadFileInfo(".png", String.valueOf(u.id), "", "1", TestHost.server().tokenFor(u), "",
                RequestBody.create(MediaType.parse("multipart/form-data"), new byte[0]), parsed());
        TestHost.await(() -> got[1] != null);
        assertEquals("failed: 请选择文件", got[1]);
        assertNull(got[0]);
    }

    /** AppIdApi's contacts call (with the game's id), and a token the server no longer knows reopens the login. */
    @Test
    public void contactsAndExpiredTokenReopensLogin() throws Exception {
        StandInServer server = TestHost.server();
        server.setContacts("36361", "36362", "k36");
        AppIdApi.requestCommunication(this.<CommunicationBean>parsed());
        TestHost.await(() -> got[0] != null);
        assertEquals("36361", ((CommunicationBean) got[0]).getContent().getCustomerServiceQQ());
        // The communication request carries the game's id as its appId parameter.
        assertEquals(String.valueOf(GameActivity.GAME_ID), server.last("api/common/communication").p("appId"));

        got[0] = null;
        // An unknown token makes the SDK show a toast and open LoginDialog, and the raw callback
        // gets no success.
        BmUserApi.fetchAccountInfo("t36-unknown", CommonParams.buildCommonParams(game.get()), raw());
        TestHost.await(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(got[0]);
        // The login dialog is dismissed so it does not stay open while the activity is destroyed.
        ShadowDialog.getLatestDialog().dismiss();
    }
}
