/*
 * Shows the user's unused coin cards and vouchers on one tab, and hosts a child fragment with the
 * used ones on the other. initViews binds the views and listeners. initData then restores the last
 * selected tab, shows the progress bar and asks CardVoucherPresenter for useFlag "1". The
 * presenter answers through the CardVoucherView callbacks, and showCardVoucher fills one list per
 * kind. Row taps open a detail page, and the count labels open MoreCardVoucherFragment for the
 * full paged list. The usedShown flag carries the selected tab across view rebuilds.
 */
package com.torvenix.sdk.ui.fragment.bmCardVoucher;

import android.app.FragmentManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvenix.sdk.adapter.cashflow.CardAdapter;
import com.torvenix.sdk.adapter.cashflow.VoucherAdapter;
import com.torvenix.sdk.http.bean.CardVoucherBean;
import com.torvenix.sdk.http.bean.VouchersBean;
import com.torvenix.sdk.ui.callback.CardVoucherView;
import com.torvenix.sdk.ui.fragment.BaseFragment;
import com.torvenix.sdk.ui.presenter.CardVoucherPresenter;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.widget.BmTopActionbar;
import com.torvenix.sdk.widget.refreshload.CommonProgressBar;

/**
 * 我的卡券: the coin cards and vouchers not used yet (useFlag "1"), and on the second tab the used
 * ones (CVUsedFragment, shown inside this page).
 */
public class BmCardVoucherFragment extends BaseFragment implements CardVoucherView {

    private BmTopActionbar actionBar;
    private TextView unusedTab;
    private TextView usedTab;
    private LinearLayout unusedLayout;
    /**
     * Holds CVUsedFragment, and its id is the container id that showTab looks up in the child
     * fragment manager.
     */
    private View usedContainer;

    /**
     * Both count labels also act as links to the full lists, and onClick tells them apart by view
     * identity.
     */
    private TextView cardNum;
    private TextView voucherNum;
    private ListView cardList;
    private ListView voucherList;
    /**
     * Wraps both the card and voucher sections and stays hidden until a response with items
     * arrives.
     */
    private LinearLayout contentLayout;
    private LinearLayout cardLayout;
    private LinearLayout voucherLayout;
    private LinearLayout emptyLayout;
    private LinearLayout offlineLayout;
    private CommonProgressBar progressBar;

    /**
     * An adapter is created only when a response has items of that kind, and row clicks read their
     * item from it by position.
     */
    private CardAdapter cardAdapter;
    private VoucherAdapter voucherAdapter;
    private CardVoucherPresenter presenter;

