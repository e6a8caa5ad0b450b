/*
 * Drives the purchase and recharge flows for a PayView: it asks the server to create or confirm an
 * order, hands the order data to the payment plugin, and later polls the order status to finish.
 * createPayOrder chains order creation, channel loading and payByChannel, while payWithCash and
 * createRechargeOrder let JokePayImpl.selH5OrAppByCF pick the payment route. The paying flag is
 * set once an order is ready, and only the first success handler that sees it set acts and clears
 * it. createRechargeOrder and confirmBmbOrder share order numbers through the "PayOrder" and
 * "BmbOrderNo" preference files, and detach nulls the view so later callbacks skip their view
 * work.
 */
package com.torvenix.sdk.ui.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.torvenix.plugin.pay.http.bean.JokePayChannelBean;
import com.torvenix.plugin.pay.jokepay.JokePayCallBack;
import com.torvenix.plugin.pay.ui.present.JokePayImpl;
import com.torvenix.plugin.pay.ui.view.JokePayView;
import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.http.api.bmSdkApi.AppIdApi;
import com.torvenix.sdk.http.api.bmSdkApi.SdkLoginService;
import com.torvenix.sdk.http.api.callback.ApiCallback;
import com.torvenix.sdk.http.bean.PayAisleInfoBean;
import com.torvenix.sdk.http.bean.PayResultBean;
import com.torvenix.sdk.http.bean.SdkPayOrderBean;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.ui.callback.PayView;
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

public class PayPresenter implements BasePresenter {
    private Context context;
    /**
     * Set to null by detach, and every callback re-checks it before touching the view.
     */
    private PayView payView;

    public PayPresenter(Context context, PayView payView) {
        this.context = context;
        this.payView = payView;
    }

    @Override
    public void start() {

    }

    public void detach() {
        if (payView != null) {
            payView = null;
        }
    }

    /**
     * 创建支付订单
     *
     * @param amount 支付金额
     */
    public void createPayOrder(final float amount) {
        // Creates a purchase order, then loads pay channels and starts the plugin through
        // payByChannel. amount is cast to int before dividing by 100, so 650.9 gives totalAmount
        // "650" and a product count of 6.
        if (payView != null) {
            payView.showLoading("开始下单");
            //创建支付金额的订单
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", String.valueOf(BmUserPrefs.getUserId(context)));//用户id
            params.put("totalAmount", String.valueOf((int) amount));//金额
            params.put("appId", String.valueOf(BMApi.getCpGameId()));//appid
            params.put("platformId", "1");//平台id
            params.put("statisticsNo", AccountStore.getStatisticsNo(context));
            params.put("productName", ((int) amount / 100) + "个八门币");//商品名称
            // The stored user's nickname is encoded and sent as both roleName and nickName.
            params.put("roleName", StringUtils.encode(BmUserPrefs.getNickName(context, BmUserPrefs.getUserId(context))));
            params.put("packageName", BMApi.getPackage_name());
            params.put("nickName", StringUtils.encode(BmUserPrefs.getNickName(context, BmUserPrefs.getUserId(context))));
            // sign is computed from the map as filled so far, so type, put afterwards, is sent but
            // is not part of the signed input.
            params.put("sign", SignUtils.sign(params));
            params.put("type", "1");
            AppIdApi.createOrder(params, new ApiCallback<SdkPayOrderBean>() {
                @Override
                public void onSuccess(SdkPayOrderBean response) {
                    if (payView != null) {
                        // The indicator is hidden before channels are fetched, so the channel
                        // request runs without it.
                        payView.hideLoading();
                        if (response.status == 1) {
                            //获取支付渠道信息
                            loadPayChannels(new ApiCallback<JokePayChannelBean>() {
                                @Override
                                public void onSuccess(JokePayChannelBean channelBean) {
                                    // paying is set only after channels load, just before the
                                    // plugin starts; onPaySucc reads and clears it.
                                    paying = true;
                                    Gson gson = new Gson();
                                    // The channel bean is passed on as JSON text because
                                    // BMApi.payByChannel takes it as a string.
                                    String s = gson.toJson(channelBean);
                                    payByChannel(amount, s, response);
                                }

                                @Override
                                public void onFailure(String message) {
                                    if (payView != null) {
                                        payView.showError(message);
                                    }
                                }
                            });
                        } else {
                            payView.showError(response.msg);
                        }

                    }
                }

                @Override
                public void onFailure(String message) {
                    if (payView != null) {
                        payView.hideLoading();
                        payView.showToast(message);
                    }
                }
            });
        }
    }

