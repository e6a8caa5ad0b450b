/*
 * Runs the automatic login as a chain of requests. A delayed runnable posts the login. A
 * successful login stores the token, starts fetchUserInfo, and calls enterGame, which looks the
 * user up, reports success to the callback and opens the next dialog. The active flag and the
 * handler are shared across all of this. dismiss clears both, and every response handler that
 * checks active then does nothing. The close-dialogs receiver is registered in the constructor and
 * unregistered in dismiss, so the two must stay paired. Login state is spread over BmUserPrefs,
 * UserStorage and static fields of SignInterceptor and BMApi.
 */
package com.torvenix.sdk.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenix.core.db.provider.DatabaseProvider;
import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.CallbackListener;
import com.torvenix.sdk.dialog2.BaseDialog;
import com.torvenix.sdk.bmfloat.FloatViewUtil;
import com.torvenix.sdk.bmfloat.WindowService;
import com.torvenix.sdk.http.api.bmSdkApi.BmUserApi;
import com.torvenix.sdk.http.api.bmSdkApi.GameMemberClient;
import com.torvenix.sdk.http.api.bmSdkApi.ResponseCallback;
import com.torvenix.sdk.http.api.bmSdkApi.SdkLoginService;
import com.torvenix.sdk.http.client.SignInterceptor;
import com.torvenix.sdk.http.common.CommonParams;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.storage.UserStorage;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.utils.StringUtils;
import com.torvenix.sdk.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Auto-login screen for a stored username and password. After a 2 second pause it sends the login
 * request. Each failure path that calls switchToLoginForm() replaces this dialog with LoginFormDialog.
 */
public class LoginDialog extends BaseDialog {
  private CallbackListener callback;
  /**
   * 进入游戏过程最底的文字
   */
  private TextView statusText;

  /**
   * 显示当前登录账号的提示文字
   */
  private TextView userLabel;
  /**
   * 用户用什么账号登陆
   */
  private String username;
  /**
   * 密码
   */
  private String password;
  /**
   * Created on the constructing thread. It holds only the delayed login runnable, which dismiss
   * removes by passing null.
   */
  private Handler handler = new Handler();

  /**
   * Cleared by dismiss and by the tap and cancel paths before they switch dialogs. Response
   * handlers test it so that replies arriving after the dialog is gone are dropped.
   */
  private boolean active = true;

