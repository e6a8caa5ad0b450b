package com.torvenix.sdk.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.torvenix.example.GameActivity;
import com.torvenix.sdk.CallbackListener;
import com.torvenix.sdk.TestHost;
import com.torvenix.sdk.bmfloat.FloatViewUtil;
import com.torvenix.sdk.dialog.LoginDialog;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.ui.activity.BmUserInfosActivity;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A logged-in user in the user centre: the game logs in through the SDK's login dialog, then the float opens the centre. */
final class Centre {
    final StandInServer server;
    final StandInServer.User user;
    final ActivityController<GameActivity> game;
    final BmUserInfosActivity activity;

    /** Logs in a new user (tel may be null) and opens the user centre. */
    Centre(String name, String tel) throws Exception {
        server = TestHost.server();
        user = server.addUser(name, "pw" + name, tel);
        game = Robolectric.buildActivity(GameActivity.class).setup();
        final boolean[] in = {false};
        new LoginDialog(game.get(), name, "pw" + name, new CallbackListener() {
            @Override
            public void onLoginSuccess(Bundle bundle) {
                in[0] = true;
            }
        }).show();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        TestHost.await(() -> in[0] && BmUserPrefs.getUserId(game.get()) == user.id
                && "1".equals(BmUserPrefs.getHeadPortrait(game.get(), user.id)));
        // the float opens the user centre
        FloatViewUtil.getInstance().mFloatView.performClick();
        activity = Robolectric.buildActivity(BmUserInfosActivity.class, Shadows.shadowOf(game.get()).getNextStartedActivity()).setup().get();
    }

    /** The page on show in the centre. */
    Fragment page() {
        return activity.getFragmentManager().findFragmentById(ResourceUtils.getIdResource("bm_user_infos_container"));
    }

    /** Taps one of the centre's own entries, beside its pages. */
    void entry(String id) {
        activity.findViewById(ResourceUtils.getIdResource(id)).performClick();
        idle();
    }

    View view(String id) {
        return page().getView().findViewById(ResourceUtils.getIdResource(id));
    }

    String text(String id) {
        return ((android.widget.TextView) view(id)).getText().toString();
    }

    /** Taps a view of the current page and lets the pages change. */
    void tap(String id) {
        view(id).performClick();
        idle();
    }

    void idle() {
        ShadowLooper.idleMainLooper();
        activity.getFragmentManager().executePendingTransactions();
    }

    void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        TestHost.await(() -> { idle(); return done.call(); });
    }

    /** Pays a game order of fen as the game's pay screen does, with the card (relationId, or null) then coins. */
    void spend(int fen, Object card) throws Exception {
        new java.net.URL(server.url() + "/pay.v1.sdkvendor.example/pay-confirmOrder?userId=" + user.id + "&token=" + server.tokenFor(user)
                + "&productName=G&totalAmount=" + fen + (card == null ? "" : "&cardRelationId=" + card)).openStream().close();
    }

    /** Scrolls the list to its end and drags up there, as a finger asking for more. */
    void dragUp(String list) {
        android.widget.ListView l = (android.widget.ListView) view(list);
        l.setSelection(l.getCount() - 1);
        idle();
        View v = (View) l.getParent();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 300, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 10, 100, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, 10, 100, 0));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    void close() {
        game.pause().stop().destroy();
    }
}
