package com.torvenix.sdk.ui.fragment.bmbPay;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvenix.sdk.dialog.LoadingDialog;
import com.torvenix.sdk.http.bean.PayAisleInfoBean;
import com.torvenix.sdk.ui.callback.PayView;
import com.torvenix.sdk.ui.fragment.BaseFragment;
import com.torvenix.sdk.ui.presenter.PayPresenter;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.widget.BmTopActionbar;

/**
 * Pays for the coin recharge. The pay button places the order through PayPresenter, which opens
 * the pay plugin's screen where the pay channel is chosen; a paid order opens the result page.
 */
public class PayChannelFragment extends BaseFragment implements PayView {

    private BmTopActionbar actionBar;
    private TextView amountText;
    private TextView coinText;
    private Button payButton;

    private PayPresenter presenter;
    private AlertDialog loadingDialog;

    /**
     * The amount in yuan as typed on the recharge page, e.g. "12.5". It is kept in the arguments
     * so a page rebuilt after rotation still has it.
     */
    private String amount;

    public void setAmount(String amount) {
        Bundle bundle = new Bundle();
        bundle.putString("amount", amount);
        setArguments(bundle);
    }

    @Override
    protected int getLayoutResId() {
        return ResourceUtils.getLayoutId("bm_fragment_cashflow_pay_channel");
    }

    @Override
    protected void initView() {
        actionBar = rootView.findViewById(ResourceUtils.getId("bm_pay_channel_actionbar"));
        amountText = rootView.findViewById(ResourceUtils.getId("bm_pay_channel_amount"));
        coinText = rootView.findViewById(ResourceUtils.getId("bm_pay_channel_bmb"));
        payButton = rootView.findViewById(ResourceUtils.getId("bm_pay_channel_pay"));
        payButton.setOnClickListener(this);

        actionBar.setMiddleTitle("选择支付方式", ResourceUtils.getColorId("bm_sdk_color_black_000000"));
        actionBar.setLeftBtnResource(ResourceUtils.getDrawableId("back"));
        actionBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

    @Override
    protected void initPresenter() {
        amount = getArguments().getString("amount");
        amountText.setText("充值金额：" + amount + "元");
        // One yuan buys one coin.
        coinText.setText("可获得：" + amount + "八门币");
        loadingDialog = LoadingDialog.createProgressDialog(getActivity(), "载入中，请稍候...");
        loadingDialog.setCanceledOnTouchOutside(false);
        presenter = new PayPresenter(getActivity(), this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detach();
        hideLoading();
    }

    @Override
    public void onClick(View v) {
        if (v == payButton) {
            // The presenter takes the amount in fen, like the channel check on the recharge page;
            // rounded, since the presenter cuts the fraction and 16.8 * 100 is 1679.9999.
            presenter.createPayOrder(Math.round(Float.parseFloat(amount) * 100));
        }
    }

    @Override
    public void showLoading(String msg) {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showError(String msg) {
        showToast(msg);
    }

    @Override
    public void onNetworkUnavailable(String msg) {
        showToast("当前网络不可用");
    }

    /**
     * @param coins the coins paid for, which the result page gets times 100
     */
    @Override
    public void showPayResult(float coins) {
        BmbPayResultFragment resultFragment = new BmbPayResultFragment();
        Bundle bundle = new Bundle();
        bundle.putFloat("BmbAmount", Math.round(coins * 100));
        resultFragment.setArguments(bundle);
        fragmentSwitcher.addToStack(resultFragment);
    }

    /**
     * The order was confirmed after paying.
     */
    @Override
    public void onPayPageClosed() {
        showPayResult(Float.parseFloat(amount));
    }

    @Override
    public void onBindError(String msg) {
        showToast(msg);
    }

    @Override
    public void checkChannelSwitch(float amount, PayAisleInfoBean bean) {
        // The recharge page checked the switch before opening this page.
    }
}
