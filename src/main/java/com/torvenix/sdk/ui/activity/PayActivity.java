/*
 * Runs one in-game purchase priced in fen. A voucher, then a coin card, then the coin balance
 * reduce the price, and only the rest is paid through an outside channel. Loading is chained:
 * onCreate asks GamePayPresenter for the recharge switch, showPayAisle then asks for usable
 * vouchers, and showUsableVouchers sets the selections. Confirming builds a signed order map that
 * is either submitted at once or kept while the user pays through a chosen channel. Returning to
 * the page starts a delayed result query, and a paid result submits the order. The reported flag
 * lets report or reportCancel call the game's listener only once before the page closes.
 */
package com.torvenix.sdk.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torvenix.plugin.pay.http.bean.JokeOrderInfoBean;
import com.torvenix.plugin.pay.http.bean.JokePayChannelBean;
import com.torvenix.plugin.pay.http.bean.JokePayResultBean;
import com.torvenix.plugin.pay.jokepay.JokeAliPay;
import com.torvenix.plugin.pay.jokepay.JokeHeepayPay;
import com.torvenix.plugin.pay.jokepay.JokeQQPay;
import com.torvenix.plugin.pay.jokepay.JokeUnionPay;
import com.torvenix.plugin.pay.jokepay.JokeWapPay;
import com.torvenix.plugin.pay.jokepay.PayResult;
import com.torvenix.plugin.pay.jokepay.junfutong.JokeJFTPay;
import com.torvenix.plugin.pay.ui.adapter.PayChannelAdapter;
import com.torvenix.plugin.pay.ui.view.JokePayView;
import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.CallbackListener;
import com.torvenix.sdk.dialog.LoadingDialog;
import com.torvenix.sdk.dialog.PayConfirmDialog;
import com.torvenix.sdk.event.FinishPayEvent;
import com.torvenix.sdk.http.api.callback.ApiCallback;
import com.torvenix.sdk.http.bean.CanUseCardVoucherBean;
import com.torvenix.sdk.http.bean.PayAisleInfoBean;
import com.torvenix.sdk.http.bean.SdkPayOrderBean;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.ui.callback.GamePayView;
import com.torvenix.sdk.ui.presenter.GamePayPresenter;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.utils.SignUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 游戏支付界面：代金券、八门币卡、八门币抵扣后，余额为0时直接用八门币支付，否则选择渠道充值后提交订单。
 * 每次打开只向游戏的CallbackListener回调一次结果：onPaymentSuccess、onPaymentError或onPayCancel。
 * 金额单位为分。
 */
public class PayActivity extends Activity implements GamePayView, JokePayView {

    /** 充值订单号：GamePayPresenter下单成功时写入，回到界面时据此查询支付结果 */
    public static String appOrderNo;

    /**
     * Serves as the request code, as the CardOrVoucher extra for the picker and as the result code
     * onActivityResult matches; REQUEST_CARD is used the same three ways.
     */
    private static final int REQUEST_VOUCHER = 1;
    private static final int REQUEST_CARD = 2;
    /** 回到界面后等渠道通知服务器再查询 */
    private static final long QUERY_DELAY_MS = 3000;

    /**
     * An Intent cannot carry the listener, so start parks it here and onCreate moves it into
     * listener and clears this field; another start before that onCreate would replace it.
     */
    private static CallbackListener startListener;

    /**
     * May be null; report and reportCancel then skip the callback.
     */
    private CallbackListener listener;
    private GamePayPresenter presenter;
    private AlertDialog loadingDialog;
    /**
     * Built on the main thread with the activity, so the delayed result query runs there;
     * onDestroy drops whatever is still pending.
     */
    private final Handler handler = new Handler();

    private TextView voucherText, cardText, coinText, realAmountText;
    private ListView channelList;

    private String productName, gameOrderNo, roleName, serviceId, serviceName, remark;
    /**
     * Price in fen, and the upper bound of every deduction below.
     */
    private long totalAmount;

    private List<CanUseCardVoucherBean.ContentBean.VouchersBean> vouchers = new ArrayList<>();
    private List<CanUseCardVoucherBean.ContentBean.BmbCardBean> cards = new ArrayList<>();
    /**
     * Indexes into vouchers and cards; -1 means nothing is selected and the matching deduction is
     * 0.
     */
    private int voucherPosition = -1, cardPosition = -1;
    /**
     * Coin balance in fen, 0 until showUsableVouchers sets it.
     */
    private int coinBalance;
    /** 充值通道开关：关闭时只能用卡券和八门币支付 */
    private boolean rechargeOpen = true;

