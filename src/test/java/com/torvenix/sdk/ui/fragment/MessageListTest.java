package com.torvenix.sdk.ui.fragment;

import android.view.View;
import android.widget.ListView;

import com.torvenix.core.db.AnnouncementBeanDao;
import com.torvenix.core.db.provider.DatabaseProvider;
import com.torvenix.sdk.TestHost;
import com.torvenix.sdk.bmfloat.FloatView;
import com.torvenix.sdk.bmfloat.FloatViewUtil;
import com.torvenix.sdk.bmfloat.WindowService;
import com.torvenix.sdk.ui.fragment.bmHome.MessageListFragment;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The message list, opened by the centre's entry: the badge's messages, and a tap that reads one. */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest {

    @Test
    public void listShowsBadgeMessagesAndATapReadsOne() throws Exception {
        // Messages are cleared at the start and again at the end, so messages left by other tests
        // cannot change the badge count of 2 or the list size.
        TestHost.clearMessages();
        StandInServer s = TestHost.server();
        s.addMessage("活动", "<p>签到</p>", "list");
        s.addMessage("新活动", "<p>充值返利</p>", "list");
        // The messages are added before login so that the sync started by the login already finds
        // both.
        Centre c = new Centre("msg1", "13800000401");
        // the service the login started syncs the two messages onto the float's badge
        ServiceController<WindowService> service = Robolectric.buildService(WindowService.class,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        FloatView ball = FloatViewUtil.getInstance().mFloatView;
        // c.await idles the main looper on each poll, so the service's sync can post its badge
        // update; "2" matches the two seeded messages.
        c.await(() -> ball.hasUnread && "2".equals(ball.msgCountView.getText().toString()));

        c.entry("bm_user_infos_messages");
        assertTrue(c.page() instanceof MessageListFragment);
        ListView list = (ListView) c.view("bm_message_list");
        assertEquals(2, list.getCount());
        View row = list.getChildAt(0);
        // Before the tap, the unread row shows this view as VISIBLE.
        assertEquals(View.VISIBLE, row.findViewById(ResourceUtils.getIdResource("notice_list_item_read")).getVisibility());
        list.performItemClick(row, 0, 0);
        c.idle();
        // The badge drops from 2 to 1 right after one idle, before the server's read request is
        // seen.
        assertEquals("1", ball.msgCountView.getText().toString());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(ResourceUtils.getIdResource("notice_list_item_read")).getVisibility());
        // The read report travels over the network, so it is polled for instead of asserted at
        // once.
        c.await(() -> s.last("message/read") != null);
        StandInServer.Req read = s.last("message/read");
        assertEquals(String.valueOf(c.user.id), read.p("userId"));
        AnnouncementBeanDao dao = DatabaseProvider.getInstance().getDbManager(c.activity).getAnnouncementBeanDao();
        // The sent historyId is used as a key into the local table: that row is expected unread,
        // while exactly one row overall is flagged read.
        assertFalse(dao.load(Long.parseLong(read.p("historyId"))).getIsRead());
        assertEquals(1, dao.queryBuilder().where(AnnouncementBeanDao.Properties.IsRead.eq(true)).count());

        // Teardown runs in order: the service is destroyed, then the game activity is closed, then
        // messages are cleared for the next test.
        TestHost.settle();
        service.destroy();
        c.close();
        TestHost.clearMessages();
    }
}
