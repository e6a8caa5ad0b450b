package com.torvenix.sdk.ui.fragment;

import android.view.View;
import android.widget.ListView;

import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.ui.fragment.bmCardVoucher.BmCardUsedRecordFragment;
import com.torvenix.sdk.ui.fragment.bmCardVoucher.CardDetailsFragment;
import com.torvenix.sdk.ui.fragment.bmCardVoucher.MoreCardVoucherFragment;
import com.torvenix.sdk.ui.fragment.bmCardVoucher.VoucherDetailsFragment;
import com.torvenix.sdk.widget.BmTopActionbar;
import com.torvenix.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Cards and vouchers: unused and used with counts, more pages, a card's details and used records, a voucher's details. */
@RunWith(RobolectricTestRunner.class)
public class CardVoucherTest {

    private static int rows(Centre c, String id) {
        ListView list = (ListView) c.view(id);
        // -1 means there is no adapter yet, so the waits can tell not loaded from loaded but
        // empty.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void cardsAndVouchersWithDetailsAndRecords() throws Exception {
        Centre c = new Centre("cv1", "13800000401");
        // This card and the eleven below make the twelve unused cards; the card with 0 left counts
        // as used, as the tab counts show.
        StandInServer.J card = c.server.addCard(c.user, 5000, 5000);
        for (int i = 0; i < 11; i++) c.server.addCard(c.user, 1000, 1000);
        c.server.addCard(c.user, 500, 0);
        c.server.addVoucher(c.user, 100, 1000);
        // Setting usedAt makes this the one used voucher.
        c.server.addVoucher(c.user, 300, 2000).put("usedAt", "2026-12-01 10:00:00");
        // One spend on the big card gives it its single used record.
        c.spend(1200, card.get("relationId"));

        c.tap("userinfos_card");
        c.await(() -> rows(c, "bm_cv_unused_card_listview") > 0);
        assertEquals("12张>>", c.text("bm_unused_card_num"));
        assertEquals("1张>>", c.text("bm_unused_vou_num"));
        c.tap("bm_unused_card_num");
        assertTrue(c.page() instanceof MoreCardVoucherFragment);
        // Ten rows come first; dragging up loads the last two and shows the end marker.
        c.await(() -> rows(c, "bm_more_cv_listview") == 10);
        c.dragUp("bm_more_cv_listview");
        c.await(() -> rows(c, "bm_more_cv_listview") == 12);
        assertEquals(View.VISIBLE, c.view("homepage_loadover").getVisibility());

        ((ListView) c.view("bm_more_cv_listview")).performItemClick(null, 0, 0);
        c.idle();
        assertTrue(c.page() instanceof CardDetailsFragment);
        c.await(() -> c.text("bm_card_details_faceValue").length() > 0);
        assertEquals("50.00星云币卡", c.text("bm_card_details_faceValue"));
        ((BmTopActionbar) c.view("bm_bmcard_details_actionbar")).getRightTitle().performClick();
        c.idle();
        assertTrue(c.page() instanceof BmCardUsedRecordFragment);
        c.await(() -> rows(c, "bm_card_used_record_listview") == 1);

        // Pops the used records, the card details and the more list, back to the tabs.
        for (int i = 0; i < 3; i++) c.activity.getFragmentManager().popBackStackImmediate();
        c.tap("bm_card_voucher_tab_used");
        c.await(() -> rows(c, "bm_cv_used_voucher_listview") > 0);
        assertEquals("1张>>", c.text("bm_used_card_num"));
        assertEquals("1张>>", c.text("bm_used_vou_num"));
        ((ListView) c.view("bm_cv_used_voucher_listview")).performItemClick(null, 0, 0);
        c.idle();
        assertTrue(c.page() instanceof VoucherDetailsFragment);
        c.await(() -> c.text("bm_voucher_details_faceValue").length() > 0);
        // Face value 300 shows as 3.00.
        assertEquals("3.00", c.text("bm_voucher_details_faceValue"));
        c.close();
    }

    @Test
    public void noCardsShowsEmptyAndVoucherPagingEnds() throws Exception {
        Centre c = new Centre("cv2", "13800000402");
        // Eleven vouchers, one more than fits on a page.
        for (int i = 0; i < 11; i++) c.server.addVoucher(c.user, 100 + i, 1000);
        c.tap("userinfos_card");
        c.await(() -> rows(c, "bm_cv_unused_voucher_listview") > 0);
        assertEquals(View.GONE, c.view("bm_unused_card_linear").getVisibility());
        assertEquals("11张>>", c.text("bm_unused_vou_num"));
        c.tap("bm_unused_vou_num");
        c.await(() -> rows(c, "bm_more_cv_listview") == 10);
        // the server refuses the second page once; the next load more asks for it again
        int id = BmUserPrefs.getUserId(c.activity);
        BmUserPrefs.saveUserId(c.activity, id + 1000);
        c.dragUp("bm_more_cv_listview");
        c.await(() -> "无权访问该用户".equals(ShadowToast.getTextOfLatestToast()));
        BmUserPrefs.saveUserId(c.activity, id);
        c.dragUp("bm_more_cv_listview");
        // The retry loads page 2, so the refused page was not counted as loaded.
        c.await(() -> rows(c, "bm_more_cv_listview") == 11);
        assertEquals("2", c.server.last("api/voucher/list").p("pageNum"));
        // Kept to compare by identity: a drag past the last page must send no new request.
        StandInServer.Req second = c.server.last("api/voucher/list");
        c.dragUp("bm_more_cv_listview");
        c.idle();
        assertTrue("no page after the last", second == c.server.last("api/voucher/list"));

        c.activity.getFragmentManager().popBackStackImmediate();
        c.tap("bm_card_voucher_tab_used");
        // There are no used cards or vouchers, so the empty view shows.
        c.await(() -> c.view("bm_cv_used_emptyView").getVisibility() == View.VISIBLE);
        c.close();
    }
}
