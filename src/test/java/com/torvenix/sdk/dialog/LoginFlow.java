package com.torvenix.sdk.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torvenix.example.GameActivity;
import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.CallbackListener;
import com.torvenix.sdk.TestHost;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The game's start (GameActivity calls BMApi.newInstance) and the SDK's dialogs driven by view name, as a player does. */
final class LoginFlow {

    static StandInServer server;
    static ActivityController<GameActivity> game;
    static Bundle loggedIn;
    static final CallbackListener LISTENER = new CallbackListener() {
        @Override
        public void onLoginSuccess(Bundle bundle) {
            loggedIn = bundle;
        }
    };

    static GameActivity start() throws Exception {
        server = TestHost.server();
        loggedIn = null;
        game = Robolectric.buildActivity(GameActivity.class).setup();
        Thread.sleep(1001);  // LoginFormDialog's click guard (one second, static) lets the last test's click pass
        return game.get();
    }

    static void stop() {
        game.pause().stop().destroy();
    }

    static void openLogin() {
        BMApi.bmApi.openBmLoginDialog(LISTENER, game.get());
    }

    /** The login form: straight away, or through "switch account" when a session is saved. */
    static void openForm() {
        openLogin();
        if (top() instanceof LoginDialog) {
            tap("bm_loginDialog_status_message");
        }
    }

    static Dialog top() {
        return ShadowDialog.getLatestDialog();
    }

    static View v(String id) {
        return top().findViewById(ResourceUtils.getId(id));
    }

    static String text(String id) {
        return ((TextView) v(id)).getText().toString();
    }

    static void type(String id, String text) {
        ((TextView) v(id)).setText(text);
    }

    static void tap(String id) {
        v(id).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs replies, and the clock for LoginDialog's two-second wait, until a dialog of the type is on top. */
    static <T extends Dialog> T await(final Class<T> type) throws Exception {
        ticking(() -> type.isInstance(top()) && top().isShowing());
        return type.cast(top());
    }

    static void awaitLogin() throws Exception {
        loggedIn = null;
        ticking(() -> loggedIn != null);
    }

    /** Sends the login form (a second after any earlier click) and waits for the game's callback. */
    static void submit(String name, String password) throws Exception {
        Thread.sleep(1001);
        type("et_dialogLogin_inputUserName", name);
        type("et_dialogLogin_inputPwd", password);
        tap("btn_dialogLogin_login");
        awaitLogin();
    }

    private static void ticking(final Callable<Boolean> done) throws Exception {
        TestHost.await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return done.call();
        });
    }
}
