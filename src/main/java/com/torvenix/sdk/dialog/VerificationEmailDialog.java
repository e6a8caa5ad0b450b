/*
 * Runs email code verification in password recovery for a known account and email address. The
 * get-code button asks BmUserApi to send a code and starts a countdown of about 60 seconds on
 * timerHandler. While the countdown runs the button stays disabled, and it is enabled again when
 * the count reaches zero. The confirm button sends the email and the typed code to
 * checkVerifyCode; on success it opens SetPasswordDialog with the account and the code, and then
 * closes. The active flag, cleared in onDismiss along with any pending timer messages, makes every
 * late network callback do nothing.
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

public class VerificationEmailDialog extends BaseDialog implements DialogInterface.OnDismissListener {
    private String email;
    private String account;
    private EditText codeInput;
    private Button getCodeButton;
    private Button confirmButton;
    private TextView emailView;
    private TextView loginLink;
    /**
     * Seconds left, shared by the get-code listener and timerHandler; it is set back to 60 each
     * time a countdown finishes.
     */
    private int countdown = 60;
    private View statusView;
    private View formView;
    /**
     * True from construction until onDismiss; every network callback checks it before it touches
     * views or shows a toast.
     */
    private boolean active = true;

    public VerificationEmailDialog(Context context, String account, String email, CallbackListener callback) {
        super(context, callback);
        this.account = account;
        this.email = email;
        this.active = true;
        this.setContentView(ResourceUtils.getLayoutId("bm_dialog_verification_email"));
        // The dialog listens for its own dismissal, so onDismiss runs however it closes: the login
        // link, a successful check, or the user cancelling.
        setOnDismissListener(this);
    }

    @Override
    protected void initViews() {
        // initData dereferences the views found here, so this hook has to run before initData.
        codeInput = findViewById(ResourceUtils.getId("et_dialogVerificationEmail_inputCode"));
        getCodeButton = findViewById(ResourceUtils.getId("btn_dialogVerificationEmail_getCode"));
        emailView = findViewById(ResourceUtils.getId("tv_dialogVerificationEmail_showEmail"));
        confirmButton = findViewById(ResourceUtils.getId("btn_dialogVerificationEmail_confirm"));
        // The email address is shown in full; unlike the phone dialog, it is not masked.
        emailView.setText(email);
        statusView = findViewById(ResourceUtils.getId("bm_verificationEmailDialog_status"));
        formView = findViewById(ResourceUtils.getId("bm_verificationEmailDialog_form"));
        loginLink = findViewById(ResourceUtils.getId("tv_dialogVerificationEmail_goLogin"));
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void initData() {
        loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginFormDialog dialog = new LoginFormDialog(context, callbackListener);
                dialog.show();
                VerificationEmailDialog.this.dismiss();
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled before the first tick, and only timerHandler enables it
                // again at zero, so no second code can be requested while the countdown runs.
                getCodeButton.setEnabled(false);
                Message message = timerHandler.obtainMessage();
                // The first message is sent with no delay, so the label changes to 59 at once
                // instead of one second later.
                timerHandler.sendMessage(message);
                // The countdown and the send request run on their own: a failed send shows a toast
                // but does not stop the countdown or enable the button again.
                sendEmailCode(context, email);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    codeInput.setError("验证码不能为空");
                } else {
                    // The email address is the target that checkVerifyCode checks the code
                    // against.
                    verifyEmailCode(context, email, code);
                }
            }
        });
    }

    /**
     * Builds only the common parameters and passes email and code as arguments. The progress view
     * and a disabled confirm button cover the time between onStart and onFinish.
     */
    protected void verifyEmailCode(Context context, final String email, final String code) {
        HashMap<String, String> commonParams = CommonParams.buildCommonParams(context);
        BmUserApi.checkVerifyCode(commonParams, email, code, new ResponseCallback<String>() {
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
                    Toast.makeText(VerificationEmailDialog.this.context, VerificationEmailDialog.this.context.getResources().getString(ResourceUtils.getStringId("networkerror")), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(int statusCode, String response) {
                if (active) {
                    if (statusCode == 200) {
                        try {
                            JSONObject json = new JSONObject(response);
                            int status = json.getInt("status");
                            if (status == 1) {
                                // SetPasswordDialog gets the account, not the email, plus the
                                // verified code. It is shown before this dialog closes, and
                                // dismiss runs only if this dialog is still showing.
                                SetPasswordDialog setPasswordDialog = new SetPasswordDialog(context, account, code, callbackListener);
                                setPasswordDialog.show();
                                if (isShowing()) {
                                    dismiss();
                                }
                            } else {
                                // Any status other than 1 in a 200 reply is treated as a wrong
                                // code, not as a network error.
                                Toast.makeText(context, "验证码输入不正确", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply ends in the same network error toast as an HTTP
                            // failure.
                            Toast.makeText(VerificationEmailDialog.this.context, VerificationEmailDialog.this.context.getResources().getString(ResourceUtils.getStringId("networkerror")), Toast.LENGTH_SHORT).show();
                        } catch (NullPointerException e) {
                            Toast.makeText(VerificationEmailDialog.this.context, VerificationEmailDialog.this.context.getResources().getString(ResourceUtils.getStringId("networkerror")), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(VerificationEmailDialog.this.context, VerificationEmailDialog.this.context.getResources().getString(ResourceUtils.getStringId("networkerror")), Toast.LENGTH_SHORT).show();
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

    protected void sendEmailCode(Context context, String email) {
        HashMap<String, String> commonParams = CommonParams.buildCommonParams(context);
        commonParams.put("email", email);
        // The email travels only inside the parameter map here, unlike checkVerifyCode, which
        // takes it as an argument.
        BmUserApi.sendEmailCode(commonParams, new ResponseCallback<String>() {
            @Override
            public void onStart() {
                if (active) {
                }
            }

            @Override
            public void onFailure(Throwable t, String msg) {
                if (active)
                    Toast.makeText(VerificationEmailDialog.this.context, VerificationEmailDialog.this.context.getResources().getString(ResourceUtils.getStringId("networkerror")), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(int statusCode, String response) {
                if (active) {
                    if (statusCode == 200) {
                        try {
                            JSONObject json = new JSONObject(response);
                            int status = json.getInt("status");
                            // Only status 1 counts as sent; any other status, a parse error or a
                            // non-200 code all show the same "send failed" toast.
                            if (status == 1) {
                                Toast.makeText(VerificationEmailDialog.this.context, "验证码已成功发送至您的邮箱", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(VerificationEmailDialog.this.context, "发送失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(VerificationEmailDialog.this.context, "发送失败", Toast.LENGTH_SHORT).show();
                        } catch (NullPointerException e) {
                            Toast.makeText(VerificationEmailDialog.this.context, "发送失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(VerificationEmailDialog.this.context, "发送失败", Toast.LENGTH_SHORT).show();
                    }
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
     * A Handler made with no Looper binds to the thread that builds the dialog. Each message
     * lowers the count, shows the seconds left on a grey background, and schedules the next
     * message one second later.
     */
    final Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            countdown--;
            getCodeButton.setText(Html.fromHtml("<font color='#ff0000'>" + countdown + "s后</font><font color='#000000'>重新获取</font>"));
            getCodeButton.setBackgroundResource(ResourceUtils.getDrawableId("bm_shape_btn_bg_gray"));
            // Trace: a click shows 59 at once, then 58, 57 and so on, one per second. The message
            // that brings the count to 0 takes the else branch, so the button is disabled for
            // about 59 seconds.
            if (countdown > 0) {
                Message message = timerHandler.obtainMessage();
                timerHandler.sendMessageDelayed(message, 1000);
            } else {
                // Resetting the count lets the next click start again from 59.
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
            // Same cross-fade as the other dialogs: the status view and the form fade in opposite
            // directions over the platform's short animation time.
            int shortAnimTime = getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);

            statusView.setVisibility(View.VISIBLE);
            statusView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    statusView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            // Making the form visible before animating lets it fade back in when show is false;
            // its end listener hides it again when show is true.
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
            // Passing null removes every pending tick, so the countdown cannot update the button
            // after the dialog is gone.
            timerHandler.removeCallbacksAndMessages(null);
        }
        // From here on, any reply still in flight is ignored by the active checks in the
        // callbacks.
        this.active = false;
    }
}
