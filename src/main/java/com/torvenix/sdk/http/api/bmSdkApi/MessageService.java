package com.torvenix.sdk.http.api.bmSdkApi;

import com.torvenix.sdk.http.bean.MessageCenter.DataObject;
import com.torvenix.sdk.http.bean.MessageCenter.MsgHistoryContentBean;
import com.torvenix.sdk.http.bean.MessageCenter.MsgSyncContentBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 消息中心接口, relative to ServerUrls.messageUrl. The query names follow what WindowService
 * sends: the platform app id of the game, the app type ("game"), the terminal ("taurus_sdk") and
 * the time of the last sync.
 */
public interface MessageService {

    @GET("api/message/sync")
    Call<DataObject<MsgSyncContentBean>> syncMessages(@Query("userId") long userId, @Query("appId") long appId,
            @Query("appType") String appType, @Query("terminal") String terminal, @Query("syncTime") String syncTime);

    @GET("api/message/history")
    Call<DataObject<MsgHistoryContentBean>> loadMessageHistory(@Query("userId") long userId, @Query("startId") long startId,
            @Query("num") String num, @Query("requestTime") String requestTime, @Query("sign") String sign);

    @FormUrlEncoded
    @POST("api/message/read")
    Call<DataObject> markMessageRead(@Field("userId") long userId, @Field("historyId") long historyId);
}
