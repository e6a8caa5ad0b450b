/*
 * Runs the game activity under Robolectric up to its login dialog and prints that dialog's visible
 * text. A StandInServer is started before anything else and stopped in finally. The activity is
 * set up, its first button is clicked and queued main-looper work is run. The newest dialog's view
 * tree is then walked depth-first by print.
 */
package com.torvenix.example;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvenix.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertNotNull;

/**
 * The example start: Robolectric hosts the game's activity, the stand-in server answers for the vendor's services.
 * Run: mvn -B -ntp test -Dtest=ExampleStart
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            // setup() carries the activity through create, start and resume, so onCreate has built
            // the SDK instance and the buttons.
            ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
            System.out.println("SDK initialised for game " + GameActivity.GAME_ID + " against " + System.getProperty("torvenix.server"));
            ViewGroup buttons = (ViewGroup) game.get().findViewById(android.R.id.content);
            ((ViewGroup) buttons.getChildAt(0)).getChildAt(0).performClick();
            // Runs the tasks queued on the main looper so that work posted by the click is done
            // before the latest dialog is looked up.
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull("no login dialog", dialog);
            System.out.println("Login dialog " + dialog.getClass().getSimpleName() + " shows:");
            print(dialog.getWindow().getDecorView());
            game.pause().stop().destroy();
        } finally {
            // In finally so the server stops even when the assertion or the activity throws.
            server.stop();
        }
    }

    /**
     * Returns early for a view that is not VISIBLE, which skips its whole subtree. A TextView
     * prints its text, or its hint in brackets when the text is empty, and nothing when both are
     * empty; an empty field with hint abc prints [abc].
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
