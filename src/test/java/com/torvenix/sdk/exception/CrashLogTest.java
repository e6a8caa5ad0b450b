/*
 * Follows a crash from an uncaught exception to the server, and checks how BMApi ends and restarts
 * with the game's activity. In the first test a thread throws after the SDK has installed its
 * handler. The report is written once to crash.txt on external storage and passed on to the
 * handler that was installed before, and WindowService's next start uploads the file and removes
 * it. In the second test, destroying the activity stops WindowService and resets BMApi's static
 * fields, and a second activity sets them again.
 */
package com.torvenix.sdk.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.torvenix.example.GameActivity;
import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.TestHost;
import com.torvenix.sdk.bmfloat.WindowService;
import com.torvenix.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The crash log's way from an uncaught exception to the server, and the SDK's end (BMApi.onDestroy). */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

    @Test
    public void anUncaughtExceptionIsReportedAndUploadedAtTheNextServiceStart() throws Exception {
        StandInServer server = TestHost.server();
        // The current default handler is saved so it can be restored before the test ends.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> handedOn = new ArrayList<>();
        // This recording handler is installed before the activity is set up, so the SDK's handler
        // finds it as the previous one and passes the exception on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom in the game");
        });
        crashing.start();
        // join returns only after the uncaught exception has gone through the handlers, so the
        // file can be checked right away.
        crashing.join();
        File crash = new File(Environment.getExternalStorageDirectory(), "crash.txt");
        assertTrue(crash.exists());
        // written once and handed on once to the handler that was there before
        assertEquals(2, new String(Files.readAllBytes(crash.toPath()), StandardCharsets.UTF_8).split("boom in the game").length);
        assertEquals(1, handedOn.size());
        // Restores the handler saved at the start so later tests run with the original one.
        Thread.setDefaultUncaughtExceptionHandler(before);

        ServiceController<WindowService> service = Robolectric.buildService(WindowService.class).create();
        // A successful upload deletes the file, so the test polls until it is gone and then looks
        // for its text among the server's logs.
        TestHost.await(() -> !crash.exists());
        assertTrue(server.logs.get("crash.txt").contains("IllegalStateException: boom in the game"));
        TestHost.settle();
        service.destroy();
        game.destroy();
    }

    @Test
    public void onDestroyStopsTheServiceAndANewInstanceStartsClean() throws Exception {
        TestHost.server();
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<GameActivity> first = Robolectric.buildActivity(GameActivity.class).setup();
        BMApi before = BMApi.bmApi;
        // Drains the stopped-service records left by earlier work, so the next record read comes
        // from first.destroy().
        while (shadowOf(app).getNextStoppedService() != null) { }
        first.destroy();
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(WindowService.class.getName(), stopped.getComponent().getClassName());
        assertNull(BMApi.bmApi);
        assertNull(BMApi.mContext);
        // After onDestroy the game id reads 0 and the worker flag is false.
        assertEquals(0, BMApi.getCpGameId());
        assertFalse(BMApi.threadCanRun);

        ActivityController<GameActivity> second = Robolectric.buildActivity(GameActivity.class).setup();
        // The second set-up creates a new BMApi instance, holds the new activity as context and
        // takes the game id from GameActivity.GAME_ID.
        assertNotSame(before, BMApi.bmApi);
        assertSame(second.get(), BMApi.mContext);
        assertEquals(GameActivity.GAME_ID, BMApi.getCpGameId());
        assertTrue(BMApi.threadCanRun);
        second.destroy();
    }
}
