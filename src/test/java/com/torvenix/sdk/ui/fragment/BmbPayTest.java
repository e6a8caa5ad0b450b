package com.torvenix.sdk.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.torvenix.plugin.pay.JokePlugin;
import com.torvenix.plugin.pay.ui.activity.JokePayActivity;
import com.torvenix.sdk.dialog.BindPhoneDialog;
import com.torvenix.sdk.ui.fragment.bmHome.UserInfosFragment;
import com.torvenix.sdk.ui.fragment.bmOrderRecord.BmOrderFragment;
import com.torvenix.sdk.ui.fragment.bmbPay.BmbPayFragment;
import com.torvenix.sdk.ui.fragment.bmbPay.BmbPayResultFragment;
import com.torvenix.sdk.ui.fragment.bmbPay.PayChannelFragment;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.widget.BmTopActionbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Coin recharge: amount entry, switch and phone checks, channel pay and its result. */
@RunWith(RobolectricTestRunner.class)
public class BmbPayTest {

    /**
     * Returns the field so callers can read back what its input filtering kept of the typed text.
     */
    private static EditText amount(Centre c, String typed) {
        EditText edit = (EditText) c.view("ed_inputmoney");
        edit.setText(typed);
        return edit;
    }

    @Test
    public void rechargePaidOnChannelShowsAmountAndVipLevel() throws Exception {
        Centre c = new Centre("pay1", "13800000301");
        c.tap("userinfos_pay");
        amount(c, "16.80");  // fen: 16.8 * 100 is 1679.9999 as a float
        c.tap("bmb_pay");
        c.await(() -> c.page() instanceof PayChannelFragment);
        assertEquals("充值金额：16.80元", c.text("bm_pay_channel_amount"));
        c.tap("bm_pay_channel_pay");
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the matching intent; intents of other
        // activities are drained and skipped.
        c.await(() -> (started[0] = Shadows.shadowOf(c.activity).getNextStartedActivity()) != null
                && String.valueOf(started[0].getComponent()).contains(JokePayActivity.class.getName()));
        JokePayActivity pay = Robolectric.buildActivity(JokePayActivity.class, started[0]).setup().get();
        ListView channels = (ListView) pay.findViewById(ResourceUtils.getId("joke_pay_listView"));
        assertEquals(c.server.channels.size(), channels.getAdapter().getCount());
        Thread.sleep(1100);  // the list takes a tap a second after it opened
        channels.performItemClick(null, 0, 0);  // 支付宝
        ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId("prompt_ok_bt")).performClick();
        // Waits for the progress dialog whose message is the order query.
        c.await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()
                && Shadows.shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("查询"));
        // the channel answered and the order is asked after; nothing is paid yet
        assertEquals(0, c.user.bmbAmount);
        assertTrue(c.page() instanceof PayChannelFragment);
        c.server.markPaid(JokePlugin.JokeOrderNo);
        // Three seconds lets the delayed query of the order, now paid, run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        c.await(() -> c.page() instanceof BmbPayResultFragment && c.view("bm_pay_bmb_success_vip_level_up").getVisibility() == View.VISIBLE);
        // 1680 fen shows here as 16.8.
        assertEquals("成功充值16.8八门币", c.text("bm_pay_bmb_success_amount"));
        assertEquals(ResourceUtils.getDrawableId("vip1"),
                Shadows.shadowOf(c.view("bm_pay_bmb_success_vip_level").getBackground()).getCreatedFromResId());
        // 16.80 must reach 1680, not the 1679 that truncating the float product would give.
        assertEquals(1680, c.user.bmbAmount);
        // back from the result returns to the profile page
        ((BmTopActionbar) c.view("bm_pay_bmb_success_actionbar")).getLeftBtn().performClick();
        c.idle();
        assertTrue(c.page() instanceof UserInfosFragment);
        c.close();
    }

    @Test
    public void amountRulesSwitchBindPhoneAndRecords() throws Exception {
        Centre c = new Centre("pay2", null);
        try {
            c.tap("userinfos_pay");
            assertTrue(c.page() instanceof BmbPayFragment);
            // Input filtering: a third decimal is dropped (12.345 becomes 12.34), a bare point
            // gets a leading 0, and a digit after a leading 0 is refused, leaving 0.
            assertEquals("12.34", amount(c, "12.345").getText().toString());
            assertEquals("0.", amount(c, ".").getText().toString());
            assertEquals("0", amount(c, "05").getText().toString());
            // Tests both sides of the 1 to 10000 yuan range; the value doubles as the assertion's
            // failure message.
            for (String bad : new String[]{"0.99", "10000.01"}) {
                amount(c, bad);
                c.tap("bmb_pay");
                assertEquals(bad, "充值金额为1-10000元以内", ShadowToast.getTextOfLatestToast());
            }
            amount(c, "");
            c.tap("bmb_pay");
            assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());

            // With the switch off, the refusal comes back from the server, so the toast is
            // awaited.
            c.server.switches.put("bmb_recharge", "0");
            amount(c, "1");
            c.tap("bmb_pay");
            c.await(() -> "抱歉,充值暂未开放,如有问题,请联系客服".equals(ShadowToast.getTextOfLatestToast()));
            // open again, the user has no phone: asked to bind one, "not now" goes on
            c.server.switches.put("bmb_recharge", "1");
            // The amount field still holds 1 from the step above.
            c.tap("bmb_pay");
            c.await(() -> ShadowDialog.getLatestDialog() instanceof BindPhoneDialog);
            ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId("tv_dialogBindPhone_notNow")).performClick();
            c.idle();
            assertTrue(c.page() instanceof PayChannelFragment);

            // Back to the recharge page, whose right title opens the order records.
            c.activity.getFragmentManager().popBackStackImmediate();
            ((BmTopActionbar) c.view("bm_pay_bmb_actionbar")).getRightTitle().performClick();
            c.idle();
            assertTrue(c.page() instanceof BmOrderFragment);
        } finally {
            // Set back even when an assertion fails, so the server is not left with recharge
            // closed.
            c.server.switches.put("bmb_recharge", "1");
            c.close();
        }
    }
}
