/*
 * Runs a phone-binding form. The user enters a number, requests an SMS code and types the code,
 * and the number is then saved to the account and to BmUserPrefs. The button handlers set in
 * initData start the chain. Each HTTP callback moves on only when the JSON body has status 1;
 * otherwise it shows the server's msg or a network-error toast. The onStart/onFinish callbacks
 * disable the next button and swap a progress view for the form, while a Handler-driven countdown
 * locks the code button for about a minute after each send.
 */
package com.torvenix.sdk.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenix.sdk.CallbackListener;
import com.torvenix.sdk.dialog2.BaseDialog;
import com.torvenix.sdk.http.api.bmSdkApi.BmUserApi;
import com.torvenix.sdk.http.api.bmSdkApi.ResponseCallback;
import com.torvenix.sdk.http.common.CommonParams;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that binds a phone number, or changes it when one is already stored. The flow runs in
 * order: checkUserExists on "get code", then sendMobileCode to send the SMS, then checkVerifyCode on
 * "next", then updateTel to save. Every callback checks active first, so responses that
 * arrive after a cancel leave the views alone.
 */
public class BindTelDialog extends BaseDialog implements
        DialogInterface.OnCancelListener {

    private TextView titleView;
    private EditText codeInput;
    private EditText phoneInput;
    private Button getCodeButton;
    private Button nextButton;
    private TextView cancelView;
    /**
     * True when no phone is stored yet for the current user (TextUtils.isEmpty covers both null
     * and empty); it selects the title and the wording of the success toast.
     */
    private boolean isBindMode;
    /**
     * statusView is the progress view and formView the input form; toggleStatusForm keeps one of
     * them showing at a time.
     */
    private View statusView, formView;
    /**
     * Notified only from bindPhone's result; package-private and set through setResultListener.
     */
    UserInfoDialog.ResultListener listener;
    /**
     * Becomes true in the constructor and false in onCancel; every network callback checks it
     * before touching views or showing toasts.
     */
    private boolean active = false;

    public BindTelDialog(Context context, CallbackListener callbackListener) {
        super(context, callbackListener);
        setContentView(ResourceUtils.getLayoutId("bm_dialog_bind_tel"));
        active = true;
        String phone = BmUserPrefs.getTel(context, BmUserPrefs.getUserId(context));
        if (TextUtils.isEmpty(phone)) {
            //绑定手机号
            isBindMode = true;
        } else {
            //修改手机号
            isBindMode = false;
        }
        // setContentView ran initEvents before the mode was known; this sets the title for it.
        initEvents();
    }

    @Override
    protected void initViews() {
        titleView = findViewById(ResourceUtils.getId("bm_dialog_bind_tel_title"));
        phoneInput = findViewById(ResourceUtils.getId("et_dialogBindTel_inputTel"));
        codeInput = findViewById(ResourceUtils.getId("et_dialogBindTel_inputVerificationCode"));
        getCodeButton = findViewById(ResourceUtils.getId("btn_dialogBindTel_getVerificationCode"));
        nextButton = findViewById(ResourceUtils.getId("btn_dialogBindTel_nextStep"));
        cancelView = findViewById(ResourceUtils.getId("btn_dialogBindTel_nextTime"));
        statusView = findViewById(ResourceUtils.getId("bm_bindTelDialog_status"));
        formView = findViewById(ResourceUtils.getId("bm_bindTelDialog_form"));
    }


    /**
     * Cross-fades from the form to the progress view when showStatus is true, and back when it is
     * false, using the platform's short animation duration.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void toggleStatusForm(final boolean showStatus) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Made visible before its alpha is animated, since fading a GONE view would show
            // nothing.
            statusView.setVisibility(View.VISIBLE);
            statusView.animate().setDuration(shortAnimTime)
                    .alpha(showStatus ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // After the fade the hidden view becomes GONE, so it no longer takes
                            // layout space.
                            statusView.setVisibility(showStatus ? View.VISIBLE : View.GONE);
                        }
                    });

            formView.setVisibility(View.VISIBLE);
            formView.animate().setDuration(shortAnimTime)
                    .alpha(showStatus ? 0 : 1)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            formView.setVisibility(showStatus ? View.GONE : View.VISIBLE);
                        }
                    });
        } else {
            // Below API 13 the two views are switched at once, without animation.
            statusView.setVisibility(showStatus ? View.VISIBLE : View.GONE);
            formView.setVisibility(showStatus ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void initEvents() {
        if (isBindMode) {
            titleView.setText("绑定手机号");
        } else {
            titleView.setText("修改手机号");
        }
    }

    @Override
    protected void initData() {
        // Cancelling the dialog lands in onCancel, which stops the countdown and clears active.
        setOnCancelListener(this);
        getCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; no format check is made on the number.
                final String tel = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(tel)) {
                    phoneInput.setError("手机不能为空");
                } else {
                    //验证手机号是否存在
                    verifyPhoneRequest(tel);
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String tel = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(tel)) {
                    phoneInput.setError("手机不能为空");
                } else {
                    // The code is checked only once the phone is non-empty, so at most one field
                    // gets an error per tap.
                    final String code = codeInput.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        codeInput.setError("验证码不能为空");
                    } else {
                        verifyCode(tel, code);
                    }
                }
            }

        });
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Goes through the overridden dismiss, which also drops pending countdown
                // messages.
                dismiss();
            }
        });
    }


    /**
     * Asks the server about the number with type=tel and, on status 1, chains into sendSmsCode; it
     * is public, so it can also be called from outside the dialog.
     */
    public void verifyPhoneRequest(final String tel) {
        HashMap<String, String> params = CommonParams.buildCommonParams(context);
        params.put("type", "tel");
        BmUserApi.checkUserExists(params, tel, new ResponseCallback<String>() {
            @Override
            public void onResponse(int statusCode, String content) {
                if (active) {
                    if (statusCode == 200) {
                        try {
                            JSONObject result = new JSONObject(content);
                            if (result.getInt("status") == 1) {
                                sendSmsCode(tel);
                            } else {
                                Toast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            String errorNotice = context.getResources().getString(ResourceUtils.getStringId("networkerror"));
                            Toast.makeText(context, errorNotice, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String errorNotice = context.getResources().getString(ResourceUtils.getStringId("networkerror"));
                        Toast.makeText(context, errorNotice, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Throwable error, String content) {
                if (active)
                    Toast.makeText(context, context.getResources().getString(ResourceUtils.getStringId("networkerror")), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                // The progress view hides the form while the check runs; onFinish brings the form
                // back.
                if (active) {
                    nextButton.setEnabled(false);
                    toggleStatusForm(true);
                }
            }

            @Override
            public void onFinish() {
                if (active) {
                    nextButton.setEnabled(true);
                    toggleStatusForm(false);
                }
            }
        });
    }

    /**
     * Checks the typed code with the server; status 1 leads to bindPhone with the same tel and
     * code.
     */
    private void verifyCode(final String tel, final String code) {
        HashMap<String, String> params = CommonParams.buildCommonParams(context);
        BmUserApi.checkVerifyCode(params, tel, code, new ResponseCallback<String>() {
            @Override
            public void onError(Throwable error, String content) {
                if (active)
                    Toast.makeText(context, context.getResources().getString(ResourceUtils.getStringId("networkerror")), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(int statusCode, String content) {
                if (active) {
                    if (statusCode == 200) {
                        try {
                            JSONObject result = new JSONObject(content);
                            if (result.getInt("status") == 1) {
                                bindPhone(tel, code);
                            } else {
                                Toast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
                        } catch (NullPointerException e) {
                            Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, context.getResources().getString(ResourceUtils.getStringId("networkerror")), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onStart() {
                if (active) {
                    nextButton.setEnabled(false);
                }
            }

            @Override
            public void onFinish() {
                if (active) {
                    nextButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Locks the code button and starts the countdown before the request is sent, so the wait
     * applies even if the send fails; the button comes back only when the countdown ends.
     */
    private void sendSmsCode(final String tel) {
        getCodeButton.setEnabled(false);
        // The first message is handled without delay, so the button text changes at once rather
        // than after one second.
        countdownHandler.sendMessage(countdownHandler.obtainMessage());
        HashMap<String, String> params = CommonParams.buildCommonParams(context);
        params.put("tel", tel);
        BmUserApi.sendMobileCode(params, tel, new ResponseCallback<String>() {
            @Override
            public void onResponse(int statusCode, String content) {
                if (active) {
                    if (statusCode == 200) {
                        try {
                            JSONObject result = new JSONObject(content);
                            if (result.getInt("status") == 1) {
                                Toast.makeText(context, "验证码已发送至您的手机", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
                        } catch (NullPointerException e) {
                            Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, context.getResources().getString(ResourceUtils.getStringId("networkerror")), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Throwable error, String content) {
                if (active)
                    Toast.makeText(context, context.getResources().getString(ResourceUtils.getStringId("networkerror")), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                if (active) {
                    // Only the next button is disabled here; the form stays visible while the SMS
                    // is sent.
                    nextButton.setEnabled(false);
                }
            }

            @Override
            public void onFinish() {
                if (active) {
                    nextButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Seconds shown on the code button; handleMessage counts this down and puts it back to 60 when
     * it reaches 0.
     */
    private int secondsLeft = 60;
    //验证码按钮倒计时,每秒一次
    final Handler countdownHandler = new Handler() {
        // Each message decrements and redraws the button, then schedules the next one 1000 ms
        // later while the count is above 0. Trace: the immediate first message shows 59s, and the
        // 59th delayed one brings the count to 0, so the button stays locked for about 59 seconds.
        public void handleMessage(Message msg) {
            secondsLeft--;
            getCodeButton.setText(Html.fromHtml("<font color='#ff0000'>" + secondsLeft + "s后</font><font color='#000000'>重新获取</font>"));
            getCodeButton.setBackgroundResource(ResourceUtils.getDrawableId("bm_shape_btn_bg_gray"));
            if (secondsLeft > 0) {
                Message newMsg = countdownHandler.obtainMessage();
                countdownHandler.sendMessageDelayed(newMsg, 1000);
            } else {
                // Reset here so the next send starts again from 60; the normal text and background
                // replace the countdown ones set above.
                secondsLeft = 60;
                getCodeButton.setText("获取验证码");
                getCodeButton.setBackgroundResource(ResourceUtils.getDrawableId("bm_shape_btn_bg"));
                getCodeButton.setEnabled(true);
            }
        }
    };

    @Override
    public void dismiss() {
        super.dismiss();
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancel stops the countdown just as dismiss does, and clearing active makes late HTTP
        // callbacks ignore their result.
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
        active = false;
    }

    /**
     * Final step: sends token, tel, user id and code to updateTel, together with the decoded auth
     * value.
     */
    private void bindPhone(final String tel, final String code) {
        String token = StringUtils.decode(BmUserPrefs.getToken(context));
        String auth = StringUtils.decode(BmUserPrefs.getAuth(context));
        // Concatenation turns the stored user id into the string used both as a param and as an
        // argument to updateTel.
        String userId = "" + BmUserPrefs.getUserId(context);
        HashMap<String, String> params = CommonParams.buildCommonParams(context);
        params.put("token", token);
        params.put("tel", tel);
        params.put("id", userId);
        params.put("verifyCode", code);
        BmUserApi.updateTel(params, userId, auth, new ResponseCallback<String>() {
            @Override
            public void onStart() {
                if (active) {
                    toggleStatusForm(true);
                    nextButton.setEnabled(false);
                }
            }

            @Override
            public void onFinish() {
                if (active) {
                    toggleStatusForm(false);
                    nextButton.setEnabled(true);
                }
            }

            @Override
            public void onResponse(int statusCode, String content) {
                if (active) {
                    if (statusCode == 200) {
                        try {
                            JSONObject result = new JSONObject(content);
                            if (result.getInt("status") == 1) {
                                if (isBindMode) {
                                    Toast.makeText(context, "绑定成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                                }
                                // Stored under the current user id before the listener runs, so a
                                // listener that reads BmUserPrefs sees the new number, and a
                                // reopened dialog starts in change mode.
                                BmUserPrefs.saveTel(context, tel, BmUserPrefs.getUserId(context));
                                if (listener != null) {
                                    listener.onSuccess(tel, null);
                                }
                                // Closing here also stops any countdown still running.
                                dismiss();
                            } else {
                                if (listener != null) {
                                    // Called only for a 200 reply whose status is not 1; network
                                    // errors and parse errors never reach the listener.
                                    listener.onFailure();
                                }
                                Toast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, context.getResources().getString(ResourceUtils.getStringId("networkerror")), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, context.getResources().getString(ResourceUtils.getStringId("networkerror")), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Throwable error, String content) {
                if (active)
                    Toast.makeText(context, context.getResources().getString(ResourceUtils.getStringId("networkerror")), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A null argument is ignored, so any earlier listener stays in place.
     */
    public void setResultListener(UserInfoDialog.ResultListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }
}
