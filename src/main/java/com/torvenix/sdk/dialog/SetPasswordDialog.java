/*
 * Final step of a password reset. It takes the account and verify code from the caller, asks for
 * the new password twice, and sends both to BmUserApi.resetPassword along with the stored user id.
 * The input checks run in a fixed order and stop at the first failure, setting an error on the
 * field concerned. The reply goes to the callback from loginOnSuccess, which gets the success
 * text, the account and the new password.
 */
package com.torvenix.sdk.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torvenix.sdk.CallbackListener;
import com.torvenix.sdk.http.api.bmSdkApi.BmUserApi;
import com.torvenix.sdk.http.common.CommonParams;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.utils.ResourceUtils;

import java.util.HashMap;

/**
 * 设置新密码：验证码校验通过后，为账号（用户名或手机号）重设密码，成功后用新密码登录。
 */
public class SetPasswordDialog extends AccountFormDialog {

    /**
     * Both values arrive through the constructor and are sent unchanged as nameOrTel and
     * verifyCode.
     */
    private String account;
    private String verifyCode;
    private EditText pwdInput;
    private EditText confirmPwdInput;

    public SetPasswordDialog(Context context, String account, String verifyCode, CallbackListener callbackListener) {
        super(context, callbackListener);
        this.account = account;
        this.verifyCode = verifyCode;
        setContentView(ResourceUtils.getLayoutId("bm_dialog_set_pwd"));
    }

    @Override
    protected void initViews() {
        pwdInput = findViewById(ResourceUtils.getId("et_dialogSetPwd_inputPwd"));
        confirmPwdInput = findViewById(ResourceUtils.getId("et_dialogSetPwd_inputConfirmPwd"));
        submitButton = findViewById(ResourceUtils.getId("btn_dialogSetPwd_confirm"));
        statusView = findViewById(ResourceUtils.getId("bm_setPwdDialog_status"));
        formView = findViewById(ResourceUtils.getId("bm_setPwdDialog_form"));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvents() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both entries are trimmed like the register form, so " abc" and "abc " both count
                // as "abc".
                String pwd = pwdInput.getText().toString().trim();
                String confirmPwd = confirmPwdInput.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    pwdInput.setError("密码不能为空");
                } else if (TextUtils.isEmpty(confirmPwd)) {
                    confirmPwdInput.setError("密码不能为空");
                } else if (!pwd.equals(confirmPwd)) {
                    confirmPwdInput.setError("两次输入的密码不一致");
                } else {
                    resetPassword(pwd, confirmPwd);
                }
            }
        });
    }

    /**
     * Sends the new password with the verified code. The id is the one ForgetPasswordDialog stored
     * for the looked-up account.
     */
    private void resetPassword(final String pwd, String confirmPwd) {
        HashMap<String, String> params = CommonParams.buildCommonParams(context);
        params.put("nameOrTel", account);
        // Concatenating with "" turns the stored id into a string, as the map requires.
        params.put("id", "" + BmUserPrefs.getUserId(context));
        params.put("verifyCode", verifyCode);
        params.put("newPassword", pwd);
        // confirmPwd always equals pwd here, because the only caller invokes resetPassword only
        // after equals has succeeded.
        params.put("confirmPassword", confirmPwd);
        // api/user/reset/pwd
        BmUserApi.resetPassword(params, loginOnSuccess("密码重置成功", account, pwd));
    }
}
