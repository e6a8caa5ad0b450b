package com.torvenix.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.torvenix.example.GameActivity;
import com.torvenix.sdk.TestHost;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.ui.fragment.bmUserSetting.BmUpdatePwdFragment;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The user centre shows the stand-in's user, and its password row opens its page. */
@RunWith(RobolectricTestRunner.class)
public class BmUserInfosActivityTest {

    /**
     * Finds a view by its resource name through ResourceUtils and reads its text; a missing view
     * ends in a NullPointerException.
     */
    private static String text(Activity a, String id) {
        return ((TextView) a.findViewById(ResourceUtils.getId(id))).getText().toString();
    }

    @Test
    public void showsProfileAndOpensPasswordPage() throws Exception {
        StandInServer server = TestHost.server();
        StandInServer.User u = server.addUser("t36_centre", "pw363", "13900000363");
        // Balances are in hundredths: the 1234 credited here is shown as 12.34 below.
        server.credit(u, 1234);
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity g = game.get();
        // the session as LoginDialog stores it after a login
        BmUserPrefs.saveToken(g, server.tokenFor(u));
        BmUserPrefs.saveUserId(g, u.id);
        BmUserPrefs.saveUserName(g, u.userName, u.id);
        BmUserPrefs.saveUserInfo(g, 0, u.tel, u.id);

        ActivityController<BmUserInfosActivity> centre = Robolectric.buildActivity(BmUserInfosActivity.class).setup();
        BmUserInfosActivity a = centre.get();
        assertEquals("t36_centre", text(a, "bm_user_info_account"));
        // The phone keeps its first three and last four digits: 13900000363 becomes 139****0363.
        assertEquals("139****0363", text(a, "bm_user_info_modify_tel"));
        // The balance arrives after the first layout, so this polls instead of asserting once.
        TestHost.await(() -> text(a, "bm_user_bmb").contains("12.34"));

        a.findViewById(ResourceUtils.getId("bm_user_info_modifypwd")).performClick();
        // Runs the fragment transaction the click posted before the container is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(a.getFragmentManager().findFragmentById(ResourceUtils.getId("bm_user_infos_container")) instanceof BmUpdatePwdFragment);
        assertTrue(a.findViewById(ResourceUtils.getId("et_updatePwd_inputOldPwd")).isShown());
        centre.pause().stop().destroy();
        game.pause().stop().destroy();
    }
}
