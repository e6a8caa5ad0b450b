/*
 * Shows how many friends the user has invited, together with an invitation link the user can copy.
 * initData starts two independent requests through FriendPresenter. The friend count goes straight
 * to its label. The link response triggers a third request for a short form, which replaces the
 * link when it is not empty. The copy button reads whatever link text is showing, so it copies the
 * full link until the short one arrives.
 */
package com.torvenix.sdk.ui.fragment.bmHome;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvenix.sdk.http.bean.FriendBean;
import com.torvenix.sdk.http.bean.InvitingBean;
import com.torvenix.sdk.ui.callback.FriendView;
import com.torvenix.sdk.ui.fragment.BaseFragment;
import com.torvenix.sdk.ui.presenter.FriendPresenter;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.widget.BmTopActionbar;

/**
 * 邀请好友: how many friends the user has invited, and the user's invitation link (shortened
 * when possible) with a button that copies it.
 */
public class InvitingFriendsFragment extends BaseFragment implements FriendView {

    private BmTopActionbar actionBar;
    private TextView friendNumText;
    private TextView linkText;
    private Button copyButton;

    private FriendPresenter presenter;

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResource("bm_fragment_cashflow_inviting_friends");
    }

    @Override
    protected void initView() {
        actionBar = rootView.findViewById(ResourceUtils.getIdResource("bm_inviting_friends_actionbar"));
        friendNumText = rootView.findViewById(ResourceUtils.getIdResource("bm_inviting_friends_num"));
        linkText = rootView.findViewById(ResourceUtils.getIdResource("bm_inviting_friends_link"));
        copyButton = rootView.findViewById(ResourceUtils.getIdResource("bm_inviting_friends_copy"));
        // The copy button and the back button share onClick, which tells them apart by identity.
        copyButton.setOnClickListener(this);

        actionBar.setMiddleTitle("邀请好友", ResourceUtils.getColorResource("bm_sdk_color_black_000000"));
        actionBar.setLeftBtnResource(ResourceUtils.getDrawableResource("back"));
        actionBar.getLeftBtn().setOnClickListener(this);
    }

    @Override
    protected void initData() {
        presenter = new FriendPresenter(context, this);
        // The two requests are independent, so their answers can arrive in either order.
        presenter.loadFriends();
        presenter.loadInviting();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detach();
    }

    @Override
    public void onClick(View v) {
        if (v == copyButton) {
            String link = linkText.getText().toString();
            // Until showInvitings has set the link, the text is empty and the user is asked to
            // wait.
            if (TextUtils.isEmpty(link)) {
                showToast("邀请链接获取中，请稍候");
            } else {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("invite", link));
                showToast("邀请链接已复制");
            }
        } else if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void showFriends(FriendBean bean) {
        // For a content of 3 the label reads "已邀请好友：3人".
        friendNumText.setText("已邀请好友：" + bean.content + "人");
    }

    @Override
    public void showInvitings(InvitingBean bean) {
        // With no link, no short-url request is made either.
        if (bean == null || TextUtils.isEmpty(bean.content)) {
            showToast("邀请链接获取失败");
            return;
        }
        // The full link shows until the short one arrives.
        linkText.setText(bean.content);
        presenter.loadShortUrl(bean.content);
    }

    @Override
    public void showShortUrl(String url) {
        // An empty short url leaves the full link in place.
        if (!TextUtils.isEmpty(url)) {
            linkText.setText(url);
        }
    }

    @Override
    public void showError(String msg) {
        showToast(msg);
    }

    @Override
    public void onError(String msg) {
        if (context != null) {
            // The incoming message is replaced by a generic network-error string, and nothing is
            // shown once the context is gone.
            showToast(context.getString(ResourceUtils.getStringResource("networkerror")));
        }
    }
}
