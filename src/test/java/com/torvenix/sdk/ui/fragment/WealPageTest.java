package com.torvenix.sdk.ui.fragment;

import android.view.View;

import com.torvenix.sdk.TestHost;
import com.torvenix.sdk.ui.fragment.bmHome.InvitingFriendsFragment;
import com.torvenix.sdk.ui.fragment.bmHome.WealFragment;
import com.torvenix.sdk.widget.BmTopActionbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The welfare page, opened by the centre's entry, and inviting friends. */
@RunWith(RobolectricTestRunner.class)
public class WealPageTest {

    /** Opens the welfare page afresh; "inviting shop empty" visibilities as 1/0 once the switches came. */
    private static String entries(Centre c) throws Exception {
        while (c.activity.getFragmentManager().popBackStackImmediate()) ;
        c.entry("bm_user_infos_weal");
        assertTrue(c.page() instanceof WealFragment);
        c.await(() -> c.view("bm_weal_linear").getVisibility() == View.VISIBLE || c.view("bm_weal_emptyView").getVisibility() == View.VISIBLE);
        String s = "";
        for (String id : new String[]{"bm_weal_inviting", "bm_weal_bmcard_shop", "bm_weal_emptyView"})
            s += c.view(id).getVisibility() == View.VISIBLE ? "1" : "0";
        return s;
    }

    private static void back(Centre c) {
        ((BmTopActionbar) c.view("bm_inviting_friends_actionbar")).getLeftBtn().performClick();
        c.activity.getFragmentManager().executePendingTransactions();
    }

    @Test
    public void invitingFriendsShowsCountAndShortLink() throws Exception {
        Centre c = new Centre("weal1", "13800000201");
        c.server.addUser("weal1a", "x", null).invitedBy = c.user.id;
        c.server.addUser("weal1b", "x", null).invitedBy = c.user.id;
        assertEquals("110", entries(c));
        c.tap("bm_weal_inviting");
        assertTrue(c.page() instanceof InvitingFriendsFragment);
        c.await(() -> c.text("bm_inviting_friends_link").contains("/t.cn/") && !c.text("bm_inviting_friends_num").isEmpty());
        assertEquals("已邀请好友：2人", c.text("bm_inviting_friends_num"));
        // the short link stands for the invitation link the platform gave
        assertEquals(c.server.url() + "/h5.sdkvendor.example/app/invite/index.html?inviter=" + c.user.id,
                c.server.last("short_url/shorten.json").p("url_long"));
        // leaving the inviting page (its back arrow) before the short link's reply: the reply finds no page
        back(c);
        c.await(() -> c.view("bm_weal_inviting").getVisibility() == View.VISIBLE);
        c.tap("bm_weal_inviting");
        // the long link shows as its reply comes; the short link's reply is let in only after back
        TestHost.await(() -> !c.text("bm_inviting_friends_link").isEmpty());
        back(c);
        TestHost.settle();
        assertTrue(c.page() instanceof WealFragment);
        c.close();
    }

    @Test
    public void entriesFollowSwitches() throws Exception {
        Centre c = new Centre("weal2", "13800000202");
        try {
            c.server.switches.put("inviteActive", "0");
            assertEquals("010", entries(c));
            c.server.switches.put("bmbCard", "0");
            assertEquals("001", entries(c));
            c.server.switches.put("inviteActive", "1");
            assertEquals("100", entries(c));
        } finally {
            c.server.switches.put("inviteActive", "1");
            c.server.switches.put("bmbCard", "1");
            c.close();
        }
    }
}
