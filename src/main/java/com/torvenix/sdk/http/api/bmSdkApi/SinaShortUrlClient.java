/*
 * Sends a long URL to a short-URL service through ShortUrlService and hands the raw text reply,
 * unparsed, to an ApiCallback on HttpClientFactory.MAIN_THREAD.
 */
package com.torvenix.sdk.http.api.bmSdkApi;

import com.torvenix.sdk.config.ServerUrls;
import com.torvenix.sdk.http.api.callback.ApiCallback;
import com.torvenix.sdk.http.client.HttpClientFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class SinaShortUrlClient {
    /**
     * The base URL goes through ServerUrls.route once, when the class loads, and the scalars
     * converter keeps the reply as plain text.
     */
    static Retrofit sinaRetrofit = new Retrofit.Builder()
            .baseUrl(ServerUrls.route("http://api.t.sina.com.cn/"))
            .addConverterFactory(ScalarsConverterFactory.create())
            .client(HttpClientFactory.buildClient())
            .callbackExecutor(HttpClientFactory.MAIN_THREAD)
            .build();

    private static ShortUrlService shortUrlService = sinaRetrofit.create(ShortUrlService.class);

    /**
     * Sends a fixed source value with url and passes the raw reply to onSuccess. A null body goes
     * to onFail.
     */
    public static void shortenUrl(String url,final ApiCallback<String> callback){
        Call<String> call = shortUrlService.shorten("YOUR_SINA_APP_KEY",url);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String responseStr = response.body();
                // Any 2xx text goes to onSuccess without being checked, even when the service
                // reports an error inside it.
                if (responseStr!=null) callback.onSuccess(responseStr);
                else callback.onFail("HTTP " + response.code());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Transport failures reach onFail as the exception's toString, class name
                // included.
                callback.onFail(t.toString());
            }
        });
    }
}
