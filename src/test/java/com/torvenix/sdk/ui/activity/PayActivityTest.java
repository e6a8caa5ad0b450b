package com.torvenix.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvenix.example.GameActivity;
import com.torvenix.plugin.pay.JokePlugin;
import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.CallbackListener;
import com.torvenix.sdk.TestHost;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/** The game's pay screen, opened from the game's activity after a login through the login form. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    /**
     * Lines read as kind, code, message and order number, for example "success 1 支付成功 G-coins".
     */
    private final List<String> heard = new ArrayList<>();
    private final StandInServer server = TestHost.server();
    private final StandInServer.User user = server.addUser("pay" + System.nanoTime(), "pw123456", null);
    private final ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();

    /**
     * Declared so the field initializers above may throw checked exceptions, which Java allows
     * only when every constructor declares them.
     */
    public PayActivityTest() throws Exception {
    }

    class Heard extends CallbackListener {
        Heard() {
        }

        /**
         * Passes the context on to CallbackListener; the last test uses this form.
         */
        Heard(Context context) {
            super(context);
        }

        public void onPaymentSuccess(int code, String message, String orderNo) {
            heard.add("success " + code + " " + message + " " + orderNo);
        }

        public void onPaymentError(int code, String message, String orderNo) {
            heard.add("error " + code + " " + message + " " + orderNo);
        }

        public void onPayCancel(String orderNo) {
            heard.add("cancel " + orderNo);
        }
    }

    @After
    public void closeGame() {
        game.destroy();
    }

    /**
     * Logs in as a player would, then waits until BMApi.canShowFloatView turns true, which these
     * tests take as the end of the login.
     */
    private void login() throws Exception {
        ((ViewGroup) ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick(); // 登录
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) view(form, "et_dialogLogin_inputUserName")).setText(user.userName);
        ((EditText) view(form, "et_dialogLogin_inputPwd")).setText(user.password);
        Thread.sleep(1001);  // LoginFormDialog's click guard (one second, static) would drop a tap right after the last test's
        view(form, "btn_dialogLogin_login").performClick();
        // Advances the main looper three seconds so the delayed login work posted there runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestHost.await(() -> BMApi.canShowFloatView);
    }

    private static View view(Object in, String id) {
        // Takes an Activity, searched from its decor view, or a View; anything else fails the
        // cast.
        return (in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in).findViewById(ResourceUtils.getId(id));
    }

    private static String texts(Object in, String... ids) {
        String s = "";
        // Joins the texts with single spaces: ids showing "6.0元" and "-1.0元" give "6.0元 -1.0元".
        for (String id : ids) s += " " + ((TextView) view(in, id)).getText();
        return s.trim();
    }

    private static Bundle order(String orderNo) {
        Bundle bundle = new Bundle();
        bundle.putString(BMApi.PRODUCT_NAME, "60钻石");
        // 600 is in fen and shows as 6.0元 on the screen.
        bundle.putLong(BMApi.TOTAL_AMOUNT, 600);
        bundle.putString(BMApi.GAME_ORDER_NO, orderNo);
        bundle.putString(BMApi.USER_ROLE_NAME, "勇者");
        return bundle;
    }

    private static Intent started(Activity from, Class<?> screen) {
        // Drains the started-activity queue up to the first match; intents skipped on the way are
        // lost, and null means none matched.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        return null;
    }

    /** Opens the pay screen; the loading dialog stays up until the vouchers, cards and coins are in. */
    private ActivityController<PayActivity> open(String orderNo, CallbackListener listener) throws Exception {
        BMApi.openPayActivity(order(orderNo), listener);
        // The pay screen is built from the intent that openPayActivity made the game activity
        // start.
        ActivityController<PayActivity> pay = Robolectric.buildActivity(PayActivity.class, started(game.get(), PayActivity.class)).setup();
        TestHost.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        return pay;
    }

    /** Confirms in PayConfirmDialog; with a recharge left, taps the channel and waits for its order. */
    private View confirm(PayActivity pay, String channel) throws Exception {
        view(pay, "bm_pay_confirm").performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        view(dialog, "bm_dialog_pay_confirm").performClick();
        if (channel != null) {
            final ListView list = (ListView) view(pay, "bm_pay_channel_list");
            TestHost.await(() -> list.getAdapter() != null);
            // Remembered so the wait below can tell a new channel order from one left by an
            // earlier tap.
            final String before = JokePlugin.JokeOrderNo;
            // Rows are matched by index against server.channels, so the list has to show the
            // channels in the server's order.
            for (int i = 0; i < list.getCount(); i++)
                if (server.channels.get(i).get("identification").equals(channel)) list.performItemClick(null, i, i);
            TestHost.await(() -> JokePlugin.JokeOrderNo != null && !JokePlugin.JokeOrderNo.equals(before));
        }
        return dialog;
    }

    /** Back from the channel; the screen asks the stand-in 3 s later. */
    private void comeBack(ActivityController<PayActivity> pay) throws Exception {
        // Pause then resume stands for the player coming back from the channel; four seconds
        // covers the three-second delay before the query.
        pay.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        TestHost.await(() -> !heard.isEmpty());
        // Runs main-thread work left over after the callback, so that isFinishing can be checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openPayActivityRefusesBadInputAndOpensOnGoodInput() {
        // Three parallel arrays: bundle i is the good order with keys[i] set to values[i], and
        // toasts[i] is the expected refusal. Case 2 puts a long of -1 instead, because the amount
        // is stored as a long.
        String[] keys = {BMApi.PRODUCT_NAME, BMApi.PRODUCT_NAME, BMApi.TOTAL_AMOUNT, BMApi.GAME_ORDER_NO, BMApi.GAME_ORDER_NO, BMApi.USER_ROLE_NAME};
        // String.format pads to 65 and to 101 spaces, lengths the name and order number checks
        // refuse.
        String[] values = {"", String.format("%65s", ""), null, null, String.format("%101s", ""), ""};
        String[] toasts = {"商品名称为空或长度超限", "商品名称为空或长度超限", "商品价格不能为负数", "订单号为空或长度超限", "订单号为空或长度超限", "游戏角色名称为空或长度超限"};
        // Drains the intents from setup so the assertNull calls only see what this loop starts.
        started(game.get(), PayActivity.class);
        for (int i = 0; i < keys.length; i++) {
            Bundle bundle = order("G1");
            if (i == 2) bundle.putLong(keys[i], -1); else bundle.putString(keys[i], values[i]);
            ShadowToast.reset();
            BMApi.openPayActivity(bundle, new Heard());
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertNull(started(game.get(), PayActivity.class));
        }
        // The unchanged order passes every check and starts the pay screen.
        BMApi.openPayActivity(order("G1"), new Heard());
        assertNotNull(started(game.get(), PayActivity.class));
    }

    @Test
    public void playerSwitchesVoucherAndCardAndPaysWithCoins() throws Exception {
        login();
        server.credit(user, 300);
        server.addVoucher(user, 100, 0);
        StandInServer.J voucher = server.addVoucher(user, 200, 500);
        server.addCard(user, 500, 50);
        StandInServer.J card = server.addCard(user, 500, 250);
        PayActivity pay = open("G-coins", new Heard()).get();
        String[] shown = {"bm_pay_product_name", "bm_pay_amount", "bm_pay_voucher_text", "bm_pay_card_text", "bm_pay_real_amount"};
        // Preselected voucher 100 and card balance 50 take 600 down to 450, and the 300 coins
        // leave 150, shown as 1.5元.
        assertEquals("60钻石 6.0元 -1.0元 -0.5元 1.5元", texts(pay, shown));
        for (String layout : new String[]{"bm_pay_voucher_layout", "bm_pay_card_layout"}) {
            view(pay, layout).performClick();
            Intent intent = started(pay, BmPayAllCanUseCardVoucherActivity.class);
            Activity chooser = Robolectric.buildActivity(BmPayAllCanUseCardVoucherActivity.class, intent).setup().get();
            ((ListView) view(chooser, "bm_switch_cv_listview")).performItemClick(null, 1, 1);
            // Hands the chooser's result to PayActivity as if the chooser had finished.
            shadowOf(pay).receiveResult(intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        }
        // After the switch: 600 - 200 - 250 = 150 fen, which the coins cover, leaving 0.0元.
        assertEquals("60钻石 6.0元 -2.0元 -2.5元 0.0元", texts(pay, shown));
        // The dialog shows voucher and card together as 4.5 off, plus 150 coins as 1.5金币.
        assertEquals("6.0元 -4.5 -1.5金币 0.0元", texts(confirm(pay, null), "bm_dialog_pay_order_amount", "bm_dialog_pay_cv_amount",
                "bm_dialog_pay_bab_amount", "bm_dialog_pay_reality_amount"));
        TestHost.await(() -> !heard.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("success 1 支付成功 G-coins"), heard);
        assertTrue(pay.isFinishing());
        // 300 coins minus the 150 spent; the card's 250 is used up and the voucher is marked used.
        assertEquals(150, user.bmbAmount);
        assertEquals(0, card.get("balance"));
        assertTrue(voucher.containsKey("usedAt"));
    }

    @Test
    public void rechargeThroughAChannelPaysTheOrderOnceTheChannelPaid() throws Exception {
        login();
        server.credit(user, 100);
        ActivityController<PayActivity> pay = open("G-channel", new Heard());
        // 100 coins against a 600 order leave 500 to recharge, shown as 5.0元.
        assertEquals("5.0元", texts(confirm(pay.get(), "appunionpay"), "bm_dialog_pay_reality_amount"));
        server.markPaid(JokePlugin.JokeOrderNo);   // the channel's order, as the channel pays it
        comeBack(pay);
        assertEquals(Arrays.asList("success 1 支付成功 G-channel"), heard);
        // The 500 recharged and the 100 held both go into the 600 order, leaving 0.
        assertEquals(0, user.bmbAmount);
    }

    @Test
    public void unpaidChannelOrderIsAnErrorAndBackIsACancelHeardOnceEach() throws Exception {
        login();
        CallbackListener listener = new Heard(game.get());   // also listens for the pay broadcasts
        ActivityController<PayActivity> pay = open("G-unpaid", listener);
        confirm(pay.get(), "appqqpay");   // the QQ wallet stand-in answers cancelled
        comeBack(pay);
        assertTrue(pay.get().isFinishing());
        // A second order on the same listener; pressing back on its pay screen reports a cancel.
        open("G-back", listener).get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Exactly two lines: each outcome is heard once even though this listener also takes the
        // pay broadcasts.
        assertEquals(Arrays.asList("error -1 支付失败 G-unpaid", "cancel G-back"), heard);
    }
}