    /** 已确认支付，此后的错误即支付失败 */
    private boolean paying;
    /** 等待从支付渠道回到本界面 */
    private boolean awaitingReturn;
    /**
     * Set by onPause so that onResume can tell a return to the page from the first resume after
     * onCreate.
     */
    private boolean paused;
    /**
     * Once true, no further listener callback, delayed query or return query happens.
     */
    private boolean reported;
    /** 提交游戏订单的参数 */
    private HashMap<String, String> orderMap;

    /**
     * The bundle must carry the BMApi keys that onCreate reads, with totalAmount as a long in fen.
     */
    public static void start(Context context, Bundle bundle, CallbackListener listener) {
        startListener = listener;
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutResource("bm_activity_pay"));
        listener = startListener;
        // Cleared so the static field no longer holds the game's listener once the page has taken
        // it.
        startListener = null;

        Bundle bundle = getIntent().getExtras();
        productName = bundle.getString(BMApi.PRODUCT_NAME);
        // Bundle.getLong gives 0 for a missing key or a value of another type, which would make
        // every amount below 0.
        totalAmount = bundle.getLong(BMApi.TOTAL_AMOUNT);
        gameOrderNo = bundle.getString(BMApi.GAME_ORDER_NO);
        roleName = bundle.getString(BMApi.USER_ROLE_NAME);
        // valueOf accepts any extra type and turns a missing one into an empty string.
        serviceId = valueOf(bundle, BMApi.USER_SEVER_ID);
        serviceName = valueOf(bundle, BMApi.USER_SEVER_NAME);
        remark = valueOf(bundle, BMApi.REMARK);

