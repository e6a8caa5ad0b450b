package com.torvenix.sdk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.torvenix.sdk.dialog.LoginDialog2;
import com.torvenix.sdk.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The game's start: newInstance, then the login call shows the form. */
@RunWith(RobolectricTestRunner.class)
public class BMApiStartTest {

    @Test
    public void loginCallShowsForm() throws Exception {
        TestHost.server();
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        Activity a = game.get();
        BMApi api = BMApi.newInstance(a, 1036, a.getPackageName());
        api.openBmLoginDialog(new CallbackListener() { }, a);
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form instanceof LoginDialog2 && form.isShowing());
        for (String id : new String[]{"et_dialogLogin_inputUserName", "et_dialogLogin_inputPwd", "btn_dialogLogin_login"}) {
            assertTrue(id, form.findViewById(ResourceUtils.getId(id)).isShown());
        }
        form.dismiss();
        api.onDestroy();
        game.pause().stop().destroy();
    }
}
