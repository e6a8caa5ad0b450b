/*
 * Wraps the message-center endpoints behind a lazily created singleton that shares one static
 * Retrofit client aimed at the message server URL. Gson is registered before scalars, so the
 * DataObject envelopes are parsed as JSON. syncMessages and loadMessageHistory both pass the
 * parsed envelope to dispatchResult, and each request ends in exactly one of onSuccess, onError or
 * onFailure, delivered on the main-thread executor. markMessageRead has no callback and only logs
 * transport failures.
 */
package com.torvenix.sdk.http.api.bmSdkApi;

import android.support.annotation.NonNull;
import android.util.Log;

import com.torvenix.sdk.config.ServerUrls;
import com.torvenix.sdk.http.api.callback.ResponseCallback;
import com.torvenix.sdk.http.bean.MessageCenter.DataObject;
import com.torvenix.sdk.http.bean.MessageCenter.MsgHistoryContentBean;
import com.torvenix.sdk.http.bean.MessageCenter.MsgSyncContentBean;
import com.torvenix.sdk.http.client.HttpClientFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/** 消息中心相关请求 */
public class MessageApi {
    /**
     * The client is built when the class loads, so ServerUrls.messageUrl must already be a valid
     * base URL by then. Retrofit rejects a malformed base URL, or one whose path does not end in
     * /, and class initialization then fails.
     */
    static Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(ServerUrls.messageUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
            .client(HttpClientFactory.buildClient())
            .callbackExecutor(HttpClientFactory.MAIN_THREAD)
            .build();
    private static MessageApi instance;
    private static MessageService service = retrofit.create(MessageService.class);

    /**
     * Locking on the class gives concurrent first callers the same instance. The instance holds no
     * state, and every call goes through the static service.
     */
    public static MessageApi getInstance() {
        synchronized (MessageApi.class) {
            if (instance == null) {
                instance = new MessageApi();
            }
            return instance;
        }
    }

    public void syncMessages(
            long userId, long appId, String appType, String terminal, String syncTime, final ResponseCallback<MsgSyncContentBean> callback) {
        service.syncMessages(userId, appId, appType, terminal, syncTime).enqueue(new Callback<DataObject<MsgSyncContentBean>>() {
            @Override public void onResponse(
                    @NonNull Call<DataObject<MsgSyncContentBean>> call, @NonNull Response<DataObject<MsgSyncContentBean>> response) {
                DataObject<MsgSyncContentBean> dataObject = response.body();
                dispatchResult(dataObject, callback);
            }

            // Network or conversion failures reach onFailure, not onError.
            @Override public void onFailure(@NonNull Call<DataObject<MsgSyncContentBean>> call, @NonNull Throwable t) {
                callback.onFailure();
            }
        });
    }

    /**
     * Every non-null body passes its status to handleStatusError before the callback runs. Success
     * needs status 1 and non-null content; anything else goes to onError with the server message.
     * Retrofit gives a null body for non-2xx replies, and these end in onFailure.
     */
    private <T> void dispatchResult(DataObject<T> dataObject, ResponseCallback<T> callback) {
        if (dataObject != null) {
            BmUserApi.handleStatusError(dataObject.getStatus(), dataObject.getMsg());
            // For example, a reply with status 1 and null content still goes to onError, carrying
            // the server msg, which may itself be null.
            if (dataObject.getStatus() == 1 && dataObject.getContent() != null) {
                callback.onSuccess(dataObject.getContent());
            } else {
                callback.onError(dataObject.getMsg());
            }
        } else {
            callback.onFailure();
        }
    }

    public void loadMessageHistory(
            long userId, long startId, String num, String requestTime, String sign, final ResponseCallback<MsgHistoryContentBean> callback) {
        // The start id, page size, request time and sign are passed through unchanged; no signing
        // is done here, so the caller must compute sign.
        service.loadMessageHistory(userId, startId, num, requestTime, sign).enqueue(new Callback<DataObject<MsgHistoryContentBean>>() {
            @Override public void onResponse(
                    @NonNull Call<DataObject<MsgHistoryContentBean>> call, @NonNull Response<DataObject<MsgHistoryContentBean>> response) {
                DataObject<MsgHistoryContentBean> dataObject = response.body();
                dispatchResult(dataObject, callback);
            }

            @Override public void onFailure(@NonNull Call<DataObject<MsgHistoryContentBean>> call, @NonNull Throwable t) {

                // onFailure receives no throwable, so callers cannot tell a timeout from a
                // conversion failure.
                callback.onFailure();
            }
        });
    }

    /**
     * Fire-and-forget: the reply's status is never checked and nothing is reported back, so
     * callers get no confirmation that the message was marked.
     */
    public void markMessageRead(long userId, long historyId) {
        service.markMessageRead(userId, historyId).enqueue(new Callback<DataObject>() {
            @Override public void onResponse(@NonNull Call<DataObject> call, @NonNull Response<DataObject> response) {
                DataObject dataObject = response.body();
                assert dataObject != null;
            }

            @Override public void onFailure(@NonNull Call<DataObject> call, @NonNull Throwable t) {
                // Transport failures are only logged under the janus_test tag.
                String msg = "messageReaded: thw=" + t.getMessage();
                Log.i("janus_test", msg);
            }
        });
    }

}
