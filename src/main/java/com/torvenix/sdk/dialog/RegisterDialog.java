/*
 * Collects a user name and password and checks that neither is blank. It then sends them to
 * BmUserApi.register, together with the common request parameters from CommonParams. The reply
 * goes to the callback that loginOnSuccess builds from the success text and the same credentials.
 * Views are bound by resource name through ResourceUtils. submitButton, statusView and formView
 * are inherited fields that this class only assigns. A second link replaces this dialog with
 * LoginFormDialog and passes the same callbackListener on.
 */
package com.torvenix.sdk.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvenix.sdk.CallbackListener;
import com.torvenix.sdk.http.api.bmSdkApi.BmUserApi;
import com.torvenix.sdk.http.common.CommonParams;
import com.torvenix.sdk.utils.ResourceUtils;

import java.util.HashMap;

/**
 * 注册账号：用户名和密码注册成功后直接用它们登录；“返回登录”回到 LoginFormDialog。
 */
public class RegisterDialog extends AccountFormDialog {

    private EditText userNameInput;
    private EditText pwdInput;
    private TextView loginLink;

    public RegisterDialog(Context context, CallbackListener callbackListener) {
        super(context, callbackListener);
        setContentView(ResourceUtils.getLayoutId("bm_dialog_register"));
    }

    @Override
    protected void initViews() {
        userNameInput = findViewById(ResourceUtils.getId("et_dialogRegister_inputUserName"));
        pwdInput = findViewById(ResourceUtils.getId("et_dialogRegister_inputPwd"));
        // These three lookups fill inherited fields rather than ones declared here, so the ids
        // have to exist in bm_dialog_register.
        submitButton = findViewById(ResourceUtils.getId("btn_dialogRegister_register"));
        loginLink = findViewById(ResourceUtils.getId("tv_dialogRegister_goLogin"));
        statusView = findViewById(ResourceUtils.getId("bm_register_status"));
        formView = findViewById(ResourceUtils.getId("bm_register_form"));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvents() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed first, so "  bob " is sent as "bob" and an input of only
                // spaces counts as empty.
                String userName = userNameInput.getText().toString().trim();
                String pwd = pwdInput.getText().toString().trim();
                // Only the first blank field gets an error; the password is not checked until the
                // user name is filled.
                if (TextUtils.isEmpty(userName)) {
                    userNameInput.setError("用户名不能为空");
                } else if (TextUtils.isEmpty(pwd)) {
                    pwdInput.setError("密码不能为空");
                } else {
                    register(userName, pwd);
                }
            }
        });
        loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new dialog receives the same callbackListener, so the result of a later
                // login still reaches the original caller.
                new LoginFormDialog(context, callbackListener).show();
                dismiss();
            }
        });
    }

    private void register(final String userName, final String pwd) {
        // The common parameters go in first, so userName and password overwrite any keys of the
        // same name.
        HashMap<String, String> params = CommonParams.buildCommonParams(context);
        params.put("userName", userName);
        params.put("password", pwd);
        BmUserApi.register(params, loginOnSuccess("注册成功", userName, pwd));
    }
}
