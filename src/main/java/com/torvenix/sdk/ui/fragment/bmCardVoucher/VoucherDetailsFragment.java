/*
 * Shows one voucher's details. initData hides the content, shows the progress bar and asks
 * CardDetailPresenter for the details of the "relationId" argument. The presenter answers through
 * showCardDetails, showError or showOffline, and each of these hides the progress bar. The page
 * reuses the card detail query and its CardDetailsBean to fill face value, scope, validity and
 * instructions.
 */
package com.torvenix.sdk.ui.fragment.bmCardVoucher;

import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvenix.sdk.http.bean.CardDetailsBean;
import com.torvenix.sdk.ui.callback.CardDetailView;
import com.torvenix.sdk.ui.fragment.BaseFragment;
import com.torvenix.sdk.ui.presenter.CardDetailPresenter;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.widget.BmTopActionbar;
import com.torvenix.sdk.widget.refreshload.CommonProgressBar;

/**
 * 代金券详情. The details are asked for by the voucher's int argument "relationId", the key the
 * detail query takes.
 */
public class VoucherDetailsFragment extends BaseFragment implements CardDetailView {

    private BmTopActionbar actionBar;
    private TextView faceValueText;
    private TextView suitScopeText;
    private TextView validityText;
    private TextView instructionsText;
    private LinearLayout contentLayout;
    private LinearLayout emptyLayout;
    private LinearLayout offlineLayout;
    private CommonProgressBar progressBar;

    private CardDetailPresenter presenter;

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId("bm_fragment_cashflow_voucher_details");
    }

    @Override
    protected void initViews() {
        actionBar = rootView.findViewById(ResourceUtils.getId("bm_voucher_details_actionbar"));
        faceValueText = rootView.findViewById(ResourceUtils.getId("bm_voucher_details_faceValue"));
        suitScopeText = rootView.findViewById(ResourceUtils.getId("bm_voucher_details_suitScopeStr"));
        validityText = rootView.findViewById(ResourceUtils.getId("bm_voucher_details_validity"));
        instructionsText = rootView.findViewById(ResourceUtils.getId("bm_voucher_details_instructions"));
        contentLayout = rootView.findViewById(ResourceUtils.getId("bm_voucher_details_linear"));
        emptyLayout = rootView.findViewById(ResourceUtils.getId("bm_voucher_details_emptyView"));
        offlineLayout = rootView.findViewById(ResourceUtils.getId("bm_voucher_details_offline"));
        progressBar = rootView.findViewById(ResourceUtils.getId("bm_voucher_details_progressBar"));

        actionBar.setMiddleTitle("代金券详情", ResourceUtils.getColorId("bm_sdk_color_black_000000"));
        actionBar.setLeftBtnResource(ResourceUtils.getDrawableId("back"));
        // The back button is the only view given this listener, so onClick pops the page without
        // checking which view was clicked.
        actionBar.getLeftBtn().setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Content stays hidden until a response with details arrives.
        contentLayout.setVisibility(View.GONE);
        progressBar.showProgress();
        presenter = new CardDetailPresenter(context, this);
        // The int is sent as text, and a missing relationId reads as 0, so it is sent as "0".
        presenter.queryCardDetails(String.valueOf(getArguments().getInt("relationId")));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detach();
    }

    @Override
    public void onClick(View v) {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void showCardDetails(CardDetailsBean bean) {
        progressBar.hideProgress();
        // A response without content shows the empty view and leaves the content hidden.
        if (bean.content == null) {
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }
        contentLayout.setVisibility(View.VISIBLE);
        faceValueText.setText(bean.content.faceValueStr);
        suitScopeText.setText(bean.content.suitScopeStr);
        validityText.setText(bean.content.validityDes);
        // Instructions arrive as HTML and are rendered with their markup, and when they are null
        // the view keeps its layout text.
        if (bean.content.instructions != null) {
            instructionsText.setText(Html.fromHtml(bean.content.instructions));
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
        // An error ends in a toast and leaves the content hidden.
        progressBar.hideProgress();
        showToast(msg);
    }

    @Override
    public void showOffline(String msg) {
        // Offline shows its own layout rather than a toast.
        progressBar.hideProgress();
        offlineLayout.setVisibility(View.VISIBLE);
    }
}