  public LoginDialog(final Context context, String username, String password, CallbackListener callback) {
    super(context, callback);
    this.callback = callback;
    this.username = username;
    this.password = password;
    this.setContentView(ResourceUtils.getLayoutResource("bm_do_login"));
    active = true;
    // Unregistered in dismiss, so dismiss must run once per construction. A second
    // unregisterReceiver call would throw.
    context.registerReceiver(closeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
  }


  @Override
  public void dismiss() {
    super.dismiss();
    // After this point active is false, so any callback that checks it is ignored, and a login
    // still waiting out its two seconds is not sent.
    context.unregisterReceiver(closeReceiver);
    active = false;
    handler.removeCallbacksAndMessages(null);
  }

  @Override
  protected void initEvents() {
    // The username fills the format argument of the progress label string.
    userLabel.setText(context.getResources().
            getString(ResourceUtils.getStringResource("bm_strings_login_progress_label"), username));
    // For these 2000 ms the status text is visible and a tap on it switches to LoginFormDialog.
    // Hiding it below ends that chance once the request is sent.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // 开始登录前先隐藏最底部的状态文字
        statusText.setVisibility(View.INVISIBLE);

        // The credentials are put after the common set, so they win if a key coincides.
        HashMap<String, String> params = CommonParams.buildCommonParams(context);
        params.put("username", username);
        params.put("password", password);
        params.put("loginSource", "2");
        // BMApi.mContext is cast to Activity here, so it must be an Activity when the login fires.
        FloatViewUtil.getInstance().register((Activity) BMApi.mContext);

        SdkLoginService.login(params, new ResponseCallback<String>() {
          @Override
          public void onStart() {
          }

          @Override
          public void onFinish() {
          }

          @Override
          public void onSuccess(int statusCode, String responseBody) {
            // A reply that arrives after dismiss or a switch to the login form is ignored.
            if (active) {
              if (statusCode == 200) {
                try {
                  // Expected shape is status 1 with content holding accessToken and expires.
                  // content is read with getString and parsed again, so it may be a nested object
                  // or JSON text.
                  JSONObject jsonObject = new JSONObject(responseBody);
                  int status = jsonObject.getInt("status");
                  if (status == 1) {
                    String content = jsonObject.getString("content");
                    JSONObject jsonObjectContent = new JSONObject(content);
                    String accessToken = jsonObjectContent.getString("accessToken");
                    int expires = jsonObjectContent.getInt("expires");
                    // Stored in static fields so later signed requests can read the token and its
                    // expiry without this dialog.
                    SignInterceptor.tokenExpires = expires;
                    // The user id saved here is the one stored by an earlier session.
                    // fetchUserInfo and enterGame overwrite it afterwards.
                    BmUserPrefs.saveLoginInfo(context, accessToken, username, password, BmUserPrefs.getUserId(context));

                    UserStorage.putEncodedString(context, username, password);
                    // fetchUserInfo and enterGame run in parallel and both save the user id, so
                    // the last reply to arrive decides the stored value.
                    fetchUserInfo(accessToken);

                    SignInterceptor.accessToken = accessToken;

                    if (BMApi.mContext != null) {
                      BmUserPrefs.saveToken(BMApi.mContext, accessToken);
                    }
                    enterGame(accessToken);
                  } else {
                    // Any status other than 1 shows the server's msg and falls back to the manual
                    // form.
                    Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    switchToLoginForm();
                  }
                } catch (JSONException e) {
                  Toast.makeText(context, ResourceUtils.getStringResource("networkerror"), Toast.LENGTH_SHORT).show();
                  switchToLoginForm();
                } catch (NullPointerException exception) {
                  Toast.makeText(context, ResourceUtils.getStringResource("networkerror"), Toast.LENGTH_SHORT).show();
                  switchToLoginForm();
                }
              } else {
                Toast.makeText(context, ResourceUtils.getStringResource("networkerror"), Toast.LENGTH_SHORT).show();
                switchToLoginForm();
              }

            }
          }

          @Override
          public void onFailure(Throwable throwable, String responseBody) {
            if (active) {
              Toast.makeText(context, ResourceUtils.getStringResource("networkerror"), Toast.LENGTH_SHORT).show();
              switchToLoginForm();
            }
          }
        });
      }
    }, 2 * 1000L);
  }

  /**
   * Fetches the account profile and caches it per user. Missing keys fall back to uid 0,
   * headPortrait "1" and empty strings. Every failure path saves updUsername 0 and tel "". Only
   * onFailure checks active, so a successful reply is still saved after this dialog has closed.
   */
  private void fetchUserInfo(String token) {
    // With an empty token no request is made and nothing is saved.
    if (!TextUtils.isEmpty(token)) {
      HashMap<String, String> params = CommonParams.buildCommonParams(context);
      params.put("token", token);
      BmUserApi.fetchAccountInfo(token, params, new ResponseCallback<String>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onSuccess(int statusCode, String responseBody) {
          if (statusCode == 200) {
            try {
              JSONObject jsonObject = new JSONObject(responseBody);
              int status = jsonObject.getInt("status");
              if (status == 1) {
                JSONObject jsonObjectContent = new JSONObject(jsonObject.getString("content"));
                // If the reply has no id, uid stays 0 and 0 is still saved as the user id.
                int uid = 0;
                if (jsonObjectContent.has("id")) {
                  uid = jsonObjectContent.getInt("id");
                }
                BmUserPrefs.saveUserId(context, uid);

                int updUsername = 0;
                if (jsonObjectContent.has("updUsername")) {
                  updUsername = jsonObjectContent.getInt("updUsername");
                }
                String tel = "";
                if (jsonObjectContent.has("tel")) {
                  tel = jsonObjectContent.getString("tel");
                }
                String userName = "";
                if (jsonObjectContent.has("userName")) {
                  userName = jsonObjectContent.getString("userName");
                }
                String nickName = "";
                if (jsonObjectContent.has("nikeName")) {
                  nickName = jsonObjectContent.getString("nikeName");
                }
                String headPortrait = "1";
                if (jsonObjectContent.has("headPortrait")) {
                  headPortrait = jsonObjectContent.getString("headPortrait");
                }

                String headUrl = "";
                if (jsonObjectContent.has("headUrl")) {
                  headUrl = jsonObjectContent.getString("headUrl");
                }
                BmUserPrefs.saveUserName(context, userName, uid);
                // getUserId reads back the uid saved just above, so these entries share the same
                // key as the others.
                BmUserPrefs.saveNickName(context, nickName, BmUserPrefs.getUserId(context));
                BmUserPrefs.saveHeadPortrait(context, headPortrait, uid);
                BmUserPrefs.saveHeadUrl(context, headUrl, uid);

                BmUserPrefs.saveUserInfo(context, updUsername, tel, BmUserPrefs.getUserId(context));

                // Unlike the check in enterGame, the text "null" counts as a phone number here, so
                // credentials are saved for it too.
                if (!TextUtils.isEmpty(tel)) {
                  BmUserPrefs.saveUserCredentials(context, userName, token, BmUserPrefs.getUserId(context));
                }

              } else {
                // Status other than 1 resets the cached phone fields to 0 and "".
                BmUserPrefs.saveUserInfo(context, 0, "", BmUserPrefs.getUserId(context));
              }
            } catch (JSONException e) {
              e.printStackTrace();
              BmUserPrefs.saveUserInfo(context, 0, "", BmUserPrefs.getUserId(context));
            } catch (NullPointerException exception) {
              exception.printStackTrace();
              BmUserPrefs.saveUserInfo(context, 0, "", BmUserPrefs.getUserId(context));
            }
          } else {
            BmUserPrefs.saveUserInfo(context, 0, "", BmUserPrefs.getUserId(context));
          }
        }

        @Override
        public void onFailure(Throwable throwable, String responseBody) {
          // This is the only active check in fetchUserInfo.
          if (active) {
            BmUserPrefs.saveUserInfo(context, 0, "", BmUserPrefs.getUserId(context));
          }
        }
      });
    }
  }

  /**
   * Second step after a successful login. It sends searchUser for the username, and on status 1
   * it records the id and shows a welcome toast. It then starts WindowService, fires
   * fetchGameMembers with its reply ignored, and reports success with token and uid. Last it opens
   * the follow-up dialog and closes this one.
   */
  private void enterGame(final String token) {
    HashMap<String, String> params = CommonParams.buildCommonParams(context);
    params.put("nameOrTel", username);
    // username goes both into the nameOrTel parameter and as a separate argument to searchUser.
    BmUserApi.searchUser(params, username, new ResponseCallback<String>() {
      @Override
      public void onFailure(Throwable throwable, String responseBody) {
        if (active) {
          Toast.makeText(context, ResourceUtils.getStringResource("networkerror"), Toast.LENGTH_SHORT).show();
          switchToLoginForm();
        }
      }

      @Override
      public void onSuccess(int statusCode, String responseBody) {
        if (active) {
          if (statusCode == 200) {
            try {
              JSONObject jsonObject = new JSONObject(responseBody);
              int status = jsonObject.getInt("status");
              if (status == 1) {
                String content = jsonObject.getString("content");
                JSONObject jsonObjectContent = new JSONObject(content);

                int uid = 0;
                // The id is saved to both stores only when present. Otherwise uid stays 0 and is
                // reported as 0 in the bundle.
                if (jsonObjectContent.has("id")) {
                  uid = jsonObjectContent.getInt("id");
                  BmUserPrefs.saveUserId(context, uid);
                  UserStorage.putValue(context, "userId", uid);
                }

                ToastUtils toastUtils = new ToastUtils(context, username + ",欢迎回来!");
                toastUtils.setGravity(Gravity.TOP);
                toastUtils.show();

                DatabaseProvider.getInstance().init(context);
                // The application context is used so the service intent does not hold this
                // dialog's context.
                Intent intent = new Intent(getContext().getApplicationContext(), WindowService.class);

                getContext().startService(intent);

                HashMap<String, String> params = CommonParams.buildCommonParams(context);
                params.put("token", token);
                // gameId comes from BMApi and the token from the just-completed login. The reply
                // is discarded.
                params.put("gameId", String.valueOf(BMApi.getCpGameId()));
                GameMemberClient.fetchGameMembers(params, new ResponseCallback<String>() {
                  @Override
                  public void onStart() {

                  }

                  @Override
                  public void onFinish() {

                  }

                  @Override
                  public void onSuccess(int statusCode, String responseBody) {

                  }

                  @Override
                  public void onFailure(Throwable throwable, String responseBody) {

                  }
                });

                Bundle extra = new Bundle();
                extra.putString("com.torvenix.sdk.TOKEN", token);
                extra.putInt("com.torvenix.sdk.UID", uid);
                // Set before the callback runs, so code in onLoginSuccess already sees float views
                // allowed.
                BMApi.canShowFloatView = true;
                if (callback != null)
                  callback.onLoginSuccess(extra);

                // The follow-up dialog is shown before this one is dismissed. It depends only on
                // whether this response has a "tel" that is neither empty nor the server's text "null" (unbound).
                if (jsonObjectContent.has("tel") && !TextUtils.isEmpty(jsonObjectContent.getString("tel")) && !"null".equals(jsonObjectContent.getString("tel"))) {
                  // 已绑定手机号
                  new WebAdDialog(context, callback).show();
                } else {
                  // 没有手机号则 弹出绑定手机对话框
                  new NotBindTelDialog(context, callback).show();
                }

                // The isShowing guard keeps dismiss, and its unregisterReceiver, from running a
                // second time.
                if (isShowing()) {
                  dismiss();
                }
              } else {
                String msg = jsonObject.getString("msg");
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                switchToLoginForm();
              }
            } catch (JSONException e) {
              e.printStackTrace();
              switchToLoginForm();
            } catch (NullPointerException exception) {
              // The switch happens before the toast. Both use context, which stays valid after
              // this dialog closes.
              switchToLoginForm();
              Toast.makeText(context, ResourceUtils.getStringResource("networkerror"), Toast.LENGTH_SHORT).show();
            }
          } else {
            switchToLoginForm();
            Toast.makeText(context, ResourceUtils.getStringResource("networkerror"), Toast.LENGTH_SHORT).show();
          }
        }
      }

      @Override
      public void onStart() {
        if (active) {

        }
      }

      @Override
      public void onFinish() {
        if (active) {

        }
      }
    });
  }

  /**
   * Common fallback: opens LoginFormDialog and closes this dialog. Callers that must silence pending
   * responses set active to false first.
   */
  private void switchToLoginForm() {
    new LoginFormDialog(context, callback).show();
    // Same guard as in enterGame. A dismiss already done elsewhere, for example by the Home
    // receiver, is not repeated.
    if (isShowing()) {
      dismiss();
    }
  }

  @Override
  protected void initData() {
    // Tap on the status text during the wait. It hides the float view and sends logout
    // with the decoded stored token and auth, only if both are present, ignoring the reply. Then
    // it switches to manual login.
    statusText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        BMApi.hideFloatView();
        BMApi.canShowFloatView = false;
        String token = BmUserPrefs.getToken(context);
        String auth = BmUserPrefs.getAuth(context);
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(auth)) {
          HashMap<String, String> params = CommonParams.buildCommonParams(context);
          String realToken = StringUtils.decode(token);
          String realAuth = StringUtils.decode(auth);
          params.put("token", realToken);
          BmUserApi.logout(params, realAuth, new ResponseCallback<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(int statusCode, String responseBody) {

            }

            @Override
            public void onFailure(Throwable throwable, String responseBody) {

            }
          });
        }
        // Must come before switchToLoginForm() so a login reply arriving later is ignored rather than
        // opening a second LoginFormDialog.
        active = false;
        switchToLoginForm();
      }
    });

    // Back-key or outside-tap cancel also goes to the manual form, with active cleared first so a
    // pending login reply is dropped.
    setOnCancelListener(new OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        active = false;
        switchToLoginForm();
      }
    });
  }

  @Override
  protected void initViews() {
    // IDs are resolved by name at runtime, and initEvents and initData dereference these fields,
    // so this lookup must succeed first.
    statusText = findViewById(ResourceUtils.getIdResource("bm_loginDialog_status_message"));
    userLabel = findViewById(ResourceUtils.getIdResource("bm_loginDialog_user_label"));
  }

  /**
   * Watches system-dialog closes. A short Home press dismisses this dialog without opening
   * LoginFormDialog, and dismiss() clears active. The recent-apps reason is received but changes
   * nothing.
   */
  private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
    // These are the extra key and reason values carried by ACTION_CLOSE_SYSTEM_DIALOGS broadcasts.
    final String SYSTEM_DIALOG_REASON_KEY = "reason";
    final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
        String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
        // TextUtils.equals treats a missing reason (null) as a match for neither value, so such a
        // broadcast changes nothing.
        if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_HOME_KEY)) {
          //短按Home键
          if (isShowing())
            dismiss();
        } else if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_RECENT_APPS)) {
          //长按Home键或者activity切换键

        }
      }
    }

  };
}
