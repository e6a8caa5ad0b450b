/*
 * Shows a centred payment dialog that lists payment channels, starts the chosen channel's payment
 * and then asks the server for the order's outcome. Channels come either as JSON in the launching
 * intent or from presenter.getPayChannel, and are shown by showPayChannel. A tap goes through a
 * reminder prompt and then presenter.selH5OrApp. showOrderInfo maps a channel code to a JokePay
 * implementation and starts it. When the user returns to this screen, onResume or the Alipay
 * callback schedules a delayed query through the presenter. showPayResult reports that result to
 * JokePlugin and closes the screen.
 */
package com.torvenix.plugin.pay.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torvenix.plugin.pay.JokePlugin;
import com.torvenix.plugin.pay.http.bean.JokeOrderInfoBean;
import com.torvenix.plugin.pay.http.bean.JokePayChannelBean;
import com.torvenix.plugin.pay.http.bean.JokePayResultBean;
import com.torvenix.plugin.pay.jokepay.JokeAliPay;
import com.torvenix.plugin.pay.jokepay.JokeHeepayPay;
import com.torvenix.plugin.pay.jokepay.JokePay;
import com.torvenix.plugin.pay.jokepay.JokeQQPay;
import com.torvenix.plugin.pay.jokepay.JokeUnionPay;
import com.torvenix.plugin.pay.jokepay.JokeWapPay;
import com.torvenix.plugin.pay.jokepay.PayResult;
import com.torvenix.plugin.pay.jokepay.junfutong.JokeJFTPay;
import com.torvenix.plugin.pay.ui.adapter.PayChannelAdapter;
import com.torvenix.plugin.pay.ui.present.JokePayImpl;
import com.torvenix.plugin.pay.ui.view.JokePayView;
import com.torvenix.plugin.pay.utils.DpiConvert;
import com.torvenix.plugin.pay.utils.JokePromptDialog;
import com.torvenix.plugin.pay.utils.LightProgressDialog;
import com.torvenix.plugin.pay.utils.ResourceUtils;
import com.torvenix.plugin.pay.utils.statebar.StatusBarCompat;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

import java.util.HashMap;

/**
 * 功能:支付界面
 */

public class JokePayActivity extends Activity implements JokePayView, IOpenApiListener {

    /**
     * 查询订单延时时间
     **/
    private static long queryDelaySeconds = 3;

    private JokePayImpl presenter;
    private LinearLayout payLayout;  //整个支付view
    private ListView channelList;    //支付方式列表
    private ImageButton backButton;  //返回按钮
    private TextView amountText;     //金额
    private JokePay payment;
    private AlertDialog loadingDialog;
    /**
     * Set when the user confirms a channel in the prompt. onResume uses it to decide whether
     * coming back to this screen should start a result query, and then clears it. The appalipay
     * branch clears it because its SDK callback schedules the query instead.
     */
    private boolean awaitingPayReturn = false;
    private String channelListJson;
    private HashMap<String, String> extraParams;
    /**
     * Starts at creation time, so the tap debounce also ignores taps in the first second after the
     * activity is created.
     */
    private long lastClickTime = System.currentTimeMillis();
    private AlertDialog queryDialog;
    /**
     * Counts onResume calls. The first one belongs to the initial launch, so only a later value
     * means the user came back, for example from a payment app or page.
     */
    private int resumeCount = 0;
    private long payTimestamp;
    /**
     * Created in onCreate and used again in onNewIntent, so onCreate must run first.
     */
    IOpenApi openApi;          // QQ开放平台sdk远程调用客户端对象

