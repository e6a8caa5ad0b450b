/*
 * Checks what the SDK's set-up does when LoginFlow.start() opens the game's activity. One test
 * prepares contact values on the server and a saved shared account, then checks the crash handler,
 * the platform URL, the plugin context, the storage permission request, the contacts copied into
 * BmUserPrefs, the overlay-permission dialog and the prefilled login form. The other test removes
 * the active network and checks that start and the login button each end in a toast rather than in
 * a new dialog. LoginFlow.stop() runs after every test.
 */
package com.torvenix.sdk.dialog;

import static com.torvenix.sdk.dialog.LoginFlow.*;
import static org.junit.Assert.*;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.torvenix.plugin.pay.JokePlugin;
import com.torvenix.sdk.TestHost;
import com.torvenix.sdk.bmfloat.FloatViewUtil;
import com.torvenix.sdk.config.ServerUrls;
import com.torvenix.sdk.exception.CrashHandlerUpload;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.utils.AccountStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** BMApi.newInstance from the game's Activity, with and without network. */
@RunWith(RobolectricTestRunner.class)
public class SetUpJobTest {

    @After
    public void tearDown() {
        // Runs after every test, including a failed one, so the SDK started by start() does not
        // carry into the next test.
        stop();
    }

    @Test
    public void newInstancePreparesTheSdk() throws Exception {
        // The contacts must be on the server before start(), since the set-up fetches them and the
        // test reads them back only through BmUserPrefs.
        TestHost.server().setContacts("20001", "30001", "key1");
        // The account database is opened and one account saved before start(), so the login form
        // opened at the end of this test can be filled from it.
        AccountStore.initDatabase(RuntimeEnvironment.getApplication());
        AccountStore.saveUser("su_shared", "pw9");
        final Activity game = start();
        // Set-up replaces the default uncaught-exception handler with the CrashHandlerUpload
        // singleton.
        assertSame(CrashHandlerUpload.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        // No float view exists right after set-up.
        assertNull(FloatViewUtil.getInstance().mFloatView);
        // The platform URL the SDK uses now points at the server LoginFlow started, so every later
        // request in this test reaches it.
        assertTrue(ServerUrls.platformUrl.startsWith(server.url()));
        assertSame(game.getApplicationContext(), JokePlugin.getContext());
        // The permissions of the last request must include external-storage read.
        assertTrue(Arrays.asList(Shadows.shadowOf(game).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        // The contacts arrive asynchronously, so the test polls until the first value is stored;
        // the other two are written with it and are then read directly.
        TestHost.await(() -> "20001".equals(BmUserPrefs.getKefuQq(game)));
        assertEquals("30001", BmUserPrefs.getPlayerGroupQq(game));
        assertEquals("key1", BmUserPrefs.getPlayerGroupKey(game));
        // overlay permission: RomUtils' ConfirmDialog, whose confirm opens the system setting
        assertTrue(top() instanceof ConfirmDialog);
        assertEquals("您还未开启悬浮球权限，为了更好的使用体验，请确认开启", text("tv_dialogConfirm_message"));
        tap("btn_dialogConfirm_confirm");
        // The confirm button starts the overlay-permission settings screen for a result, with
        // request code 10.
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals(10, asked.requestCode);
        // the shared account fills the login form
        openLogin();
        assertEquals("su_shared", text("et_dialogLogin_inputUserName"));
        assertEquals("pw9", text("et_dialogLogin_inputPwd"));
    }

    @Test
    public void withoutNetworkStartAndLoginSaySo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network info the connectivity manager reports no connection.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        assertEquals("没有检测到网络或当前网络环境较差！", toast());
        Dialog shown = top();
        openLogin();
        // Opening the login with no network leaves the same dialog on top, so no login dialog was
        // shown.
        assertSame(shown, top());
        // Two toasts in all: one from start() and one from the login attempt.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
