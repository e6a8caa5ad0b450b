/*
 * Shows a username and password form, pre-filled from BmUserPrefs, where the login,
 * forgot-password, register and quick-register actions each hand off to another dialog and dismiss
 * this one. Login passes the trimmed name and password to LoginDialog. A toggle shows a dropdown
 * PopupWindow under the username row that lists AccountAdapter entries; picking one fills both
 * fields and closes the popup. Quick register calls BmUserApi.quickRegister, and a status 1 reply
 * opens QuickRegisterDialog with the returned name and password. The attached flag, set in the
 * constructor and cleared on cancel, gates every network callback's UI work, and isRapidClick
 * debounces the four click handlers.
 */
package com.torvenix.sdk.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.torvenix.sdk.CallbackListener;
import com.torvenix.sdk.adapter.AccountAdapter;
import com.torvenix.sdk.dialog2.BaseDialog;
import com.torvenix.sdk.http.api.bmSdkApi.BmUserApi;
import com.torvenix.sdk.http.api.bmSdkApi.ResponseCallback;
import com.torvenix.sdk.http.common.CommonParams;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.utils.AccountStore;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.utils.StringUtils;
import com.torvenix.sdk.utils.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login form: stored credentials fill it in, a popup lists saved accounts, and the other links
 * open a different dialog and close this one. initData and initEvents use the views found in
 * initViews, so initViews must run before both.
 */
