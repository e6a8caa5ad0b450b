/*
 * Entry point the host game calls to start the SDK, open login and start payment. newInstance must
 * run first, with an Activity, because it stores the context in the static mContext field. The
 * constructor, the payment checks and the login dialogs all read that field. newInstance sets up
 * crash upload, the server environment, the payment plugin and the databases. It fetches contact
 * settings in the background and returns one shared instance. openBmLoginDialogShow then picks an
 * auto-login dialog or an empty login form from saved credentials, and onDestroy clears the static
 * state so a later newInstance starts over.
 */
package com.torvenix.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.torvenix.core.db.provider.DatabaseProvider;
import com.torvenix.plugin.pay.JokePlugin;
import com.torvenix.plugin.pay.jokepay.JokePayCallBack;
import com.torvenix.sdk.bmfloat.FloatViewUtil;
import com.torvenix.sdk.bmfloat.WindowService;
import com.torvenix.sdk.config.SdkConfig;
import com.torvenix.sdk.config.ServerUrls;
import com.torvenix.sdk.dialog.LoginDialog;
import com.torvenix.sdk.dialog.LoginFormDialog;
import com.torvenix.sdk.exception.CrashHandlerUpload;
import com.torvenix.sdk.http.api.callback.ApiCallback;
import com.torvenix.sdk.http.api.bmSdkApi.AppIdApi;
import com.torvenix.sdk.http.bean.CommunicationBean;
import com.torvenix.sdk.http.client.SignInterceptor;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.storage.FloatingWindowPrefs;
import com.torvenix.sdk.storage.UserStorage;
import com.torvenix.sdk.ui.activity.PayActivity;
import com.torvenix.sdk.utils.AccountStore;
import com.torvenix.sdk.utils.NetworkUtils;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.utils.RomUtils;
import com.torvenix.sdk.utils.StringUtils;
import com.torvenix.sdk.utils.ToastUtils;
import com.torvenix.sdk.utils.UserInfo;

public class BMApi {

    public static boolean isPaySuccess = false;
    public static boolean isPayBmb;
    public static boolean canShowFloatView;//判断浮窗是否应该触发菜单
    /**
     * Set to true by newInstance and to false by onDestroy, so other code can tell whether an SDK
     * session is running.
     */
    public static boolean threadCanRun;

    /**
     * Keys the game uses in the Bundle it passes to openPayActivity and payByChannel; the amount
     * under TOTAL_AMOUNT must be stored as a long.
     */
    public static final String PRODUCT_NAME = "productName";
    public static final String TOTAL_AMOUNT = "totalAmount";
    public static final String GAME_ORDER_NO = "gameOrderNo";
    public static final String USER_SEVER_ID = "serviceId";// 用户游戏区服 id
    public static final String USER_SEVER_NAME = "serviceName";// 用户游戏区服
    public static final String USER_ROLE_NAME = "roleName";// 用户游戏角色名
    public static final String REMARK = "remark";// 支付描述

    /**
     * Set by newInstance, also by openBmLoginDialogShow when it is still null, and set to null by
     * onDestroy.
     */
    public static Context mContext;
    private static int cpGameId;
    private static String package_name;
    /**
     * Shared instance built by the first newInstance call; onDestroy nulls it so the next
     * newInstance builds a new one.
     */
    public static BMApi bmApi;

