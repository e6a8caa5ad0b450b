/*
 * Validates request parameters by finding the first entry whose value is null, showing a short
 * toast that names its key and returning false. A map or bundle with no null value, including an
 * empty one, gives true.
 */
package com.torvenix.sdk.utils;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import java.util.HashMap;

public class ParamChecker {

    /**
     * 检查参数是否为空
     */
    public static boolean checkParamsNotNull(Context context, HashMap<String, String> map) {
        // HashMap iteration order is unspecified, so when several values are null, which key gets
        // reported is not fixed.
        for (String param : map.keySet()) {
            if (map.get(param) == null) {
                Toast.makeText(context, "参数:" + param + "为空!!!", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * 检查参数是否为空
     */
    public static boolean checkBundleParams(Context context, Bundle map) {
        for (String param : map.keySet()) {
            String paramsValue = null;
            // Integer, String and Float values are read through typed getters, and any other
            // non-null value through String.valueOf; only a key mapped to null reaches the toast.
            if (map.get(param) instanceof Integer) {
                paramsValue = String.valueOf(map.getInt(param));
            } else if (map.get(param) instanceof String) {
                paramsValue = map.getString(param);
            }else if (map.get(param) instanceof Float) {
                paramsValue = String.valueOf(map.getFloat(param));
            } else if (map.get(param) != null) {
                paramsValue = String.valueOf(map.get(param));
            }
            if (paramsValue == null) {
                Toast.makeText(context, "参数:" + param + "为空!!!", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }
}
