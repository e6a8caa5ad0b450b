/*
 * Sends the SDK's sign-in requests through one Retrofit client, which is built when the class
 * loads, points at the auth base URL, returns raw string bodies and runs callbacks on the main
 * thread through HttpClientFactory.MAIN_THREAD. login passes the status and body on to a
 * ResponseCallback. Both refreshToken variants read content.accessToken and content.expires from a
 * 200 reply and write them into SignInterceptor's static fields, so later requests signed by that
 * interceptor carry the new token. The Context variant then calls getUserInfo, which stores the
 * account fields in BmUserPrefs and starts WindowService on success. uploadLog deletes a local log
 * file once the server answers with status 1.
 */
package com.torvenix.sdk.http.api.bmSdkApi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torvenix.core.db.provider.DatabaseProvider;
import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.bmfloat.WindowService;
import com.torvenix.sdk.config.ServerUrls;
import com.torvenix.sdk.device.TokenEvent;
import com.torvenix.sdk.http.client.HttpClientFactory;
import com.torvenix.sdk.http.client.SignInterceptor;
import com.torvenix.sdk.http.common.CommonParams;
import com.torvenix.sdk.storage.BmUserPrefs;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class SdkLoginService {
    /**
     * ScalarsConverterFactory turns each body into a plain String, which the callers parse with
     * org.json. The client from buildClient contains SignInterceptor, so every call made through
     * this instance gets the signing and Authorization headers.
     */
    static Retrofit retrofit = new Retrofit.Builder().baseUrl(ServerUrls.authUrl).addConverterFactory(ScalarsConverterFactory.create()).client(HttpClientFactory.buildClient()).callbackExecutor(HttpClientFactory.MAIN_THREAD).build();
    private static AuthApi authApi = retrofit.create(AuthApi.class);

    /**
     * Calls onStart synchronously before the request is queued. Later, on the main thread,
     * onFinish always runs first and is followed by exactly one of onResponse or onFailure.
     */
    public static void login(HashMap<String, String> param, final ResponseCallback<String> callback) {
        callback.onStart();
        authApi.login(param).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                callback.onFinish();
                int code = response.code();
                // Collapses a null body and an empty body into null, so callers test only one
                // case. Any HTTP status, including 4xx and 5xx, reaches onResponse unfiltered.
                String result = !TextUtils.isEmpty(response.body()) ? response.body() : null;
                callback.onResponse(code, result);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFinish();
                callback.onFailure(t, t.getMessage());
            }
        });
    }

    /**
     * The callback order is onRefreshStart, then onRefreshFinish, then either onTokenRefreshed or
     * onRefreshFailure. A non-200 reply yields a failure with a null Throwable and a message such
     * as "HTTP 401".
     */
    public static void refreshToken(final TokenCallback callback) {

        callback.onRefreshStart();
        authApi.refreshToken().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    callback.onRefreshFinish();
                    // Retrofit leaves body() null for non-2xx replies, so only a 200 with a body
                    // is parsed.
                    if (response.code() == HttpURLConnection.HTTP_OK && response.body() != null) {
                        JSONObject json = new JSONObject(response.body());
                        JSONObject content = json.getJSONObject("content");
                        String token = content.getString("accessToken");
                        int expires = content.getInt("expires");
                        // intercept reads this field for the Authorization header of every later
                        // request. The copy saved in prefs is the fallback that intercept uses
                        // while the field is empty. When BMApi.mContext is null, the token is kept
                        // only in memory.
                        SignInterceptor.accessToken = token;
                        if (BMApi.mContext != null) {
                            BmUserPrefs.saveToken(BMApi.mContext, token);
                        }
                        SignInterceptor.tokenExpires = expires;
                        callback.onTokenRefreshed(new TokenEvent(expires, token));
                    } else {
                        callback.onRefreshFailure(null, "HTTP " + response.code());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onRefreshFailure(e, e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onRefreshFinish();
                callback.onRefreshFailure(t, t.getMessage());
            }
        });
    }

    /**
     * This variant reports nothing back: network failures, non-200 replies and parse errors are
     * dropped. On success it goes on to fetch the account with the new token.
     */
    public static void refreshToken(final Context context) {
        authApi.refreshToken().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.code() == HttpURLConnection.HTTP_OK && response.body() != null) {
                        JSONObject json = new JSONObject(response.body());
                        JSONObject content = json.getJSONObject("content");
                        String token = content.getString("accessToken");
                        int expires = content.getInt("expires");
                        SignInterceptor.accessToken = token;
                        if (BMApi.mContext != null) {
                            BmUserPrefs.saveToken(BMApi.mContext, token);
                        }
                        SignInterceptor.tokenExpires = expires;

                        getUserInfo(token, context);

                        if (BMApi.mContext != null) {
                            BmUserPrefs.saveToken(BMApi.mContext,token);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * A null or empty token makes no request and changes no stored data. Once a request is made,
     * every failure path resets the saved update flag to 0 and the phone to "".
     */
    public static void getUserInfo(String token, Context context) {
        if (!TextUtils.isEmpty(token)) {
            HashMap<String, String> param = CommonParams.buildCommonParams(context);
            param.put("token", token);
            BmUserApi.fetchAccountInfo(token, param, new ResponseCallback<String>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResponse(int code, String result) {
                    if (code == HttpURLConnection.HTTP_OK) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // Only status 1 counts as success. Any other status takes the reset
                            // branch.
                            if (json.getInt("status") == 1) {
                                String strContent = json.getString("content");
                                JSONObject content = new JSONObject(strContent);
                                // Each missing key gets a default: 0 for updUsername and id, "1"
                                // for headPortrait, and "" for the other strings. The nickname is
                                // read from the key "nikeName".
                                int updUsername = content.has("updUsername")?content.getInt("updUsername"):0;
                                String tel = content.has("tel")?content.getString("tel"):"";
                                String userName = content.has("userName")?content.getString("userName"):"";
                                String nickName = content.has("nikeName")?content.getString("nikeName"):"";
                                String headPortrait = content.has("headPortrait")?content.getString("headPortrait"):"1";
                                String headUrl = content.has("headUrl")?content.getString("headUrl"):"";
                                int userId = content.has("id")?content.getInt("id"):0;

                                DatabaseProvider.getInstance().init(context); // 管理数据库
                                // The id has to be saved first, because the following calls read
                                // it back through getUserId. A reply without "id" therefore stores
                                // and keys everything under user 0.
                                BmUserPrefs.saveUserId(context, userId);
                                BmUserPrefs.saveNickName(context, nickName, BmUserPrefs.getUserId(context));
                                BmUserPrefs.saveHeadPortrait(context, headPortrait, userId);
                                BmUserPrefs.saveHeadUrl(context, headUrl, userId);
                                BmUserPrefs.saveUserInfo(context, updUsername, tel, BmUserPrefs.getUserId(context));
                                // The username and token are saved only when the phone is
                                // non-empty.
                                if (!TextUtils.isEmpty(tel)) {
                                    BmUserPrefs.saveUserCredentials(context, userName, token, BmUserPrefs.getUserId(context));
                                }
                                // 启动float 服务.
                                Intent startIntent = new Intent(context.getApplicationContext(), WindowService.class);
                                context.startService(startIntent);
                            } else {
                                BmUserPrefs.saveUserInfo(context, 0, "", BmUserPrefs.getUserId(context));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            BmUserPrefs.saveUserInfo(context, 0, "", BmUserPrefs.getUserId(context));
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            BmUserPrefs.saveUserInfo(context, 0, "", BmUserPrefs.getUserId(context));
                        }
                    } else {
                        BmUserPrefs.saveUserInfo(context, 0, "", BmUserPrefs.getUserId(context));
                    }
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onFailure(Throwable t, String strError) {
                    // 清空 tel
                    BmUserPrefs.saveUserInfo(context, 0, "", BmUserPrefs.getUserId(context));
                }
            });
        }
    }

    /**
     * The file is deleted only after an HTTP 200 whose body has status 1. Every other outcome,
     * including a network failure, leaves it on disk.
     */
    public static void uploadLog(final String logPath) {
        BmUserApi.uploadFrontLog(logPath, new ResponseCallback<String>() {


            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResponse(int code, String result) {
                if (code == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.has("status")) {
                            int status = json.getInt("status");
                            if (status == 1) {
                                File file = new File(logPath);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, String strError) {

            }
        });
    }
}