    /**
     * The field is static, so the new delay applies to every instance for queries scheduled
     * afterwards. A query already posted keeps the delay it was scheduled with.
     */
    public static void setQueryDelay(long seconds){
        queryDelaySeconds = seconds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId("joke_activity_pay"));
        // Window sizing runs before initViews. Both methods look up the same pay layout view, and
        // the size set here stays in place when initViews hides the view.
        configureWindow();
        initViews();
        initData();
        // qqAppId is an instance field, so its initializer has run by the time onCreate executes.
        openApi = OpenApiFactory.getInstance(this, qqAppId);
        // 当前页面未使用过启动模式，直接调用handleIntent 
        openApi.handleIntent(this.getIntent(), this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent. handleIntent lets the
        // QQ open API deliver any pay response carried by the intent to this listener.
        setIntent(intent);
        openApi.handleIntent(intent, this);
    }


    // 不允许旋转
    private void configureWindow() {
        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // A display taller than wide gets a 330 by 470 dp panel locked to sensor portrait.
        // Otherwise the panel is 470 by 310 dp, locked to sensor landscape. The same size goes to
        // both the window and the pay layout.
        if (display.getWidth() < display.getHeight()) {
            params.width = DpiConvert.dp2px(this, 330);
            params.height = DpiConvert.dp2px(this, 470);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            params.width = DpiConvert.dp2px(this, 470);
            params.height = DpiConvert.dp2px(this, 310);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        payLayout = findViewById(ResourceUtils.getId("joke_pay_linear"));
        payLayout.setLayoutParams(new FrameLayout.LayoutParams(params.width, params.height));
        this.getWindow().setAttributes(params);
        this.getWindow().setGravity(Gravity.CENTER);
    }

    private void initViews() {
        payLayout = findViewById(ResourceUtils.getId("joke_pay_linear"));
        // The panel stays hidden until showPayChannel receives at least one channel.
        payLayout.setVisibility(View.GONE);
        channelList = findViewById(ResourceUtils.getId("joke_pay_listView"));
        backButton = findViewById(ResourceUtils.getId("joke_pay_back"));
        amountText = findViewById(ResourceUtils.getId("bm_pay_order_amount"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Cancellation is reported to JokePlugin before the activity closes. The back button in
        // the layout takes the same path.
        JokePlugin.onPayCancel();
        super.onBackPressed();
    }

    private void initData() {
        loadingDialog = LightProgressDialog.create(this, "载入中，请稍候...");
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        presenter = new JokePayImpl(this, this);
        extraParams = new HashMap<String, String>();
        Bundle bundle = this.getIntent().getExtras();
        String appId = bundle.getString("appId");
        channelListJson = bundle.getString("Pay_Channel");
        // Copies every extra into extraParams, including appId, Pay_Channel and totalAmount, and
        // then adds packageName. The presenter receives this map when a channel is confirmed.
        for (String key : bundle.keySet()) {
            extraParams.put(key, bundle.getString(key));
        }
        extraParams.put("packageName", getPackageName());
        // totalAmount is divided by 100 for display, so an extra of "1250" shows as 12.5.
        amountText.setText(Float.parseFloat(bundle.getString("totalAmount")) / 100 + "");
        // Channels passed as JSON are shown at once. Without them they are fetched by appId.
        // String.valueOf turns a missing appId into the text "null".
        if (!TextUtils.isEmpty(channelListJson)) {
            showPayChannel(new Gson().fromJson(channelListJson, JokePayChannelBean.class));
        } else {
            presenter.getPayChannel(String.valueOf(appId));
        }
    }

    @Override
    public void showLoading() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showError(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void showPayResult(JokePayResultBean result) {
            // Every path closes the screen. A result with status 1 and pay status 1 counts as
            // success. Status 1 with any other pay status is failure code 0. Any other status, or
            // a null result, is failure code -1.
            hideQueryDialog();
            if (result != null) {
                if (result.getStatus() == 1) {
                    if (result.getContent().getPayStatus() == 1) {
                        JokePlugin.onPaySucc();
                    } else {
                        JokePlugin.onPayFailure(0, "支付失败");
                    }
                } else {
                    JokePlugin.onPayFailure(-1, "服务器异常");
                }
            } else {
                JokePlugin.onPayFailure(-1, "服务器异常");
            }
            finish();
    }

    @Override
    public void showPayChannel(final JokePayChannelBean payChannel) {
        // With an empty channel list the panel stays hidden and no click listener is installed.
        if (payChannel.getContent().size() >= 1) {
            PayChannelAdapter adapter = new PayChannelAdapter(this, payChannel.getContent());
            channelList.setAdapter(adapter);
            channelList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            payLayout.setVisibility(View.VISIBLE);
            StatusBarCompat.setStatusBarColor(this, Color.parseColor("#00c8f0"));
            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A tap less than 1000 ms after the last accepted tap is ignored. Taking the
                // absolute difference means a clock that moved backwards does not lock taps out.
                if (Math.abs(System.currentTimeMillis() - lastClickTime) > 1000) {
                    JokePromptDialog.with(JokePayActivity.this).setContent("交易完成后，记得重新进入游戏界面哦").setRightButtonText("我知道了")
                            .setOnclick(new JokePromptDialog.OnClickListener() {
                                @Override
                                public void onLeftClick(JokePromptDialog dialog, View view) {

                                }

                                @Override
                                public void onRightClick(final JokePromptDialog dialog, View view) {
                                    // The flag is set only when the right button is pressed, so
                                    // closing the prompt any other way does not trigger a query on
                                    // return.
                                    awaitingPayReturn = true;
                                    presenter.selH5OrApp(payChannel.getContent().get(position), extraParams);
                                    dialog.dismiss();
                                }
                            }).show();
                    lastClickTime = System.currentTimeMillis();
                }
            }
            });
        }
    }

    @Override
    public void showOrderInfo(String code, JokeOrderInfoBean info) {
        // Heepay codes differ only in the number passed (22 or 30). All appjt codes share
        // JokeJFTPay. The wap codes open the H5 screen. An unknown code shows an error and starts
        // nothing.
        switch (code) {
            case "appheealipay":
                payment = new JokeHeepayPay(22);
                payment.pay(this, info);
                break;
            case "appheewechatpay":
                payment = new JokeHeepayPay(30);
                payment.pay(this, info);
                break;
            case "appalipay":
                // Alipay reports through its own callback, so the return query in onResume is
                // turned off. The callback schedules the query instead, whatever the SDK result,
                // but only once an order number is known.
                awaitingPayReturn = false;
                payment = new JokeAliPay(new JokeAliPay.AliPayResult() {
                    @Override
                    public void aliPayResult(PayResult payResult) {
                            /**
                             * 无论支付成功与否，都需要向服务器查询支付结果
                             */
                        {
                            if (!TextUtils.isEmpty(JokePlugin.JokeOrderNo))
                                checkPayResultDelayed();
                        }
                    }
                });

                payment.pay(this, info);
                break;
            case "appwechatpay":
                break;
            case "appjtwechatpay":
                payment = new JokeJFTPay();
                payment.pay(this, info);
                break;
            case "appjtalipay":
            case "appjtqqpay":
            case "appjtjdpay":
            case "appjtunionpay":
                payment = new JokeJFTPay();
                payment.pay(this, info);
                break;
            case "wapappwmalipay":  //阿里wap支付
            case "wapappwmwechatpay":   //微信wap支付
                // The wap channels need a pay url. They hand it to JokeWapPay as an H5 page and
                // pass no order info.
                if (TextUtils.isEmpty(info.getContent().getPayUrl())) {
                    showError("支付异常");
                } else {
                    payment = new JokeWapPay(JokeWapPay.H5Pay, info.getContent().getPayUrl());
                    payment.pay(this, null);
                }
                break;
            case "appunionpay":   //银联支付
                payment = new JokeUnionPay();
                payment.pay(this, info);
                break;
            case "appqqpay":   //QQ支付
                payment = new JokeQQPay();
                payment.pay(this, info);
                break;
            default:
                showError("无此支付通道");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A query needs a second or later resume, a confirmed channel and a known order number.
        // For example, the launch makes the count 1, and returning from the payment app makes it
        // 2.
        resumeCount++;
        // 回到activity
        if (resumeCount > 1 && awaitingPayReturn && !TextUtils.isEmpty(JokePlugin.JokeOrderNo)) {
            // 支付宝h5支付需先让用户确认支付状态
            if (JokePlugin.isAliH5) {
                // The flag is cleared first, so the prompt appears once per Alipay H5 visit. Both
                // buttons schedule the same query, so the user's answer only dismisses the prompt.
                JokePlugin.isAliH5 = false;
                JokePromptDialog.with(this).setContent("请确认本次交易支付状态!").setRightButtonText("已支付").setLeftButtonText("我没有支付")
                        .setOnclick(new JokePromptDialog.OnClickListener() {
                            @Override
                            public void onLeftClick(JokePromptDialog dialog, View view) {
                                checkPayResultDelayed();
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightClick(JokePromptDialog dialog, View view) {
                                checkPayResultDelayed();
                                dialog.dismiss();
                            }
                        }).show();
            } else checkPayResultDelayed();
            // Cleared so that later resumes, such as returning from the background, do not query
            // the same order again.
            awaitingPayReturn = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //显示查询动画
    private void showQueryDialog() {
        // Reuses the existing dialog when it is present and hidden. In every other case it builds
        // a new dialog that cannot be cancelled.
        if (queryDialog != null && !queryDialog.isShowing()) {
            queryDialog.show();
        } else {
            queryDialog = LightProgressDialog.create(this, "正在查询交易状态,请稍后...");
            queryDialog.setCanceledOnTouchOutside(false);
            queryDialog.setCancelable(false);
            queryDialog.show();
        }
    }

    //隐藏查询动画
    private void hideQueryDialog() {
        if (queryDialog != null && queryDialog.isShowing()) {
            queryDialog.dismiss();
        }
    }

    //发送查询信息（主要针对第三方支付）
    private void checkPayResultDelayed() {
        showQueryDialog();
        // The list view's message queue runs the query on the UI thread after queryDelaySeconds.
        // With the default of 3 seconds the wait is 3000 ms. The order number and identification
        // are read when the runnable runs, not when it is posted.
        channelList.postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.queryPayResult(JokePlugin.JokeOrderNo, JokePlugin.Identification);
            }
        }, queryDelaySeconds * 1000);
    }


    //--------------------------------------------------QQ支付-----------------------------------------------------------

    // QQ互联申请的APPID
    String qqAppId = "YOUR_QQ_APP_ID";

    /**
     * 支付回调函数
     *
     * @param baseResp
     */
    public void onOpenResponse(BaseResponse baseResp) {
        // Only PayResponse objects are handled. The text built here holds the response's common
        // fields. Transaction, time, callback, fee and sp data are added only for a successful
        // payment not made through WeChat.
        if (baseResp instanceof PayResponse) {
            PayResponse response = (PayResponse) baseResp;
            // 拼接响应字串
            StringBuilder dataStrBuilder = new StringBuilder();
            dataStrBuilder.append(" apiName:" + response.apiName);
            dataStrBuilder.append(" serialnumber:" + response.serialNumber);
            dataStrBuilder.append(" isSucess:" + response.isSuccess());
            dataStrBuilder.append(" retCode:" + response.retCode);
            dataStrBuilder.append(" retMsg:" + response.retMsg);
            if (response.isSuccess()) {
                if (!response.isPayByWeChat()) { // QQ钱包支付
                    dataStrBuilder.append(" transactionId:" + response.transactionId);
                    dataStrBuilder.append(" payTime:" + response.payTime);
                    dataStrBuilder
                            .append(" callbackUrl:" + response.callbackUrl);
                    dataStrBuilder.append(" totalFee:" + response.totalFee);
                    dataStrBuilder.append(" spData:" + response.spData);
                }
            }
        }
    }
}
