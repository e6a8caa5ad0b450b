/*
 * Binds or changes the account's phone number in two steps: the get-code button asks the server to
 * text a code to the typed number, and the submit button sends the number, the code, the user id
 * and the stored token. A Handler runs a once-a-second countdown on the get-code button while it
 * is disabled, and onDestroyView stops it. Both server replies pass through resultMessage, which
 * turns the JSON status into a success, the server's message, or a toast already shown. On success
 * the number is stored for the user, the listener from BmUserSettingFragment is told and the page
 * closes.
 */
package com.torvenix.sdk.ui.fragment.bmUserSetting;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torvenix.sdk.http.api.bmSdkApi.BmUserApi;
import com.torvenix.sdk.http.api.bmSdkApi.ResponseCallback;
import com.torvenix.sdk.http.common.CommonParams;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.utils.StringUtils;
import com.torvenix.sdk.widget.BmTopActionbar;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a phone number to the account, or a new one after the old one was checked. An SMS code
 * is sent to the typed number and sent back with it.
 */
public class BmBindTelFragment extends BmUserSettingFragment {

    private BmTopActionbar actionBar;
    private EditText telInput;
    private EditText codeInput;
    private Button getCodeButton;
    private Button submitButton;

    /**
     * Seconds left before another code may be asked for; 60 at rest, and set back to 60 when the
     * count ends or the view goes.
     */
    private int countdown = 60;

    @SuppressLint("HandlerLeak")
    private final Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            countdown--;
            if (countdown > 0) {
                getCodeButton.setText("重新获取(" + countdown + "s)");
                getCodeButton.setBackgroundResource(ResourceUtils.getDrawableResource("bm_shape_btn_bg4"));
                sendMessageDelayed(obtainMessage(), 1000);
            } else {
                countdown = 60;
                getCodeButton.setText("获取验证码");
                getCodeButton.setBackgroundResource(ResourceUtils.getDrawableResource("bm_shape_btn_bg1"));
                getCodeButton.setEnabled(true);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResource("bm_fragment_cashflow_bind_tel");
    }

    @Override
    protected void initViews() {
        actionBar = rootView.findViewById(ResourceUtils.getIdResource("bm_user_bind_new_tel_actionbar"));
        telInput = rootView.findViewById(ResourceUtils.getIdResource("et_bindTel_inputTel"));
        codeInput = rootView.findViewById(ResourceUtils.getIdResource("et_bindTel_inputVerificationCode"));
        getCodeButton = rootView.findViewById(ResourceUtils.getIdResource("btn_bindTel_getVerificationCode"));
        submitButton = rootView.findViewById(ResourceUtils.getIdResource("btn_bindTel_submit"));
        getCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // The title depends on whether a number is already stored for the current user id.
        boolean bound = !TextUtils.isEmpty(BmUserPrefs.getTel(context, BmUserPrefs.getUserId(context)));
        actionBar.setMiddleTitle(bound ? "修改手机号" : "绑定手机号", ResourceUtils.getColorResource("bm_sdk_color_black_000000"));
        actionBar.setLeftBtnResource(ResourceUtils.getDrawableResource("back"));
        actionBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing pending ticks stops them from touching the old button; the reset lets a rebuilt
        // view start a full count.
        countdownHandler.removeCallbacksAndMessages(null);
        countdown = 60;
    }

    @Override
    public void onClick(View v) {
        // The number is checked before the clicked view is, so an empty number blocks both asking
        // for a code and submitting.
        String tel = telInput.getText().toString().trim();
        if (TextUtils.isEmpty(tel)) {
            telInput.setError("手机不能为空");
        } else if (v == getCodeButton) {
            sendVerificationCode(tel);
        } else if (v == submitButton) {
            String code = codeInput.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                codeInput.setError("验证码不能为空");
            } else {
                bindPhone(tel, code);
            }
        }
    }

    private void sendVerificationCode(String tel) {
        // The button is locked and the countdown started before the request, so the count runs
        // whatever the reply is.
        getCodeButton.setEnabled(false);
        countdownHandler.sendMessage(countdownHandler.obtainMessage());
        HashMap<String, String> params = CommonParams.buildCommonParams(context);
        params.put("tel", tel);
        BmUserApi.sendMobileCode(params, tel, new ResponseCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onResponse(int statusCode, String response) {
                // null means a toast was already shown or the page is gone; an empty string is a
                // success and gets the sent-code toast.
                String msg = resultMessage(statusCode, response);
                if (msg != null) {
                    showToast(msg.isEmpty() ? "验证码已发送至您的手机" : msg);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String msg) {
                showNetworkError();
            }
        });
    }

    private void bindPhone(final String tel, String code) {
        String userId = String.valueOf(BmUserPrefs.getUserId(context));
        HashMap<String, String> params = CommonParams.buildCommonParams(context);
        params.put("token", StringUtils.decode(BmUserPrefs.getToken(context)));
        params.put("tel", tel);
        params.put("id", userId);
        params.put("verifyCode", code);
        BmUserApi.updateTel(params, userId, StringUtils.decode(BmUserPrefs.getAuth(context)), new ResponseCallback<String>() {
            @Override
            public void onStart() {
                // The submit button stays disabled between onStart and onFinish.
                submitButton.setEnabled(false);
            }

            @Override
            public void onFinish() {
                submitButton.setEnabled(true);
            }

            @Override
            public void onResponse(int statusCode, String response) {
                String msg = resultMessage(statusCode, response);
                if (msg == null) {
                    return;
                }
                // On success the number is stored under the current user id, then handed to the
                // listener as its first argument, as the listener's doc describes for a phone.
                if (msg.isEmpty()) {
                    showToast("绑定成功");
                    BmUserPrefs.saveTel(context, tel, BmUserPrefs.getUserId(context));
                    if (listener != null) {
                        listener.onSuccess(tel, null);
                    }
                    closePage();
                } else {
                    showToast(msg);
                    // The listener hears of a server refusal only, not of a network failure or an
                    // unreadable reply.
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, String msg) {
                showNetworkError();
            }
        });
    }

    /**
     * @return "" for status 1, the server's msg for another status, or null once the error toast
     * was shown (or the page is gone)
     */
    private String resultMessage(int statusCode, String response) {
        // A page whose context is already null gets no toast at all.
        if (context == null) {
            return null;
        }
        // Example: status 200 with {"status":1} gives ""; with {"status":0,"msg":"..."} it gives
        // that msg. A non-200 status, a null body, text that is not JSON, or a reply lacking
        // status or msg all fall through to the network error toast and null.
        if (statusCode == 200 && response != null) {
            try {
                JSONObject result = new JSONObject(response);
                return result.getInt("status") == 1 ? "" : result.getString("msg");
            } catch (JSONException e) {
                // shown as a network error below
            }
        }
        showNetworkError();
        return null;
    }

    private void showNetworkError() {
        // Skipped when context is null, as in resultMessage.
        if (context != null) {
            showToast(context.getString(ResourceUtils.getStringResource("networkerror")));
        }
    }
}