public class LoginFormDialog
        extends BaseDialog
        implements DialogInterface.OnCancelListener, AdapterView.OnItemClickListener {

    /**
     * statusView stands in for formView while showProgress(true) is in effect; showProgress
     * cross-fades the two together, one toward alpha 1 and the other toward 0.
     */
    private View formView;
    private View statusView;
    private EditText userNameInput;
    private EditText passwordInput;
    private TextView forgetPwdView;
    private TextView quickLoginView;
    private Button loginButton;
    private TextView goRegisterView;
    private ToggleButton multiUserToggle;
    private ToggleButton showPwdToggle;
    private LinearLayout userNameLayout;
    /**
     * Created on the first check of multiUserToggle and reused after that, so it stays null until
     * then; the item-click and uncheck paths test for null before dismissing it.
     */
    private PopupWindow userPopup;

    /**
     * Both are built in initData, and the ListView becomes the popup's content view, so initData
     * must run before the toggle is first checked.
     */
    private AccountAdapter accountAdapter;
    private ListView userListView;

    /**
     * Set once the layout is in place and cleared only by onCancel; every quickRegister callback
     * skips its UI work while it is false, so replies that arrive after a cancel show no progress
     * or toasts.
     */
    private boolean attached = false;
    /**
     * Starts false, so the first toggle change unmasks the password; it is flipped on each change
     * and isChecked is never read, so it tracks the toggle only by counting changes.
     */
    private boolean passwordVisible;

    public LoginFormDialog(Context context, CallbackListener callbackListener) {
        super(context, callbackListener);
        setContentView(ResourceUtils.getLayoutId("bm_dialog_login"));
        attached = true;
    }

    @Override
    protected void initData() {
        // Prefill needs both the stored name, looked up under the stored user id, and the stored
        // password to be non-empty; if either is missing, both fields stay blank. Stored values
        // pass through StringUtils.decode only for display.
        if (!TextUtils.isEmpty(BmUserPrefs.getUserName(context, BmUserPrefs.getUserId(context)))
                && !TextUtils.isEmpty(BmUserPrefs.getPassword(context))) {
            userNameInput.setText(
                    StringUtils.decode(BmUserPrefs.getUserName(context, BmUserPrefs.getUserId(context)))
            );
            passwordInput.setText(
                    StringUtils.decode(BmUserPrefs.getPassword(context))
            );
        }

        accountAdapter = new AccountAdapter(context);
        userListView = new ListView(context);
        userListView.setDividerHeight(0);
        userListView.setBackgroundResource(
                ResourceUtils.getDrawableId("bm_shape_dialog_bg2")
        );
        userListView.setAdapter(accountAdapter);
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Password precedence: AccountStore's account if the name matches, then the name
                // kept in BmUserPrefs, then the adapter's own entry.
                String account = accountAdapter.getAccount(position).getUserName();
                String password = accountAdapter.getAccount(position).getPassword();
                // The name goes in first because setText fires the username TextWatcher, which
                // unchecks multiUserToggle and, for an empty name, clears the password; writing
                // the password afterwards keeps it from being wiped.
                userNameInput.setText(account);
                UserInfo info = AccountStore.queryAccount();
                if (TextUtils.equals(account, info.getUserName())) {
                    passwordInput.setText(info.getPassword());
                } else if (account.equals(
                        StringUtils.decode(BmUserPrefs.getUserName(context, BmUserPrefs.getUserId(LoginFormDialog.this.context))))) {
                    passwordInput.setText(StringUtils.decode(BmUserPrefs.getPassword(context)));
                } else {
                    passwordInput.setText(password);
                }

                // Unchecking fires the toggle listener, which dismisses the popup, but if the
                // TextWatcher already unchecked it no event fires, so the popup is also dismissed
                // directly below.
                multiUserToggle.setChecked(false);
                if (userPopup != null) {
                    userPopup.dismiss();
                }
            }
        });
    }

    @Override
    protected void initEvents() {
        setOnCancelListener(this);
        forgetPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each navigation link, like this one, shows the next dialog with the shared
                // BaseDialog.callbackListener and then dismisses this one; a second click inside
                // the debounce window is ignored.
                if (!isRapidClick()) {
                    ForgetPasswordDialog dialog = new ForgetPasswordDialog(context, BaseDialog.callbackListener);
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                    if (isShowing()) {
                        dismiss();
                    }
                }
            }
        });
        showPwdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Branches on passwordVisible, not isChecked: false switches to plain text, true
                // switches back to masked dots.
                if (!passwordVisible) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordInput.postInvalidate();
                // setSelection puts the cursor after the last character once the transformation
                // has changed.
                String content = passwordInput.getText().toString();
                passwordInput.setSelection(content.length());
                passwordVisible = !passwordVisible;
            }
        });
        quickLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("janus_test", "onClick: doQuickRegister");
                if (isRapidClick()) {
                    return;
                }
                doQuickRegister(context);
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRapidClick()) {
                    return;
                }
                // Both values are trimmed, so "  bob " is sent as "bob" and a password of only
                // spaces counts as empty; the password is checked only once the name passes, so at
                // most one field shows an error per click.
                String userName = userNameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    userNameInput.setError("用户名不能为空");
                } else if (TextUtils.isEmpty(password)) {
                    passwordInput.setError("密码不能为空");
                } else {
                    // LoginDialog gets the trimmed pair and the shared callback, and this form
                    // closes at once without waiting for the login result.
                    new LoginDialog(context, userName, password, BaseDialog.callbackListener).show();
                    dismiss();
                }
            }
        });
        goRegisterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRapidClick()) {
                    new RegisterDialog(context, BaseDialog.callbackListener).show();
                    if (isShowing()) {
                        LoginFormDialog.this.dismiss();
                    }
                }
            }
        });
        multiUserToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reacts only to the view whose id is tb_dialogLogin_multiUser, looked up by name
                // on each change.
                if (buttonView.getId() == ResourceUtils.getId("tb_dialogLogin_multiUser")) {
                    if (isChecked) {
                        if (userPopup == null) {
                            // Size is fixed when the popup is first created: the row width minus 4
                            // px, and 200 px tall. With a 600 px row the popup is 596 px wide and,
                            // shifted 2 px right and 4 px up, spans x 2 to 598 under the row;
                            // later width changes are not picked up.
                            userPopup = new PopupWindow(userListView, userNameLayout.getWidth() - 4, 200);
                            // Not focusable, so focus and the keyboard stay on the text fields
                            // while the list is open.
                            userPopup.setFocusable(false);
                        }
                        userPopup.showAsDropDown(userNameLayout, 2, -4);
                    } else {
                        if (userPopup != null) {
                            userPopup.dismiss();
                        }
                    }
                }
            }
        });

        userNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, typed or set in code, unchecks the toggle and so closes the popup;
                // emptying the name also clears the password.
                if (s == null || s.length() == 0) {
                    passwordInput.setText("");
                }
                multiUserToggle.setChecked(false);
            }
        });
    }

    /**
     * Static, so all LoginFormDialog instances share one debounce window. A click in one dialog can
     * swallow the first click in the next.
     */
    private static long lastClickTime;

    // Returns true when clicked again within one second of the last accepted click.
    private boolean isRapidClick() {
        // Rejected clicks leave lastClickTime alone. With the last accepted click at 5000 ms,
        // clicks at 5800 (gap 800) and 6000 (gap exactly 1000) both return true, while one at 6001
        // is accepted and becomes the new reference.
        boolean flag = false;
        if (System.currentTimeMillis() - lastClickTime > 1000) {
            lastClickTime = System.currentTimeMillis();
        } else {
            flag = true;
        }
        return flag;
    }

    private void doQuickRegister(final Context context) {
        Log.i("janus_test", "onClick: doQuickRegister 1");
        // The request carries only CommonParams.buildCommonParams(context); onStart and onFinish
        // bracket it with showProgress(true) and showProgress(false).
        BmUserApi.quickRegister(
                CommonParams.buildCommonParams(context),
                new ResponseCallback<String>() {
                    @Override
                    public void onStart() {
                        if (attached) {
                            showProgress(true);
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String msg) {
                        if (attached) {
                            Toast.makeText(
                                    LoginFormDialog.this.context,
                                    ResourceUtils.getStringId("networkerror"),
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    }

                    @Override
                    public void onResponse(int returnCode, String response) {
                        if (attached) {
                            // Only HTTP 200 is parsed; for any other code nothing is shown here
                            // beyond the progress change in onFinish.
                            if (returnCode == 200) {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    // A status of 1 means success, and any other status shows the
                                    // server's msg field in a toast; a missing field or bad JSON
                                    // throws JSONException and shows the network-error toast.
                                    int status = json.getInt("status");
                                    if (status == 1) {
                                        String content = json.getString("content");
                                        // content holds a JSON object as a string, so it is parsed
                                        // a second time to read userName and password.
                                        JSONObject contentJson = new JSONObject(content);
                                        String userName = contentJson.getString("userName");
                                        String password = contentJson.getString("password");
                                        QuickRegisterDialog quickRegDlg =
                                                new QuickRegisterDialog(
                                                        LoginFormDialog.this.context,
                                                        userName,
                                                        password,
                                                        BaseDialog.callbackListener
                                                );
                                        // QuickRegisterDialog is shown with the returned
                                        // credentials before this dialog is dismissed.
                                        if (!quickRegDlg.isShowing()) {
                                            quickRegDlg.show();
                                        }
                                        if (isShowing()) {
                                            dismiss();
                                        }
                                    } else {
                                        Toast.makeText(
                                                context, json.getString("msg"), Toast.LENGTH_SHORT
                                        ).show();
                                    }
                                } catch (JSONException e) {
                                    Log.i("janus_test", "onClick: doQuickRegister 6");
                                    e.printStackTrace();
                                    Toast.makeText(
                                            LoginFormDialog.this.context,
                                            ResourceUtils.getStringId("networkerror"),
                                            Toast.LENGTH_SHORT
                                    ).show();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (attached) {
                            showProgress(false);
                        }
                    }
                }
        );
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On API 13 and up the two views cross-fade; below that their visibility swaps at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime =
                    getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
            // Both views are made VISIBLE first so the fading one can be seen, and each end
            // listener sets the final state: with show true, statusView ends VISIBLE at alpha 1
            // and formView GONE at alpha 0, and the reverse for false.
            statusView.setVisibility(View.VISIBLE);
            statusView
                    .animate()
                    .setDuration(shortAnimTime)
                    .alpha(show ? 1 : 0)
                    .setListener(
                            new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    statusView.setVisibility(show ? View.VISIBLE : View.GONE);
                                }
                            }
                    );

            formView.setVisibility(View.VISIBLE);
            formView
                    .animate()
                    .setDuration(shortAnimTime)
                    .alpha(show ? 0 : 1)
                    .setListener(
                            new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    formView.setVisibility(show ? View.GONE : View.VISIBLE);
                                }
                            }
                    );
        } else {
            statusView.setVisibility(show ? View.VISIBLE : View.GONE);
            formView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
    }

    @Override
    protected void initViews() {
        userNameInput = findViewById(ResourceUtils.getId("et_dialogLogin_inputUserName"));
        passwordInput = findViewById(ResourceUtils.getId("et_dialogLogin_inputPwd"));
        forgetPwdView = findViewById(ResourceUtils.getId("tv_dialogLogin_forgetPwd"));
        quickLoginView = findViewById(ResourceUtils.getId("tv_dialogLogin_quickLogin"));
        loginButton = findViewById(ResourceUtils.getId("btn_dialogLogin_login"));
        statusView = findViewById(ResourceUtils.getId("bm_loginDialog_status"));
        formView = findViewById(ResourceUtils.getId("bm_loginDialog_form"));
        goRegisterView = findViewById(ResourceUtils.getId("tv_dialogLogin_goRegister"));
        multiUserToggle = findViewById(ResourceUtils.getId("tb_dialogLogin_multiUser"));
        userNameLayout = findViewById(ResourceUtils.getId("ll_dialogLogin_inputUserName"));
        showPwdToggle = findViewById(ResourceUtils.getId("tb_dialogLogin_showOrHidePwd"));
        // Built from HTML so the link's two parts get different colors, a grey prompt followed by
        // a blue call to register.
        goRegisterView.setText(
                Html.fromHtml(
                        "<font color='#999999'>还没帐号？</font>" +
                                "<font color = '#00b6ec'>马上注册</font>"
                )
        );
    }

    /**
     * Runs when the dialog is cancelled; clearing attached makes any pending quickRegister
     * callback do nothing.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        attached = false;
    }
}
