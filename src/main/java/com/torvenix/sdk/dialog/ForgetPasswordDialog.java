/*
 * Runs the first step of password recovery: it reads a user name or phone number, looks the
 * account up with BmUserApi.searchUser and opens the next dialog. A successful lookup saves the
 * user id to BmUserPrefs. If the input equals the account's bound phone, it goes straight to
 * VerificationTelDialog; otherwise TipsDialog gets the input together with the bound phone and
 * email. During the request, showStatus swaps the form for a progress view. Every network callback
 * first checks isShowing(), so a reply that arrives after the dialog closes changes nothing.
 */
package com.torvenix.sdk.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入用户名或手机号码的弹框（即 【忘记密码】弹框）
 */
public class ForgetPasswordDialog extends BaseDialog {
    /**
     * Progress container that showStatus fades in during a request, while formView fades out; once
     * the animation ends, only one of the two is left visible.
     */
    private View statusView;
    private View formView;
    private TextView loginLink;
    private TextView kefuLink;
    private Button confirmButton;
    private EditText telInput;
    private boolean active = false;

    public ForgetPasswordDialog(Context context, CallbackListener callback) {
        super(context, callback);
        this.active = true;
        // The layout must be set before onViewInflated runs, because findViewById only finds views
        // after setContentView; called in the other order, every field would be null and the first
        // setOnClickListener would throw.
        this.setContentView(ResourceUtils.getLayoutId("bm_dialog_forget_pwd"));
        onViewInflated();
    }

