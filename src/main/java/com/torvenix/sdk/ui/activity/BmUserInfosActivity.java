package com.torvenix.sdk.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.torvenix.sdk.ui.fragment.BaseFragment;
import com.torvenix.sdk.ui.fragment.bmHome.MessageListFragment;
import com.torvenix.sdk.ui.fragment.bmHome.UserInfosFragment;
import com.torvenix.sdk.ui.fragment.bmHome.WealFragment;
import com.torvenix.sdk.utils.ResourceUtils;

/**
 * The user centre opened from the float. It shows the profile page first; the pages opened from
 * there replace it in the same container and back returns through them. Two entries above the
 * container open the welfare page and the message list.
 */
public class BmUserInfosActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutResource("bm_activity_user_infos"));
        // The profile page is not put on the back stack: the first page opened from it gets back
        // stack id 0, which the pay pages pop to (inclusive) to return here.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(ResourceUtils.getIdResource("bm_user_infos_container"), new UserInfosFragment())
                    .commit();
        }
        findViewById(ResourceUtils.getIdResource("bm_user_infos_weal")).setOnClickListener(this);
        findViewById(ResourceUtils.getIdResource("bm_user_infos_messages")).setOnClickListener(this);
    }

    /**
     * An entry opens its page with the navigator of the page on show, so back returns to that page.
     */
    @Override
    public void onClick(View v) {
        BaseFragment page = (BaseFragment) getFragmentManager().findFragmentById(ResourceUtils.getIdResource("bm_user_infos_container"));
        page.pageNavigator.navigateTo(v.getId() == ResourceUtils.getIdResource("bm_user_infos_weal") ? new WealFragment() : new MessageListFragment());
    }
}
