package com.torvenix.sdk.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.torvenix.sdk.ui.fragment.bmHome.UserInfosFragment;
import com.torvenix.sdk.utils.ResourceUtils;

/**
 * The user centre opened from the float. It shows the profile page first; the pages opened from
 * there replace it in the same container and back returns through them.
 */
public class BmUserInfosActivity extends Activity {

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
    }
}