    /**
     * True from the moment an order is ready to pay until the first success handler consumes it.
     * onPaySucc and the status-query callbacks act on a paid result only while it is true. A paid
     * status seen while it is false takes their failure branch.
     */
    private boolean paying;

    /**
     * 启动支付
     */
    private void payByChannel(final float amount, String s, SdkPayOrderBean response) {
        // Copies the fields of the create-order reply into a Bundle and passes it, with the
        // channel JSON, to BMApi.payByChannel.
        Bundle bundle = new Bundle();
        bundle.putString("userId", String.valueOf(BmUserPrefs.getUserId(context)));//用户id
        bundle.putString("appId", response.content.appId);//appid
        bundle.putString("totalAmount", String.valueOf((int) amount));//金额
        bundle.putString("productName", ((int) amount / 100) + "个八门币");//商品名称
        bundle.putString("attach", response.content.attach);//透传参数
        bundle.putString("appOrderNo", response.content.orderNo);//订单号
        bundle.putString("notifyUrl", response.content.notifyUrl);//"回调地址"
        bundle.putString("roleName", StringUtils.encode(BmUserPrefs.getNickName(context, BmUserPrefs.getUserId(context))));
        bundle.putString("signature", response.content.signature);

        if (payView != null) {
            // The plugin is started only while a view is attached, and its callbacks re-check the
            // view.
            BMApi.payByChannel(context, s, bundle, new JokePayCallBack() {
                @Override
                public void onPaySucc(String message) {
                    // Only the first success with paying set shows a result, using amount / 100 as
                    // a float. So 650.0 shows 6.5, unlike the truncated 6 in productName.
                    if (payView != null && paying) {
                        payView.showPayResult(amount / 100);
                        paying = false;
                    }
                }

                @Override
                public void onPayFailure(int code, String message, String resultData) {
                    // Failure and cancel leave paying unchanged, so a later status query can still
                    // treat the order as pending.
                    if (payView != null) {
                        payView.showError(message);
                    }
                }

                @Override
                public void onPayCancel(String message) {
                    if (payView != null) {
                        payView.showError("取消支付");
                    }
                }
            });
        }
    }

