/*
 * Shows the welfare entry page. initData hides the entry list and asks WealPresenter for the user
 * extension data. showUserExtend then chooses between an empty view and the entry rows from the
 * switch flags, and showOffline reveals the offline layout. Row taps open the invite-friends
 * fragment, the type 0 web page, PageJumpUtils.openBmApp, or a web activity whose page depends on
 * orientation. refreshData repeats the load on demand.
 */
package com.torvenix.sdk.ui.fragment.bmHome;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvenix.sdk.http.bean.UserExtendBean;
import com.torvenix.sdk.ui.callback.cashflow.UserExtendView;
import com.torvenix.sdk.ui.activity.CommonWebActivity;
import com.torvenix.sdk.ui.fragment.BaseFragment;
import com.torvenix.sdk.ui.presenter.cashflow.WealPresenter;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.utils.PageJumpUtils;

public class WealFragment extends BaseFragment implements UserExtendView {

    private WealPresenter presenter;

    private LinearLayout bmCardShopLayout;
    private LinearLayout invitingLayout;
    private LinearLayout zhuanyouLayout;
    private LinearLayout entryLayout;
    private LinearLayout emptyViewLayout;

    private LinearLayout offlineLayout;
    private TextView openBmTextView;

    @Override
    protected void initData() {

        // Kept hidden until showUserExtend decides between the entry list and the empty view.
        entryLayout.setVisibility(View.GONE);

        presenter = new WealPresenter(context, this);
        presenter.loadUserExtend();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the presenter created in initData.
        presenter.detachView();
    }

    @Override
    protected void initView() {
        entryLayout = rootView.findViewById(ResourceUtils.getIdResource("bm_weal_linear"));
        emptyViewLayout = rootView.findViewById(ResourceUtils.getIdResource("bm_weal_emptyView"));
        offlineLayout = rootView.findViewById(ResourceUtils.getIdResource("bm_weal_offline"));
        invitingLayout = rootView.findViewById(ResourceUtils.getIdResource("bm_weal_inviting"));
        bmCardShopLayout = rootView.findViewById(ResourceUtils.getIdResource("bm_weal_bmcard_shop"));
        zhuanyouLayout = rootView.findViewById(ResourceUtils.getIdResource("bm_weal_zhuanyou"));
        openBmTextView = rootView.findViewById(ResourceUtils.getIdResource("bm_weal_openbm_tv"));

        openBmTextView.setOnClickListener(this);
        invitingLayout.setOnClickListener(this);
        bmCardShopLayout.setOnClickListener(this);
        zhuanyouLayout.setOnClickListener(this);
    }

    /**
     * The presenter is null until initData runs, so an earlier call does nothing.
     */
    public void refreshData(){
        if (presenter != null) {
            presenter.loadUserExtend();
        }
    }
    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResource("bm_fragment_cashflow_weal_home");
    }

    @Override
    public void onClick(View v) {
        if (v == invitingLayout) {
            InvitingFriendsFragment invitingFriendsFragment = new InvitingFriendsFragment();
            pageNavigator.navigateTo(invitingFriendsFragment);
        } else if (v == bmCardShopLayout) {
            WebviewFragment webviewFragment = new WebviewFragment();
            Bundle bundle = new Bundle();
            // Opens the same type 0 web page as the VIP page's bmbCard privilege.
            bundle.putInt("showUrlType", 0);
            webviewFragment.setArguments(bundle);
            pageNavigator.navigateTo(webviewFragment);
        } else if (v == openBmTextView) {
            PageJumpUtils.openBmApp(context, "福利页面条目");
        } else if (v == zhuanyouLayout) {
            String url;
            // The orientation is read at click time: portrait gets one help page, and every other
            // orientation gets the other.
            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                url = "https://h5.sdkvendor.example/help/fanlishu.html";
            } else {
                url = "https://h5.sdkvendor.example/help/fanliheng.html";
            }

            Intent intent = new Intent(context, CommonWebActivity.class);
            intent.putExtra("url", url);
            // The title comes from the "changegame" string resource, looked up by name at runtime.
            intent.putExtra("title", getString(ResourceUtils.getStringResource("changegame")));
            context.startActivity(intent);
        }
    }

    @Override
    public void showLoading(String msg) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void showOffline(String msg) {
        // showUserExtend hides it again once a load succeeds.
        offlineLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showUserExtend(UserExtendBean bean) {
        offlineLayout.setVisibility(View.GONE);
        // A missing switchVo means the empty view. The empty view also shows when both flags are
        // "0". Otherwise each row shows only when its flag is exactly "1". For example, bmbCard
        // "0" with a null inviteActive is not both "0", so the list shows with both rows hidden.
        if (bean.content.switchVo != null) {
            if ("0".equals(bean.content.switchVo.bmbCard) && "0".equals(bean.content.switchVo.inviteActive)) {
                emptyViewLayout.setVisibility(View.VISIBLE);
                entryLayout.setVisibility(View.GONE);
            } else {
                emptyViewLayout.setVisibility(View.GONE);
                entryLayout.setVisibility(View.VISIBLE);
                // Debug logging under the weal_test tag.
                Log.i("weal_test", "showUserExtend: " + bean.content.switchVo.bmbCard);
                Log.i("weal_test", "showUserExtend: " + bean.content.vipLevel);
                if ("1".equals(bean.content.switchVo.bmbCard)) {
                    bmCardShopLayout.setVisibility(View.VISIBLE);
                } else {
                    bmCardShopLayout.setVisibility(View.GONE);
                }
                if ("1".equals(bean.content.switchVo.inviteActive)) {
                    invitingLayout.setVisibility(View.VISIBLE);
                } else {
                    invitingLayout.setVisibility(View.GONE);
                }
            }
        } else {
            emptyViewLayout.setVisibility(View.VISIBLE);
            entryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A failed load is ignored, so the page keeps its previous state.
     */
    @Override
    public void showUserExtendFailed(String msg) {

    }
}
