/*
 * Drives a payment flow against PayApi and reports each step to a JokePayView. getPayChannel
 * fetches the available channels. selH5OrApp, or its static twin selH5OrAppByCF, takes one chosen
 * channel and either creates an order through getOrderInfo/getOrderInfoByCF ("app", "wap-app") or
 * opens JokeWapPay with a query string ("wap"). queryPayResult then asks for the outcome of an
 * order. Each PayApi request signs its parameter map with JokeSignUtils.getSign just before
 * sending, and the flow writes the static JokePlugin.Identification and JokePlugin.JokeOrderNo
 * along the way.
 */
package com.torvenix.plugin.pay.ui.present;

import android.content.Context;

import com.torvenix.plugin.pay.JokePlugin;
import com.torvenix.plugin.pay.http.HttpCallback;
import com.torvenix.plugin.pay.http.api.PayApi;
import com.torvenix.plugin.pay.http.bean.JokeOrderInfoBean;
import com.torvenix.plugin.pay.http.bean.JokePayChannelBean;
import com.torvenix.plugin.pay.http.bean.JokePayResultBean;
import com.torvenix.plugin.pay.jokepay.JokeWapPay;
import com.torvenix.plugin.pay.ui.view.JokePayView;
import com.torvenix.plugin.pay.utils.JokeSignUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class JokePayImpl {

    /**
     * Used only in selH5OrApp, for the package name in the wap query string and as the context
     * passed to JokeWapPay.
     */
    private Context mContext;
    /**
     * May be null; each request method checks it before starting, and getPayChannel and
     * queryPayResult check it again inside their callbacks.
     */
    private JokePayView jokePayView;
    public JokePayImpl(Context context, JokePayView jokePayView) {
        this.mContext = context;
        this.jokePayView = jokePayView;
    }

    /**
     * Shows loading, then requests the channels with a map of just appId plus its sign; loading is
     * hidden on both success and failure.
     */
    public void getPayChannel(String appId){
        if (jokePayView != null) {
            jokePayView.showLoading();
            HashMap<String,String> map = new HashMap<>();
            map.put("appId",appId);
            // getSign runs before the put, so the signature covers only the entries added earlier,
            // here appId alone.
            map.put("sign", JokeSignUtils.getSign(map));
            PayApi.getPayChannels(map, new HttpCallback<JokePayChannelBean>() {
                @Override
                public void onSuccess(JokePayChannelBean bean) {
                    if (jokePayView != null) {
                        jokePayView.hideLoading();
                        // Status 1 means success; any other status ends the flow through onFinish
                        // with the server's message, the same route a network failure takes.
                        if(bean.getStatus()==1){
                            jokePayView.showPayChannel(bean);
                        }else{
                            jokePayView.onFinish(bean.getMsg());
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    if (jokePayView != null) {
                        jokePayView.hideLoading();
                        jokePayView.onFinish(message);
                    }
                }

            });
        }
    }

    /**
     * Static version of selH5OrApp that takes the view and context as arguments instead of using
     * this instance's fields; it follows the same branches.
     */
    public static  void selH5OrAppByCF(final JokePayChannelBean.PayChannelBean payChannelBean, final HashMap<String,String> map, final JokePayView jokePayView,
                                       Context context) {
        // Set before the switch, so Identification is updated even when the type matches no case.
        JokePlugin.Identification = payChannelBean.getIdentification();
        switch (payChannelBean.getType()) {
            // Both types share the order path; the channel fields are written into the caller's
            // map itself, so the caller sees channelId, identification, platformId and returnUrl
            // afterwards.
            case "wap-app":
            case "app":
                //创建订单
                map.put("channelId", String.valueOf(payChannelBean.getId()));
                map.put("identification",payChannelBean.getIdentification());
                map.put("platformId","1");
                map.put("returnUrl","http://www.payhost.example/");

                getOrderInfoByCF(map, payChannelBean.getIdentification(), jokePayView);
                break;
            case "wap":
                try {

                    // The "wap" type creates no order here. The query string goes straight to
                    // JokeWapPay. userId, appOrderNo, productName, roleName and notifyUrl are
                    // URL-encoded, and URLEncoder.encode fails on null, so appOrderNo, productName
                    // and roleName must be present. Other values are inserted as they are.
                    String params = "appId=" + map.get("appId") + "&userId="
                            + URLEncoder.encode(String.valueOf(map.get("userId")), "utf-8") + "&appOrderNo=" + URLEncoder.encode(map.get("appOrderNo"), "utf-8") + "&totalAmount="
                            + map.get("totalAmount") + "&productName=" + URLEncoder.encode(map.get("productName"), "utf-8") + "&packageName="
                            + context.getPackageName() + "&signature=" + map.get("signature") + "&roleName=" + URLEncoder.encode(map.get("roleName"), "utf-8") + "&notifyUrl="
                            + URLEncoder.encode(String.valueOf(map.get("notifyUrl")), "utf-8") + "&channelId=" + payChannelBean.getId() + "&identification=" + payChannelBean.getIdentification() + "&platformId=1" ;
                    // Optional fields are appended, URL-encoded, only when the map holds a
                    // non-null value for them.
                    if(map.get("statisticsNo")!=null){
                        params=params+ "&statisticsNo=" + URLEncoder.encode(map.get("statisticsNo"), "utf-8");
                    }
                    if(map.get("attach")!=null){
                        params=params+ "&attach=" + URLEncoder.encode(map.get("attach"), "utf-8");
                    }

                    JokeWapPay pay = new JokeWapPay(JokeWapPay.WapPay, params);
                    pay.pay(context, null);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            // Any other type does nothing beyond the Identification update above.
            default:
                break;
        }
    }

    /**
     * Signs the whole order map and requests the order; on status 1 it stores the order number and
     * passes identification and bean to showOrderInfo, and otherwise it passes the message to
     * showError.
     */
    public static void getOrderInfoByCF(HashMap<String,String> map, final String identification, final JokePayView jokePayView) {
        if (jokePayView != null) {
            jokePayView.showLoading();
            // The sign has to be added after every other entry, because it is computed over what
            // the map holds at this point.
            map.put("sign",JokeSignUtils.getSign(map));
            PayApi.getOrderInfo(map, new HttpCallback<JokeOrderInfoBean>() {
                @Override
                public void onSuccess(JokeOrderInfoBean bean) {
                    jokePayView.hideLoading();
                    if(bean.getStatus()==1){
                        // Stored before showOrderInfo runs, so view code that reads
                        // JokePlugin.JokeOrderNo there sees the new order number.
                        JokePlugin.JokeOrderNo = bean.getContent().getOrderNo();
                        jokePayView.showOrderInfo(identification, bean);
                    }else{
                        jokePayView.showError(bean.getMsg());
                    }
                }

                @Override
                public void onFailure(String message) {
                    jokePayView.hideLoading();
                    jokePayView.showError(message);
                }
            });



        }
    }

    /**
     * Instance version of selH5OrAppByCF; it uses mContext and reaches the view through
     * getOrderInfo.
     */
    public void selH5OrApp(final JokePayChannelBean.PayChannelBean payChannelBean, final HashMap<String,String> map) {
        JokePlugin.Identification = payChannelBean.getIdentification();
        switch (payChannelBean.getType()) {
            case "wap-app":
            case "app":
                //创建订单
                map.put("channelId", String.valueOf(payChannelBean.getId()));
                map.put("identification",payChannelBean.getIdentification());
                map.put("platformId","1");
                map.put("returnUrl","http://www.payhost.example/");

                getOrderInfo(map, payChannelBean.getIdentification());
                break;
            case "wap":
                try {
                    // Built with the same encoding rules as the wap string in selH5OrAppByCF, so
                    // the same required keys apply.
                    String params = "appId=" + map.get("appId") + "&userId="
                            + URLEncoder.encode(String.valueOf(map.get("userId")), "utf-8") + "&appOrderNo=" + URLEncoder.encode(map.get("appOrderNo"), "utf-8") + "&totalAmount="
                            + map.get("totalAmount") + "&productName=" + URLEncoder.encode(map.get("productName"), "utf-8") + "&packageName="
                            + mContext.getPackageName() + "&signature=" + map.get("signature") + "&roleName=" + URLEncoder.encode(map.get("roleName"), "utf-8") + "&notifyUrl="
                            + URLEncoder.encode(String.valueOf(map.get("notifyUrl")), "utf-8") + "&channelId=" + payChannelBean.getId() + "&identification=" + payChannelBean.getIdentification() + "&platformId=1" ;
                    if(map.get("statisticsNo")!=null){
                        params=params+ "&statisticsNo=" + URLEncoder.encode(map.get("statisticsNo"), "utf-8");
                    }
                    if(map.get("attach")!=null){
                        params=params+ "&attach=" + URLEncoder.encode(map.get("attach"), "utf-8");
                    }

                    JokeWapPay pay = new JokeWapPay(JokeWapPay.WapPay, params);
                    pay.pay(mContext, null);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same request and result handling as getOrderInfoByCF, but it reports to this instance's
     * view.
     */
    public void getOrderInfo(HashMap<String,String> map, final String identification) {
        if (jokePayView != null) {
            jokePayView.showLoading();
            map.put("sign",JokeSignUtils.getSign(map));
            PayApi.getOrderInfo(map, new HttpCallback<JokeOrderInfoBean>() {
                @Override
                public void onSuccess(JokeOrderInfoBean bean) {
                        jokePayView.hideLoading();
                        if(bean.getStatus()==1){
                            JokePlugin.JokeOrderNo = bean.getContent().getOrderNo();
                            jokePayView.showOrderInfo(identification, bean);
                        }else{
                            jokePayView.showError(bean.getMsg());
                        }
                }

                @Override
                public void onFailure(String message) {
                        jokePayView.hideLoading();
                        jokePayView.showError(message);
                }
            });



        }
    }

    /**
     * Unlike the other requests, this one shows no loading indicator; the signed map holds only
     * orderNo and identification.
     */
    public void queryPayResult(String orderNo, String identification) {
        if (jokePayView != null) {
            HashMap<String,String> map = new HashMap<>();
            map.put("orderNo",orderNo);
            map.put("identification",identification);
            map.put("sign",JokeSignUtils.getSign(map));
            PayApi.getPayResult(map, new HttpCallback<JokePayResultBean>() {
                @Override
                public void onSuccess(JokePayResultBean bean) {
                    if (jokePayView != null) {
                        // The bean is passed on without a status check, so showPayResult decides
                        // whether the payment succeeded.
                        jokePayView.showPayResult(bean);
                    }
                }

                @Override
                public void onFailure(String message) {
                    if (jokePayView != null) {

                        // A network failure is reported as a null bean, so showPayResult must
                        // treat null as a failed or unknown result.
                        jokePayView.showPayResult(null);
                    }
                }
            });
        }
    }
}
