/*
 * Declares one GET call that sends source and url_long as query parameters.
 */
package com.torvenix.sdk.http.api.bmSdkApi;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ShortUrlService {
    @GET("short_url/shorten.json")
    Call<String> shorten(@Query("source") String source, @Query("url_long") String url);
}
