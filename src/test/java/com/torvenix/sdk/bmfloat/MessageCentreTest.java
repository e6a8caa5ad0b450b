/*
 * Drives WindowService against the StandInServer from TestHost and checks the AnnouncementBeanDao,
 * the float's badge and the started-activity queue. Each test adds messages first, then calls
 * start, which sets up the game, float, session, database and server-time estimate and starts the
 * service last. Later syncs are forced by calling serverTime with pass and then idling the main
 * looper. setUp and tearDown both clear stored messages, so each count starts from the rows a test
 * creates itself.
 */
package com.torvenix.sdk.bmfloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.torvenix.core.db.AnnouncementBeanDao;
import com.torvenix.core.db.provider.DatabaseProvider;
import com.torvenix.example.GameActivity;
import com.torvenix.sdk.TestHost;
import com.torvenix.sdk.http.bean.MessageCenter.AnnouncementBean;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.ui.activity.AnnouncementActivity;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The message centre: WindowService syncs from the stand-in, stores, counts on the float's badge and pops up. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    private StandInServer s;
    private Application app;
    private AnnouncementBeanDao dao;
    /**
     * Both are set only by start, and tearDown destroys them without a null check, so every test
     * has to call start.
     */
    private ActivityController<GameActivity> game;
    private ServiceController<WindowService> service;

    @Before
    public void setUp() throws Exception {
        s = TestHost.server();
        app = RuntimeEnvironment.getApplication();
        dao = DatabaseProvider.getInstance().getDbManager(app).getAnnouncementBeanDao();
        TestHost.clearMessages();
    }

    @After
    public void tearDown() throws Exception {
        TestHost.settle();
        service.destroy();
        game.destroy();
        TestHost.clearMessages();
    }

    /** The session as LoginDialog stores it (float registered, user id, token), then the service LoginDialog starts. */
    private void start(StandInServer.User u) throws Exception {
        game = Robolectric.buildActivity(GameActivity.class).setup();
        FloatViewUtil.getInstance().register(game.get());
        if (u != null) login(u);
        DatabaseProvider.getInstance().init(app);
        serverTime(1, false);
        // Each getNextStartedActivity call removes one queued intent, so draining them here means
        // the next intent a test reads, or asserts null, is the service's own.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        service = Robolectric.buildService(WindowService.class).create().startCommand(0, 1);
    }

    private void login(StandInServer.User u) {
        BmUserPrefs.saveUserId(app, u.id);
        BmUserPrefs.saveToken(app, s.tokenFor(u));
    }

    /** The SDK's server-time estimate at minute m of an hour; with pass, 30 s more since the last request. */
    private void serverTime(int m, boolean pass) throws Exception {
        // The time is built by string concatenation: m = 5 gives "10:05", and m = 30 gives
        // "10:030", which SimpleDateFormat still reads as minute 30 because mm takes every
        // remaining digit. The phone time saved next pairs that value with the current clock.
        BmUserPrefs.saveCurrentTime(app, new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2030-01-01 10:0" + m).getTime());
        BmUserPrefs.savePhoneTime(app, System.currentTimeMillis());
        Field f = WindowService.class.getDeclaredField("lastRequestTime");
        f.setAccessible(true);
        // lastRequestTime is a static long, so it is read and written with a null receiver; pass
        // moves it back 31000 ms, one second beyond 30 s.
        if (pass) f.setLong(null, f.getLong(null) - 31000);
    }

    private String badge() {
        FloatView v = FloatViewUtil.getInstance().mFloatView;
        // An empty string means hasUnread is false, whatever the count view still holds.
        return v.hasUnread ? v.msgCountView.getText().toString() : "";
    }

    private StandInServer.J old(StandInServer.J a) {
        a.put("publicationTime", "2020-01-01 00:00:00");
        a.put("lastModifiedTime", "2020-01-01 00:00:00");
        return a;
    }

    @Test
    public void syncStoresCountsPopsUpAndRecountsAfterIKnowThenSyncsOnTheInterval() throws Exception {
        // Only this message has type "pop"; its id is kept to check its read flag after the
        // popup's button is clicked.
        long pop = (Long) old(s.addMessage("维护公告", "<p>今晚维护</p>", "pop")).get("id");
        old(s.addMessage("活动", "<p>签到</p>", "list"));
        start(s.addUser("j8b_centre", "pw123456", null));
        TestHost.await(() -> dao.count() == 2);
        assertEquals("2", badge());

        Intent shown = shadowOf(app).getNextStartedActivity();
        // The popup intent carries only the pop-type messages, so the list holds one of the two
        // stored.
        List<?> popMsgs = (List<?>) shown.getExtras().getSerializable("popMsgs");
        assertEquals(1, popMsgs.size());
        assertEquals("维护公告", ((AnnouncementBean) popMsgs.get(0)).getTitle());
        Robolectric.buildActivity(AnnouncementActivity.class, shown).setup().get().findViewById(ResourceUtils.getId("announcement_inow")).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After the click the row is still not marked read, yet the badge falls from 2 to 1, so
        // the badge does not follow the read flag alone.
        assertFalse(dao.load(pop).getIsRead());
        assertEquals("1", badge());

        s.addMessage("新活动", "<p>充值返利</p>", "list");
        // Minute 5 with pass makes the next loop sync, and each poll below idles three seconds of
        // looper time so that loop can run.
        serverTime(5, true);
        TestHost.await(() -> {
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            return dao.count() == 3;
        });
        assertEquals("2", badge());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anIntervalAboveTenSyncsOnTheHalfHour() throws Exception {
        // syncInterval is a field of the shared server, so the finally block puts it back to 5 for
        // later tests.
        s.syncInterval = 20;
        try {
            StandInServer.User u = s.addUser("j8b_half", "pw123456", null);
            start(u);
            // Waits for this user's first sync, so the message added next can only arrive through
            // a later one.
            TestHost.await(() -> s.last("message/sync") != null && String.valueOf(u.id).equals(s.last("message/sync").p("userId")));
            s.addMessage("半点", "<p>a</p>", "list");
            TestHost.await(() -> {
                // Each poll sets minute 30, the half hour, and pushes lastRequestTime back again
                // before idling.
                serverTime(30, true);
                ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
                return dao.count() == 1;
            });
        } finally {
            s.syncInterval = 5;
        }
    }

    @Test
    public void messagesWithoutAFloatViewAreStillStored() throws Exception {
        s.addMessage("公告", "<p>a</p>", "list");
        start(s.addUser("j8b_nofloat", "pw123456", null));
        // Cleared after start, so the sync runs with no float to update.
        FloatViewUtil.getInstance().mFloatView = null;
        TestHost.await(() -> dao.count() == 1);
    }

    @Test
    public void aFailedSyncIsRetriedOnTheLoop() throws Exception {
        s.addMessage("公告", "<p>欢迎</p>", "list");
        start(null);
        TestHost.await(() -> s.last("message/sync") != null && "0".equals(s.last("message/sync").p("userId")));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(0, dao.count());
        // The first sync went out with userId "0" and stored nothing; the session is saved only
        // now, so the service's loop must retry.
        login(s.addUser("j8b_retry", "pw123456", null));
        TestHost.await(() -> {
            serverTime(5, true);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            return dao.count() == 1;
        });
        assertEquals("1", badge());
    }

    @Test
    public void sysFlagZeroIsDeletedNotPoppedAndExpiredIsNotCounted() throws Exception {
        s.addMessage("有效", "<p>a</p>", "list");
        s.addMessage("过期", "<p>b</p>", "list").put("validEndTime", "2020-01-01 00:00:00");
        StandInServer.J off = s.addMessage("下线", "<p>c</p>", "pop");
        off.put("sysFlag", 0);
        // A local row for the sysFlag 0 message already exists, read, with status "1" and
        // validEndTimeNum one hour ahead in seconds: now in ms divided by 1000, plus 3600.
        AnnouncementBean stored = new AnnouncementBean();
        stored.setId((Long) off.get("id"));
        stored.setIsRead(true);
        stored.setStatus("1");
        stored.setValidEndTimeNum(System.currentTimeMillis() / 1000 + 3600);
        dao.insert(stored);
        start(s.addUser("j8b_rules", "pw123456", null));
        TestHost.await(() -> dao.count() == 2 && dao.load(stored.getId()) == null);
        // Only the valid message counts: the expired one is stored but left off the badge, and the
        // pop-type sysFlag 0 message is deleted and starts no popup.
        assertEquals("1", badge());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
