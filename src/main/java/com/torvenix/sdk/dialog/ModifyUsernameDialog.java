/*
 * Lets the signed-in user rename their account. The entered name is checked for emptiness and sent
 * with the stored token, auth value and user id to the username-update endpoint. On a status of 1,
 * the new name is written back to the local preferences and the account store. The active flag is
 * set in the constructor and cleared in onCancel, and every network callback checks it, so a
 * cancelled dialog does not touch its views or show toasts. While the request runs,
 * setProgressVisible cross-fades a status view against the form. initViews must bind the views
 * before initData attaches the click handlers, because both handlers use those fields.
 */
package com.torvenix.sdk.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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

public class ModifyUsernameDialog extends BaseDialog implements DialogInterface.OnCancelListener{

    private TextView usernameInput;

    /**
     * 下一步
     */
    private Button nextButton;

    /**
     * 取消按钮
     */
    private Button cancelButton;

    private View formView;

    private View statusView;

    /**
     * True from construction until onCancel runs. Every ResponseCallback method checks it before
     * touching views or showing a toast.
     */
    private boolean active = false;

    /**
     * Receives the rename result. It may stay null, so every call site checks it first.
     */
    UserInfoDialog.ResultListener listener ;

    public ModifyUsernameDialog(Context context,
                                CallbackListener callbackListener) {
        super(context, callbackListener);
        setContentView(ResourceUtils.getLayoutResource("bm_layout_dialog_modify_username"));
        // Registering itself means a cancel, such as back-press or an outside touch, calls
        // onCancel and clears active. A plain dismiss() does not go through this listener.
        setOnCancelListener(this);
        active = true;
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initData() {

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The text is not trimmed, so a name made only of spaces passes validateUsername
                // and is sent as typed.
                final String username = usernameInput.getText().toString();
                if(validateUsername(username)) {
                    final String token = StringUtils.transform(BmUserPrefs.getToken(context));
                    final String auth = StringUtils.transform(BmUserPrefs.getAuth(context));
                    // Concatenating with an empty string turns the stored id into a String for the
                    // params map and the request.
                    final String userId = "" + BmUserPrefs.getUserId(context);
                    HashMap<String,String> params = CommonParams.buildCommonParams(context);
                    params.put("token", token);
                    params.put("id",userId);
                    params.put("userName", username);
                    // userId and auth are also passed as separate arguments, beside the params map
                    // that already holds id and token.
                    BmUserApi.updateUsername(params, userId, auth, new ResponseCallback<String>() {


                        @Override
                        public void onStart() {
                            // Shows the progress view only while the dialog is still active.
                            if(active) {
                                setProgressVisible(true);
                            }
                        }

                        @Override
                        public void onFinish() {
                            if(active) {
                                setProgressVisible(false);
                            }

                        }


                        @Override
                        public void onResponse(int httpStatus, String response) {
                            if(!active) {
                                return;
                            }
                            // Only HTTP 200 is parsed. Any other code, a JSONException or a
                            // NullPointerException while handling the body all end in the same
                            // network-error toast.
                            if (httpStatus == 200) {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    int status = json.getInt("status");
                                    // Status 1 means success. Any other value shows the server's
                                    // msg text and reports onFailure to the listener.
                                    if (status == 1) {

                                        if(listener!=null) {
                                            // The listener gets null as its first argument and the
                                            // new name as its second.
                                            listener.onSuccess(null,username);
                                        }

                                        Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                                        UserInfo userInfo = AccountStore.queryAccount();
                                        //当前登录用户即是通行证记录器中的用户时，用新用户名覆盖保存，密码置空
                                        String userName = StringUtils.transform(BmUserPrefs.getUserName(context,BmUserPrefs.getUserId(context)));
                                        // The name compared here is the one still stored for the
                                        // current user id, which is the old name, because
                                        // saveUserCredentials has not run yet. Swapping these
                                        // steps would compare against the new name instead. On a
                                        // match, the account store entry is replaced with the new
                                        // name and an empty password.
                                        if (userInfo != null && TextUtils.equals(userInfo.getUserName(), userName)) {
                                            AccountStore.saveUser(username, "");
                                        }
                                        //更新本地保存的用户名
                                        BmUserPrefs.saveUserCredentials(context, username, token, BmUserPrefs.getUserId(context));
                                        // Stores the value 1 through saveCanUpdateUserName after
                                        // every successful rename.
                                        BmUserPrefs.saveCanUpdateUserName(context, 1);
                                        //仅在对话框显示时调用dismiss()
                                        if (isShowing()) {
                                            dismiss();
                                        }

                                    } else {
                                        Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
                                        if(listener!=null) {
                                            listener.onFailure();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(
                                            context,
                                            context.getResources().getString(ResourceUtils.getStringResource("networkerror")),
                                            Toast.LENGTH_SHORT).show();
                                } catch (NullPointerException e) {
                                    Toast.makeText(context,
                                            context.getResources().getString(ResourceUtils.getStringResource("networkerror")),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context,
                                        context.getResources().getString(ResourceUtils.getStringResource("networkerror")),
                                        Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onError(Throwable throwable, String errorMsg) {
                            if(active) {
                                Toast.makeText(context,
                                        context.getResources().getString(ResourceUtils.getStringResource("networkerror")),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }


                    });//end:network request
                }
            }
        });



        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }



    /**
     * Clears any earlier error first, so a corrected entry no longer shows it. Returns false and
     * sets an error only when the string is empty.
     */
    private boolean validateUsername(String username) {
        usernameInput.setError(null);
        boolean flag = true;
        if(TextUtils.isEmpty(username)){
            usernameInput.setError("用户名不能为空");
            flag = false;
        }
        return flag;
    }

    @Override
    protected void initViews() {
        usernameInput = findViewById(ResourceUtils.getIdResource("bm_layout_dialog_modify_username_et_username"));
        nextButton = findViewById(ResourceUtils.getIdResource("bm_layout_dialog_modify_username_btn_next"));

        formView = findViewById(ResourceUtils.getIdResource("bm_layout_dialog_modify_username_formview"));
        statusView = findViewById(ResourceUtils.getIdResource("bm_register_status"));
        cancelButton = findViewById(ResourceUtils.getIdResource("bm_modify_username_cancel"));
    }


    @Override
    public void onCancel(DialogInterface dialogInterface) {
        active = false;
    }


    /**
     * When show is true, cross-fades statusView in and formView out; when false, it does the
     * reverse. Both views are made VISIBLE before animating so the one fading in can be seen. Each
     * onAnimationEnd then sets the final visibility, so the faded-out view ends as GONE and takes
     * no layout space.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void setProgressVisible(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // The fade length comes from the platform's short animation time resource.
            int shortAnimTime = getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);

            statusView.setVisibility(View.VISIBLE);
            statusView.animate().setDuration(shortAnimTime)
                    .alpha(show ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            statusView.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    });

            formView.setVisibility(View.VISIBLE);
            formView.animate().setDuration(shortAnimTime)
                    .alpha(show ? 0 : 1)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            formView.setVisibility(show ? View.GONE : View.VISIBLE);
                        }
                    });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            statusView.setVisibility(show ? View.VISIBLE : View.GONE);
            // Without animation support, the views swap visibility at once, with the same end
            // states as the animated path.
            formView.setVisibility(show ? View.GONE : View.VISIBLE);

        }
    }

    /**
     * A null argument is ignored, so a listener once set cannot be cleared through this method.
     */
    public void setResultListener(UserInfoDialog.ResultListener listener){
        if(listener != null){
            this.listener = listener;
        }
    }

}
