package com.torvenix.sdk.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Base of the user centre pages. Building the view runs three steps, each known under two names:
 * the layout (getLayoutId or getLayoutResId), finding the views (initView or initViews) and then
 * loading the data (initData or initPresenter). A page overrides one name of each step.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected View rootView;

    /**
     * The host activity while attached, null after detach.
     */
    protected Context context;

    /**
     * Opens a page over this one. The pages use it under three names; the user centre's entries
     * use it too.
     */
    protected final Navigator fragmentNavigator = new Navigator();
    public final Navigator pageNavigator = fragmentNavigator;
    protected final Navigator fragmentSwitcher = fragmentNavigator;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        rootView = inflater.inflate(layoutId != 0 ? layoutId : getLayoutResId(), container, false);
        initView();
        initViews();
        initData();
        initPresenter();
        return rootView;
    }

    protected int getLayoutId() {
        return 0;
    }

    protected int getLayoutResId() {
        return 0;
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    protected void initPresenter() {
    }

    public void showToast(String msg) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public class Navigator {

        /**
         * Replaces the page in its container and keeps it on the back stack, so back returns to
         * it. A page shown inside another page (a tab) opens the new page over the outer one.
         */
        public void startFragment(Fragment fragment) {
            Fragment page = BaseFragment.this;
            while (page.getParentFragment() != null) {
                page = page.getParentFragment();
            }
            page.getFragmentManager().beginTransaction()
                    .replace(page.getId(), fragment)
                    .addToBackStack(null)
                    .commit();
        }

        public void navigateTo(Fragment fragment) {
            startFragment(fragment);
        }

        public void addToStack(Fragment fragment) {
            startFragment(fragment);
        }
    }
}
