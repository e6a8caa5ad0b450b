/*
 * Static entry points for one group of SDK calls. Each is a Retrofit call sent to one of three
 * base URLs and answered on the main-thread executor. Most methods only enqueue the AppIdService
 * call and wrap the caller's ApiCallback with deliverTo, which turns the reply into onSuccess or
 * onFailure. init stores the CP game id, which getCommunicationInfo reads later, and starts
 * fetchAppId, which writes its reply into the database instead of returning it. Several public
 * methods are plain aliases that forward to another one. queryPayStatus is the only instance
 * method, reached through getInstance or getPayApi.
 */
package com.torvenix.sdk.http.api.bmSdkApi;

import android.content.Context;
import android.support.annotation.NonNull;

import com.torvenix.core.db.provider.DatabaseProvider;
import com.torvenix.plugin.pay.http.bean.JokePayChannelBean;
import com.torvenix.sdk.config.ServerUrls;
import com.torvenix.sdk.http.api.callback.ApiCallback;
import com.torvenix.sdk.http.bean.AllVipBean;
import com.torvenix.sdk.http.bean.BmbUsedRecordBean;
import com.torvenix.sdk.http.bean.CanUseCardVoucherBean;
import com.torvenix.sdk.http.bean.CardDetailsBean;
import com.torvenix.sdk.http.bean.CardVoucherBean;
import com.torvenix.sdk.http.bean.CommunicationBean;
import com.torvenix.sdk.http.bean.ConsumeRecordBean;
import com.torvenix.sdk.http.bean.MessageCenter.BamenAppIdBean;
import com.torvenix.sdk.http.bean.MessageCenter.DataObject;
import com.torvenix.sdk.http.bean.MoreCardBean;
import com.torvenix.sdk.http.bean.MoreVoucherBean;
import com.torvenix.sdk.http.bean.OrderRecordBean;
import com.torvenix.sdk.http.bean.PayAisleInfoBean;
import com.torvenix.sdk.http.bean.PayResultBean;
import com.torvenix.sdk.http.bean.SdkPayOrderBean;
import com.torvenix.sdk.http.bean.VipGradeBean;
import com.torvenix.sdk.http.client.HttpClientFactory;

import java.util.HashMap;

import org.greenrobot.greendao.AbstractDao;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 游戏 app id, 客服信息, 卡券, 记录, VIP 及八门币支付接口. The maps come signed from the callers.
 * Each reply parsed by Gson reaches onSuccess, whatever its status (the callers check it); a
 * request with no reply body, or one that fails, reaches onFailure with a message.
 */
