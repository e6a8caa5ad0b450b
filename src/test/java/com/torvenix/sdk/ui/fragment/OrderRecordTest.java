/*
 * Checks the order and consume record page, reached by tapping the profile row
 * bm_user_info_qqgroup. Twelve paid orders fill both tabs: each tab first shows 10 rows, and
 * dragging up at the list's end loads the remaining 2. With no spends, both tabs show the empty
 * view.
 */
package com.torvenix.sdk.ui.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvenix.sdk.ui.fragment.bmOrderRecord.BmOrderFragment;
import com.torvenix.sdk.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Order and consume records, opened from the profile page's row. */
@RunWith(RobolectricTestRunner.class)
public class OrderRecordTest {

    /**
     * Returns -1 while the list has no adapter yet, so a poll waiting for 10 or 12 keeps waiting
     * instead of failing on null.
     */
    private static int rows(Centre c) {
        ListView list = (ListView) c.view("bm_order_record_listview");
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void ordersAndConsumesPageInTens() throws Exception {
        Centre c = new Centre("ord1", "13800000501");
        c.server.credit(c.user, 10000);
        // Distinct amounts of 100 to 1200 fen, 7800 fen in all, paid without a card, make each row
        // identifiable by amount.
        for (int i = 1; i <= 12; i++) c.spend(100 * i, null);
        c.tap("bm_user_info_qqgroup");
        assertTrue(c.page() instanceof BmOrderFragment);
        c.await(() -> rows(c) == 10);
        c.dragUp("bm_order_record_listview");
        // The second page holds only the remaining 2 of the 12 orders.
        c.await(() -> rows(c) == 12);
        View newest = ((ListView) c.view("bm_order_record_listview")).getAdapter().getView(0, null, null);
        // The newest order is the last spend, 1200 fen, shown as "12.00". So row 0 is the newest,
        // and fen are shown divided by 100 with two decimals.
        assertEquals("12.00", ((TextView) newest.findViewById(ResourceUtils.getId("tv_order_amount"))).getText().toString());

        c.tap("bm_order_record_tab_consume");
        // The same twelve spends appear on the consume tab and page in tens the same way.
        c.await(() -> rows(c) == 10);
        c.dragUp("bm_order_record_listview");
        c.await(() -> rows(c) == 12);
        c.close();
    }

    @Test
    public void noRecordsShowsEmpty() throws Exception {
        Centre c = new Centre("ord2", "13800000502");
        c.tap("bm_user_info_qqgroup");
        // This user made no spend, so both tabs are expected to end on the visible empty view.
        c.await(() -> c.view("bm_order_record_emptyView").getVisibility() == View.VISIBLE);
        c.tap("bm_order_record_tab_consume");
        c.await(() -> c.view("bm_order_record_emptyView").getVisibility() == View.VISIBLE);
        c.close();
    }
}
