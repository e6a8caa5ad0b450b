/*
 * Shows two short lists, cards and vouchers, which come back from one query. initData hides the
 * content, shows the progress bar and asks CardVoucherPresenter for data with the flag "2". The
 * presenter answers through the CardVoucherView callbacks: showCardVoucher fills the lists, while
 * showError and showOffline only end the progress. Tapping a list item opens CardDetailsFragment
 * or VoucherDetailsFragment with ids read from the adapters. Tapping either count label opens
 * MoreCardVoucherFragment with the same flag "2" for the full list. initViews must run before
 * initData, because initData reads the views that initViews finds.
 */
package com.torvenix.sdk.ui.fragment.bmCardVoucher;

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
import com.torvenix.sdk.ui.presenter.CardVoucherPresenter;
import com.torvenix.sdk.ui.fragment.BaseFragment;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.widget.refreshload.CommonProgressBar;

/**
 * 已使用的币卡和代金券
 *
 */
public class CVUsedFragment extends BaseFragment implements CardVoucherView {

    private TextView            cardNum;
    private ListView            cardList;
    private ListView            voucherList;
    private TextView            voucherNum;

    /**
     * Created in initData and detached in onDestroyView, so onDestroyView relies on initData
     * having run.
     */
    private CardVoucherPresenter presenter;

    private LinearLayout offlineLayout;
    private LinearLayout  voucherLayout;
    private LinearLayout  cardLayout;
    private LinearLayout  emptyLayout;
    private LinearLayout  contentLayout;

    private CommonProgressBar progressBar;

    private View                divider;

    /**
     * Both adapters stay null until showCardVoucher receives a non-empty list of that kind; the
     * item listeners read them only at tap time.
     */
    private VoucherAdapter voucherAdapter;
    private CardAdapter         cardAdapter;

