/*
 * Sends the plugin's three payment requests with Retrofit and Gson: channel list, order creation
 * and payment result. getService lazily builds one PayService and rebuilds it when
 * ServerUrls.payUrl differs from the url it was built with. Each public method strips null entries
 * from the caller's map and enqueues the call. ResultCallback reports an HTTP error, an empty body
 * or a thrown failure through the caller's HttpCallback, delivered on
 * HttpClientFactory.MAIN_THREAD.
 */
package com.torvenix.plugin.pay.http.api;


import com.torvenix.plugin.pay.http.HttpCallback;
import com.torvenix.plugin.pay.http.bean.JokeOrderInfoBean;
import com.torvenix.plugin.pay.http.bean.JokePayChannelBean;
import com.torvenix.plugin.pay.http.bean.JokePayResultBean;
import com.torvenix.sdk.config.ServerUrls;
import com.torvenix.sdk.http.client.HttpClientFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * 支付插件的接口，地址在 ServerUrls.payUrl 下，回调在主线程
 */
public class PayApi {

    interface PayService {

        /**
         * The channel list is sent as query parameters; the other two requests are form-encoded
         * POST bodies.
         */
        @GET("pay-paychannel")
        Call<JokePayChannelBean> getPayChannels(@QueryMap Map<String, String> params);

        @FormUrlEncoded
        @POST("pay-order")
        Call<JokeOrderInfoBean> getOrderInfo(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("pay-result")
        Call<JokePayResultBean> getPayResult(@FieldMap Map<String, String> params);
    }

    private static String baseUrl;
    private static PayService service;

    /**
     * 切换环境后按新的payUrl重建
     */
    private static synchronized PayService getService() {
        // Synchronized so concurrent first calls build only one service; a changed
        // ServerUrls.payUrl makes the next call build a new Retrofit with a fresh OkHttp client.
        // Retrofit rejects a base url that does not end in "/".
        if (service == null || !ServerUrls.payUrl.equals(baseUrl)) {
            baseUrl = ServerUrls.payUrl;
            // Connect, read and write each time out after 10 seconds.
            service = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(new OkHttpClient.Builder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(10, TimeUnit.SECONDS)
                            .writeTimeout(10, TimeUnit.SECONDS)
                            .build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(HttpClientFactory.MAIN_THREAD)
                    .build()
                    .create(PayService.class);
        }
        return service;
    }

    /** 空值不上传（签名同样不含空值） */
    private static Map<String, String> withoutNulls(HashMap<String, String> map) {
        // Builds a new map so the caller's map is left untouched; Retrofit's @QueryMap and
        // @FieldMap throw on null keys or values.
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
        return params;
    }

    public static void getPayChannels(HashMap<String, String> map, HttpCallback<JokePayChannelBean> callback) {
        // Returns at once; the result arrives later through ResultCallback.
        getService().getPayChannels(withoutNulls(map)).enqueue(new ResultCallback<JokePayChannelBean>(callback));
    }

    public static void getOrderInfo(HashMap<String, String> map, HttpCallback<JokeOrderInfoBean> callback) {
        getService().getOrderInfo(withoutNulls(map)).enqueue(new ResultCallback<JokeOrderInfoBean>(callback));
    }

    public static void getPayResult(HashMap<String, String> map, HttpCallback<JokePayResultBean> callback) {
        getService().getPayResult(withoutNulls(map)).enqueue(new ResultCallback<JokePayResultBean>(callback));
    }

    private static class ResultCallback<T> implements Callback<T> {
        private final HttpCallback<T> callback;

        ResultCallback(HttpCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            // A non-2xx status and a 2xx response with an empty body both count as failures, e.g.
            // a 502 reports "服务器异常(502)".
            if (response.isSuccessful() && response.body() != null) {
                callback.onSuccess(response.body());
            } else {
                callback.onFailure("服务器异常(" + response.code() + ")");
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            // Every thrown failure, whether a timeout, a lost connection or a body Gson cannot
            // parse, gets the same message.
            callback.onFailure("网络异常，请检查网络后重试");
        }
    }
}
