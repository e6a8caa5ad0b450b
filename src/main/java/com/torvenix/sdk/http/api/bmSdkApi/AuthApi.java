/*
 * Retrofit endpoints that return raw string bodies: a form-encoded login POST built from a field
 * map, and a token-refresh GET with no parameters.
 */
package com.torvenix.sdk.http.api.bmSdkApi;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface AuthApi {

    @FormUrlEncoded
    @POST("auth/login")
    Call<String> login(@FieldMap Map<String, String> map);

    @GET("auth/refresh")
    Call<String> refreshToken();
}
