package com.torvenix.sdk.dialog;

import android.content.Context;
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

/**
 * 注册账号：用户名和密码注册成功后直接用它们登录；“返回登录”回到 LoginDialog2。
 */
public class RegisterDialog extends BaseDialog {

    private EditText userNameInput;
    private EditText pwdInput;
    private Button registerButton;
    private TextView loginLink;
    private View statusView;
    private View formView;
    /**
     * Cleared on dismiss; the register callbacks check it before touching views.
     */
    private boolean active;

    public RegisterDialog(Context context, CallbackListener callbackListener) {
        super(context, callbackListener);
        setContentView(ResourceUtils.getLayoutId("bm_dialog_register"));
        active = true;
    }

    @Override
    protected void initViews() {
        userNameInput = (EditText) findViewById(ResourceUtils.getId("et_dialogRegister_inputUserName"));
        pwdInput = (EditText) findViewById(ResourceUtils.getId("et_dialogRegister_inputPwd"));
        registerButton = (Button) findViewById(ResourceUtils.getId("btn_dialogRegister_register"));
        loginLink = (TextView) findViewById(ResourceUtils.getId("tv_dialogRegister_goLogin"));
        statusView = findViewById(ResourceUtils.getId("bm_register_status"));
        formView = findViewById(ResourceUtils.getId("bm_register_form"));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvents() {
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = userNameInput.getText().toString().trim();
                String pwd = pwdInput.getText().toString().trim();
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
                new LoginDialog2(context, callbackListener).show();
                dismiss();
            }
        });
    }

    private void register(final String userName, final String pwd) {
        HashMap<String, String> params = CommonParams.buildCommonParams(context);
        params.put("userName", userName);
        params.put("password", pwd);
        BmUserApi.register(params, new ResponseCallback<String>() {
            @Override
            public void onStart() {
                if (active) {
                    showStatus(true);
                }
            }

            @Override
            public void onFinish() {
                if (active) {
                    showStatus(false);
                }
            }

            @Override
            public void onResponse(int statusCode, String response) {
                if (!active) {
                    return;
                }
                if (statusCode == 200) {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getInt("status") == 1) {
                            Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
                            new LoginDialog(context, userName, pwd, callbackListener).show();
                            dismiss();
                        } else {
                            Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                        showNetworkError();
                    }
                } else {
                    showNetworkError();
                }
            }

            @Override
            public void onFailure(Throwable t, String msg) {
                if (active) {
                    showNetworkError();
                }
            }
        });
    }

    private void showNetworkError() {
        Toast.makeText(context, context.getResources().getString(ResourceUtils.getStringId("networkerror")), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the progress view in place of the form, or the form again.
     */
    private void showStatus(boolean show) {
        statusView.setVisibility(show ? View.VISIBLE : View.GONE);
        formView.setVisibility(show ? View.GONE : View.VISIBLE);
        registerButton.setEnabled(!show);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        active = false;
    }
}
