/*
 * Drives in-game payment. It checks that the pay channel is open, lists usable vouchers, creates
 * an order and hands it to the pay plugin, then queries the result and submits the pending order.
 * startPay creates the order, sets paymentPending, stores the order number in
 * PayActivity.appOrderNo, saves the bmbOrderNo under the BmbOrderNo preferences and passes a map
 * flattened from the bundle to JokePayImpl. A later queryPayResult or queryPayResultSilently that
 * sees a paid status submits the pending order once, attaching the saved bmbOrderNo and then
 * clearing it. View calls are guarded by null checks so detach silences late replies, and
 * transport failures of order creation and result queries are also written to a log file and
 * uploaded.
 */
package com.torvenix.sdk.ui.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.torvenix.plugin.pay.http.bean.JokePayChannelBean;
import com.torvenix.plugin.pay.ui.present.JokePayImpl;
import com.torvenix.plugin.pay.ui.view.JokePayView;
import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.http.api.bmSdkApi.AppIdApi;
import com.torvenix.sdk.http.api.bmSdkApi.SdkLoginService;
import com.torvenix.sdk.http.api.callback.ApiCallback;
import com.torvenix.sdk.http.bean.CanUseCardVoucherBean;
import com.torvenix.sdk.http.bean.PayAisleInfoBean;
import com.torvenix.sdk.http.bean.PayResultBean;
import com.torvenix.sdk.http.bean.SdkPayOrderBean;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.ui.activity.PayActivity;
import com.torvenix.sdk.ui.callback.GamePayView;
import com.torvenix.sdk.ui.presenter.BasePresenter;
import com.torvenix.sdk.utils.AccountStore;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.utils.SignUtils;
import com.torvenix.sdk.utils.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

/**
 * 支付Presenter
 */
public class GamePayPresenter implements BasePresenter {

    /**
     * Presenter's context, used for stored user data, string resources and the BmbOrderNo
     * preferences; startPay also takes a separate context argument.
     */
    private Context context;
    private GamePayView view;
    /**
     * 标记支付流程是否正在进行（用于查询支付结果时的条件判断）
     */
    private boolean paymentPending = false;

    public GamePayPresenter(Context context, GamePayView view) {
        super();
        this.context = context;
        this.view = view;
    }

    @Override
    public void start() {
    }

    /**
     * After this, the callbacks skip the view, and requests that check the view first are no
     * longer sent.
     */
    public void detach() {
        if (view != null) {
            view = null;
        }
    }

