/*
 * Covers name-and-password login and what follows it, using LoginFlow's helpers: local field
 * checks, the server's refusal, the saved session on a restarted game, switching account while
 * LoginDialog waits, and recovery from a token the server does not know. Success is read from the
 * Bundle the login callback stores, the prefs, the started service and the dialog on top.
 */
package com.torvenix.sdk.dialog;

import static com.torvenix.sdk.dialog.LoginFlow.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.torvenix.sdk.TestHost;
import com.torvenix.sdk.bmfloat.FloatViewUtil;
import com.torvenix.sdk.bmfloat.WindowService;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.utils.StringUtils;
import com.torvenix.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Login with name and password, the saved session, switch account and an expired token. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void passwordLoginEntersGameThenAsksToBindPhone() throws Exception {
        Activity activity = start();
        StandInServer.User u = server.addUser("lj_amy", "pw1", null);
        openLogin();
        assertTrue(top() instanceof LoginFormDialog);
        submit("lj_amy", "pw1");
        assertEquals(u.id, loggedIn.getInt("com.torvenix.sdk.UID"));
        // The prefs hold the token encoded; decoding it gives the token handed to the game.
        assertEquals(loggedIn.getString("com.torvenix.sdk.TOKEN"), StringUtils.decode(BmUserPrefs.getToken(activity)));
        assertEquals(u.id, BmUserPrefs.getUserId(activity));
        assertEquals(WindowService.class.getName(),
                Shadows.shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        View ball = FloatViewUtil.getInstance().mFloatView;  // the float, over the game's activity only
        game.pause();
        assertEquals(View.GONE, ball.getVisibility());
        game.resume();
        assertEquals(View.VISIBLE, ball.getVisibility());
        // lj_amy has no phone, so NotBindTelDialog follows the login.
        await(NotBindTelDialog.class);
    }

    @Test
    public void formRefusesEmptyFieldsLocallyAndShowsServersMessageForWrongPassword() throws Exception {
        start();
        server.addUser("lj_ben", "pw1", null);
        openLogin();
        type("et_dialogLogin_inputPwd", "pw1");
        tap("btn_dialogLogin_login");
        // The empty-name check sets an error on the field without sending any request.
        assertEquals("用户名不能为空", ((EditText) v("et_dialogLogin_inputUserName")).getError().toString());
        // Each further tap waits past the one-second click guard, or it would be ignored.
        Thread.sleep(1001);
        type("et_dialogLogin_inputUserName", "lj_ben");
        type("et_dialogLogin_inputPwd", " ");
        tap("btn_dialogLogin_login");
        assertEquals("密码不能为空", ((EditText) v("et_dialogLogin_inputPwd")).getError().toString());
        assertTrue(top() instanceof LoginFormDialog);  // no LoginDialog, so no request
        Thread.sleep(1001);
        // With both fields filled the request reaches the server; the form returns with the
        // server's message and the callback never fires.
        type("et_dialogLogin_inputPwd", "nope");
        tap("btn_dialogLogin_login");
        await(LoginFormDialog.class);
        assertEquals("用户名或密码错误", toast());
        assertNull(loggedIn);
    }

    @Test
    public void savedSessionLogsInWithoutTheFormThenShowsAdForBoundPhone() throws Exception {
        start();
        server.addUser("lj_cat", "pw1", "13900007001");
        // A bound phone plus an ad means the login ends at WebAdDialog, not NotBindTelDialog.
        server.addAd(server.url() + "/ads.example/a.html");
        openLogin();
        submit("lj_cat", "pw1");
        await(WebAdDialog.class);
        // The saved session outlives the game's stop and restart, so the next openLogin shows
        // LoginDialog with the user's name and logs in without the form.
        stop();
        start();  // the game starts again
        openLogin();
        assertTrue(top() instanceof LoginDialog);
        assertEquals("lj_cat，正在登录…", text("bm_loginDialog_user_label"));
        awaitLogin();
        await(WebAdDialog.class);
    }

    @Test
    public void switchAccountDuringWaitLogsOutAndShowsForm() throws Exception {
        start();
        server.addUser("lj_dan", "pw1", null);
        openLogin();
        submit("lj_dan", "pw1");
        final String token = loggedIn.getString("com.torvenix.sdk.TOKEN");
        openLogin();
        // Tapping the status message during LoginDialog's wait switches account: the form opens
        // and a logout carrying the old token reaches the server.
        tap("bm_loginDialog_status_message");
        assertTrue(top() instanceof LoginFormDialog);
        TestHost.await(() -> server.last("api/user/logout") != null && token.equals(server.last("api/user/logout").p("token")));
        loggedIn = null;
        // 2100 ms covers the two-second wait, and still no login callback arrives.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertNull(loggedIn);
        assertTrue(top() instanceof LoginFormDialog && top().isShowing());
    }

    @Test
    public void unknownTokenBringsLoginBack() throws Exception {
        Activity game = start();
        server.addUser("lj_eve", "pw1", null);
        openLogin();
        submit("lj_eve", "pw1");
        String token = loggedIn.getString("com.torvenix.sdk.TOKEN");
        // Replaces the saved token with one the server does not know, so the bind request that
        // follows is rejected.
        BmUserPrefs.saveToken(game, "expired");
        await(NotBindTelDialog.class);
        tap("bm_layout_dialog_not_bind_tel_yet_to_bind");
        type("et_dialogBindTel_inputTel", "13900007002");
        tap("btn_dialogBindTel_getVerificationCode");
        TestHost.await(() -> server.lastCode("13900007002") != null);
        type("et_dialogBindTel_inputVerificationCode", server.lastCode("13900007002"));
        tap("btn_dialogBindTel_nextStep");
        // The rejection brings LoginDialog back with the expiry toast, and the login that follows
        // yields a different token.
        TestHost.await(() -> top() instanceof LoginDialog);
        assertEquals("登录已失效，请重新登录", toast());
        awaitLogin();
        assertNotEquals(token, loggedIn.getString("com.torvenix.sdk.TOKEN"));
    }
}
