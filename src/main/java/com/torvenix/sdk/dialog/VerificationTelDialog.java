/*
 * Runs SMS code verification in password recovery for a bound phone number. The number is shown
 * with four digits hidden by maskTel. The get-code button starts a countdown of about 60 seconds
 * on timerHandler and asks BmUserApi to send a code to the phone. The confirm button checks the
 * typed code and, on success, opens SetPasswordDialog with the phone number and the code. The
 * active flag, cleared in onDismiss together with any pending timer messages, makes every late
 * callback do nothing.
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
import com.torvenix.sdk.utils.ResourceUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationTelDialog extends BaseDialog implements DialogInterface.OnDismissListener {
    private String tel;
    private EditText codeInput;
    private Button getCodeButton;
    private Button confirmButton;
    private TextView telView;
    private TextView loginLink;
    /**
     * Seconds left, shared by the get-code listener and timerHandler; it goes back to 60 when a
     * countdown ends.
     */
    private int countdown = 60;
    private View statusView;
    private View formView;
    /**
     * Stays true until onDismiss; the network callbacks check it before any view work or toast.
     */
    private boolean active = true;

    public VerificationTelDialog(Context context, String tel, CallbackListener callback) {
        super(context, callback);
        this.tel = tel;
        this.active = true;
        // The layout is set before onViewInflated, because the lookups there only find views once
        // the content view exists.
        this.setContentView(ResourceUtils.getLayoutId("bm_dialog_verification_tel"));
        onViewInflated();
        // Registering the dismiss listener makes onDismiss clean up on any kind of close,
        // including a user cancel.
        setOnDismissListener(this);
    }

    private void onViewInflated() {
        telView = findViewById(ResourceUtils.getId("tv_dialogVerificationTel_showTel"));
        // For a null or empty tel, maskTel is skipped and the phone view keeps the text from the
        // layout.
        if (!TextUtils.isEmpty(tel)) {
            String maskedTel = maskTel(tel);
            telView.setText(maskedTel);
        }
        codeInput = findViewById(ResourceUtils.getId("et_dialogVerificationTel_inputCode"));
        getCodeButton = findViewById(ResourceUtils.getId("btn_dialogVerificationTel_getCode"));
        confirmButton = findViewById(ResourceUtils.getId("btn_dialogVerificationTel_confirm"));
        statusView = findViewById(ResourceUtils.getId("bm_verificationTelDialog_status"));
        formView = findViewById(ResourceUtils.getId("bm_verificationTelDialog_form"));
        loginLink = findViewById(ResourceUtils.getId("tv_dialogVerificationTel_goLogin"));
        loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginFormDialog loginDialog = new LoginFormDialog(context, callbackListener);
                loginDialog.show();
                VerificationTelDialog.this.dismiss();
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled until timerHandler reaches zero, which blocks a second
                // SMS request during the countdown.
                getCodeButton.setEnabled(false);
                Message message = timerHandler.obtainMessage();
                // The first tick is sent with no delay, so 59 appears as soon as the button is
                // pressed.
                timerHandler.sendMessage(message);
                // The send request runs on its own; a failed send does not stop the countdown.
                sendTelCode(context, tel);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    codeInput.setError("验证码不能为空");
                } else {
                    verifyTelCode(context, tel, code);
                }
            }
        });
    }

    //隐藏手机号码：第4到第7位显示为 *
    private String maskTel(String tel) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tel.length(); i++) {
            char c = tel.charAt(i);
            if (i >= 3 && i <= 6) {
                sb.append('*');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }


    /**
     * Checks the code against the phone number passed in; the progress view and the disabled
     * confirm button cover the time between onStart and onFinish.
     */
    protected void verifyTelCode(final Context context, String tel, final String code) {
        HashMap<String, String> commonParams = CommonParams.buildCommonParams(context);
        // 提交验证码
        BmUserApi.checkVerifyCode(commonParams, tel, code, new ResponseCallback<String>() {
            @Override
            public void onStart() {
                if (active) {
                    showStatus(true);
                    confirmButton.setEnabled(false);
                }
            }

            @Override
            public void onFailure(Throwable t, String msg) {
                if (active)
                    Toast.makeText(VerificationTelDialog.this.context, VerificationTelDialog.this.context.getResources().getString(ResourceUtils.getStringId("networkerror")), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(int statusCode, String response) {
                if (active) {
                    if (statusCode == 200) {
                        try {
                            JSONObject json = new JSONObject(response);
                            int status = json.getInt("status");
                            if (status == 1) {
                                // The tel field is passed on together with the verified code. The
                                // new dialog is shown before this one closes, and dismiss runs
                                // only if this dialog is still showing.
                                SetPasswordDialog setPasswordDialog = new SetPasswordDialog(context, VerificationTelDialog.this.tel, code, callbackListener);
                                setPasswordDialog.show();
                                if (isShowing()) {
                                    dismiss();
                                }
                            } else {
                                // In a 200 reply, any status other than 1 is reported as a wrong
                                // code.
                                Toast.makeText(context, "验证码输入不正确", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that cannot be parsed shows the generic network error toast.
                            Toast.makeText(VerificationTelDialog.this.context, VerificationTelDialog.this.context.getResources().getString(ResourceUtils.getStringId("networkerror")), Toast.LENGTH_SHORT).show();
                        } catch (NullPointerException e) {
                            Toast.makeText(VerificationTelDialog.this.context, VerificationTelDialog.this.context.getResources().getString(ResourceUtils.getStringId("networkerror")), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                if (active) {
                    showStatus(false);
                    confirmButton.setEnabled(true);
                }
            }
        });
    }

    protected void sendTelCode(final Context context, final String tel) {
        HashMap<String, String> commonParams = CommonParams.buildCommonParams(context);
        // The number goes both into the parameter map and, as a separate argument, to
        // sendMobileCode.
        commonParams.put("tel", tel);
        // 请求获取验证码
        BmUserApi.sendMobileCode(commonParams, tel, new ResponseCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(Throwable t, String msg) {
                if (active)
                    Toast.makeText(VerificationTelDialog.this.context, VerificationTelDialog.this.context.getResources().getString(ResourceUtils.getStringId("networkerror")), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(int statusCode, String response) {
                if (active) {
                    if (statusCode == 200) {
                        try {
                            JSONObject json = new JSONObject(response);
                            int status = json.getInt("status");
                            // Only status 1 counts as sent; any other status, a parse error or a
                            // non-200 code shows the "send failed" toast.
                            if (status == 1) {
                                Toast.makeText(VerificationTelDialog.this.context, "验证码已成功发送至您的手机", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(VerificationTelDialog.this.context, "发送失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(VerificationTelDialog.this.context, "发送失败", Toast.LENGTH_SHORT).show();
                        } catch (NullPointerException e) {
                            Toast.makeText(VerificationTelDialog.this.context, "发送失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(VerificationTelDialog.this.context, "发送失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Bound to the Looper of the thread that builds the dialog. Each message lowers the count,
     * shows the seconds left on a grey background, and schedules the next message one second
     * later.
     */
    final Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            countdown--;
            getCodeButton.setText(Html.fromHtml("<font color='#ff0000'>" + countdown + "s后</font><font color='#000000'>重新获取</font>"));
            getCodeButton.setBackgroundResource(ResourceUtils.getDrawableId("bm_shape_btn_bg_gray"));
            // Counting from 60, the message that brings the count to 0 takes the else branch after
            // about 59 seconds, and the button returns to its normal label, background and enabled
            // state.
            if (countdown > 0) {
                Message message = timerHandler.obtainMessage();
                timerHandler.sendMessageDelayed(message, 1000);
            } else {
                // Resetting the count makes the next countdown start again from 59.
                countdown = 60;
                getCodeButton.setText("获取验证码");
                getCodeButton.setBackgroundResource(ResourceUtils.getDrawableId("bm_shape_btn_bg"));
                getCodeButton.setEnabled(true);
            }
        }
    };

    /**
     * Shows the progress UI and hides the form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showStatus(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // The fade length is the platform's short animation time.
            int shortAnimTime = getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Made visible before fading so the fade can be seen; the end listener then leaves it
            // VISIBLE when showing progress and GONE otherwise.
            statusView.setVisibility(View.VISIBLE);
            statusView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    statusView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            // The form fades opposite to the status view and ends as GONE while progress is shown.
            formView.setVisibility(View.VISIBLE);
            formView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    formView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            statusView.setVisibility(show ? View.VISIBLE : View.GONE);
            formView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (timerHandler != null) {
            // Removing every pending message stops the countdown from touching the button after
            // dismissal.
            timerHandler.removeCallbacksAndMessages(null);
        }
        // After this, replies still in flight from either request are ignored.
        this.active = false;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initData() {

    }
}
