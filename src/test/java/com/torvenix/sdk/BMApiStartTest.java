/*
 * Two start-up checks under Robolectric. Creating a BMApi and calling openBmLoginDialog shows a
 * LoginFormDialog with its user-name, password and login views on screen. Of two CallbackListener
 * objects built with the same context, only the later one receives a logout broadcast.
 */
package com.torvenix.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.torvenix.sdk.dialog.LoginFormDialog;
import com.torvenix.sdk.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The game's start: newInstance, then the login call shows the form. */
@RunWith(RobolectricTestRunner.class)
public class BMApiStartTest {

    @Test
    public void loginCallShowsForm() throws Exception {
        // Called only so the SDK's requests have the test server to reach; the return value is not
        // used.
        TestHost.server();
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        Activity a = game.get();
        BMApi api = BMApi.newInstance(a, 1036, a.getPackageName());
        api.openBmLoginDialog(new CallbackListener() { }, a);
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form instanceof LoginFormDialog && form.isShowing());
        // isShown is true only if the view and all its ancestors are visible and attached to a
        // window, so this also checks that the form's window is up.
        for (String id : new String[]{"et_dialogLogin_inputUserName", "et_dialogLogin_inputPwd", "btn_dialogLogin_login"}) {
            assertTrue(id, form.findViewById(ResourceUtils.getId(id)).isShown());
        }
        form.dismiss();
        api.onDestroy();
        game.pause().stop().destroy();
    }

    /** A listener made with a context hears the SDK's broadcasts; a newer one takes its place. */
    @Test
    public void onlyTheLatestListenerHearsALogout() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] heard = new int[2];
        for (int i = 0; i < 2; i++) {
            final int n = i;
            // Neither listener is kept in a variable, so only what the constructor registers with
            // the context can let it hear the broadcast.
            new CallbackListener(a) {
                @Override
                public void onLogout(String uid, String userName) {
                    heard[n]++;
                }
            };
        }
        a.sendBroadcast(new Intent(CallbackListener.ACTION_LOGOUT).setPackage(a.getPackageName()));
        ShadowLooper.idleMainLooper();
        // The first listener heard nothing and the second heard the logout exactly once.
        assertArrayEquals(new int[]{0, 1}, heard);
    }
}
