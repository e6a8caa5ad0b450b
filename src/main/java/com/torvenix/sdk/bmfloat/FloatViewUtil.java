/*
 * Keeps one shared floating button tied to a single host activity. register records the host's
 * simple class name and the application, creates the FloatView once from the application context,
 * points its click at BmUserInfosActivity, and installs the lifecycle listener. The listener then
 * shows the button when an activity with the recorded name resumes, and hides it when any other
 * activity resumes or the host pauses. showFloat, hideFloat and destroyFloat act only on an
 * existing view, and destroyFloat drops the view so the next register builds a new one.
 */
package com.torvenix.sdk.bmfloat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.bmfloat.listener.OnFloatClickListener;
import com.torvenix.sdk.ui.activity.BmUserInfosActivity;
import com.torvenix.sdk.utils.ResourceUtils;

public class FloatViewUtil {

    public FloatView mFloatView;
    public ActivityLifecycleListener callback = new ActivityLifecycleListener();
    private static String mActivityName = "MainActivity";
    private static Application mApplication;

    /**
     * Creates the shared instance on the first call. Every caller, WindowService included, reaches
     * mFloatView through it.
     */
    public static FloatViewUtil getInstance() {
        if (null == floatViewUtil) {
            floatViewUtil = new FloatViewUtil();
        }
        return floatViewUtil;
    }

    public static FloatViewUtil floatViewUtil = null;

    public void register(final Activity activity) {
        //实例化并设置管理对象
        mApplication = activity.getApplication();
        // Only the simple class name is kept, so activities with the same simple name in different
        // packages all count as the host.
        mActivityName = activity.getClass().getSimpleName();
        if (mFloatView == null) {
            mFloatView = new FloatView(mApplication.getApplicationContext());
        }

        // The listener is replaced on every register and captures the activity passed in, so a
        // click always starts from the most recently registered activity.
        mFloatView.setFloatOnClickListener(new OnFloatClickListener() {
            @Override
            public void onFloatClick(View view) {
                Intent userInfos = new Intent(activity, BmUserInfosActivity.class);
                activity.startActivity(userInfos);
                activity.overridePendingTransition(ResourceUtils.getAnimResource("bm_fragment_slide_in_left"), ResourceUtils.getAnimResource("bm_fragment_slide_out_right"));

            }



        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                // Dropped first, so a repeated register leaves one copy that unRegister removes.
                mApplication.unregisterActivityLifecycleCallbacks(callback);
                mApplication.registerActivityLifecycleCallbacks(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解注册
     */
    public void unRegister() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                // mApplication is null until register runs. The resulting exception is caught and
                // printed.
                mApplication.unregisterActivityLifecycleCallbacks(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示悬浮窗
     */
    public void showFloat() {
        // A view and the BMApi.canShowFloatView switch are both required here, while hideFloat
        // needs only the view.
        if (null != mFloatView && BMApi.canShowFloatView){
            mFloatView.show();

        }
    }


    /**
     * 隐藏悬浮窗
     */
    public void hideFloat() {
        if (null != mFloatView) {
            mFloatView.hide();
        }
    }


    /**
     * 销毁
     */
    public void destroyFloat() {
        if (null != mFloatView) {
            mFloatView.destroy();
        }
        // Cleared even when it is already null, so showFloat and hideFloat do nothing until
        // register creates a new view.
        mFloatView = null;
    }

    // 捕获生命周期相关的类
    @SuppressLint("NewApi")
    class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Resuming any other activity hides the button, so it is visible only over the host.
            if (mActivityName.equals(activity.getClass().getSimpleName())) {
                FloatViewUtil.this.showFloat();
            } else {
                FloatViewUtil.this.hideFloat();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Pausing a non-host activity changes nothing, because the next resume decides
            // visibility.
            if (mActivityName.equals(activity.getClass().getSimpleName())) {
                FloatViewUtil.this.hideFloat();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

    }

}
