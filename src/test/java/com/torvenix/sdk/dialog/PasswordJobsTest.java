/*
 * Walks both forgot-password routes through LoginFlow's helpers: a code sent to the bound phone,
 * and, for a user with only an email, a code sent there. Each ends in SetPasswordDialog and a
 * login with the new password.
 */
package com.torvenix.sdk.dialog;

import static com.torvenix.sdk.dialog.LoginFlow.*;
import static org.junit.Assert.*;

import android.view.View;

import com.torvenix.sdk.TestHost;
import com.torvenix.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Forgot password: the code to the bound phone or email, then a new password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest {

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void smsCodeSetsNewPasswordAndOldOneFails() throws Exception {
        start();
        final String tel = "13900007101";
        StandInServer.User u = server.addUser("pj_hal", "old1", tel);
        openLogin();
        tap("tv_dialogLogin_forgetPwd");
        // The field named for a phone takes the number here, and a user name in the other test.
        type("et_dialogForgetPwd_inputTel", tel);
        tap("btn_dialogForgetPwd_confirm");
        TestHost.await(() -> top() instanceof VerificationTelDialog);
        tap("btn_dialogVerificationTel_getCode");
        TestHost.await(() -> server.lastCode(tel) != null);
        // Types a code that cannot equal the server's last one, to get the wrong-code toast first.
        type("et_dialogVerificationTel_inputCode", server.lastCode(tel).equals("000000") ? "000001" : "000000");
        tap("btn_dialogVerificationTel_confirm");
        TestHost.await(() -> ShadowToast.showedToast("验证码输入不正确"));
        type("et_dialogVerificationTel_inputCode", server.lastCode(tel));
        tap("btn_dialogVerificationTel_confirm");
        TestHost.await(() -> top() instanceof SetPasswordDialog);
        type("et_dialogSetPwd_inputPwd", "new1");
        type("et_dialogSetPwd_inputConfirmPwd", "new1");
        tap("btn_dialogSetPwd_confirm");
        awaitLogin();
        assertEquals(u.id, loggedIn.getInt("com.torvenix.sdk.UID"));
        // A session is now saved, so the form is reached through switch account, and the server
        // refuses the old password.
        openForm();
        Thread.sleep(1001);
        type("et_dialogLogin_inputUserName", "pj_hal");
        type("et_dialogLogin_inputPwd", "old1");
        tap("btn_dialogLogin_login");
        await(LoginFormDialog.class);
        assertEquals("用户名或密码错误", toast());
    }

    @Test
    public void nameWithEmailOnlyIsOfferedEmailCode() throws Exception {
        start();
        StandInServer.User u = server.addUser("pj_ida", "old1", null);
        // The email is set on the server's user object after it is created with no phone.
        u.email = "pj_ida@mail.example";
        openLogin();
        tap("tv_dialogLogin_forgetPwd");
        type("et_dialogForgetPwd_inputTel", "pj_ida");
        tap("btn_dialogForgetPwd_confirm");
        TestHost.await(() -> top() instanceof TipsDialog);
        // With no bound phone the tips dialog hides the phone route, so only the email route is
        // tapped.
        assertEquals(View.GONE, v("tv_dialogTips_findByTel").getVisibility());
        tap("tv_dialogTips_findByEmail");
        tap("btn_dialogVerificationEmail_getCode");
        TestHost.await(() -> server.lastCode(u.email) != null);
        type("et_dialogVerificationEmail_inputCode", server.lastCode(u.email));
        tap("btn_dialogVerificationEmail_confirm");
        TestHost.await(() -> top() instanceof SetPasswordDialog);
        type("et_dialogSetPwd_inputPwd", "new2");
        type("et_dialogSetPwd_inputConfirmPwd", "new2");
        tap("btn_dialogSetPwd_confirm");
        awaitLogin();
        // The server's stored password is now the new one.
        assertEquals("new2", u.password);
    }
}
