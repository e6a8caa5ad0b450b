package com.torvenix.sdk.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃日志: catches uncaught exceptions, appends a report to crash.txt in the root of external
 * storage, then hands the exception on to the handler that was there before. WindowService uploads
 * crash.txt on its next start and the upload deletes it.
 */
public class CrashHandlerUpload implements Thread.UncaughtExceptionHandler {

    private static CrashHandlerUpload instance;

    private Context mContext;

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandlerUpload() {
    }

    public static synchronized CrashHandlerUpload getInstance() {
        if (instance == null) {
            instance = new CrashHandlerUpload();
        }
        return instance;
    }

    /**
     * Installs this handler as the default one. init is called more than once (BMApi, WindowService):
     * the previous handler is kept only when it is not this one, so a crash is not handed back here.
     */
    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        writeCrashLog(thread, ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void writeCrashLog(Thread thread, Throwable ex) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/crash.txt";
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(new FileWriter(new File(path), true));
            pw.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
            if (mContext != null) {
                try {
                    PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                    pw.println("package: " + mContext.getPackageName() + " " + info.versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    pw.println("package: " + mContext.getPackageName());
                }
            }
            pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                    + " (" + Build.VERSION.SDK_INT + ")");
            pw.println("thread: " + thread.getName());
            ex.printStackTrace(pw);
            pw.println();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }
}
