/*
 * Changes the signed-in user's password. onClick asks only that all three fields are filled, then
 * updatePassword sends them with the stored user id and token, passing the stored auth to the
 * call. On status 1 the new password replaces the old one in the remembered account, when that
 * account has the same user name, and in the stored login, and the page closes. Any other status
 * shows the server's msg, while a bad status code, a missing body or unreadable JSON shows the
 * network error toast.
 */
package com.torvenix.sdk.ui.fragment.bmUserSetting;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torvenix.sdk.http.api.bmSdkApi.BmUserApi;
import com.torvenix.sdk.http.api.bmSdkApi.ResponseCallback;
import com.torvenix.sdk.http.common.CommonParams;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.utils.AccountStore;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.utils.StringUtils;
import com.torvenix.sdk.utils.UserInfo;
import com.torvenix.sdk.widget.BmTopActionbar;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码: the old password and the new one twice. The server checks them.
 */
public class BmUpdatePwdFragment extends BmUserSettingFragment {

    private BmTopActionbar actionBar;
    private EditText oldPwdInput;
    private EditText newPwdInput;
    private EditText confirmPwdInput;
    private Button confirmButton;

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResource("bm_fragment_cashflow_update_pwd");
    }

    @Override
    protected void initViews() {
        actionBar = rootView.findViewById(ResourceUtils.getIdResource("bm_user_update_pwd_actionbar"));
        oldPwdInput = rootView.findViewById(ResourceUtils.getIdResource("et_updatePwd_inputOldPwd"));
        newPwdInput = rootView.findViewById(ResourceUtils.getIdResource("et_updatePwd_inputNewPwd"));
        confirmPwdInput = rootView.findViewById(ResourceUtils.getIdResource("et_updatePwd_inputConfirmPwd"));
        confirmButton = rootView.findViewById(ResourceUtils.getIdResource("btn_updatePwd_confirm"));
        confirmButton.setOnClickListener(this);

        actionBar.setMiddleTitle("修改密码", ResourceUtils.getColorResource("bm_sdk_color_black_000000"));
        actionBar.setLeftBtnResource(ResourceUtils.getDrawableResource("back"));
        actionBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            // Inputs are trimmed, so spaces at either end never reach the server and a field of
            // only spaces counts as empty.
            String oldPwd = oldPwdInput.getText().toString().trim();
            String newPwd = newPwdInput.getText().toString().trim();
            String confirmPwd = confirmPwdInput.getText().toString().trim();
            if (TextUtils.isEmpty(oldPwd)) {
                oldPwdInput.setError("输入的密码不能为空");
            } else if (TextUtils.isEmpty(newPwd)) {
                newPwdInput.setError("输入的密码不能为空");
            } else if (TextUtils.isEmpty(confirmPwd)) {
                confirmPwdInput.setError("输入的密码不能为空");
            } else {
                updatePassword(oldPwd, newPwd, confirmPwd);
            }
        }
    }

    private void updatePassword(String oldPwd, final String newPwd, String confirmPwd) {
        // Final so the success branch can store this same token with the new password.
        final String token = StringUtils.decode(BmUserPrefs.getToken(context));
        String auth = StringUtils.decode(BmUserPrefs.getAuth(context));
        HashMap<String, String> params = CommonParams.buildCommonParams(context);
        params.put("token", token);
        params.put("id", String.valueOf(BmUserPrefs.getUserId(context)));
        params.put("oldPassword", oldPwd);
        params.put("newPassword", newPwd);
        params.put("confirmPassword", confirmPwd);
        BmUserApi.updatePassword(params, auth, new ResponseCallback<String>() {
            @Override
            public void onStart() {
                // The confirm button stays disabled between onStart and onFinish.
                confirmButton.setEnabled(false);
            }

            @Override
            public void onFinish() {
                confirmButton.setEnabled(true);
            }

            @Override
            public void onResponse(int statusCode, String response) {
                // The reply is ignored once context is null, so nothing is shown for a page that
                // has left.
                if (context == null) {
                    return;
                }
                if (statusCode != 200 || response == null) {
                    showToast(context.getString(ResourceUtils.getStringResource("networkerror")));
                    return;
                }
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getInt("status") == 1) {
                        showToast("修改密码成功");
                        // The stored login keeps working with the new password.
                        String userName = StringUtils.decode(BmUserPrefs.getUserName(context, BmUserPrefs.getUserId(context)));
                        // The remembered account is only changed when it holds the same user name
                        // as the stored login; a remembered account for another name keeps its
                        // password.
                        UserInfo userInfo = AccountStore.queryAccount();
                        if (userInfo != null && TextUtils.equals(userInfo.getUserName(), userName)) {
                            AccountStore.saveUser(userName, newPwd);
                        }
                        // The token goes back unchanged; only the password differs from the stored
                        // login.
                        BmUserPrefs.saveLoginInfo(context, token, userName, newPwd, BmUserPrefs.getUserId(context));
                        closePage();
                    } else {
                        showToast(result.getString("msg"));
                    }
                } catch (JSONException e) {
                    // Reached when the body is not JSON, lacks status, or lacks msg on a refusal.
                    showToast(context.getString(ResourceUtils.getStringResource("networkerror")));
                }
            }

            @Override
            public void onFailure(Throwable throwable, String msg) {
                if (context != null) {
                    showToast(context.getString(ResourceUtils.getStringResource("networkerror")));
                }
            }
        });
    }
}
