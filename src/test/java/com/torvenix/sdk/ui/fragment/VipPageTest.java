/*
 * Checks the VIP page reached from the profile page's userinfos_vip row. openVip pops the back
 * stack and waits until the third level icon has a drawable. window turns the three level-slot
 * icons into a string such as "3+ 4- 5- ", then appends the three threshold texts. One test checks
 * level, amounts, seek bar and privilege grid taps for one total. The other steps through several
 * totals to see the level window move, with the rechargeBmb switch off.
 */
package com.torvenix.sdk.ui.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.torvenix.sdk.ui.fragment.bmHome.VIPFragment;
import com.torvenix.sdk.ui.fragment.bmHome.WebviewFragment;
import com.torvenix.sdk.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The VIP page: level, level window with thresholds, progress, privilege grid, recharge link. */
@RunWith(RobolectricTestRunner.class)
public class VipPageTest {

    /** Opens the VIP page from the profile page and waits for the level. */
    private static void openVip(Centre c) throws Exception {
        while (c.activity.getFragmentManager().popBackStackImmediate()) ;
        // The back stack has been popped to empty just before, so the tap always starts from the
        // profile page, even when the VIP page is already open.
        c.tap("userinfos_vip");
        // The third slot's drawable is the last thing waited on before reading the window.
        c.await(() -> ((ImageView) c.view("iv_vipgrade_free")).getDrawable() != null);
    }

    /** "3+" is VIP3 lit, "4-" VIP4 unlit: the three slots' icons, then their thresholds. */
    private static String window(Centre c) {
        StringBuilder s = new StringBuilder();
        for (String slot : new String[]{"one", "two", "free"}) {
            // Robolectric's shadow records which resource id a drawable was loaded from. That id
            // is the only way to tell a lit icon from an unlit one.
            int res = Shadows.shadowOf(((ImageView) c.view("iv_vipgrade_" + slot)).getDrawable()).getCreatedFromResId();
            String name = c.activity.getResources().getResourceEntryName(res);
            // The fourth character of the resource entry name is taken as the level digit. A name
            // ending in "_on" counts as lit: for example, digit 3 with "_on" appends "3+ ".
            s.append(name.charAt(3)).append(name.endsWith("_on") ? "+ " : "- ");
        }
        return s + c.text("txt_vipintegral_one") + " " + c.text("txt_vipintegral_two") + " " + c.text("txt_vipintegral_free");
    }

    @Test
    public void vipPageShowsLevelProgressAndPrivileges() throws Exception {
        Centre c = new Centre("vip1", "13800000101");
        // totalRecharge 12000 fen is 120.00, which is past the VIP3 threshold of 100.00 and below
        // VIP4's 500.00, hence "VIP3" and "3+ 4- 5-".
        c.user.totalRecharge = 12000;
        // bmbAmount 3456 is shown as "34.56", the same divide-by-100 rule as the recharge total.
        c.user.bmbAmount = 3456;
        openVip(c);
        assertTrue(c.page() instanceof VIPFragment);
        assertEquals("VIP3", c.text("txt_privile_grade"));
        assertEquals("累计充值消费金额：120.00", c.text("txt_privile_money"));
        assertEquals("34.56", c.text("txt_privile_bmbean"));
        assertEquals("3+ 4- 5- 100.00 500.00 1000.00", window(c));
        SeekBar bar = (SeekBar) c.view("vip_seek_bar");
        // The maximum of 100000 is the window's top threshold, 1000.00, in fen. The progress is
        // the raw total of 12000.
        assertEquals(100000, bar.getMax());
        assertEquals(12000, bar.getProgress());
        // The link shows while rechargeBmb has the value "1" that the other test restores.
        assertEquals(View.VISIBLE, c.view("bm_vip_jump_pay").getVisibility());

        // privilege "show" (granted) opens the app's page named by its text
        ComponentName app = new ComponentName("com.torvenix.bamenshenqi", "com.torvenix.bamenshenqi.Main");
        // A launcher activity is registered in the shadow package manager so that the granted
        // privilege's launch intent can resolve.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        Shadows.shadowOf(c.activity.getPackageManager()).addActivityIfNotPresent(app);
        Shadows.shadowOf(c.activity.getPackageManager()).addIntentFilterForActivity(app, launcher);
        GridView grid = (GridView) c.view("grid_view");
        assertEquals(10, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        // Position 0 is granted at VIP3 and starts an activity whose "entry" extra is that
        // privilege's text.
        assertEquals("展示特权", Shadows.shadowOf(c.activity).getNextStartedActivity().getStringExtra("entry"));
        // a privilege above the user's level does nothing; "bmbCard" opens the card shop page
        grid.performItemClick(null, 5, 5);
        c.idle();
        assertTrue(c.page() instanceof VIPFragment);
        // Position 1 is within reach and replaces the page with a WebviewFragment.
        grid.performItemClick(null, 1, 1);
        c.idle();
        assertTrue(c.page() instanceof WebviewFragment);
        c.close();
    }

    @Test
    public void levelWindowFollowsLevelAndSwitchHidesRechargeLink() throws Exception {
        Centre c = new Centre("vip2", "13800000102");
        try {
            // A total of 0 lights nothing. A total of 1000 (10.00) lights VIP1, so being exactly
            // at a threshold counts as reached. A total of 1000000 (10000.00) moves the window to
            // levels 7 to 9 with 7 and 8 lit. A total of 2000000 (20000.00) lights 9 as well.
            int[] totals = {0, 1000, 1000000, 2000000};
            String[] windows = {"1- 2- 3- 10.00 50.00 100.00", "1+ 2- 3- 10.00 50.00 100.00",
                    "7+ 8+ 9- 5000.00 10000.00 20000.00", "7+ 8+ 9+ 5000.00 10000.00 20000.00"};
            // Turning the switch off before any page opens makes every page load read it.
            c.server.switches.put("rechargeBmb", "0");
            for (int i = 0; i < totals.length; i++) {
                c.user.totalRecharge = totals[i];
                openVip(c);
                assertEquals(windows[i], window(c));
                // At every total the progress equals the raw total, including 2000000.
                assertEquals(totals[i], ((SeekBar) c.view("vip_seek_bar")).getProgress());
            }
            assertEquals(View.GONE, c.view("bm_vip_jump_pay").getVisibility());
        } finally {
            // The switch is restored in finally, so other tests see rechargeBmb "1" even when an
            // assertion fails.
            c.server.switches.put("rechargeBmb", "1");
            c.close();
        }
    }
}
