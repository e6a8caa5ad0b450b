package com.torvenix.sdk.ui.fragment.bmUserSetting;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

import com.torvenix.sdk.ui.fragment.BaseFragment;

/**
 * Base of the account setting pages (user name, password, phone). The page that opens one can
 * hear how it ended through a BindResultListener.
 */
public abstract class BmUserSettingFragment extends BaseFragment {

    public interface BindResultListener {

        void onFailure();

        /**
         * For a phone, oldName is the number now bound. For a user name, newName is the new name.
         */
        void onSuccess(String oldName, String newName);
    }

    protected BindResultListener listener;

    public void setBindResultListener(BindResultListener listener) {
        this.listener = listener;
    }

    /**
     * Hides the keyboard and goes back to the page below.
     */
    protected void closePage() {
        Activity activity = getActivity();
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }
}
