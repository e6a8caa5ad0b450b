/*
 * Turns a throwable into a short Chinese message chosen by exception type. Any other type gets the
 * unknown-error prefix followed by getMessage(), so a null message produces "未知错误null".
 */
package com.torvenix.sdk.http.api.bmSdkApi;

import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.json.JSONException;

public class ErrorMessages {

    public static String toErrorMessage(Throwable e) {
        String errorMsg = "未知错误" + e.getMessage();
        if (e instanceof UnknownHostException) {
            errorMsg = "网络不可用";
        } else if (e instanceof SocketTimeoutException) {
            errorMsg = "请求网络超时";
        } else if (e instanceof IOException) {
            errorMsg = "数据读取错误";
        } else if (e instanceof JsonParseException || e instanceof ParseException || e instanceof JSONException
                || e instanceof JsonIOException) {
            errorMsg = "数据解析错误";
        }
        return errorMsg;
    }
}
