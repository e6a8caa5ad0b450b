package com.torvenix.sdk;

import com.torvenix.core.db.provider.DatabaseProvider;
import com.torvenix.standin.StandInServer;

import org.greenrobot.greendao.AbstractDao;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.Callable;

/** The run's one stand-in server, and a wait for replies that reach the main looper. */
public final class TestHost {

    private static StandInServer server;

    /** The stand-in on the port that the build reserved (system property torvenix.server). */
    public static synchronized StandInServer server() throws IOException {
        if (server == null) {
            server = StandInServer.start();
        }
        return server;
    }

    /** Runs the main looper until done holds; fails after twenty seconds. */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Empties the stand-in's messages and the SDK's database, which is one per JVM (DatabaseProvider). */
    public static void clearMessages() throws IOException {
        server().announcements.clear();
        for (AbstractDao<?, ?> d : DatabaseProvider.getInstance().getDbManager(RuntimeEnvironment.getApplication()).getAllDaos()) d.deleteAll();
    }

    /** Lets replies still on their way (a service's last sync) arrive now, before it stops, not in the next test. */
    public static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }
}
