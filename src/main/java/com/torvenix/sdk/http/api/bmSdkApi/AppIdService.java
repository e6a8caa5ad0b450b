/*
 * Retrofit interface declaring every endpoint that AppIdApi calls. Retrofit generates one
 * implementation per base URL, and the Gson converter set on each Retrofit instance parses the
 * replies. Every instance exposes all the methods, so each method has to be called on the service
 * whose base URL serves it, as AppIdApi does with taurusService, platformService and payService.
 */
package com.torvenix.sdk.http.api.bmSdkApi;

import com.torvenix.plugin.pay.http.bean.JokePayChannelBean;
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

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Calls made through AppIdApi. Each group is created on its own base URL: the game's app id on
 * ServerUrls.taurusUrl, the account's cards, vouchers, records and VIP data on
 * ServerUrls.platformUrl, and the pay channels, orders and pay results on ServerUrls.payUrl.
 */
public interface AppIdService {

    // taurusUrl: 八门 app id of the CP game
    @GET("common/init")
    Call<DataObject<BamenAppIdBean>> getAppId(@Query("appId") String cpGameId);

    // platformUrl
    @GET("api/common/communication")
    Call<CommunicationBean> getCommunication(@Query("appId") String cpGameId);

    /**
     * QueryMap adds each map entry as a query parameter, so {page=1} is sent as ?page=1.
     */
    @GET("api/bmbCard/cardVoucher")
    Call<CardVoucherBean> getCardVouchers(@QueryMap Map<String, String> params);

    /**
     * Without a leading slash, the path is appended to the base URL's own path; a leading slash
     * would replace that path instead.
     */
    @GET("api/bmbCard/detail")
    Call<CardDetailsBean> getCardDetails(@QueryMap Map<String, String> params);

    @GET("api/bmbCard/list")
    Call<MoreCardBean> getMoreCards(@QueryMap Map<String, String> params);

    @GET("api/voucher/list")
    Call<MoreVoucherBean> getMoreVouchers(@QueryMap Map<String, String> params);

    @GET("api/bmbCard/usedRecord")
    Call<BmbUsedRecordBean> getBmbUsedRecords(@QueryMap Map<String, String> params);

    @GET("api/bmb/consumeRecord")
    Call<ConsumeRecordBean> getConsumeRecords(@QueryMap Map<String, String> params);

    @GET("api/bmb/orderRecord")
    Call<OrderRecordBean> getOrderRecords(@QueryMap Map<String, String> params);

    @GET("api/bmbCard/canUse")
    Call<CanUseCardVoucherBean> getUsableVouchers(@QueryMap Map<String, String> params);

    @GET("api/vip/all")
    Call<AllVipBean> getAllVip(@QueryMap Map<String, String> params);

    @GET("api/vip/grade")
    Call<VipGradeBean> getVipGrade(@QueryMap Map<String, String> params);

    // payUrl
    @GET("pay-payAisle")
    Call<PayAisleInfoBean> getPayAisleInfo(@QueryMap Map<String, String> params);

    /**
     * The app id is sent as a single appId query parameter rather than through a map.
     */
    @GET("pay-paychannel")
    Call<JokePayChannelBean> getPayChannels(@Query("appId") String appId);

    /**
     * FormUrlEncoded is required for FieldMap; the entries go in a form-encoded POST body, not in
     * the URL.
     */
    @FormUrlEncoded
    @POST("pay-createOrder")
    Call<SdkPayOrderBean> createOrder(@FieldMap Map<String, String> params);

    /**
     * Same form-field encoding as createOrder; only the path differs.
     */
    @FormUrlEncoded
    @POST("pay-confirmOrder")
    Call<SdkPayOrderBean> confirmOrder(@FieldMap Map<String, String> params);

    /**
     * The order number is sent as a query parameter, so orderNo 123 requests
     * pay-payStatus?orderNo=123.
     */
    @GET("pay-payStatus")
    Call<PayResultBean> getPayStatus(@Query("orderNo") String orderNo);
}
