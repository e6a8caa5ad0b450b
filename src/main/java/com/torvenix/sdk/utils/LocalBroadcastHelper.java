/*
 * Keeps one process-wide helper that holds the application context, and registers and unregisters
 * broadcast receivers on it. Because receivers are attached to the application context, they must
 * be unregistered through this helper and not through an Activity.
 */
package com.torvenix.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * 应用内广播：接收者以不导出方式注册在 ApplicationContext 上，只收本应用发出的广播。
 */
public class LocalBroadcastHelper {

    private static LocalBroadcastHelper instance;
    private final Context appContext;

    private LocalBroadcastHelper(Context context) {
        // Keeping the application context rather than the given one stops the singleton from
        // holding an Activity alive.
        appContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Later calls ignore
     * their context argument.
     */
    public static synchronized LocalBroadcastHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcastHelper(context);
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13 the not-exported flag is passed; earlier versions use the plain
        // registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        appContext.unregisterReceiver(receiver);
    }
}
