/*
 * Lets the signed-in user change their password. Three fields are checked for emptiness, then
 * submitPasswordChange posts the old, new and confirm passwords with the stored token, auth value
 * and user id. On a status of 1, the new password is written to the local login info, and also to
 * the account store when it holds the same user. Two toggles each switch one password field
 * between plain and masked text. The cancel button clears the active flag so a response arriving
 * afterwards is ignored. initViews must bind the views before initData wires the listeners.
 */
package com.torvenix.sdk.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.torvenix.sdk.CallbackListener;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.dialog2.BaseDialog;
import com.torvenix.sdk.http.api.bmSdkApi.BmUserApi;
import com.torvenix.sdk.http.api.bmSdkApi.ResponseCallback;
import com.torvenix.sdk.http.common.CommonParams;
import com.torvenix.sdk.utils.AccountStore;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.utils.StringUtils;
import com.torvenix.sdk.utils.UserInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdDialog extends BaseDialog {

    private EditText oldPwdInput;

    private EditText newPwdInput;

    private EditText confirmPwdInput;

    private Button confirmButton;

    private Button cancelButton;

    private ToggleButton showNewPwdToggle;

    private ToggleButton showOldPwdToggle;

    /**
     * Set in the constructor and cleared only by the cancel button. onResponse and onError do
     * nothing once it is false.
     */
    private boolean active;

    /**
     * Tracks whether the new-password field currently shows plain text. It starts false, matching
     * masked input, and flips on every toggle change whatever isChecked says.
     */
    private boolean newPwdVisible;

    /**
     * Same as newPwdVisible, but for the old-password field.
     */
    private boolean oldPwdVisible;

    public UpdatePwdDialog(Context context, CallbackListener callbackListener) {
        super(context, callbackListener);
        setContentView(ResourceUtils.getLayoutResource("bm_dialog_update_pwd"));
        active = true;
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initData() {


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Values are trimmed, so input made only of spaces counts as empty, and the
                // trimmed values are the ones submitted.
                String oldPwd = oldPwdInput.getText().toString().trim();
                String newPwd = newPwdInput.getText().toString().trim();
                String confirmPwd = confirmPwdInput.getText().toString().trim();

                // Checks stop at the first empty field, so at most one error shows per click.
                // Whether new and confirm match is not checked here; all three values go to the
                // server.
                if (TextUtils.isEmpty(oldPwd)) {
                    oldPwdInput.setError("输入的密码不能为空");
                } else if (TextUtils.isEmpty(newPwd)) {
                    newPwdInput.setError("输入的密码不能为空");
                } else if (TextUtils.isEmpty(confirmPwd)) {
                    confirmPwdInput.setError("输入的密码不能为空");
                } else {
                    submitPasswordChange(oldPwd, newPwd, confirmPwd);
                }
            }
        });

        showNewPwdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Chooses the method from newPwdVisible rather than isChecked, so the field
                // follows its own flag.
                if (!newPwdVisible) {
                    //设置EditText文本为可见的
                    newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //设置EditText文本为隐藏的
                    newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                newPwdVisible = !newPwdVisible;
                //把光标设置到当前EditText的文本末尾
                newPwdInput.postInvalidate();
                // Changing the transformation method can move the cursor.
                // setSelection(text.length()) puts it after the last character, e.g. at 8 for an
                // eight-character entry.
                String text = newPwdInput.getText().toString();
                if (text != null)
                {
                    newPwdInput.setSelection(text.length());
                }

            }
        });

        showOldPwdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!oldPwdVisible) {
                    //设置EditText文本为可见的
                    oldPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //设置EditText文本为隐藏的
                    oldPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                oldPwdVisible = !oldPwdVisible;
                //把光标设置到当前EditText的文本末尾
                oldPwdInput.postInvalidate();
                String text = oldPwdInput.getText().toString();
                if (text != null)
                {
                    oldPwdInput.setSelection(text.length());
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared before dismiss, so a request still in flight is ignored when it returns.
                active = false;
                dismiss();
            }
        });


    }

    @Override
    protected void initViews() {
        oldPwdInput = findViewById(ResourceUtils.getIdResource("et_dialogUpdatePwd_inputOldPwd"));
        newPwdInput = findViewById(ResourceUtils.getIdResource("et_dialogUpdatePwd_inputNewPwd"));
        confirmPwdInput = findViewById(ResourceUtils.getIdResource("et_dialogUpdatePwd_inputConfirmPwd"));
        confirmButton = findViewById(ResourceUtils.getIdResource("btn_dialogUpdatePwd_confirm"));
        cancelButton = findViewById(ResourceUtils.getIdResource("btn_dialogUpdatePwd_cancel"));
        showNewPwdToggle = findViewById(ResourceUtils.getIdResource("tb_dialogUpdatePwd_showOrHideNewPwd"));
        showOldPwdToggle = findViewById(ResourceUtils.getIdResource("tb_dialogUpdatePwd_showOrHideOldPwd"));
    }


    /**
     * onStart and onFinish below are empty, so no progress view appears while this request runs.
     */
    protected void submitPasswordChange(final String oldPwd, final String newPwd, final String confirmPwd) {

        final String token = StringUtils.transform(BmUserPrefs.getToken(context));
        final String auth = StringUtils.transform(BmUserPrefs.getAuth(context));
        // Concatenation turns the stored id into a String for the params map.
        final String userId = "" + BmUserPrefs.getUserId(context);

        HashMap<String, String> params = CommonParams.buildCommonParams(context);

        params.put("token", token);

        params.put("id", userId);

        params.put("oldPassword", oldPwd);

        params.put("newPassword", newPwd);

        params.put("confirmPassword", confirmPwd);

        BmUserApi.updatePassword(params, auth, new ResponseCallback<String>() {


            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }


            @Override
            public void onResponse(int httpStatus, String response) {
                if (!active) {
                    return;
                }

                // Non-200 codes, JSON errors and a NullPointerException while handling the body
                // all end in the generic network-error toast.
                if (httpStatus == 200) {

                    try {
                        JSONObject json = new JSONObject(response);
                        // Status 1 is success. Any other status shows the server's msg text and
                        // leaves the dialog open.
                        if (json.getInt("status") == 1) {
                            Toast.makeText(context, "修改密码成功", Toast.LENGTH_SHORT).show();
                            // The name stored for the current id is used both to match the account
                            // store entry and to re-save the login info, since a password change
                            // keeps the name.
                            String userName = StringUtils.transform(BmUserPrefs.getUserName(context, BmUserPrefs.getUserId(context)));
                            UserInfo userInfo = AccountStore.queryAccount();
                            if (userInfo != null && TextUtils.equals(userInfo.getUserName(), userName)) {
                                // The account store takes the new password only when its saved
                                // user matches the current one.
                                AccountStore.saveUser(userName, newPwd);
                            }
                            // Replaces the stored password with newPwd and keeps the same token,
                            // name and user id.
                            BmUserPrefs.saveLoginInfo(context, token, userName, newPwd, BmUserPrefs.getUserId(context));
                            if (isShowing()) {
                                dismiss();
                            }
                        } else {
                            Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(
                                context,
                                context.getResources().getString(
                                        ResourceUtils.getStringResource("networkerror")),
                                Toast.LENGTH_SHORT).show();
                    } catch (NullPointerException e) {
                        Toast.makeText(
                                context,
                                context.getResources().getString(
                                        ResourceUtils.getStringResource("networkerror")),
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(
                            context,
                            context.getResources().getString(
                                    ResourceUtils.getStringResource("networkerror")),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable, String errorMsg) {
                if (active) {
                    Toast.makeText(
                            context,
                            context.getResources().getString(
                                    ResourceUtils.getStringResource("networkerror")),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });//end:network request

    }


}