    /**
     * Kept while this page waits on the back stack, so coming back shows the same tab.
     */
    private boolean usedShown;

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId("bm_fragment_cashflow_card_voucher");
    }

    @Override
    protected void initViews() {
        actionBar = rootView.findViewById(ResourceUtils.getId("bm_card_voucher_actionbar"));
        unusedTab = rootView.findViewById(ResourceUtils.getId("bm_card_voucher_tab_unused"));
        usedTab = rootView.findViewById(ResourceUtils.getId("bm_card_voucher_tab_used"));
        unusedLayout = rootView.findViewById(ResourceUtils.getId("bm_card_voucher_unused_linear"));
        usedContainer = rootView.findViewById(ResourceUtils.getId("bm_card_voucher_used_container"));
        cardNum = rootView.findViewById(ResourceUtils.getId("bm_unused_card_num"));
        voucherNum = rootView.findViewById(ResourceUtils.getId("bm_unused_vou_num"));
        cardList = rootView.findViewById(ResourceUtils.getId("bm_cv_unused_card_listview"));
        voucherList = rootView.findViewById(ResourceUtils.getId("bm_cv_unused_voucher_listview"));
        contentLayout = rootView.findViewById(ResourceUtils.getId("bm_unused_cv_linear"));
        cardLayout = rootView.findViewById(ResourceUtils.getId("bm_unused_card_linear"));
        voucherLayout = rootView.findViewById(ResourceUtils.getId("bm_unused_vou_linear"));
        emptyLayout = rootView.findViewById(ResourceUtils.getId("bm_cv_unused_emptyView"));
        offlineLayout = rootView.findViewById(ResourceUtils.getId("bm_cv_unused_offline"));
        progressBar = rootView.findViewById(ResourceUtils.getId("bm_cv_unused_progressBar"));
        // A single onClick handles both tabs and both count labels.
        unusedTab.setOnClickListener(this);
        usedTab.setOnClickListener(this);
        cardNum.setOnClickListener(this);
        voucherNum.setOnClickListener(this);

        actionBar.setMiddleTitle("我的卡券", ResourceUtils.getColorId("bm_sdk_color_black_000000"));
        actionBar.setLeftBtnResource(ResourceUtils.getDrawableId("back"));
        actionBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops this page off the fragment back stack, and the null check skips the
                // pop when there is no fragment manager.
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Restores the tab that was showing before the view was rebuilt, and on first creation
        // usedShown is false, so the unused tab shows.
        showTab(usedShown);
        // The list area stays hidden until showCardVoucher chooses between content and the empty
        // view.
        contentLayout.setVisibility(View.GONE);
        progressBar.showProgress();
        presenter = new CardVoucherPresenter(context, this);
        // "1" asks for cards and vouchers not used yet, and onClick passes the same flag on to
        // MoreCardVoucherFragment.
        presenter.queryCardVouchers("1");

        cardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CardDetailsFragment cardDetailsFragment = new CardDetailsFragment();
                Bundle bundle = new Bundle();
                // The card detail page is given only the card's relationId.
                bundle.putInt("relationId", cardAdapter.getCard(position).relationId);
                cardDetailsFragment.setArguments(bundle);
                fragmentNavigator.startFragment(cardDetailsFragment);
            }
        });
        voucherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VouchersBean vouchersBean = voucherAdapter.getVoucher(position);
                Bundle bundle = new Bundle();
                bundle.putInt("id", vouchersBean.id);
                bundle.putInt("relationId", vouchersBean.relationId);
                // Flag 1 is the value the unused lists pass, while the used list passes 2.
                bundle.putInt("flag", 1);
                VoucherDetailsFragment voucherDetailsFragment = new VoucherDetailsFragment();
                voucherDetailsFragment.setArguments(bundle);
                fragmentNavigator.startFragment(voucherDetailsFragment);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the presenter created in initData when the view goes away.
        presenter.detach();
    }

    /**
     * The used tab holds CVUsedFragment, added the first time the tab is shown.
     */
    private void showTab(boolean used) {
        // Stored so that initData shows the same tab when the view is built again.
        usedShown = used;
        unusedTab.setSelected(!used);
        usedTab.setSelected(used);
        // Exactly one of the two panes is visible at a time.
        unusedLayout.setVisibility(used ? View.GONE : View.VISIBLE);
        usedContainer.setVisibility(used ? View.VISIBLE : View.GONE);
        FragmentManager manager = getChildFragmentManager();
        // The container is checked first, so switching tabs back and forth adds CVUsedFragment
        // once rather than stacking copies.
        if (used && manager.findFragmentById(usedContainer.getId()) == null) {
            manager.beginTransaction().add(usedContainer.getId(), new CVUsedFragment()).commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == unusedTab) {
            showTab(false);
        } else if (v == usedTab) {
            showTab(true);
        } else if (v == cardNum || v == voucherNum) {
            MoreCardVoucherFragment moreFragment = new MoreCardVoucherFragment();
            Bundle bundle = new Bundle();
            // isCard is true for the card count label and false for the voucher one, which picks
            // the mode of the next page.
            bundle.putBoolean("isCard", v == cardNum);
            bundle.putString("useFlag", "1");
            moreFragment.setArguments(bundle);
            fragmentNavigator.startFragment(moreFragment);
        }
    }

    @Override
    public void showCardVoucher(CardVoucherBean bean) {
        progressBar.hideProgress();
        // Missing content, or both lists empty, shows the empty view, and contentLayout then stays
        // hidden as initData left it.
        if (bean.content == null || (bean.content.bmbCards.isEmpty() && bean.content.vouchers.isEmpty())) {
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }
        contentLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        // Each kind is hidden on its own, so a response with cards but no vouchers shows only the
        // card section.
        if (bean.content.bmbCards.isEmpty()) {
            cardLayout.setVisibility(View.GONE);
        } else {
            // The label is the total in grey followed by ">>" in dark grey, so a bmbCardTotal of
            // 12 reads "12张>>".
            cardNum.setText(Html.fromHtml("<font color='#cccccc'>" + bean.content.bmbCardTotal + "张</font><font color='#333333'>>></font>"));
            // The third argument true selects the unused form of the adapter, as
            // MoreCardVoucherFragment does when useFlag is "1".
            cardAdapter = new CardAdapter(context, bean.content.bmbCards, true);
            cardList.setAdapter(cardAdapter);
        }
        if (bean.content.vouchers.isEmpty()) {
            voucherLayout.setVisibility(View.GONE);
        } else {
            voucherNum.setText(Html.fromHtml("<font color='#cccccc'>" + bean.content.voucherTotal + "张</font><font color='#333333'>>></font>"));
            voucherAdapter = new VoucherAdapter(context, bean.content.vouchers);
            voucherList.setAdapter(voucherAdapter);
        }
    }

    /**
     * Loading is shown by the progress bar from initData, so these two callbacks do nothing.
     */
    @Override
    public void showLoading(String msg) {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showError(String msg) {
        // On error the progress bar goes away and the message is shown as a toast, while the list
        // area stays hidden.
        progressBar.hideProgress();
        showToast(msg);
    }

    @Override
    public void showOffline(String msg) {
        progressBar.hideProgress();
        // Offline shows its own layout instead of a toast.
        offlineLayout.setVisibility(View.VISIBLE);
    }
}