    /**
     * Runs only from newInstance, after mContext is assigned; an empty network type string from
     * NetworkUtils means no usable network, which only shows a toast here.
     */
    private BMApi() {
        AccountStore.initDatabase(mContext.getApplicationContext());
        if ("".equals(NetworkUtils.getNetworkType(mContext))) {
            Toast.makeText(mContext, "没有检测到网络或当前网络环境较差！", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * The context is cast to Activity for the payment plugin and the permission request, so
     * passing a non-Activity context throws ClassCastException.
     */
    public static BMApi newInstance(Context context, int gameId,
                                    String packageName) {
        CrashHandlerUpload.getInstance().init(context.getApplicationContext());
        //保证登录、退出时浮标都是关闭状态
        FloatViewUtil.getInstance().destroyFloat();
        context.stopService(new Intent(context, WindowService.class));
        FloatViewUtil.getInstance().mFloatView = null;
        canShowFloatView = false;
        threadCanRun = true;
        mContext = context;
        ResourceUtils.appContext = context;
        cpGameId = gameId;
        package_name = packageName;
        // Environment 1 selects the addresses in the first case of ServerUrls.switchEnvironment,
        // then sets the signing credentials for it.
        networkInit(1);
        JokePlugin.init((Activity) mContext);
        DatabaseProvider.getInstance().init(context);
        AppIdApi.init(mContext, String.valueOf(cpGameId));
        // The request is asynchronous and failures are ignored, so the saved contact values keep
        // whatever they held before.
        AppIdApi.requestCommunication(new ApiCallback<CommunicationBean>() {
            @Override
            public void onFailure(String msg) {
            }

            @Override
            public void onSuccess(CommunicationBean mCommunicationBean) {
                if (mCommunicationBean != null) {
                    // The contact fields are saved only when the status is 1 and content is
                    // present.
                    if (mCommunicationBean.getStatus() == 1 && mCommunicationBean.getContent() != null) {
                        BmUserPrefs.saveKefuQq(mContext, mCommunicationBean.getContent().getCustomerServiceQQ());
                        BmUserPrefs.savePlayerGroupQq(mContext, mCommunicationBean.getContent().getPlayerGroupQQ());
                        BmUserPrefs.savePlayerGroupKey(mContext, mCommunicationBean.getContent().getPlayerGroupKey());
                    }
                }
            }
        });
        // When read access is missing, both read and write are requested with request code 1; the
        // answer goes to the host Activity's permission result callback.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions((Activity) mContext, perms, 1);
        }
        // Only the first call runs the constructor, so its account database setup and network
        // toast happen once per session.
        if (bmApi == null) {
            bmApi = new BMApi();
        }
        // The floating-ball permission request runs only when FloatingWindowPrefs.isFirstLaunch
        // returns false.
        if (!FloatingWindowPrefs.isFirstLaunch(mContext)) {
            RomUtils romUtils = new RomUtils(null);
            romUtils.requestFloatingBallPermission(context);
        }
        return bmApi;
    }

    /**
     * Each failed check shows a toast and returns without calling the listener. A name of 65
     * characters is rejected, and so are an order number over 100 characters and a role name over
     * 80. Server id, server name and remark are not checked.
     */
    public static void openPayActivity(Bundle bundle,
                                       CallbackListener listener) {
        String payName = bundle.getString(BMApi.PRODUCT_NAME);
        if (TextUtils.isEmpty(payName) || payName.length() > 64) {
            ToastUtils.show(mContext, "商品名称为空或长度超限");
            return;
        }
        // Bundle.getLong returns 0 when the key is missing or holds another type, so such an
        // amount passes the non-negative check as 0.
        long totalAmount = bundle.getLong(BMApi.TOTAL_AMOUNT);
        if (totalAmount < 0) {
            ToastUtils.show(mContext, "商品价格不能为负数");
            return;
        }
        String orderNo = bundle.getString(BMApi.GAME_ORDER_NO);
        if (TextUtils.isEmpty(orderNo) || orderNo.length() > 100) {
            ToastUtils.show(mContext, "订单号为空或长度超限");
            return;
        }
        String roleName = bundle.getString(BMApi.USER_ROLE_NAME);
        if (TextUtils.isEmpty(roleName) || roleName.length() > 80) {
            ToastUtils.show(mContext, "游戏角色名称为空或长度超限");
            return;
        }
        PayActivity.start(mContext, bundle, listener);
    }

    /**
     * 渠道支付入口
     *
     * @param activity 上下文Activity
     * @param channelListJson 渠道列表(JokePayChannelBean的json)，为空时由支付界面自己获取
     * @param bundle   游戏传过来的Bundle数据
     */
    public static void payByChannel(Context activity, String channelListJson,
                                    Bundle bundle, final JokePayCallBack listener) {
        // The context is cast to Activity here; a null channel list is allowed per the method
        // comment.
        JokePlugin.pay((Activity) activity, channelListJson, bundle, listener);
    }

    /**
     * 打开登录对话框
     *
     * @param listener 登录回调
     */
    public void openBmLoginDialog(CallbackListener listener, final Context context) {
        // Delegates directly, so both methods behave the same.
        openBmLoginDialogShow(listener, context);
    }


    /**
     * 真正 执行SDK登录的方法 ;
     * @param listener  登录回调
     * @param context Context
     */
    public void openBmLoginDialogShow(CallbackListener listener,
                                         final Context context) {
        // Stops the floating window service before any dialog appears.
        context.stopService(new Intent(context.getApplicationContext(),
                WindowService.class));
        // Fallback for callers that reach login without newInstance or after onDestroy.
        if (mContext == null) {
            mContext = context;
        }

        // With no network nothing else runs: no dialog opens and the listener is not called.
        if ("".equals(NetworkUtils.getNetworkType(context))) {
            Toast.makeText(mContext, "没有检测到网络或当前网络环境较差！", Toast.LENGTH_SHORT)
                    .show();
        } else {
            //保证在调取新的登录界面时浮标都是关闭状态
            FloatViewUtil.getInstance().hideFloat();

            // 后台获取 保存的userName、pwd
            UserInfo userInfo = AccountStore.queryAccount();
            // An empty user name triggers one database reopen and a second query before saved
            // credentials are treated as absent.
            if (TextUtils.isEmpty(userInfo.getUserName())) {
                // 再次读去 当前账号 数据。
                AccountStore.initDatabase(mContext.getApplicationContext());
                userInfo = AccountStore.queryAccount();
            }

            // Only when both name and password exist are they copied into UserStorage and the
            // login session, keeping the stored user id.
            if (!TextUtils.isEmpty(userInfo.getUserName())
                    && !TextUtils.isEmpty(userInfo.getPassword())) {
                UserStorage.putEncodedString(context, userInfo.getUserName(),
                        userInfo.getPassword());

                BmUserPrefs.saveLoginSession(context, userInfo.getUserName(),
                        userInfo.getPassword(), null, null, null, BmUserPrefs.getUserId(mContext));
            }

            String token = BmUserPrefs.getToken(context);
            // A stored user id of 0 counts as no user, becoming an empty string.
            String userid = BmUserPrefs.getUserId(context) == 0 ? "" : String.valueOf(BmUserPrefs.getUserId(context));

            // Auto-login needs both a saved token and a non-zero user id; the name and password
            // are read from prefs and passed through StringUtils.decode.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userid)) {
                // 自动登录用保存的用户名与密码
                new LoginDialog(mContext, StringUtils.decode(BmUserPrefs.getUserName(context, BmUserPrefs.getUserId(context))),
                        StringUtils.decode(BmUserPrefs.getPassword(context)), listener).show();
            } else {
                // 没有保存的账号
                new LoginFormDialog(mContext, listener).show();
            }
        }
    }

    /**
     * 显示悬浮菜单
     */
    public static void showFloatView(){
        FloatViewUtil.getInstance().showFloat();
    }
    /**
     * 隐藏悬浮菜单
     */
    public static void hideFloatView() {
        FloatViewUtil.getInstance().hideFloat();
    }

    /**
     * Stops the window service and resets the flags, game id, context and instance; package_name
     * is kept. newInstance must run again before the SDK is used.
     */
    public void onDestroy() {
        if (mContext != null) {
            mContext.stopService(new Intent(mContext, WindowService.class));
        }
        threadCanRun = false;
        canShowFloatView = false;
        cpGameId = 0;
        mContext = null;
        bmApi = null;
    }

    public static int getCpGameId() {
        return cpGameId;
    }

    public static void setCpGameId(int cpGameId) {
        BMApi.cpGameId = cpGameId;
    }

    public static String getPackage_name() {
        return package_name;
    }

    /**
     * Sets the environment, then the matching server addresses, then the request signing
     * credentials for it.
     */
    private static void networkInit(int environment) {
        SdkConfig.environment = environment;
        ServerUrls.switchEnvironment(environment);
        SignInterceptor.setCredentials(environment);
    }
}
