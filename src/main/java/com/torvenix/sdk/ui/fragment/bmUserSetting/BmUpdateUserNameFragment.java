/*
 * Changes the user name once. initData shows the stored name; onClick asks for a non-empty new
 * name, and updateUserName sends it with the user id and token. The old name is taken before the
 * request, because the success branch rewrites the stored name yet still needs the old one to
 * match the remembered account and to tell the listener. On status 1 the new name and the
 * can-update flag are stored and the page closes; otherwise the server's msg is shown and the
 * listener hears of the failure.
 */
package com.torvenix.sdk.ui.fragment.bmUserSetting;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
 * 修改用户名. A user name can be changed once: after a success the stored flag forbids another.
 */
public class BmUpdateUserNameFragment extends BmUserSettingFragment {

    private BmTopActionbar actionBar;
    private TextView currentNameText;
    private EditText userNameInput;
    private Button confirmButton;

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResource("bm_fragment_cashflow_update_username");
    }

    @Override
    protected void initViews() {
        actionBar = rootView.findViewById(ResourceUtils.getIdResource("bm_user_update_username_actionbar"));
        currentNameText = rootView.findViewById(ResourceUtils.getIdResource("bm_update_username_current"));
        userNameInput = rootView.findViewById(ResourceUtils.getIdResource("et_updateUsername_input"));
        confirmButton = rootView.findViewById(ResourceUtils.getIdResource("btn_updateUsername_confirm"));
        confirmButton.setOnClickListener(this);

        actionBar.setMiddleTitle("修改用户名", ResourceUtils.getColorResource("bm_sdk_color_black_000000"));
        actionBar.setLeftBtnResource(ResourceUtils.getDrawableResource("back"));
        actionBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
    }

    @Override
    protected void initData() {
        // The label is filled once per view; it is not refreshed after a rename, since the page
        // closes then.
        currentNameText.setText("当前用户名：" + currentUserName());
    }

    /**
     * Reads the stored name for the current user id on each call, so its result follows whatever
     * was last saved.
     */
    private String currentUserName() {
        return StringUtils.nullToEmpty(StringUtils.decode(BmUserPrefs.getUserName(context, BmUserPrefs.getUserId(context))));
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            String userName = userNameInput.getText().toString().trim();
            if (TextUtils.isEmpty(userName)) {
                userNameInput.setError("用户名不能为空");
            } else {
                updateUserName(userName);
            }
        }
    }

    private void updateUserName(final String userName) {
        final String token = StringUtils.decode(BmUserPrefs.getToken(context));
        String auth = StringUtils.decode(BmUserPrefs.getAuth(context));
        String userId = String.valueOf(BmUserPrefs.getUserId(context));
        HashMap<String, String> params = CommonParams.buildCommonParams(context);
        params.put("token", token);
        params.put("id", userId);
        params.put("userName", userName);
        // Taken before the call, since after success the stored name is the new one.
        final String oldName = currentUserName();
        BmUserApi.updateUsername(params, userId, auth, new ResponseCallback<String>() {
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
                        showToast("修改成功");
                        // The remembered account follows the new name; its password must be typed
                        // again.
                        UserInfo userInfo = AccountStore.queryAccount();
                        // Only a remembered account under the old name is renamed; one under
                        // another name is left alone.
                        if (userInfo != null && TextUtils.equals(userInfo.getUserName(), oldName)) {
                            AccountStore.saveUser(userName, "");
                        }
                        // The token is stored back unchanged with the new name.
                        BmUserPrefs.saveUserCredentials(context, userName, token, BmUserPrefs.getUserId(context));
                        // Set only on success; a refused or failed attempt leaves the flag as it
                        // was.
                        BmUserPrefs.saveCanUpdateUserName(context, 1);
                        if (listener != null) {
                            // The listener gets the old name first and the new one second, as its
                            // onSuccess doc expects.
                            listener.onSuccess(oldName, userName);
                        }
                        closePage();
                    } else {
                        showToast(result.getString("msg"));
                        // The listener hears of a server refusal only, not of a network failure or
                        // an unreadable reply.
                        if (listener != null) {
                            listener.onFailure();
                        }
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