    /**
     * 获取支付渠道是否可用
     */
    public void checkPayChannel(final float amount) {
        // Asks the server whether payment is enabled for the current game id. On status 1 it hands
        // the amount and reply to the view through checkChannelSwitch. The signed map holds only
        // time and id.
        HashMap<String, String> params = new HashMap<>();
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("id", String.valueOf(BMApi.getCpGameId()));
        params.put("sign", SignUtils.sign(params));
        if (payView != null) {
            payView.showLoading("查看支付通道是否开启");
            AppIdApi.getPayAisleInfo(params, new ApiCallback<PayAisleInfoBean>() {
                @Override
                public void onSuccess(PayAisleInfoBean response) {
                    if (payView != null) {
                        payView.hideLoading();
                        if (response.getStatus() == 1) {
                            //回调出来 显示支付方式
                            payView.checkChannelSwitch(amount, response);
                        } else {
                            payView.showToast(response.getMsg());
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    Log.i("robin_test", "getPayChannelSwitch onFailure: " + message);
                    if (payView != null) {
                        payView.hideLoading();
                        // Transport failures show the localized "networkerror" string; the raw
                        // message is only logged.
                        payView.showToast(context.getResources().getString(ResourceUtils.getStringResource("networkerror")));
                    }
                }
            });
        }
    }

    /**
     * 获取支付渠道
     */
    public void loadPayChannels(final ApiCallback<JokePayChannelBean> callback) {
        // Reports straight to the caller's callback. With no view attached nothing is sent and the
        // callback never fires, so createPayOrder's chain stops without any message.
        if (payView != null) {
            AppIdApi.getPayChannels(
                    String.valueOf(BMApi.getCpGameId()),
                    callback);
        }
    }

    /**
     * 纯金流支付下单
     */
    public void payWithCash(final Bundle bundle, final HashMap<String, String> maps, final JokePayChannelBean.PayChannelBean payChannelBean, final JokePayView jokePayView) {
        // Confirms an order built by the caller from maps. On status 1 it fills the caller's
        // bundle in place with the returned order fields and passes them to selH5OrAppByCF to
        // choose the payment route.
        if (payView != null) {
            payView.showLoading("开始纯金流支付");
            AppIdApi.confirmOrder(maps, new ApiCallback<SdkPayOrderBean>() {
                @Override
                public void onSuccess(SdkPayOrderBean response) {
                    if (payView != null) {
                        payView.hideLoading();
                        if (response.status == 1) {
                            // Set before the route is chosen, so a later status query for this
                            // order can act on a paid result.
                            paying = true;
                            //保存订单号
                            SharedPreferences sharedPreferences = context.getSharedPreferences("PayOrder", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("orderNo", response.content.orderNo);
                            editor.apply();
                            //开始支付
                            bundle.putString("appOrderNo", response.content.orderNo);//订单号
                            bundle.putString("notifyUrl", response.content.notifyUrl);//回调地址
                            bundle.putString("attach", String.valueOf(response.content.attach));//透传参数
                            bundle.putString("roleName", StringUtils.encode(BmUserPrefs.getNickName(context, BmUserPrefs.getUserId(context))));
                            bundle.putString("appId", response.content.appId);//游戏id
                            bundle.putString("signature", response.content.signature);
                            // The "orderNo" key carries bmbOrderNo, while "appOrderNo" carries the
                            // order number.
                            bundle.putString("orderNo", response.content.bmbOrderNo);

                            // Flattens the bundle into a String map. Bundle.getString returns null
                            // for values that are not Strings, so such keys map to null.
                            HashMap<String, String> map = new HashMap<>();
                            for (String key : bundle.keySet()) {
                                String res = bundle.getString(key);
                                map.put(key, res);
                            }
                            // Put after the copy, so this package name replaces any packageName
                            // taken from the bundle.
                            map.put("packageName", context.getPackageName());
                            //选择支付方式
                            JokePayImpl.selH5OrAppByCF(payChannelBean, map, jokePayView, context);


                        } else {
                            payView.showError(response.msg);
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    if (payView != null) {
                        payView.hideLoading();
                        payView.showError(message);
                    }
                }
            });
        }
    }

    /**
     * 支付结果 查询
     */
    public void queryPayResult(String orderNo, final HashMap<String, String> maps) {
        // Polls the order status. A status-1 reply with payStatus 1 while paying is set submits
        // the result through confirmBmbOrder. Any other payStatus, or paying already cleared,
        // shows a failure. A reply with another status is shown as that number, so 0 appears as
        // "0".
        AppIdApi.getInstance().queryPayStatus(orderNo, new ApiCallback<PayResultBean>() {
            @Override
            public void onSuccess(PayResultBean response) {
                if (response != null && response.getStatus() == 1) {//成功
                    if (response.getContent().getPayStatus() == 1 && payView != null && paying) {//支付成功
                        //确认提交支付结果
                        confirmBmbOrder(maps);
                        // Cleared right after the confirm request is issued, so a later query
                        // reply finds paying false and does not confirm a second time.
                        paying = false;
                    } else {//支付失败
                        if (payView != null) {
                            payView.showError("支付失败");
                        }
                    }
                } else {//接口调用失败
                    if (response != null) {
                        if (payView != null) {
                            payView.showToast(String.valueOf(response.getStatus()));
                        }
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                // The failure message is written to the log file and uploaded before the fixed
                // code "10000007" is shown.
                writeExceptionLog(message);
                if (payView != null) {
                    payView.showToast("10000007");
                }
            }

        });

    }

    /**
     * 支付结果 查询
     */
    public void queryPayResultQuietly(String orderNo, final HashMap<String, String> maps) {
        // Same as queryPayResult, except that a null reply or a status other than 1 is ignored
        // without any message.
        AppIdApi.getInstance().queryPayStatus(orderNo, new ApiCallback<PayResultBean>() {
            @Override
            public void onSuccess(PayResultBean response) {
                if (response != null && response.getStatus() == 1) {//成功
                    if (response.getContent().getPayStatus() == 1 && payView != null && paying) {//支付成功
                        //确认提交支付结果
                        confirmBmbOrder(maps);
                        paying = false;
                    } else {//支付失败
                        if (payView != null) {
                            payView.showError("支付失败");
                        }
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                writeExceptionLog(message);
                if (payView != null) {
                    payView.showToast("10000007");
                }
            }

        });

    }


    /**
     * 确认提交支付结果
     */
    public void confirmBmbOrder(HashMap<String, String> maps) {
        // Submits the paid order with maps, modifying the caller's map in place. When
        // createRechargeOrder saved a recharge order number (type 2), that number is added as
        // bmbOrderNo. An empty stored value adds nothing.
        if (payView != null) {
            payView.showLoading("开始纯金流支付");
            final SharedPreferences prefs = context.getSharedPreferences("BmbOrderNo", Context.MODE_PRIVATE);
            String bmbOrder = prefs.getString("bmbOrder", "");
            if (!bmbOrder.isEmpty()) {
                maps.put("bmbOrderNo", bmbOrder);//八门币充值订单号
            }
            AppIdApi.confirmOrder(maps, new ApiCallback<SdkPayOrderBean>() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public void onSuccess(SdkPayOrderBean response) {
                    //清除订单号
                    prefs.edit().clear().apply();
                    if (payView != null) {
                        payView.hideLoading();
                        if (response.status == 1) {
                            payView.onPayPageClosed();
                        } else {
                            payView.showError(response.msg);
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    writeExceptionLog(message);
                    if (payView != null) {
                        payView.hideLoading();
                        payView.showError(message);
                        // Both the server message and the fixed code are shown.
                        payView.showToast("10000007");
                    }
                }
            });
        }
    }


    /**
     * 查询支付结果
     */
    public void checkOrderStatus(String orderNo) {


        // Closes the pay page on a paid status while paying is set, clearing paying first. Unlike
        // queryPayResult it does not call confirmBmbOrder, and a null or non-1 reply shows a
        // generic server error.
        AppIdApi.getInstance().queryPayStatus(orderNo, new ApiCallback<PayResultBean>() {
            @Override
            public void onSuccess(PayResultBean response) {
                if (response != null && response.getStatus() == 1) {//成功
                    if (response.getContent().getPayStatus() == 1 && payView != null && paying) {//支付成功
                        paying = false;
                        payView.onPayPageClosed();
                    } else {//支付失败
                        if (payView != null) {
                            payView.showError("支付失败");
                        }
                    }
                } else {
                    if (payView != null) {
                        payView.showError("服务器异常");
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                if (payView != null) {
                    payView.showToast("10000007");
                }
            }

        });


    }


    /**
     * 创建充值订单
     */
    public void createRechargeOrder(final Bundle bundle, final HashMap<String, String> map, final JokePayChannelBean.PayChannelBean payChannelBean, final JokePayView jokePayView, final int type) {

        // Creates a recharge order of the given type, stores its order numbers, fills bundle with
        // the returned fields and lets selH5OrAppByCF choose the route. Only userId and appId are
        // in the map when sign is computed. totalAmount from bundle and productName and roleName
        // from map are added afterwards.
        final HashMap<String, String> maps = new HashMap<>();
        maps.put("userId", String.valueOf(BmUserPrefs.getUserId(context)));//用户id
        maps.put("appId", String.valueOf(BMApi.getCpGameId()));//appid
        maps.put("sign", SignUtils.sign(maps));
        maps.put("totalAmount", bundle.getString("totalAmount"));//金额
        maps.put("statisticsNo", AccountStore.getStatisticsNo(context));
        maps.put("platformId", "1");//平台id
        maps.put("productName", map.get("productName"));//商品名称
        maps.put("roleName", map.get("roleName"));//角色名
        maps.put("packageName", BMApi.getPackage_name());//包名
        maps.put("nickName", StringUtils.encode(BmUserPrefs.getNickName(context, BmUserPrefs.getUserId(context))));//昵称
        maps.put("type", String.valueOf(type));

        if (payView != null) {
            payView.showLoading("开始充值八门币-向服务器下单");
            //创建充值金额的订单
            AppIdApi.createOrder(maps, new ApiCallback<SdkPayOrderBean>() {
                @Override
                public void onSuccess(SdkPayOrderBean response) {
                    if (payView != null) {
                        payView.hideLoading();
                        if (response != null && response.status == 1) {
                            paying = true;
                            //保存订单号
                            SharedPreferences sharedPreferences = context.getSharedPreferences("PayOrder", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("orderNo", response.content.orderNo);
                            editor.apply();

                            // Only type 2 writes the BmbOrderNo file. Other types leave any
                            // earlier value there, and confirmBmbOrder would still send it.
                            if (type == 2) {
                                //保存充值八门币订单号
                                SharedPreferences prefs = context.getSharedPreferences("BmbOrderNo", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editors = prefs.edit();
                                editors.putString("bmbOrder", response.content.bmbOrderNo);
                                editors.apply();
                            }

                            //开始支付
                            bundle.putString("appOrderNo", response.content.orderNo);//订单号
                            bundle.putString("notifyUrl", response.content.notifyUrl);//回调地址
                            bundle.putString("attach", String.valueOf(response.content.attach));//透传参数
                            bundle.putString("roleName", StringUtils.encode(BmUserPrefs.getNickName(context, BmUserPrefs.getUserId(context))));
                            bundle.putString("appId", response.content.appId);//游戏id
                            bundle.putString("signature", response.content.signature);
                            bundle.putString("orderNo", response.content.bmbOrderNo);
                            // This new map shadows the map parameter, which was read only for
                            // productName and roleName before the request.
                            HashMap<String, String> map = new HashMap<>();
                            for (String key : bundle.keySet()) {
                                String res = bundle.getString(key);
                                map.put(key, res);
                            }
                            map.put("packageName", context.getPackageName());

                            //选择支付方式
                            JokePayImpl.selH5OrAppByCF(payChannelBean, map, jokePayView, BMApi.mContext);

                        } else {
                            payView.showToast(response.msg);
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    if (payView != null) {
                        payView.hideLoading();
                        payView.showToast("10000007");
                    }

                }
            });
        }
    }


    /**
     * Writes msg to exception_log.txt under external storage and replaces its contents, since
     * FileWriter is opened without append. It then asks SdkLoginService to upload that path. IO
     * errors are only printed, and the upload is requested even when writing failed.
     */
    public void writeExceptionLog(String msg) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/exception_log.txt";
        try {
            File file = new File(path);
            file.createNewFile();
            BufferedWriter bf = new BufferedWriter(new FileWriter(file));
            bf.write(msg);
            bf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        SdkLoginService.uploadLog(path);
    }

}