    private void onViewInflated() {
        telInput = findViewById(ResourceUtils.getId("et_dialogForgetPwd_inputTel"));
        confirmButton = findViewById(ResourceUtils.getId("btn_dialogForgetPwd_confirm"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only spaces count as empty, so the error is shown and no
                // request is sent.
                String nameOrTel = telInput.getText().toString().trim();
                if (TextUtils.isEmpty(nameOrTel)) {
                    telInput.setError("用户名或者手机号不能为空");
                } else {
                    // context here is the field inherited from BaseDialog, not a parameter of this
                    // listener.
                    requestPasswordReset(nameOrTel, context);
                }
            }
        });
        statusView = findViewById(ResourceUtils.getId("bm_forgetPwdDialog_status"));
        formView = findViewById(ResourceUtils.getId("bm_forgetPwdDialog_form"));
        loginLink = findViewById(ResourceUtils.getId("tv_dialogForgetPwd_toLogin"));
        loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same callbackListener is passed on, so the final result still reaches the
                // original caller after this dialog closes.
                LoginFormDialog dialog2 = new LoginFormDialog(context, callbackListener);
                dialog2.show();
                ForgetPasswordDialog.this.dismiss();
            }
        });
        kefuLink = findViewById(ResourceUtils.getId("bm_forget_pwd_kefu"));
        kefuLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link text must contain an ASCII ':'. The piece between the first and second
                // colon is passed on, e.g. "QQ:12345" gives "12345". Without a colon, parts[1]
                // throws ArrayIndexOutOfBoundsException.
                String linkText = kefuLink.getText().toString().trim();
                String[] parts = linkText.split(":");
                openQqChat(parts[1]);
            }
        });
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

    /**
     * Sends nameOrTel both inside the common parameter map and as a separate argument to
     * searchUser. Callbacks run in the order onStart, then onFailure or onResponse, then onFinish,
     * and each one skips its view work once the dialog is no longer showing.
     */
    protected void requestPasswordReset(final String nameOrTel, final Context context) {
        HashMap<String, String> commonParams = CommonParams.buildCommonParams(context);
        commonParams.put("nameOrTel", nameOrTel);
        // 根据用户名或者手机号获取账号绑定的手机号和邮箱
        BmUserApi.searchUser(commonParams, nameOrTel, new ResponseCallback<String>() {
            @Override
            public void onStart() {
                if (isShowing()) {
                    showStatus(true);
                    // Disabling confirm stops a second lookup from starting while one is running;
                    // onFinish enables it again.
                    confirmButton.setEnabled(false);
                }
            }

            @Override
            public void onFailure(Throwable t, String msg) {
                if (isShowing())
                    Toast.makeText(ForgetPasswordDialog.this.context, ForgetPasswordDialog.this.context.getResources().getString(ResourceUtils.getStringId("networkerror")), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(int statusCode, String response) {
                if (isShowing()) {
                    // A lookup counts as successful only when the HTTP code is 200 and the JSON
                    // status is 1. Any other code, a status other than 1, or unparsable JSON ends
                    // in a toast, and the dialog stays open so the user can try again.
                    if (statusCode == 200) {
                        try {
                            JSONObject json = new JSONObject(response);
                            int status = json.getInt("status");
                            if (status == 1) {
                                // content is a string that holds a second JSON object, so it is
                                // parsed again; a missing "id" throws JSONException, which the
                                // catch below turns into the network error toast.
                                String content = json.getString("content");
                                JSONObject jsonObject = new JSONObject(content);
                                String userTel = "";
                                String userEmail = "";
                                int userId = jsonObject.getInt("id");
                                // The id is saved on every successful lookup, before either branch
                                // runs.
                                BmUserPrefs.saveUserId(ForgetPasswordDialog.this.context, userId);
                                // The text "null" is treated as no phone, so userTel stays "" and
                                // cannot match the input.
                                if (jsonObject.has("tel") && !"null".equals(jsonObject.getString("tel"))) {
                                    userTel = jsonObject.getString("tel");
                                }
                                if (jsonObject.has("email")) {
                                    userEmail = jsonObject.getString("email");
                                }
                                // 同一个手机号的直接跳转 不作提示
                                if (nameOrTel != null && nameOrTel.equals(userTel)) {
                                    VerificationTelDialog dialog = new VerificationTelDialog(ForgetPasswordDialog.this.context, userTel, callbackListener);
                                    dialog.show();
                                    ForgetPasswordDialog.this.dismiss();
                                } else if (nameOrTel != null) {
                                    // 输入与绑定的手机号不一致时交给 TipsDialog 处理
                                    TipsDialog dialog = new TipsDialog(ForgetPasswordDialog.this.context, nameOrTel, userTel, userEmail, callbackListener);
                                    dialog.show();
                                    ForgetPasswordDialog.this.dismiss();
                                }
                            } else {
                                String msg = json.getString("msg");
                                Toast.makeText(ForgetPasswordDialog.this.context, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A JSON error and a NullPointerException end the same way as a
                            // non-200 reply: one generic network error toast.
                            e.printStackTrace();
                            Toast.makeText(ForgetPasswordDialog.this.context, ForgetPasswordDialog.this.context.getResources().getString(ResourceUtils.getStringId("networkerror")), Toast.LENGTH_SHORT).show();
                        } catch (NullPointerException e) {
                            Toast.makeText(ForgetPasswordDialog.this.context, ForgetPasswordDialog.this.context.getResources().getString(ResourceUtils.getStringId("networkerror")), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ForgetPasswordDialog.this.context, ForgetPasswordDialog.this.context.getResources().getString(ResourceUtils.getStringId("networkerror")), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFinish() {
                if (isShowing()) {
                    // The form and the button are restored only while the dialog is still showing,
                    // so nothing touches views after dismiss.
                    showStatus(false);
                    confirmButton.setEnabled(true);
                }
            }
        });
    }


    /**
     * Shows the progress UI and hides the form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showStatus(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // The fade length is the platform's short animation time, not a fixed value.
            int shortAnimTime = getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);

            // The view is made visible before fading so the fade can be seen in either direction;
            // the end listener then sets it to VISIBLE or GONE. With show=true the status fades to
            // alpha 1 and the form fades to 0 and then becomes GONE.
            statusView.setVisibility(View.VISIBLE);
            statusView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    statusView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            // The mirror of the status fade: with show=false the form returns to alpha 1 and stays
            // VISIBLE, while the status view ends as GONE.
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
    public void dismiss() {
        // The flag is cleared only after the base dialog has been dismissed.
        super.dismiss();
        active = false;
    }
}
