/*
 * Drives a screen that checks the phone number already stored for the current user with an SMS
 * code. initViews finds the widgets and shows the stored number masked. initData may fetch and
 * cache customer-service contact values and sets the title according to whether a number is
 * stored. A click on the code button starts a Handler countdown that re-enables the button after
 * it runs out, and sends a code request. A click on the next button checks the typed code, and a
 * success or failure is reported to the registered BindResultListener.
 */
package com.torvenix.sdk.ui.fragment.bmUserSetting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenix.sdk.config.ServerUrls;
import com.torvenix.sdk.http.api.callback.ApiCallback;
import com.torvenix.sdk.http.api.bmSdkApi.AppIdApi;
import com.torvenix.sdk.http.api.bmSdkApi.BmUserApi;
import com.torvenix.sdk.http.api.bmSdkApi.ResponseCallback;
import com.torvenix.sdk.http.bean.CommunicationBean;
import com.torvenix.sdk.http.common.CommonParams;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.ui.activity.CommonWebActivity;
import com.torvenix.sdk.ui.fragment.BaseFragment;
import com.torvenix.sdk.utils.NetworkUtils;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.utils.ToastUtils;
import com.torvenix.sdk.widget.BmTopActionbar;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BmBindCheckTelFragment extends BaseFragment {
    /** The send code. */
    private Button getCodeButton; // 发送验证码
    private Button nextButton; // 下一步
    private EditText phoneInput;
    private EditText codeInput;
    private TextView boundPhoneText; // 已绑定手机号码
    private TextView qqText;
    private ImageView qqIcon;
    private View statusView;
    private View formView;
    private BmTopActionbar actionBar;

    /**
     * Becomes true in initData when no phone number is stored for the current user id, and picks
     * the bind or change title.
     */
    private boolean phoneUnbound = false;

    /**
     * Set to true at the end of initData; the shown code never reads it back.
     */
    private boolean initialized = false;

    /**
     * Receives the result of checkVerificationCode; it stays null until setBindResultListener is
     * called with a non-null value.
     */
    BmUserSettingFragment.BindResultListener listener;
    /**
     * 手机验证计时器
     */
    private int countdown = 60;

    @SuppressLint("HandlerLeak")
    final Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The decrement comes before the label is drawn, so the first message, sent at once by
            // sendVerificationCode, already shows 59s.
            countdown--;
            getCodeButton.setText(Html.fromHtml("<font color='#cccccc'>重新获取</font><font color='#ff0000'>(" + countdown + "s)</font>"));

            getCodeButton.setBackgroundResource(ResourceUtils.getDrawableId("bm_shape_btn_bg4"));

            // Starting from 60, the 60th message brings countdown to 0; that frame's "(0s)" label
            // is replaced at once below, so the button is disabled for about 59 seconds.
            if (countdown > 0) {
                Message message = countdownHandler.obtainMessage();
                countdownHandler.sendMessageDelayed(message, 1000);
            } else {
                // Resetting to 60 here lets the next click start a full countdown, and re-enabling
                // is the only place the button comes back after sendVerificationCode disabled it.
                countdown = 60;
                getCodeButton.setText("获取验证码");
                getCodeButton.setBackgroundResource(ResourceUtils.getDrawableId("bm_shape_btn_bg1"));
                getCodeButton.setEnabled(true);
            }
        }
    };

    /**
     * Cross-fades between the status view and the form. Both views are made visible first so their
     * alpha animations can be seen, and each end listener then hides the view that faded out.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
            statusView.setVisibility(View.VISIBLE);
            statusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    statusView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
            formView.setVisibility(View.VISIBLE);
            formView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    formView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            // Without the animation API the swap happens at once, with the same final visibility
            // as the animated branch.
            statusView.setVisibility(show ? View.VISIBLE : View.GONE);
            formView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void initData() {

        // The contact values are fetched only when no customer-service QQ is cached yet; a failed
        // fetch is ignored and the next initData tries again.
        if(TextUtils.isEmpty(BmUserPrefs.getKefuQq(context))) {
            AppIdApi.getCommunicationInfo(new ApiCallback<CommunicationBean>() {

                @Override
                public void onSuccess(CommunicationBean communicationBean) {
                    if(communicationBean != null) {
                        // The three values are saved only for status 1 with non-null content.
                        // qqText is filled from prefs in initViews, and this callback does not
                        // update it.
                        if(communicationBean.getStatus() == 1 && communicationBean.getContent() != null) {
                            BmUserPrefs.saveKefuQq(context, communicationBean.getContent().getCustomerServiceQQ());
                            BmUserPrefs.savePlayerGroupQq(context, communicationBean.getContent().getPlayerGroupQQ());
                            BmUserPrefs.savePlayerGroupKey(context, communicationBean.getContent().getPlayerGroupKey());
                        }
                    }
                }

                @Override
                public void onFailure(String s) {

                }
            });
        }
        initialized = true;
        // This dereferences actionBar, so initViews must already have run. The title set here
        // replaces the one set by initActionBar.
        phoneUnbound = TextUtils.isEmpty(BmUserPrefs.getTel(context, BmUserPrefs.getUserId(context)));
        if (phoneUnbound) {
            actionBar.setTitle("绑定手机号", ResourceUtils.getColorId("bm_sdk_color_black_000000"));
        } else {
            actionBar.setTitle("修改手机号", ResourceUtils.getColorId("bm_sdk_color_black_000000"));
        }
    }

    @Override
    protected void initViews() {
        actionBar = rootView.findViewById(ResourceUtils.getId("bm_user_bind_tel_actionbar"));
        phoneInput = rootView.findViewById(ResourceUtils.getId("et_dialogBindTel_inputTel"));
        codeInput = rootView.findViewById(ResourceUtils.getId("et_dialogBindTel_inputVerificationCode"));
        getCodeButton = rootView.findViewById(ResourceUtils.getId("btn_dialogBindTel_getVerificationCode"));
        nextButton = rootView.findViewById(ResourceUtils.getId("btn_dialogBindTel_nextStep"));
        statusView = rootView.findViewById(ResourceUtils.getId("bm_bindTelDialog_status"));
        formView = rootView.findViewById(ResourceUtils.getId("bm_bindTelDialog_form"));
        boundPhoneText = rootView.findViewById(ResourceUtils.getId("bm_user_bind_tel_check_phone"));
        qqIcon = rootView.findViewById(ResourceUtils.getId("bm_user_bind_tel_qq1"));
        qqText = rootView.findViewById(ResourceUtils.getId("bm_user_bind_tel_qqtv"));
        // The fragment itself is the click listener for all three widgets, and onClick tells them
        // apart by reference.
        qqIcon.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        qqText.setText(BmUserPrefs.getKefuQq(context));
        // The number is masked by keeping its first three characters and everything from index 7
        // on, e.g. "13800001234" becomes "138****1234".
        if(!TextUtils.isEmpty(BmUserPrefs.getTel(context, BmUserPrefs.getUserId(context)))) {
            // 隐藏手机号第 4 到第 7 位
            String number = BmUserPrefs.getTel(context, BmUserPrefs.getUserId(context)).substring(0, 3) + "****" + BmUserPrefs.getTel(context, BmUserPrefs.getUserId(context)).substring(7);

            boundPhoneText.setText("当前已绑定账号：" + number);

            // The masked number goes into phoneInput only for display; onClick always reads the
            // number from prefs and uses this field only to show errors.
            phoneInput.setText(number);
        }
        initActionBar();
    }

    /**
     * 设置actionbar
     */
    private void initActionBar() {
        // This title is temporary, since initData sets the bind or change title afterwards.
        actionBar.setTitle("验证手机号", ResourceUtils.getColorId("bm_sdk_color_black_000000"));
        actionBar.setLeftBtnResource(ResourceUtils.getDrawableId("back"));
        actionBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭软件盘
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The cast assumes the fragment's context is an Activity. Focus is checked first
                // because getCurrentFocus can return null, and the window token comes from the
                // focused view.
                Activity activity = (Activity) context;
                if (activity.getCurrentFocus() != null) {
                    //隐藏软键盘
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
                // The fragment is popped only when a manager is attached. Pending countdown
                // messages are then removed so handleMessage no longer updates the button after
                // the user leaves.
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
                //移除队列中的倒计时消息
                countdownHandler.removeCallbacksAndMessages(null);
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId("bm_fragment_cashflow_bind_check_tel");
    }

    @Override
    public void onClick(View view) {
        if (view == getCodeButton) {
            // The code is sent to the number stored in prefs, not to the text in phoneInput, which
            // holds the masked form.
            String phone = BmUserPrefs.getTel(context, BmUserPrefs.getUserId(context));

            if (TextUtils.isEmpty(phone)) {
                phoneInput.setError("手机不能为空");
            } else {
                // 无网络环境和网路较差提示文字
                if ("".equals(NetworkUtils.getNetworkType(context))) {
                    // An empty network type from NetworkUtils is treated as no network, and in
                    // that case no request is sent and no countdown starts.
                    ToastUtils.show(context, "没有检测到网络或当前网络环境较差！");
                } else {
                    sendVerificationCode(phone);
                }
            }
        } else if (view == nextButton) {
            String phone = BmUserPrefs.getTel(context, BmUserPrefs.getUserId(context));

            if (TextUtils.isEmpty(phone)) {
                phoneInput.setError("手机不能为空");
            } else {
                // The code is trimmed, so a code of spaces only counts as empty and is never sent.
                String code = codeInput.getText().toString().trim();

                if (TextUtils.isEmpty(code)) {
                    codeInput.setError("验证码不能为空");
                } else {
                    checkVerificationCode(phone, code);
                }
            }
        } else if(qqIcon == view) {
            Configuration newConfig = context.getResources().getConfiguration();
            Intent intent = new Intent(context, CommonWebActivity.class);
            intent.putExtra("title", "客服中心");
            // Portrait orientation opens the page at kefuUrl1, and any other orientation opens
            // kefuUrl, both with the same title.
            if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                intent.putExtra("url", ServerUrls.kefuUrl1);
            } else {
                intent.putExtra("url", ServerUrls.kefuUrl);
            }
            context.startActivity(intent);
        }
    }

    /**
     * 校验手机验证码
     */
    private void checkVerificationCode(String tel, String code) {
        // The listener is told about success only for HTTP 200 with JSON status 1. A status other
        // than 1 calls listener.onFailure and shows the server's msg. Network errors, other HTTP
        // codes and parse errors only show a toast, and the listener is not called.
        BmUserApi.checkVerifyCode(CommonParams.buildCommonParams(context), tel, code, new ResponseCallback<String>() {
            @Override
            public void onFailure(Throwable throwable, String s) {
                showToast(context.getResources().getString(ResourceUtils.getStringId("networkerror")));
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                if (statusCode == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");

                        if (status == 1) {
                            if(listener != null) {
                                // The success callback passes the stored number again with null as
                                // its second argument; the typed code is not passed on.
                                listener.onSuccess(BmUserPrefs.getTel(context, BmUserPrefs.getUserId(context)), null);
                            }
                        } else {
                            if(listener != null) {
                                listener.onFailure();
                            }
                            showToast(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        // A response that is not valid JSON, or that has no status or msg key,
                        // ends here with the same failure toast.
                        e.printStackTrace();
                        showToast("发送失败");
                    } catch (NullPointerException e) {
                        showToast("发送失败");
                    }
                } else {
                    showToast(context.getResources().getString(ResourceUtils.getStringId("networkerror")));
                }
            }

            @Override
            public void onStart() {
                // nextButton stays disabled from onStart to onFinish, so the same code cannot be
                // checked twice at the same time.
                nextButton.setEnabled(false);
            }

            @Override
            public void onFinish() {
                nextButton.setEnabled(true);
            }
        });
    }

    private void sendVerificationCode(String tel) {
        // The countdown starts before the request is sent. A failed or rejected request therefore
        // still keeps the button disabled until the countdown ends.
        getCodeButton.setEnabled(false);
        countdownHandler.sendMessage(countdownHandler.obtainMessage());

        // The number is sent both in the common parameter map under "tel" and as its own argument
        // to sendMobileCode.
        HashMap<String, String> params = CommonParams.buildCommonParams(context);
        params.put("tel", tel);
        BmUserApi.sendMobileCode(params, tel, new ResponseCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String response) {
                if (statusCode == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");

                        // Status 1 means the server accepted the send; any other status shows the
                        // server's msg and does not stop the countdown.
                        if (status == 1) {
                            showToast("验证码已发送至您的手机");
                        } else {
                            showToast(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("发送失败");
                    } catch (NullPointerException e) {
                        showToast("发送失败");
                    }
                } else {
                    showToast(context.getResources().getString(ResourceUtils.getStringId("networkerror")));
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                showToast(context.getResources().getString(ResourceUtils.getStringId("networkerror")));
            }

            @Override
            public void onStart() {
                // Sending a code also disables nextButton while the request runs, so the code
                // cannot be checked while a new one is being sent.
                nextButton.setEnabled(false);
            }

            @Override
            public void onFinish() {
                nextButton.setEnabled(true);
            }
        });
    }
    /**
     * 设置接收验证结果的回调，传入 null 时保留原回调
     */
    public void setBindResultListener(BmUserSettingFragment.BindResultListener listener) {
        // A null argument is ignored, so once a listener has been set it cannot be cleared through
        // this method.
        if(listener != null) {
            this.listener = listener;
        }
    }
}
