/*
 * Tests WebDialog, which shows a page in a WebView and exposes a JavaScript interface named
 * "qpsdk". setUp builds the dialog with a URL, a Bundle of parameters and a listener that records
 * logouts, shows it, and fetches the WebView and its bridge object. The tests drive the
 * WebViewClient callbacks directly to check URL routing and the loading dialog. They call the
 * bridge from a separate thread, as a page would, and then check the stores, the dialogs and the
 * listener.
 */
package com.torvenix.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.torvenix.example.GameActivity;
import com.torvenix.sdk.CallbackListener;
import com.torvenix.sdk.TestHost;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.storage.QpSdkPrefs;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.utils.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebDialogTest {

    private ActivityController<GameActivity> game;
    private GameActivity activity;
    /**
     * Set by the listener to "uid/userName" when the bridge reports a logout; stays null
     * otherwise.
     */
    private String loggedOut;
    private WebDialog dialog;
    private WebView webView;
    /**
     * The object registered on the WebView under "qpsdk", the name the page's scripts call.
     */
    private WebDialog.JsBridge bridge;

    @Before
    public void setUp() throws Exception {
        // Called before the activity is built; the returned server is not needed in this class.
        TestHost.server();
        game = Robolectric.buildActivity(GameActivity.class).setup();
        activity = game.get();
        Bundle params = new Bundle();
        params.putString("gameId", "1001");
        // The listener overrides only onLogout, which is the one callback these tests check.
        dialog = new WebDialog(activity, "http://127.0.0.1/h5/page", params, new CallbackListener() {
            @Override
            public void onLogout(String uid, String userName) {
                loggedOut = uid + "/" + userName;
            }
        });
        dialog.show();
        webView = (WebView) dialog.findViewById(ResourceUtils.getId("bm_web_main_webView"));
        // The interface is looked up by the name the dialog registered, so a renamed interface
        // would make this null.
        bridge = (WebDialog.JsBridge) shadowOf(webView).getJavascriptInterface("qpsdk");
    }

    @After
    public void tearDown() {
        game.destroy();
    }

    @Test
    public void loadsThePageWithItsParametersAndHandsPhoneAndWeixinLinksToTheSystem() {
        // Each Bundle entry is appended as "key=value&": gameId 1001 gives "?gameId=1001&",
        // trailing ampersand included.
        assertEquals("http://127.0.0.1/h5/page?gameId=1001&", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A page start shows a loading dialog, which is now the latest dialog, and the page finish
        // hides it.
        client.onPageStarted(webView, "http://127.0.0.1/h5/page", null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        client.onPageFinished(webView, "http://127.0.0.1/h5/page");
        assertFalse(loading.isShowing());

        // Links with a non-http scheme are not loaded in the view; each starts an activity whose
        // data is the link itself.
        for (String link : new String[]{"tel:10086", "weixin://wap/pay?prepayid=1"}) {
            client.shouldOverrideUrlLoading(webView, link);
            assertEquals(link, shadowOf(activity).getNextStartedActivity().getDataString());
        }
        // A link on the page's own host loads inside the same WebView.
        client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/h5/next");
        assertEquals("http://127.0.0.1/h5/next", shadowOf(webView).getLastLoadedUrl());
        // another site goes to the system, not into the view that holds the bridge
        client.shouldOverrideUrlLoading(webView, "http://other.example/page");
        assertEquals("http://other.example/page", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("http://127.0.0.1/h5/next", shadowOf(webView).getLastLoadedUrl());
        // with no app for the link the page stays
        shadowOf(activity.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=2");
        // The unresolved link does not throw out of shouldOverrideUrlLoading, and the dialog stays
        // shown.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aDialogWithoutListenerLogsOut() throws Exception {
        // This constructor takes no parameters and no listener; a logout from the bridge still
        // closes the dialog.
        WebDialog plain = new WebDialog(activity, "http://127.0.0.1/h5/page", null);
        plain.show();
        WebView view = (WebView) plain.findViewById(ResourceUtils.getId("bm_web_main_webView"));
        WebDialog.JsBridge plainBridge = (WebDialog.JsBridge) shadowOf(view).getJavascriptInterface("qpsdk");
        onBridgeThread(() -> plainBridge.logout("open44", "webuser44"));
        assertFalse(plain.isShowing());
    }

    @Test
    public void logoutClearsTheSessionAndTellsTheGame() throws Exception {
        // A session for user 42 is stored in both stores so the test can see tokenExpired clear
        // them.
        BmUserPrefs.saveUserId(activity, 42);
        BmUserPrefs.saveLoginInfo(activity, "tok42", "webuser", "pw", 42);
        QpSdkPrefs.saveRobotAccount(activity, "webuser", "robotTok");
        // tokenExpired clears the token and the robot account, passes the open id and name to the
        // listener and dismisses the dialog.
        onBridgeThread(() -> bridge.tokenExpired("open42", "webuser"));
        assertEquals("", BmUserPrefs.getToken(activity));
        assertEquals("", QpSdkPrefs.getRobotUser(activity));
        assertEquals("open42/webuser", loggedOut);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bridgeShowsMessagesUpdatesTheStoresAndGoesBackToTheGame() throws Exception {
        BmUserPrefs.saveUserId(activity, 43);
        BmUserPrefs.saveLoginInfo(activity, "tok43", "old43", "pw", 43);
        // All three calls run on one bridge thread; their effects on the main thread are checked
        // only after onBridgeThread has idled the looper.
        onBridgeThread(() -> {
            bridge.showDialog("请稍后再试");
            bridge.onAccountChange("old43", "new43");
            bridge.onAutoLoginChange(true);
        });
        // showDialog opened a SimpleDialog with the given message and a single positive button.
        Dialog simple = ShadowDialog.getLatestDialog();
        assertTrue(simple instanceof SimpleDialog);
        assertEquals("请稍后再试", ((TextView) simple.findViewById(ResourceUtils.getId("bm_simple_dialog_message_textView"))).getText().toString());
        Button ok = (Button) simple.findViewById(ResourceUtils.getId("bm_simple_dialog_positive_button"));
        assertEquals("我知道了", ok.getText().toString());
        ok.performClick();
        assertFalse(simple.isShowing());
        // onAccountChange renamed the stored user 43 from "old43" to "new43" and, at the next
        // check, emptied the token.
        assertEquals("new43", StringUtils.decode(BmUserPrefs.getUserName(activity, 43)));
        assertEquals("", BmUserPrefs.getToken(activity));
        // onAutoLoginChange(true) writes the auto-login flag into the users-info preferences file.
        assertTrue(activity.getSharedPreferences(QpSdkPrefs.usersInfoPrefsName, 0).getBoolean("com.torvenix.sdk.share.KEY_AUTO_LOGIN", false));

        // back2Game closes the web dialog.
        onBridgeThread(() -> bridge.back2Game());
        assertFalse(dialog.isShowing());
    }

    /** JavaScript calls the bridge on the WebView's own thread, not the main one. */
    private static void onBridgeThread(Runnable call) throws Exception {
        // join waits until the bridge method has returned; idleMainLooper then runs whatever it
        // posted to the main thread, without which the dialog changes would not yet be visible.
        Thread t = new Thread(call);
        t.start();
        t.join();
        ShadowLooper.idleMainLooper();
    }
}
