/*
 * Builds a fresh map on every call with the request fields all calls share: terminal and platform
 * from DeviceConstants, the game id from BMApi, and a statisticsNo.
 */
package com.torvenix.sdk.http.common;

import android.content.Context;
import android.text.TextUtils;

import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.utils.AccountStore;
import com.torvenix.sdk.utils.DateUtil;
import com.torvenix.sdk.utils.DeviceConstants;

import java.util.HashMap;

/**
 * 功能描述：公共请求参数
 */
public class CommonParams {

  public static final String CHANNEL_KEY = "BM_CP_CHANNEL";
  public static final String TERMINAL = "terminal";    //终端类型
  public static final String GAME_ID = "gameId";       //游戏id
  public static final String PLATFORM = "platform";    //来源系统
  public static final String STATISTICS_NO = "statisticsNo";

  public static HashMap<String, String> buildCommonParams(Context context) {
    HashMap<String, String> params = new HashMap<>();
    params.put(TERMINAL, DeviceConstants.TERMINAL);
    // Appending "" turns the numeric game id into its decimal text.
    params.put(GAME_ID, BMApi.getCpGameId() + "");
    params.put(PLATFORM, DeviceConstants.PLATFORM);
    // Example: a value of "0" sends AccountStore's statistics number, while a value of "abc" is
    // sent as statisticsNo unchanged.
    String  channel= DateUtil.getMetaValue(context,CHANNEL_KEY);
    // 未配置渠道或为默认渠道时使用账户中的统计号
    if (TextUtils.isEmpty(channel) ||TextUtils.equals("0",channel)||TextUtils.equals("default",channel)) {
      params.put(STATISTICS_NO, AccountStore.getStatisticsNo(context));
    } else {
      params.put(STATISTICS_NO, channel);
    }
    return params;
  }
}