public class AppIdApi {
    /**
     * The three builders differ only in base URL; each gets its own client from
     * HttpClientFactory.buildClient and runs callbacks on HttpClientFactory.MAIN_THREAD.
     */
    static Retrofit taurusRetrofit = new Retrofit.Builder()
            .baseUrl(ServerUrls.taurusUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(HttpClientFactory.buildClient())
            .callbackExecutor(HttpClientFactory.MAIN_THREAD)
            .build();

    static Retrofit platformRetrofit = new Retrofit.Builder()
            .baseUrl(ServerUrls.platformUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(HttpClientFactory.buildClient())
            .callbackExecutor(HttpClientFactory.MAIN_THREAD)
            .build();

    static Retrofit payRetrofit = new Retrofit.Builder()
            .baseUrl(ServerUrls.payUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(HttpClientFactory.buildClient())
            .callbackExecutor(HttpClientFactory.MAIN_THREAD)
            .build();

    /**
     * The services are created once, when the class loads, so the ServerUrls values read at that
     * moment stay in use for the life of the process.
     */
    private static AppIdService taurusService = taurusRetrofit.create(AppIdService.class);
    private static AppIdService platformService = platformRetrofit.create(AppIdService.class);
    private static AppIdService payService = payRetrofit.create(AppIdService.class);

    /**
     * Created lazily by getInstance; it is needed only to reach queryPayStatus.
     */
    private static AppIdApi instance;

    /**
     * The CP game id given at init, sent as appId.
     */
    private static String cpGameId;

    /**
     * Keeps the CP game id and fetches the game's 八门 app id into the database.
     */
    public static void init(Context context, String gameId) {
        // getCommunicationInfo sends cpGameId, so init has to run first for that request to carry
        // a game id.
        cpGameId = gameId;
        fetchAppId(context, gameId);
    }

    /**
     * Stores the app id of a status 1 reply as the only BamenAppIdBean row; any other outcome
     * leaves the table as it is.
     */
    public static void fetchAppId(final Context context, String gameId) {
        taurusService.getAppId(gameId).enqueue(new Callback<DataObject<BamenAppIdBean>>() {
            @Override
            public void onResponse(@NonNull Call<DataObject<BamenAppIdBean>> call, @NonNull Response<DataObject<BamenAppIdBean>> response) {
                DataObject<BamenAppIdBean> result = response.body();
                // Retrofit leaves the body null for a non-2xx reply, so such replies are skipped
                // here, along with any reply whose status is not 1 or that has no content.
                if (result != null && result.getStatus() == 1 && result.getContent() != null) {
                    AbstractDao<BamenAppIdBean, ?> dao = DatabaseProvider.getInstance().getDbManager(context).getBamenAppIdBeanDao();
                    // Clearing first removes any row stored under another key, which
                    // insertOrReplace alone would leave in place.
                    dao.deleteAll();
                    dao.insertOrReplace(result.getContent());
                }
            }

            @Override
            public void onFailure(@NonNull Call<DataObject<BamenAppIdBean>> call, @NonNull Throwable t) {
                // The caller gets no signal of the failure; the stack trace is only printed.
                t.printStackTrace();
            }
        });
    }

    /**
     * 客服QQ, 玩家群QQ 及加群 key
     */
    public static void getCommunicationInfo(ApiCallback<CommunicationBean> callback) {
        // Unlike the map-based calls below, this call builds its request from the stored cpGameId
        // alone.
        platformService.getCommunication(cpGameId).enqueue(deliverTo(callback));
    }

    /**
     * Alias of getCommunicationInfo with the same request and callback.
     */
    public static void requestCommunication(ApiCallback<CommunicationBean> callback) {
        getCommunicationInfo(callback);
    }

    /**
     * Like the platform calls after it, this sends the map as the query parameters of a GET on
     * platformUrl.
     */
    public static void getCardVouchers(HashMap<String, String> params, ApiCallback<CardVoucherBean> callback) {
        platformService.getCardVouchers(params).enqueue(deliverTo(callback));
    }

    public static void getCardDetails(HashMap<String, String> params, ApiCallback<CardDetailsBean> callback) {
        platformService.getCardDetails(params).enqueue(deliverTo(callback));
    }

    public static void fetchMoreCards(HashMap<String, String> params, ApiCallback<MoreCardBean> callback) {
        platformService.getMoreCards(params).enqueue(deliverTo(callback));
    }

    public static void fetchMoreVouchers(HashMap<String, String> params, ApiCallback<MoreVoucherBean> callback) {
        platformService.getMoreVouchers(params).enqueue(deliverTo(callback));
    }

    public static void getBmbUsedRecords(HashMap<String, String> params, ApiCallback<BmbUsedRecordBean> callback) {
        platformService.getBmbUsedRecords(params).enqueue(deliverTo(callback));
    }

    public static void getConsumeRecords(HashMap<String, String> params, ApiCallback<ConsumeRecordBean> callback) {
        platformService.getConsumeRecords(params).enqueue(deliverTo(callback));
    }

    public static void fetchOrderRecords(HashMap<String, String> params, ApiCallback<OrderRecordBean> callback) {
        platformService.getOrderRecords(params).enqueue(deliverTo(callback));
    }

    /**
     * 本次支付金额可用的八门币卡及代金券
     */
    public static void fetchUsableVouchers(HashMap<String, String> params, ApiCallback<CanUseCardVoucherBean> callback) {
        platformService.getUsableVouchers(params).enqueue(deliverTo(callback));
    }

    public static void getAllVip(HashMap<String, String> params, ApiCallback<AllVipBean> callback) {
        platformService.getAllVip(params).enqueue(deliverTo(callback));
    }

    public static void getVipGrade(HashMap<String, String> params, ApiCallback<VipGradeBean> callback) {
        platformService.getVipGrade(params).enqueue(deliverTo(callback));
    }

    /**
     * 支付通道开关
     */
    public static void getPayAisleInfo(HashMap<String, String> params, ApiCallback<PayAisleInfoBean> callback) {
        // Pay calls from here on go through payService and so to ServerUrls.payUrl.
        payService.getPayAisleInfo(params).enqueue(deliverTo(callback));
    }

    /**
     * Alias of getPayAisleInfo.
     */
    public static void fetchPayAisle(HashMap<String, String> params, ApiCallback<PayAisleInfoBean> callback) {
        getPayAisleInfo(params, callback);
    }

    /**
     * 游戏可用的支付渠道
     */
    public static void getPayChannels(String appId, ApiCallback<JokePayChannelBean> callback) {
        payService.getPayChannels(appId).enqueue(deliverTo(callback));
    }

    /**
     * Alias of getPayChannels.
     */
    public static void fetchPayChannels(String appId, ApiCallback<JokePayChannelBean> callback) {
        getPayChannels(appId, callback);
    }

    /**
     * 下单
     */
    public static void createOrder(HashMap<String, String> params, ApiCallback<SdkPayOrderBean> callback) {
        // Unlike the GET calls, this sends the map as form fields in a POST body.
        payService.createOrder(params).enqueue(deliverTo(callback));
    }

    /**
     * 确认八门币订单(bmbOrderNo)
     */
    public static void confirmOrder(HashMap<String, String> params, ApiCallback<SdkPayOrderBean> callback) {
        payService.confirmOrder(params).enqueue(deliverTo(callback));
    }

    public static void submitOrder(HashMap<String, String> params, ApiCallback<SdkPayOrderBean> callback) {
        // Forwards to confirmOrder, so it posts to pay-confirmOrder, not pay-createOrder.
        confirmOrder(params, callback);
    }

    public static AppIdApi getInstance() {
        // Locking on the class lets only one thread create the instance, so concurrent first calls
        // still get the same object.
        synchronized (AppIdApi.class) {
            if (instance == null) {
                instance = new AppIdApi();
            }
            return instance;
        }
    }

    /**
     * Returns the same singleton as getInstance.
     */
    public static AppIdApi getPayApi() {
        return getInstance();
    }

    /**
     * 支付结果查询
     */
    public void queryPayStatus(String orderNo, ApiCallback<PayResultBean> callback) {
        // Uses the shared static payService, so the result does not depend on which instance is
        // called.
        payService.getPayStatus(orderNo).enqueue(deliverTo(callback));
    }

    private static <T> Callback<T> deliverTo(final ApiCallback<T> callback) {
        return new Callback<T>() {
            @Override
            public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
                // Retrofit returns a null body for non-2xx replies, and those take the else
                // branch.
                if (response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    // For example, an HTTP 500 reply reaches the caller as "服务器异常 500".
                    callback.onFailure("服务器异常 " + response.code());
                }
            }

            @Override
            public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
                // Network errors and Gson parse errors both end up here;
                // ErrorMessages.toErrorMessage turns the throwable into the text the caller sees.
                callback.onFailure(ErrorMessages.toErrorMessage(t));
            }
        };
    }
}