    @Override
    protected void initData() {
        contentLayout.setVisibility(View.GONE);
        if (progressBar != null) {
            progressBar.showProgress();

        }
        presenter = new CardVoucherPresenter(context, this);
        // The answer arrives later through showCardVoucher, showError or showOffline, and each of
        // these hides the progress bar.
        presenter.queryCardVouchers("2");

        cardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                CardDetailsFragment cardDetailsFragment = new CardDetailsFragment();
                Bundle b1 = new Bundle();
                // CardDetailsFragment reads this "relationId" argument in its initData and queries
                // the card details with it.
                b1.putInt("relationId", cardAdapter.getCard(position).relationId);
                cardDetailsFragment.setArguments(b1);
                fragmentNavigator.startFragment(cardDetailsFragment);
            }
        });

        voucherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                VouchersBean vouchersBean = voucherAdapter.getVoucher(position);
                Bundle b2 = new Bundle();
                b2.putInt("id", vouchersBean.id);
                b2.putInt("relationId", vouchersBean.relationId);
                // This page passes flag 2 to the voucher details. MoreCardVoucherFragment passes 1
                // for the same target.
                b2.putInt("flag", 2);

                VoucherDetailsFragment voucherDetailsFragment = new VoucherDetailsFragment();
                voucherDetailsFragment.setArguments(b2);
                fragmentNavigator.startFragment(voucherDetailsFragment);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detach();
    }

    @Override
    protected void initViews() {
        cardList = rootView.findViewById(ResourceUtils.getId("bm_cv_used_card_listview"));
        voucherList = rootView.findViewById(ResourceUtils.getId("bm_cv_used_voucher_listview"));
        cardNum = rootView.findViewById(ResourceUtils.getId("bm_used_card_num"));
        // Both count labels use this fragment's onClick, which tells them apart by comparing the
        // view reference.
        cardNum.setOnClickListener(this);
        voucherNum = rootView.findViewById(ResourceUtils.getId("bm_used_vou_num"));
        voucherNum.setOnClickListener(this);
        contentLayout = rootView.findViewById(ResourceUtils.getId("bm_used_cv_linear"));
        cardLayout = rootView.findViewById(ResourceUtils.getId("bm_used_card_linear"));
        voucherLayout = rootView.findViewById(ResourceUtils.getId("bm_used_vou_linear"));
        divider = rootView.findViewById(ResourceUtils.getId("bm_used_view"));
        progressBar = rootView.findViewById(ResourceUtils.getId("bm_cv_used_progressBar"));
        emptyLayout = rootView.findViewById(ResourceUtils.getId("bm_cv_used_emptyView"));
        offlineLayout = rootView.findViewById(ResourceUtils.getId("bm_cv_used_offline"));
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId("bm_fragment_cashflow_cv_used");
    }

    @Override
    public void showLoading(String tag) {

    }

    @Override
    public void showCardVoucher(CardVoucherBean cardVoucherBean) {
        progressBar.hideProgress();
        // There are three outcomes: null content shows the empty view; two empty lists also show
        // the empty view and leave the content hidden; otherwise the content is shown and each
        // empty section is hidden. For example, 0 cards and 3 vouchers hide the card section and
        // the divider and fill only the voucher list.
        if (cardVoucherBean.content != null) {
            if (cardVoucherBean.content.bmbCards.size() == 0 && cardVoucherBean.content.vouchers.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);

            } else {
                contentLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                if (cardVoucherBean.content.bmbCards.size() == 0) {
                    cardLayout.setVisibility(View.GONE);
                    // The divider is hidden when either section is empty, so it stays visible only
                    // when both lists have items.
                    divider.setVisibility(View.GONE);
                } else {
                    // The label shows the response's total field, not the size of the list, in
                    // light grey with a unit character, followed by a dark ">>" marker; fromHtml
                    // turns the font tags into colored text.
                    cardNum.setText(Html.fromHtml("<font color='#cccccc'>" + cardVoucherBean.content.bmbCardTotal + "张</font>" +
                            "<font color='#333333'>>></font>"));
                    // MoreCardVoucherFragment passes "1".equals(useFlag) as this argument, which
                    // is also false for the flag "2" used on this page.
                    cardAdapter = new CardAdapter(context, cardVoucherBean.content.bmbCards, false);
                    cardList.setAdapter(cardAdapter);
                }

                if (cardVoucherBean.content.vouchers.size() == 0) {
                    voucherLayout.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                } else {
                    voucherNum.setText(Html.fromHtml("<font color='#cccccc'>" + cardVoucherBean.content.voucherTotal + "张</font>" +
                            "<font color='#333333'>>></font>"));
                    voucherAdapter = new VoucherAdapter(context, cardVoucherBean.content.vouchers);
                    voucherList.setAdapter(voucherAdapter);
                }

            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void showError(String msg) {
        showToast(msg);
        // Only the progress ends here; the content stays hidden, as initData left it.
        progressBar.hideProgress();
    }

    @Override
    public void showOffline(String msg) {
        progressBar.hideProgress();
        // The offline view is shown while the content stays hidden.
        offlineLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onClick(View v) {
        if (v == cardNum) {
            MoreCardVoucherFragment moreCardFragment = new MoreCardVoucherFragment();
            Bundle b1 = new Bundle();
            b1.putBoolean("isCard", true);
            // "2" matches the flag that initData passed to queryCardVouchers, so the full list is
            // requested with the same flag.
            b1.putString("useFlag", "2");
            moreCardFragment.setArguments(b1);
            fragmentNavigator.startFragment(moreCardFragment);

        } else if (v == voucherNum) {
            MoreCardVoucherFragment moreCardFragment = new MoreCardVoucherFragment();
            Bundle b1 = new Bundle();
            b1.putBoolean("isCard", false);
            b1.putString("useFlag", "2");
            moreCardFragment.setArguments(b1);
            fragmentNavigator.startFragment(moreCardFragment);
        }
    }


}
