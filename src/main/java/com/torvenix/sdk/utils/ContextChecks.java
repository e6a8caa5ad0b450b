/*
 * Answers whether a Context is usable, which here means only that it is non-null.
 */
package com.torvenix.sdk.utils;

import android.content.Context;

public class ContextChecks {

    /**
     * 存储类读写偏好前检查 Context 是否可用
     */
    public static boolean isValid(Context context) {
        return context != null;
    }
}
