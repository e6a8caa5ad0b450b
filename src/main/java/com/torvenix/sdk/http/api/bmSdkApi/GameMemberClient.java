/*
 * Sends the game-member query through a shared Retrofit client aimed at the pay server URL. Only
 * the scalars converter is registered, so the body arrives as a raw string. fetchGameMembers calls
 * onStart synchronously, and later, on the main-thread executor, it calls onFinish and then either
 * onResponse or onFailure.
 */
package com.torvenix.sdk.http.api.bmSdkApi;

import android.text.TextUtils;

import com.torvenix.sdk.config.ServerUrls;
import com.torvenix.sdk.http.client.HttpClientFactory;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class GameMemberClient {

    static Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(ServerUrls.payUrl)
            .addConverterFactory(ScalarsConverterFactory.create())
            .client(HttpClientFactory.buildClient())
            .callbackExecutor(HttpClientFactory.MAIN_THREAD)
            .build();

    private static BmService service = retrofit.create(BmService.class);

    public static void fetchGameMembers(HashMap<String, String> params, final RequestCallback<String> callback) {
        callback.onStart();
        service.getGameMembers(params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                callback.onFinish();
                int statusCode = response.code();
                // Every HTTP status reaches onResponse, not only 2xx. Retrofit leaves body() null
                // for non-2xx replies, and an empty body is also turned into null, so callers must
                // check both the status and the body.
                String body = response != null && !TextUtils.isEmpty(response.body()) ? response.body() : null;
                callback.onResponse(statusCode, body);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFinish();
                callback.onFailure(t, t.getMessage());
            }
        });

    }

}
