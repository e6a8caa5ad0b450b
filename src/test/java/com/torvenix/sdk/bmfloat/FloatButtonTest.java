/*
 * Checks the floating ball that FloatViewUtil holds after a login made through
 * UserCentreTest.login. The first test follows its visibility through BMApi calls, the game's
 * pause and resume, a dialog and another activity, and checks that a tap opens the user centre.
 * The second checks that a later sync with nothing new still shows the count of stored unread
 * messages. Robolectric records but does not run the WindowService that the login starts, so the
 * tests build it from that intent. TestHost.settle runs before each service is destroyed, so its
 * last replies do not arrive during another test.
 */
package com.torvenix.sdk.bmfloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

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
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FloatButtonTest {

    @Test
    public void afterLoginTheFloatFollowsTheGameAndOpensTheUserCentre() throws Exception {
        // The account must exist on the server before the login can use it.
        TestHost.server().addUser("j8a_float", "pw123456", null);
        ActivityController<GameActivity> game = UserCentreTest.login("j8a_float", "pw123456");
        FloatView ball = FloatViewUtil.getInstance().mFloatView;
        assertNotNull(ball);
        // the service the login started puts the ball in its window
        Intent started = Shadows.shadowOf(game.get()).getNextStartedService();
        assertEquals(WindowService.class.getName(), started.getComponent().getClassName());
        // create, then startCommand with flags 0 and start id 1, runs the service as a real start
        // would; only then does the ball get a parent window.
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
        // Down at time 0 and up 50 ms later at the same point (5, 5): no movement, so the
        // assertion below expects it to count as a tap.
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent open = Shadows.shadowOf(game.get()).getNextStartedActivity();
        assertEquals(BmUserInfosActivity.class.getName(), open.getComponent().getClassName());
        // The user centre is only recorded as started until setup builds it; its resume is what
        // hides the ball.
        Robolectric.buildActivity(BmUserInfosActivity.class, open).setup();
        assertEquals(View.GONE, ball.getVisibility());
        TestHost.settle();
        service.destroy();
        // Destroying the service takes the ball out of its window.
        assertNull(ball.getParent());
        game.pause().stop().destroy();
    }

    /** Starts the service that the login started and waits for its sync to find unread messages. */
    private static ServiceController<WindowService> sync(Intent started) throws Exception {
        ServiceController<WindowService> service = Robolectric.buildService(WindowService.class, started).create().startCommand(0, 1);
        // hasUnread becomes true once the sync reply has reached the main looper and found unread
        // messages; await keeps that looper running.
        TestHost.await(() -> FloatViewUtil.getInstance().mFloatView.hasUnread);
        return service;
    }

    @Test
    public void aSyncWithNothingNewShowsTheStoredUnreadBadgeAtOnce() throws Exception {
        // Starts with no server messages and an empty database, so the badge counts only the two
        // messages added here.
        TestHost.clearMessages();
        for (String title : new String[]{"活动", "签到"}) {
            // Two messages of kind "list" with the same fixed lastModifiedTime; the first login's
            // sync stores them as unread.
            TestHost.server().addMessage(title, "<p>" + title + "</p>", "list").put("lastModifiedTime", "2020-01-01 00:00:00");
        }
        TestHost.server().addUser("j15_float", "pw123456", null);
        ActivityController<GameActivity> game = UserCentreTest.login("j15_float", "pw123456");
        ServiceController<WindowService> service = sync(Shadows.shadowOf(game.get()).getNextStartedService());
        TestHost.settle();
        service.destroy();
        game.pause().stop().destroy();

        // the game starts again and logs in with the saved session; its sync brings nothing new
        ActivityController<GameActivity> again = Robolectric.buildActivity(GameActivity.class).setup();
        ViewGroup content = again.get().findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
        // Advances the main looper two seconds so the delayed steps of this login run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // A one-element array because the lambda cannot assign a local; it keeps the service
        // intent that await finds.
        Intent[] started = new Intent[1];
        // Polls until the second login has started its service.
        TestHost.await(() -> (started[0] = Shadows.shadowOf(again.get()).getNextStartedService()) != null);
        service = sync(started[0]);
        FloatView ball = FloatViewUtil.getInstance().mFloatView;
        // The badge shows 2, the messages stored during the first session, although this sync
        // added none.
        assertEquals("2", ball.msgCountView.getText().toString());
        assertEquals(View.VISIBLE, ball.msgCountView.getVisibility());
        TestHost.settle();
        service.destroy();
        again.pause().stop().destroy();
        // Leaves the server's messages and the database empty for the tests that follow.
        TestHost.clearMessages();
    }
}