        ((TextView) findViewById(ResourceUtils.getIdResource("bm_pay_product_name"))).setText(productName);
        ((TextView) findViewById(ResourceUtils.getIdResource("bm_pay_amount"))).setText(yuan(totalAmount) + "元");
        voucherText = findViewById(ResourceUtils.getIdResource("bm_pay_voucher_text"));
        cardText = findViewById(ResourceUtils.getIdResource("bm_pay_card_text"));
        coinText = findViewById(ResourceUtils.getIdResource("bm_pay_coin_text"));
        realAmountText = findViewById(ResourceUtils.getIdResource("bm_pay_real_amount"));
        channelList = findViewById(ResourceUtils.getIdResource("bm_pay_channel_list"));
        ImageButton backButton = findViewById(ResourceUtils.getIdResource("bm_pay_back"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(ResourceUtils.getIdResource("bm_pay_voucher_layout")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCardVoucher(REQUEST_VOUCHER);
            }
        });
        findViewById(ResourceUtils.getIdResource("bm_pay_card_layout")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCardVoucher(REQUEST_CARD);
            }
        });
        findViewById(ResourceUtils.getIdResource("bm_pay_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPay();
            }
        });
        // Runs before any server data arrives: both lists are empty and the balance is 0, so the
        // whole price shows as still to pay.
        refreshAmounts();

        // The user cannot dismiss this dialog; every showLoading and hideLoading call shares it.
        loadingDialog = LoadingDialog.createProgressDialog(this, "载入中，请稍候...");
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        // Registered here and unregistered in onDestroy, so onFinishPay can close the page for its
        // whole life.
        EventBus.getDefault().register(this);
        presenter = new GamePayPresenter(this, this);
        // First step of the chain showPayAisle, loadUsableVouchers, showUsableVouchers.
        presenter.checkPayAisle();
    }

    private static String valueOf(Bundle bundle, String key) {
        Object value = bundle.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Converts fen to yuan as a float string; for example 1000 gives "10.0" and 50 gives "0.5".
     */
    private static String yuan(long fen) {
        return String.valueOf(fen / 100f);
    }

    /**
     * A voucher larger than the price is capped: a voucher of 1500 on a price of 1000 gives 1000.
     */
    private long voucherAmount() {
        return voucherPosition >= 0 ? Math.min(vouchers.get(voucherPosition).amount, totalAmount) : 0;
    }

    /**
     * The card covers only what the voucher left. With price 1000, voucher 300 and card balance
     * 500 this gives 500; if the voucher covers the whole price it gives 0.
     */
    private long cardAmount() {
        return cardPosition >= 0 ? Math.min(cards.get(cardPosition).balance, totalAmount - voucherAmount()) : 0;
    }

    /** 卡券抵扣后还需用八门币支付的金额（含需充值的部分） */
    private long bmbAmount() {
        // Continuing the example, 1000 - 300 - 500 leaves 200 fen, which is sent as bmbAmount in
        // the order.
        return totalAmount - voucherAmount() - cardAmount();
    }

    private long coinAmount() {
        // With a balance of 150 and 200 needed, 150 is used.
        return Math.min(coinBalance, bmbAmount());
    }

    /** 还需通过渠道充值的金额 */
    private long rechargeAmount() {
        // 200 - 150 leaves 50 fen for the channel; 0 means the order can be submitted directly.
        return bmbAmount() - coinAmount();
    }

    /**
     * Called after every change to the selections, the lists or the balance, since all four texts
     * derive from the amounts above.
     */
    private void refreshAmounts() {
        voucherText.setText(voucherPosition >= 0 ? "-" + yuan(voucherAmount()) + "元"
                : (vouchers.isEmpty() ? "无可用代金券" : vouchers.size() + "张可用"));
        cardText.setText(cardPosition >= 0 ? "-" + yuan(cardAmount()) + "元"
                : (cards.isEmpty() ? "无可用八门币卡" : cards.size() + "张可用"));
        coinText.setText("余额" + yuan(coinBalance) + "，抵扣-" + yuan(coinAmount()));
        realAmountText.setText(yuan(rechargeAmount()) + "元");
    }

    private void switchCardVoucher(int type) {
        // Locked once paying starts, and never opened for an empty list.
        if (paying || (type == REQUEST_VOUCHER ? vouchers.isEmpty() : cards.isEmpty())) {
            return;
        }
        Intent intent = new Intent(this, BmPayAllCanUseCardVoucherActivity.class);
        intent.putExtra("CardOrVoucher", String.valueOf(type));
        intent.putExtra("totalAmount", String.valueOf(totalAmount));
        intent.putExtra("currentVouPosition", voucherPosition);
        intent.putExtra("currentCardPosition", cardPosition);
        // The chosen list goes as JSON under mVoucherList or mCardList, wrapped in a one-entry
        // map.
        intent.putExtra("mMoreCanUseCV", new Gson().toJson(type == REQUEST_VOUCHER
                ? Collections.singletonMap("mVoucherList", vouchers)
                : Collections.singletonMap("mCardList", cards)));
        startActivityForResult(intent, type);
    }

    /**
     * 切换界面以卡券类型为结果码，返回所选的position
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        // Missing data keeps the selection. Data without the extra gives -1, which passes the size
        // checks and clears that selection.
        int position = data.getIntExtra("bm_pay_cv_use_position", -1);
        if (resultCode == REQUEST_VOUCHER && position < vouchers.size()) {
            voucherPosition = position;
        } else if (resultCode == REQUEST_CARD && position < cards.size()) {
            cardPosition = position;
        }
        refreshAmounts();
    }

    private void confirmPay() {
        // Ignored once an order is under way, so the confirm dialog cannot start a second one.
        if (paying) {
            return;
        }
        // The dialog is given the price, the voucher and card total, and the coins to be used.
        final PayConfirmDialog dialog = new PayConfirmDialog(this, totalAmount,
                voucherAmount() + cardAmount(), coinAmount());
        dialog.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                pay();
            }
        });
        dialog.show();
    }

    private void pay() {
        // Checked before paying is set, so the user can still change the selection to cover the
        // price without a recharge.
        if (rechargeAmount() > 0 && !rechargeOpen) {
            Toast.makeText(this, "充值暂未开放", Toast.LENGTH_SHORT).show();
            return;
        }
        // From here on, onError reports a failure instead of showing a toast, and the picker is
        // locked.
        paying = true;
        // Kept in a field because submitPendingOrder and queryPayResult reuse it after the channel
        // payment.
        orderMap = new HashMap<>();
        orderMap.put("userId", String.valueOf(BmUserPrefs.getUserId(this)));
        orderMap.put("appId", String.valueOf(BMApi.getCpGameId()));
        orderMap.put("gameOrderNo", gameOrderNo);
        orderMap.put("productName", productName);
        orderMap.put("totalAmount", String.valueOf(totalAmount));
        orderMap.put("roleName", roleName);
        orderMap.put("serviceId", serviceId);
        orderMap.put("serviceName", serviceName);
        orderMap.put("remark", remark);
        orderMap.put("voucherRelationId", voucherPosition >= 0 ? String.valueOf(vouchers.get(voucherPosition).relationId) : "");
        orderMap.put("cardRelationId", cardPosition >= 0 ? String.valueOf(cards.get(cardPosition).relationId) : "");
        orderMap.put("bmbAmount", String.valueOf(bmbAmount()));
        orderMap.put("packageName", BMApi.getPackage_name());
        // Unix time in seconds.
        orderMap.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        // Must stay the last put: the signature covers only the entries already in the map.
        orderMap.put("sign", SignUtils.sign(orderMap));
        // With the example's 50 fen left, this takes the channel branch; at 0 the order is
        // submitted at once.
        if (rechargeAmount() <= 0) {
            // 八门币与卡券足够，直接提交订单
            showLoading("八门币支付");
            presenter.submitPendingOrder(orderMap);
        } else {
            showLoading("获取支付渠道");
            presenter.loadPayChannels(new ApiCallback<JokePayChannelBean>() {
                @Override
                public void onSuccess(JokePayChannelBean bean) {
                    hideLoading();
                    // A status other than 1 or an empty channel list counts as a failure; since
                    // paying is already true, onError ends the purchase.
                    if (bean.getStatus() == 1 && bean.getContent() != null && !bean.getContent().isEmpty()) {
                        showPayChannel(bean);
                    } else {
                        onError(bean.getMsg());
                    }
                }

                @Override
                public void onFailure(String msg) {
                    hideLoading();
                    onError(msg);
                }
            });
        }
    }

    @Override
    public void showPayChannel(final JokePayChannelBean payChannel) {
        // The channel list takes the confirm button's place, so from here only a channel tap moves
        // the payment on.
        channelList.setAdapter(new PayChannelAdapter(this, payChannel.getContent()));
        channelList.setVisibility(View.VISIBLE);
        findViewById(ResourceUtils.getIdResource("bm_pay_confirm")).setVisibility(View.GONE);
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A second tap while a channel payment is open is ignored.
                if (awaitingReturn) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("userId", String.valueOf(BmUserPrefs.getUserId(PayActivity.this)));
                // Only the recharge part is charged here, for example 50 fen, not the full price.
                bundle.putString("totalAmount", String.valueOf(rechargeAmount()));
                bundle.putString("productName", productName);
                HashMap<String, String> map = new HashMap<>();
                map.put("productName", productName);
                map.put("roleName", roleName);
                // Set before startPay so that leaving for the channel and coming back triggers the
                // result query in onResume.
                awaitingReturn = true;
                presenter.startPay(bundle, map, payChannel.getContent().get(position), PayActivity.this, PayActivity.this);
            }
        });
    }

    /**
     * 下单成功后交给对应渠道支付
     */
    @Override
    public void showOrderInfo(String code, JokeOrderInfoBean info) {
        // An unknown code or an empty pay URL ends the purchase as a failure through showError,
        // because paying is true.
        switch (code) {
            case "appheealipay":
                new JokeHeepayPay(22).pay(this, info);
                break;
            case "appheewechatpay":
                new JokeHeepayPay(30).pay(this, info);
                break;
            case "appalipay":
                // 支付宝结果直接回调，无论成功与否都向服务器查询
                awaitingReturn = false;
                new JokeAliPay(new JokeAliPay.AliPayResult() {
                    @Override
                    public void aliPayResult(PayResult payResult) {
                        // The result passed in is not checked; the server query decides.
                        queryPayResultDelayed();
                    }
                }).pay(this, info);
                break;
            case "appjtwechatpay":
            case "appjtalipay":
            case "appjtqqpay":
            case "appjtjdpay":
            case "appjtunionpay":
                new JokeJFTPay().pay(this, info);
                break;
            case "wapappwmalipay":
            case "wapappwmwechatpay":
                if (TextUtils.isEmpty(info.getContent().getPayUrl())) {
                    showError("支付异常");
                } else {
                    new JokeWapPay(JokeWapPay.H5Pay, info.getContent().getPayUrl()).pay(this, null);
                }
                break;
            case "appunionpay":
                new JokeUnionPay().pay(this, info);
                break;
            case "appqqpay":
                new JokeQQPay().pay(this, info);
                break;
            default:
                showError("无此支付通道");
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从支付渠道回到界面
        if (paused && awaitingReturn && !reported) {
            // Cleared so that a later pause and resume does not query again.
            awaitingReturn = false;
            queryPayResultDelayed();
        }
        paused = false;
    }

    private void queryPayResultDelayed() {
        // The spinner shows during the wait, so the user sees progress for the full
        // QUERY_DELAY_MS.
        showLoading("正在查询交易状态");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page may have been reported during the wait, for example cancelled with
                // back.
                if (!reported) {
                    presenter.queryPayResult(appOrderNo, orderMap);
                }
            }
        }, QUERY_DELAY_MS);
    }

    @Override
    public void showLoading() {
        showLoading("载入中");
    }

    @Override
    public void showLoading(String msg) {
        // Not shown on a finishing activity, and not shown twice.
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showPayAisle(PayAisleInfoBean payAisleInfoBean) {
        // Recharge stays open when the content is missing or the switch holds anything but "off".
        rechargeOpen = payAisleInfoBean.getContent() == null
                || !"off".equals(payAisleInfoBean.getContent().getAppRechargeSwitch());
        presenter.loadUsableVouchers(totalAmount);
    }

    @Override
    public void showUsableVouchers(CanUseCardVoucherBean bean) {
        if (bean.content != null) {
            coinBalance = bean.content.bmbAmount;
            // Vouchers and cards are taken only when the switch is "1"; the coin balance is taken
            // either way.
            if ("1".equals(bean.content.getCardVoucherSwitch())) {
                if (bean.content.vouchers != null) {
                    vouchers = bean.content.vouchers;
                }
                if (bean.content.bmbCard != null) {
                    cards = bean.content.bmbCard;
                }
            }
        }
        // The first usable voucher and card are chosen by default, and the user can change them
        // through the picker.
        voucherPosition = vouchers.isEmpty() ? -1 : 0;
        cardPosition = cards.isEmpty() ? -1 : 0;
        refreshAmounts();
    }

    @Override
    public void onOrderCreated(SdkPayOrderBean sdkPayOrderBean) {
        // Code 1 marks success; an empty server message is replaced by a default text.
        report(1, TextUtils.isEmpty(sdkPayOrderBean.msg) ? "支付成功" : sdkPayOrderBean.msg, true);
    }

    /**
     * 支付前的错误只提示；确认支付后的错误即支付失败
     */
    @Override
    public void onError(String msg) {
        if (paying) {
            report(-1, msg, false);
        } else {
            hideLoading();
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showError(String msg) {
        onError(msg);
    }

    @Override
    public void onPayResult(boolean success, int code, String msg, String orderId) {
        report(code, msg, success);
    }

    @Override
    public void onPayFailed(String msg) {
        // Failures carry code 0, as in showPayResult; onError and onFinish use -1, and onPayResult
        // passes the channel's own code.
        report(0, msg, false);
    }

    @Override
    public void onFinish(String message) {
        report(-1, message, false);
    }

    @Override
    public void showPayResult(JokePayResultBean result) {
        // Both the response status and the pay status must be 1; a null result also fails with
        // code 0.
        if (result != null && result.getStatus() == 1 && result.getContent().getPayStatus() == 1) {
            // The game is told of success only when onOrderCreated follows this submission.
            presenter.submitPendingOrder(orderMap);
        } else {
            report(0, "支付失败", false);
        }
    }

    /**
     * 离开支付流程（如从切换卡券界面打开八门币商城）
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishPay(FinishPayEvent event) {
        // Cancel is reported before finish, so the check in onDestroy finds reported already set.
        reportCancel();
        finish();
    }

    @Override
    public void onBackPressed() {
        reportCancel();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending result query so that it cannot run on a destroyed page.
        handler.removeCallbacksAndMessages(null);
        // Hidden here so the dialog's window is not left attached to a destroyed activity.
        hideLoading();
        EventBus.getDefault().unregister(this);
        presenter.detach();
        // Only a real finish counts as a cancel; a destroy for recreation reports nothing.
        if (isFinishing()) {
            reportCancel();
        }
        super.onDestroy();
    }

    private void reportCancel() {
        if (!reported) {
            reported = true;
            if (listener != null) {
                listener.onPayCancel(gameOrderNo);
            }
        }
    }

    /**
     * 向游戏回调支付结果（只回调一次）并关闭界面
     */
    private void report(int code, String msg, boolean success) {
        // Any later result is dropped, including one from the delayed query or a second channel
        // callback.
        if (reported) {
            return;
        }
        reported = true;
        hideLoading();
        if (!success) {
            // Failures are shown to the user as a toast; success closes the page silently.
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
        if (listener != null) {
            if (success) {
                listener.onPaymentSuccess(code, msg, gameOrderNo);
            } else {
                listener.onPaymentError(code, msg, gameOrderNo);
            }
        }
        // finish leads to onDestroy, which skips its cancel report because reported is set.
        finish();
    }
}