    /**
     * 检查支付通道是否开启
     */
    public void checkPayAisle() {
        HashMap<String, String> map = new HashMap<>();
        // The signature covers only time and game id; no user data is sent for this check.
        map.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        map.put("id", String.valueOf(BMApi.getCpGameId()));
        map.put("sign", SignUtils.sign(map));

        if (view != null) {
            // The loading indicator is shown only when the request is actually sent, and both
            // callback paths hide it again.
            view.showLoading("查看支付通道是否开启");

            AppIdApi.fetchPayAisle(map, new ApiCallback<PayAisleInfoBean>() {
                @Override
                public void onSuccess(PayAisleInfoBean bean) {
                    if (view != null) {
                        view.hideLoading();
                        if (bean.getStatus() == 1) {
                            view.showPayAisle(bean);
                        } else {
                            // A non-1 status shows the server's message; a transport failure
                            // instead shows the localized networkerror string and drops
                            // errorMessage.
                            view.onError(bean.getMsg());
                        }
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    if (view != null) {
                        view.hideLoading();
                        view.onError(context.getResources().getString(ResourceUtils.getStringResource("networkerror")));
                    }
                }
            });
        }
    }

    /**
     * 检查支付通道是否开启（带回调版本）
     */
    public void checkPayAisle(final ApiCallback<PayAisleInfoBean> apiCallback) {
        // Same request as checkPayAisle(), but a status reply goes to the caller's callback
        // instead of showPayAisle.
        HashMap<String, String> map = new HashMap<>();
        map.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        map.put("id", String.valueOf(BMApi.getCpGameId()));
        map.put("sign", SignUtils.sign(map));

        if (view != null) {
            view.showLoading("查看支付通道是否开启");

            AppIdApi.fetchPayAisle(map, new ApiCallback<PayAisleInfoBean>() {
                @Override
                public void onSuccess(PayAisleInfoBean bean) {
                    if (view != null) {
                        view.hideLoading();
                        if (bean.getStatus() == 1) {
                            apiCallback.onSuccess(bean);
                        } else {
                            // The caller learns of a closed channel through onFailure with the
                            // server message.
                            apiCallback.onFailure(bean.getMsg());
                        }
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    // A transport failure does not reach apiCallback; it is reported to the view
                    // only. Once the view is detached, neither callback path runs.
                    if (view != null) {
                        view.hideLoading();
                        view.onError(context.getResources().getString(ResourceUtils.getStringResource("networkerror")));
                    }
                }
            });
        }
    }

    /**
     * 加载可使用的八门币卡券
     *
     * @param amount 支付金额
     */
    public void loadUsableVouchers(float amount) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(BmUserPrefs.getUserId(context)));
        // The amount is truncated, not rounded: 9.99 becomes "9" and 0.5 becomes "0".
        map.put("money", String.valueOf((int) amount));
        map.put("appId", String.valueOf(BMApi.getCpGameId()));
        map.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        map.put("sign", SignUtils.sign(map));

        if (view != null) {
            view.showLoading("获取可使用的八门币卡券");

            AppIdApi.fetchUsableVouchers(map, new ApiCallback<CanUseCardVoucherBean>() {
                @Override
                public void onSuccess(CanUseCardVoucherBean bean) {
                    if (view != null) {
                        view.hideLoading();
                        if (bean.status == 1) {
                            view.showUsableVouchers(bean);
                        } else {
                            view.onError(bean.msg);
                        }
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    if (view != null) {
                        view.hideLoading();
                        view.onError(context.getResources().getString(ResourceUtils.getStringResource("networkerror")));
                    }
                }
            });
        }
    }

    /**
     * 提交待处理订单，附带已保存的八门币订单号
     */
    @SuppressLint("CommitPrefEdits")
    public synchronized void submitPendingOrder(final HashMap<String, String> map) {
        // The BmbOrderNo preferences are written by startPay after a successful order. An empty
        // value means nothing was saved, and then the key is left out of the request.
        final SharedPreferences prefs = context.getSharedPreferences("BmbOrderNo", Context.MODE_PRIVATE);
        String bmbOrderNo = prefs.getString("bmbOrder", "");
        if (!bmbOrderNo.isEmpty()) {
            map.put("bmbOrderNo", bmbOrderNo);
        }

        if (view != null) {
            // When the view is already detached, nothing is sent and the saved number is kept.
            AppIdApi.submitOrder(map, new ApiCallback<SdkPayOrderBean>() {
                @Override
                public void onSuccess(SdkPayOrderBean sdkOrderBeans) {
                    // The saved order number is cleared on success and on failure alike, so each
                    // saved bmbOrderNo goes out with at most one submitted order.
                    prefs.edit().clear().apply();
                    if (view != null) {
                        if (sdkOrderBeans != null) {
                            if (sdkOrderBeans.status == 1) {
                                view.onOrderCreated(sdkOrderBeans);
                            } else {
                                // A non-1 status is passed to onError as its number in text form,
                                // so status 3 becomes "3".
                                view.onError(String.valueOf(sdkOrderBeans.status));
                            }
                        } else {
                            if (view != null) {
                                view.showError("服务器异常");
                            }
                        }
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    prefs.edit().clear().apply();
                    if (view != null) {
                        // A transport failure sends the fixed code 10000007 to onError, then the
                        // message to showError.
                        view.onError("10000007");
                        view.showError(errorMessage);
                    }
                }
            });
        }
    }

    /**
     * 查询支付结果
     * <p>
     * 支付成功且支付流程进行中时，提交待处理订单。
     */
    public void queryPayResult(final String orderId, final HashMap<String, String> map) {
        // orderId selects the order whose status is queried; map is not read here and is only
        // forwarded to submitPendingOrder.
        AppIdApi.getPayApi().queryPayStatus(orderId, new ApiCallback<PayResultBean>() {
            @Override
            public void onSuccess(PayResultBean payResultBean) {
                if (payResultBean != null) {
                    if (payResultBean.getStatus() == 1) {
                        if (payResultBean.getContent().getPayStatus() == 1) {
                            // 支付成功
                            if (view != null) {
                                // paymentPending is set by startPay. The first paid result submits
                                // the order and clears the flag, so a repeated query with the same
                                // paid result takes the else branch and reports a payment failure.
                                if (paymentPending) {
                                    submitPendingOrder(map);
                                    paymentPending = false;
                                } else {
                                    view.showError("支付失败");
                                }
                            }
                        } else {
                            // 支付失败
                            if (view != null) {
                                view.showError("支付失败");
                            }
                        }
                    } else if (view != null) {
                        // When the query's own status is not 1, that status number is sent to
                        // onError.
                        view.onError(String.valueOf(payResultBean.getStatus()));
                    }
                } else {
                    if (view != null) {
                        view.showError("服务器异常");
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                // The log is written before the view check, so failures are logged even after
                // detach.
                logException(errorMessage);
                if (view != null) {
                    view.onError("10000007");
                    // onPayResult receives false, code -1 and the orderId, letting the view close
                    // out this order.
                    view.onPayResult(false, -1, "服务器异常", orderId);
                }
            }
        });
    }

    /**
     * 查询支付结果，失败时通过onPayFailed回调
     */
    public void queryPayResultSilently(final String orderId, final HashMap<String, String> map) {
        // Differs from queryPayResult in how it reports: payment failures go to onPayFailed, and a
        // null reply or a non-1 query status produces no callback at all.
        AppIdApi.getPayApi().queryPayStatus(orderId, new ApiCallback<PayResultBean>() {
            @Override
            public void onSuccess(PayResultBean payResultBean) {
                if (payResultBean != null) {
                    if (payResultBean.getStatus() == 1) {
                        if (payResultBean.getContent().getPayStatus() == 1) {
                            // 支付成功
                            if (view != null) {
                                if (paymentPending) {
                                    submitPendingOrder(map);
                                    paymentPending = false;
                                } else {
                                    view.onPayFailed("支付失败");
                                }
                            }
                        } else {
                            // 支付失败（payStatus != 1）
                            if (view != null) {
                                view.onPayFailed("支付失败");
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                logException(errorMessage);
                if (view != null) {
                    // Only the fixed code reaches the view here; onPayResult is not called.
                    view.onError("10000007");
                }
            }
        });
    }

    /**
     * 向服务器下单并启动支付
     *
     * @param bundle    支付参数Bundle
     * @param map       支付参数HashMap（含productName, roleName等）
     * @param payChannel 支付渠道Bean
     * @param jokePayView 支付视图接口
     * @param context   Activity上下文
     */
    public void startPay(final Bundle bundle, HashMap<String, String> map,
                         final JokePayChannelBean.PayChannelBean payChannel,
                         final JokePayView jokePayView, final Context context) {

        // params starts empty; the caller's map supplies only productName and roleName.
        HashMap<String, String> params = new HashMap<>();
        // User data comes from the presenter's context, while statisticsNo comes from the context
        // argument.
        params.put("userId", String.valueOf(BmUserPrefs.getUserId(this.context)));
        params.put("totalAmount", bundle.getString("totalAmount"));
        params.put("appId", String.valueOf(BMApi.getCpGameId()));
        params.put("statisticsNo", AccountStore.getStatisticsNo(context));
        Log.i("janus_test", "bmGroupPayNew: " + AccountStore.getStatisticsNo(context));
        params.put("platformId", "1");
        params.put("productName", map.get("productName"));
        params.put("roleName", map.get("roleName"));
        params.put("packageName", BMApi.getPackage_name());
        params.put("nickName", StringUtils.encode(BmUserPrefs.getNickName(this.context, BmUserPrefs.getUserId(this.context))));
        // sign is computed before type is put, so type is sent but is not part of the signed
        // input.
        params.put("sign", SignUtils.sign(params));
        params.put("type", "2");

        if (view != null) {
            view.showLoading("开始充值八门币-向服务器下单");

            AppIdApi.createOrder(params, new ApiCallback<SdkPayOrderBean>() {
                @Override
                public void onSuccess(SdkPayOrderBean payOrderBean) {
                    if (view != null) {
                        view.hideLoading();
                        // Success requires both a non-null reply and status 1.
                        if (payOrderBean != null && payOrderBean.status == 1) {
                            // 下单成功

                            // 标记支付流程进行中，供queryPayResult/queryPayResultSilently判断
                            paymentPending = true;

                            // 静态保存订单号
                            PayActivity.appOrderNo = payOrderBean.content.orderNo;

                            // 保存八门币订单号，供提交待处理订单时使用
                            SharedPreferences prefs = GamePayPresenter.this.context.getSharedPreferences("BmbOrderNo", Context.MODE_PRIVATE);
                            // The bmbOrderNo is saved so that submitPendingOrder, reached from a
                            // later result query, can attach it. apply updates the in-memory
                            // preferences at once and writes to disk in the background.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("bmbOrder", payOrderBean.content.bmbOrderNo);
                            editor.apply();

                            // appOrderNo
                            bundle.putString("appOrderNo", payOrderBean.content.orderNo);
                            // notifyUrl
                            bundle.putString("notifyUrl", payOrderBean.content.notifyUrl);
                            // attach
                            bundle.putString("attach", String.valueOf(payOrderBean.content.attach));
                            // roleName
                            bundle.putString("roleName", StringUtils.encode(BmUserPrefs.getNickName(GamePayPresenter.this.context, BmUserPrefs.getUserId(GamePayPresenter.this.context))));
                            // appId
                            bundle.putString("appId", payOrderBean.content.appId);
                            // signature
                            bundle.putString("signature", payOrderBean.content.signature);
                            // orderNo
                            bundle.putString("orderNo", payOrderBean.content.bmbOrderNo);
                            // This local map shadows the method parameter and flattens every
                            // bundle key, including the ones just added, into strings for the
                            // plugin.
                            HashMap<String, String> map = new HashMap<>();
                            for (String key : bundle.keySet()) {
                                map.put(key, bundle.getString(key));
                            }
                            // packageName is taken from the presenter's context here, whereas the
                            // order request used BMApi.getPackage_name().
                            map.put("packageName", GamePayPresenter.this.context.getPackageName());

                            // The plugin receives the context argument, not the presenter's
                            // context.
                            JokePayImpl.selH5OrAppByCF(payChannel, map, jokePayView, context);
                        } else {
                            view.onError(payOrderBean.msg);
                        }
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    logException(errorMessage);
                    if (view != null) {
                        view.hideLoading();
                        // The loading indicator is hidden and the fixed code 10000007 is reported;
                        // errorMessage reaches only the log.
                        view.onError("10000007");
                    }
                }
            });
        }
    }

    /**
     * 获取支付渠道
     */
    public void loadPayChannels(ApiCallback<JokePayChannelBean> callback) {
        // While detached, the request is skipped and the callback is never called; otherwise the
        // reply goes straight to callback without status checks or loading UI.
        if (view != null) {
            AppIdApi.fetchPayChannels(String.valueOf(BMApi.getCpGameId()), callback);
        }
    }

    /**
     * 记录异常日志并上传
     */
    public void logException(String message) {
        // The log always goes to exception_log.txt at the root of external storage.
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/exception_log.txt";
        try {
            File file = new File(filePath);
            // createNewFile returns false when the file already exists, and FileWriter opens it in
            // overwrite mode, so the file holds only the latest message.
            file.createNewFile();
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file));
            bufferedWriter.write(message);

            bufferedWriter.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The upload runs even when writing failed, sending whatever file is at that path.
        SdkLoginService.uploadLog(filePath);
    }
}
