/*
 * Shows VerificationTelDialog for a phone number on top of a set-up GameActivity and checks two
 * things. The dialog shows the number masked, and its code button makes the server record a code
 * for that number and then disables itself.
 */
package com.torvenix.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Button;
import android.widget.TextView;

import com.torvenix.example.GameActivity;
import com.torvenix.sdk.TestHost;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A login-side dialog bound from its layout; its code button reaches the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VerificationTelDialogTest {

    @Test
    public void codeButtonSendsCode() throws Exception {
        StandInServer server = TestHost.server();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // The third argument is null here; the code button still works without it.
        VerificationTelDialog dialog = new VerificationTelDialog(game.get(), "13900000362", null);
        dialog.show();
        // "13900000362" is shown with its first three and last four digits kept and the middle
        // four replaced by stars.
        assertEquals("139****0362",
                ((TextView) dialog.findViewById(ResourceUtils.getId("tv_dialogVerificationTel_showTel"))).getText().toString());
        Button getCode = dialog.findViewById(ResourceUtils.getId("btn_dialogVerificationTel_getCode"));
        getCode.performClick();
        // The code is sent asynchronously, so the test polls the server until it has a code for
        // this number.
        TestHost.await(() -> server.lastCode("13900000362") != null);
        // Once the code has been sent the button stays disabled.
        assertFalse(getCode.isEnabled());
        dialog.dismiss();
        // The activity is taken through pause, stop and destroy so the SDK it started is shut
        // down.
        game.pause().stop().destroy();
    }
}
