package com.torvenix.sdk.bmfloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.torvenix.example.GameActivity;
import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.TestHost;
import com.torvenix.sdk.dialog.UserInfoDialog;
import com.torvenix.sdk.dialog2.BaseDialog;
import com.torvenix.sdk.ui.UserCentreTest;
import com.torvenix.sdk.ui.activity.BmUserInfosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class FloatButtonTest {

    @Test
    public void afterLoginTheFloatFollowsTheGameAndOpensTheUserCentre() throws Exception {
        TestHost.server().addUser("j8a_float", "pw123456", null);
        ActivityController<GameActivity> game = UserCentreTest.login("j8a_float", "pw123456");
        FloatView ball = FloatViewUtil.getInstance().mFloatView;
        assertNotNull(ball);
        // the service the login started puts the ball in its window
        Intent started = Shadows.shadowOf(game.get()).getNextStartedService();
        assertEquals(WindowService.class.getName(), started.getComponent().getClassName());
        ServiceController<WindowService> service = Robolectric.buildService(WindowService.class, started).create().startCommand(0, 1);
        assertNotNull(ball.getParent());
        assertEquals(View.VISIBLE, ball.getVisibility());

        BMApi.hideFloatView();
        assertEquals(View.GONE, ball.getVisibility());
        BMApi.showFloatView();
        assertEquals(View.VISIBLE, ball.getVisibility());
        game.pause();
        assertEquals(View.GONE, ball.getVisibility());
        game.resume();
        assertEquals(View.VISIBLE, ball.getVisibility());
        UserInfoDialog info = new UserInfoDialog(game.get(), BaseDialog.callbackListener);
        info.show();
        assertEquals(View.GONE, ball.getVisibility());
        info.dismiss();
        assertEquals(View.VISIBLE, ball.getVisibility());

        // a tap opens the user centre; another activity's resume hides the ball
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent open = Shadows.shadowOf(game.get()).getNextStartedActivity();
        assertEquals(BmUserInfosActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(BmUserInfosActivity.class, open).setup();
        assertEquals(View.GONE, ball.getVisibility());
        TestHost.settle();
        service.destroy();
        assertNull(ball.getParent());
        game.pause().stop().destroy();
    }
}
