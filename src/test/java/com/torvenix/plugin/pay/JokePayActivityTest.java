/*
 * Runs channel payment under Robolectric: a GameActivity calls BMApi.payByChannel, the test builds
 * the JokePayActivity from the intent that call started, loads its channel list from the local
 * test server, taps a channel and confirms the prompt, then plays the return from the channel app.
 * Each JokePayCallBack result is added as one string to the shared heard list, so each test ends
 * by comparing the whole list in order. Per screen, open, then tap or tapOnly, then comeBack must
 * run in that order. tap waits on JokePlugin.JokeOrderNo, which holds the latest order number.
 */
package com.torvenix.plugin.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.torvenix.example.GameActivity;
import com.torvenix.plugin.pay.jokepay.JokePayCallBack;
import com.torvenix.plugin.pay.jokepay.JokeWapPay;
import com.torvenix.plugin.pay.ui.activity.JokeH5Activity;
import com.torvenix.plugin.pay.ui.activity.JokePayActivity;
import com.torvenix.plugin.pay.ui.activity.JokeWebActivity;
import com.torvenix.plugin.pay.utils.ResourceUtils;
import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.TestHost;
import com.torvenix.sdk.config.ServerUrls;
import com.torvenix.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Channel pay through the plug-in, as the coin recharge starts it: BMApi.payByChannel from the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class JokePayActivityTest {

    /**
     * Grows across every screen a test opens, so later checks include all earlier results.
     */
    private final List<String> heard = new ArrayList<>();
    private final StandInServer server = TestHost.server();
    private final ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
    private final JokePayCallBack callBack = new JokePayCallBack() {
        public void onPaySucc(String message) {
            heard.add("succ " + message);
        }

        public void onPayFailure(int code, String message, String resultData) {
            heard.add("failure " + code + " " + message + " " + resultData);
        }

        public void onPayCancel(String message) {
            heard.add("cancel " + message);
        }
    };

    /**
     * Declares throws Exception because the server field's initializer calls TestHost.server(),
     * which throws IOException, and every constructor must declare a field initializer's checked
     * exceptions.
     */
    public JokePayActivityTest() throws Exception {
    }

    @After
    public void closeGame() {
        game.destroy();
    }

    /** Opens the channel list, which the screen asks the stand-in for. */
    private ActivityController<JokePayActivity> open() throws Exception {
        Bundle bundle = new Bundle();
        // A fresh user name on each call, made from nanoTime, so repeated open calls in one test
        // never reuse an account.
        bundle.putString("userId", String.valueOf(server.addUser("jp" + System.nanoTime(), "pw123456", null).id));
        bundle.putString("appId", String.valueOf(GameActivity.GAME_ID));
        bundle.putString("totalAmount", "600");
        bundle.putString("productName", "6个八门币");
        bundle.putString("roleName", "勇者");
        // A distinct app order number on each call, built the same way.
        bundle.putString("appOrderNo", "SO" + System.nanoTime());
        BMApi.payByChannel(game.get(), null, bundle, callBack);
        // Under Robolectric the started activity is only recorded; the test builds and sets it up
        // here from that intent.
        ActivityController<JokePayActivity> pay = Robolectric.buildActivity(JokePayActivity.class, started(game.get(), JokePayActivity.class)).setup();
        final ListView list = (ListView) pay.get().findViewById(ResourceUtils.getId("joke_pay_listView"));
        // The list gets its adapter once the channel reply reaches the main looper, which await
        // keeps running.
        TestHost.await(() -> list.getAdapter() != null);
        // Every server channel must be listed; tapOnly relies on list positions matching
        // server.channels positions.
        assertEquals(server.channels.size(), list.getCount());
        return pay;
    }

    /** Taps the channel (the screen takes no tap in its first second), agrees to the prompt, waits for the order. */
    private Dialog tap(ActivityController<JokePayActivity> pay, String identification) throws Exception {
        // Kept so that the wait below passes only when a new order number replaces this one, not
        // on a number left by an earlier tap.
        final String before = JokePlugin.JokeOrderNo;
        Dialog prompt = tapOnly(pay, identification);
        TestHost.await(() -> JokePlugin.JokeOrderNo != null && !JokePlugin.JokeOrderNo.equals(before));
        return prompt;
    }

    private Dialog tapOnly(ActivityController<JokePayActivity> pay, String identification) throws Exception {
        Thread.sleep(1100);
        ListView list = (ListView) pay.get().findViewById(ResourceUtils.getId("joke_pay_listView"));
        // Position i in the list is taken to be server.channels entry i, so the click goes to the
        // row whose server entry has this identification.
        for (int i = 0; i < list.getCount(); i++)
            if (server.channels.get(i).get("identification").equals(identification)) list.performItemClick(null, i, i);
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(ResourceUtils.getId("prompt_ok_bt")).performClick();
        return prompt;
    }

    private static Intent started(Activity from, Class<?> screen) {
        Intent intent;
        // Takes started intents in order and discards those for other screens, so earlier starts
        // from the same activity do not get in the way.
        do intent = shadowOf(from).getNextStartedActivity();
        while (!intent.getComponent().getClassName().equals(screen.getName()));
        return intent;
    }

    /** Lets the screen's clock run until the callback has heard this many results. */
    private void awaitHeard(int count) throws Exception {
        TestHost.await(() -> {
            // Each check moves the main looper's clock on by one second, so delayed work, such as
            // the result query 3 s after the return, runs within a few checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return heard.size() == count;
        });
    }

    /** Back from the channel app; the screen asks for the result 3 s later. */
    private void comeBack(ActivityController<JokePayActivity> pay) throws Exception {
        // pause, then newIntent, then resume is how a return from the channel app reaches the
        // screen.
        pay.pause().newIntent(new Intent()).resume();
        awaitHeard(1);
        // Reporting the result also finishes the pay screen.
        assertTrue(pay.get().isFinishing());
    }

    @Test
    public void channelAnsweredCancelledReportsAFailureOnReturn() throws Exception {
        ActivityController<JokePayActivity> pay = open();
        // The bundle's totalAmount 600 is shown as 6.0, divided by 100.
        assertEquals("6.0", ((TextView) pay.get().findViewById(ResourceUtils.getId("bm_pay_order_amount"))).getText().toString());
        Dialog prompt = tap(pay, "appqqpay");   // the QQ wallet stand-in answers cancelled
        assertEquals("交易完成后，记得重新进入游戏界面哦", ((TextView) prompt.findViewById(ResourceUtils.getId("prompt_content_tv"))).getText().toString());
        // The last order request the server received carries the tapped channel and the amount
        // unchanged.
        StandInServer.Req order = server.last("pay-order");
        assertEquals("appqqpay 600", order.p("identification") + " " + order.p("totalAmount"));
        comeBack(pay);
        // Exactly one callback: code 0, with the new order number as resultData.
        assertEquals(Arrays.asList("failure 0 支付失败 " + JokePlugin.JokeOrderNo), heard);
    }

    @Test
    public void paidOrderSucceedsFailedQueryStillReportsAndBackCancels() throws Exception {
        ActivityController<JokePayActivity> pay = open();
        tap(pay, "appunionpay");
        // Marked paid on the server before the return, so the result query finds it paid and the
        // first entry is a success.
        server.markPaid(JokePlugin.JokeOrderNo);
        comeBack(pay);
        pay = open();
        tap(pay, "appalipay");   // the Alipay stand-in answers cancelled at once, the query follows
        String payUrl = ServerUrls.payUrl;
        // Set before the query is due, so the query fails and reports code -1. Its order number is
        // the one the appalipay tap made, still JokeOrderNo at the end because the third screen
        // places no order.
        ServerUrls.payUrl = "http://127.0.0.1:1/";   // nothing answers there: the query fails
        try {
            awaitHeard(2);
        } finally {
            // Restored in finally so later tests reach the server again even if the wait times
            // out.
            ServerUrls.payUrl = payUrl;
        }
        assertTrue(pay.get().isFinishing());
        // A third screen, left by its back button, adds the cancel entry.
        open().get().findViewById(ResourceUtils.getId("joke_pay_back")).performClick();
        assertEquals(Arrays.asList("succ 支付成功", "failure -1 服务器异常 " + JokePlugin.JokeOrderNo, "cancel 取消支付"), heard);
    }

    @Test
    public void h5ChannelOpensTheOrdersPayPageAndWapChannelTheSubmitPage() throws Exception {
        ActivityController<JokePayActivity> pay = open();
        tap(pay, "wapappwmwechatpay");
        // For the H5 channel, the page opened is the server's order page with the new order number
        // as its query.
        assertEquals(server.url() + "/payment.example/h5/pay/order.html?orderNo=" + JokePlugin.JokeOrderNo,
                started(pay.get(), JokeH5Activity.class).getStringExtra("joke_uri"));
        StandInServer.J wap = new StandInServer.J();
        wap.put("id", 9);
        wap.put("identification", "wapalipay");
        wap.put("type", "wap");
        wap.put("paymentMode", "Alipay");
        // Added only for the second screen and removed in finally, so open's channel-count check
        // in other tests still matches.
        server.channels.add(wap);
        try {
            pay = open();
            tapOnly(pay, "wapalipay");   // no order here: the page makes it
        } finally {
            server.channels.remove(wap);
        }
        String page = started(pay.get(), JokeWebActivity.class).getStringExtra("joke_uri");
        // The submit page carries the game id, user, amount, channel id and identification in its
        // query.
        assertTrue(page, page.startsWith("https://payment.example/h5/pay/html/submit.html?appId=1001&userId="));
        assertTrue(page, page.contains("&totalAmount=600&") && page.endsWith("&channelId=9&identification=wapalipay&platformId=1"));
        // a wap payment made after an H5 one leaves the H5 one as it was
        JokeWapPay h5 = new JokeWapPay(JokeWapPay.H5Pay, "https://payment.example/h5/pay/order.html?orderNo=1");
        // Built and discarded; the check below shows it does not change the address that h5 opens.
        new JokeWapPay(JokeWapPay.WapPay, "appId=1");
        h5.pay(game.get(), null);
        assertEquals("https://payment.example/h5/pay/order.html?orderNo=1", started(game.get(), JokeH5Activity.class).getStringExtra("joke_uri"));
    }
}
