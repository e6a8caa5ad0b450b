/*
 * Logs in users who have no phone through LoginFlow and follows the NotBindTelDialog choices:
 * binding a number, after refusals for a taken number and a wrong code, or skipping on to the ad.
 */
package com.torvenix.sdk.dialog;

import static com.torvenix.sdk.dialog.LoginFlow.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.torvenix.sdk.TestHost;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** After login without a phone: NotBindTelDialog, then BindTelDialog or "next time". */
@RunWith(RobolectricTestRunner.class)
public class BindTelJobTest {

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void newPhoneIsBoundWithItsCodeAfterRefusals() throws Exception {
        Activity game = start();
        StandInServer.User u = server.addUser("bj_kim", "pw1", null);
        // bj_lou already holds 13900007201, so asking a code for that number is refused.
        server.addUser("bj_lou", "pw1", "13900007201");
        final String tel = "13900007202";
        openLogin();
        submit("bj_kim", "pw1");
        await(NotBindTelDialog.class);
        tap("bm_layout_dialog_not_bind_tel_yet_to_bind");
        assertEquals("绑定手机号", text("bm_dialog_bind_tel_title"));
        type("et_dialogBindTel_inputTel", "13900007201");
        tap("btn_dialogBindTel_getVerificationCode");
        TestHost.await(() -> ShadowToast.showedToast("该手机号已被绑定"));
        type("et_dialogBindTel_inputTel", tel);
        tap("btn_dialogBindTel_getVerificationCode");
        TestHost.await(() -> server.lastCode(tel) != null);
        // Picks a code that cannot match the server's last one: 000001 if that was 000000,
        // otherwise 000000.
        type("et_dialogBindTel_inputVerificationCode", server.lastCode(tel).equals("000000") ? "000001" : "000000");
        tap("btn_dialogBindTel_nextStep");
        TestHost.await(() -> ShadowToast.showedToast("验证码输入不正确"));
        // Now the real code from the server.
        type("et_dialogBindTel_inputVerificationCode", server.lastCode(tel));
        tap("btn_dialogBindTel_nextStep");
        TestHost.await(() -> ShadowToast.showedToast("绑定成功"));
        // The number is saved in prefs under kim's id and set on the server's user, and the dialog
        // is closed.
        assertEquals(tel, BmUserPrefs.getTel(game, u.id));
        assertEquals(tel, u.tel);
        assertFalse(top().isShowing());
    }

    @Test
    public void nextTimeGoesOnToTheAd() throws Exception {
        start();
        server.addUser("bj_max", "pw1", null);
        // With an ad registered, skipping the binding leads on to WebAdDialog.
        server.addAd(server.url() + "/ads.example/a.html");
        openLogin();
        submit("bj_max", "pw1");
        await(NotBindTelDialog.class);
        tap("bm_layout_dialog_not_bind_tel_yet_next_time");
        await(WebAdDialog.class);
    }
}
