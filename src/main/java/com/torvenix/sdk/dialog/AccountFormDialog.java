package com.torvenix.sdk.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.torvenix.sdk.CallbackListener;
import com.torvenix.sdk.dialog2.BaseDialog;
import com.torvenix.sdk.http.api.bmSdkApi.ResponseCallback;
import com.torvenix.sdk.utils.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A form whose request, once the server answers status 1, logs in with the account it set up
 * (RegisterDialog, SetPasswordDialog). While the request runs the status view stands in place of
 * the form.
 */
abstract class AccountFormDialog extends BaseDialog {

    protected Button submitButton;
    protected View statusView;
    protected View formView;
    /**
     * Cleared on dismiss; the request callbacks check it before touching views.
     */
    private boolean active = true;

    AccountFormDialog(Context context, CallbackListener callbackListener) {
        super(context, callbackListener);
    }

    /**
     * The reply of the form's request: on status 1 the success toast, then LoginDialog with the
     * account and password in place of this dialog; otherwise the server's message, or the
     * network error.
     */
    protected ResponseCallback<String> loginOnSuccess(final String successToast, final String account, final String pwd) {
        return new ResponseCallback<String>() {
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
                            Toast.makeText(context, successToast, Toast.LENGTH_SHORT).show();
                            new LoginDialog(context, account, pwd, callbackListener).show();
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
        };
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
        submitButton.setEnabled(!show);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        active = false;
    }
}
