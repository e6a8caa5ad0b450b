/*
 * Shows the result of a successful recharge: the amount from the BmbAmount argument divided by
 * 100, then a VIP level badge and a recharge-card button once PayResultPresenter returns the
 * user's extended data through showVipLevel. initPresenter reads the argument and writes to
 * amountText, so it needs initView to have bound the views first. BMApi.isPaySuccess is set true
 * when the presenter starts and set false when the back button clears the stack.
 */
package com.torvenix.sdk.ui.fragment.bmbPay;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.http.bean.UserExtendBean;
import com.torvenix.sdk.ui.callback.pay.PayResultView;
import com.torvenix.sdk.ui.fragment.BaseFragment;
import com.torvenix.sdk.ui.fragment.bmHome.VIPFragment;
import com.torvenix.sdk.ui.fragment.bmHome.WebviewFragment;
import com.torvenix.sdk.ui.presenter.pay.PayResultPresenter;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.widget.BmTopActionbar;

/**
 * the result of recharge pay bmb
 */
public class BmbPayResultFragment extends BaseFragment implements PayResultView {

    private BmTopActionbar actionBar;
    private TextView amountText;
    private LinearLayout vipLevelUpLayout;
    private ImageView vipLevelImage;
    private Button lookVipButton;
    private TextView cardText;
    private Button payCardButton;
    private PayResultPresenter presenter;
    /**
     * Value as received in the arguments, before the division by 100 done for display.
     */
    private float amount;

    @Override
    protected void initPresenter() {
        amount = getArguments().getFloat("BmbAmount");
        // An argument of 1250 displays 12.5 in the success text.
        amountText.setText("成功充值"+((double)amount /100)+"八门币");

        presenter = new PayResultPresenter(getActivity(),this);
        // The reply arrives in showVipLevel, and onError is left empty.
        presenter.requestUserExtend();
        BMApi.isPaySuccess = true;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detach();
    }

    @Override
    protected void initView() {
        actionBar = rootView.findViewById(ResourceUtils.getId(
                "bm_pay_bmb_success_actionbar"));
        amountText = rootView.findViewById(ResourceUtils.getId(
                "bm_pay_bmb_success_amount"));
        vipLevelUpLayout = rootView.findViewById(ResourceUtils.getId(
                "bm_pay_bmb_success_vip_level_up"));
        vipLevelImage = rootView.findViewById(ResourceUtils.getId(
                "bm_pay_bmb_success_vip_level"));
        lookVipButton = rootView.findViewById(ResourceUtils.getId(
                "bm_bmb_result_look_vip"));
        lookVipButton.setOnClickListener(this);

        cardText = rootView.findViewById(ResourceUtils.getId(
                "bm_bmb_pay_pay_card"));
        payCardButton = rootView.findViewById(ResourceUtils.getId(
                "bm_bmb_pay_card"));
        payCardButton.setOnClickListener(this);

        initActionBar();
    }
    private void initActionBar() {
        actionBar.setMiddleTitle(getString(ResourceUtils.getStringId("paysuccess")), ResourceUtils.getColorId("bm_sdk_color_black_000000"));
        actionBar.setLeftBtnResource(ResourceUtils.getDrawableId("back"));
        actionBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BMApi.isPaySuccess = false;
                if (getFragmentManager() != null) {
                    // Pops back to the first stack entry, inclusive, so none of the stacked pages
                    // remain.
                    getFragmentManager().popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        });

    }

    @Override
    protected int getLayoutResId() {
        return ResourceUtils.getLayoutId("bm_fragment_cashflow_bmb_pay_result");
    }

    @Override
    public void showLoading(String s) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showError(String s) {

    }

    @Override
    public void onNetworkUnavailable(String s) {

    }

    @Override
    public void onClick(View v) {
        // "look VIP" opens the VIP page. The card button opens a web page with showUrlType 0.
        if(v == lookVipButton){
            VIPFragment fragment = new VIPFragment();
            fragmentSwitcher.addToStack(fragment);
        }else if(v == payCardButton){

            WebviewFragment fragment = new WebviewFragment();
            Bundle bundle= new Bundle();
            bundle.putInt("showUrlType",0);
            fragment.setArguments(bundle);
            fragmentSwitcher.addToStack(fragment);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void showVipLevel(UserExtendBean bean) {
        // With no content or a level of 0, the VIP and card views keep the visibility set in the
        // layout.
        if(bean.content != null && bean.content.vipLevel > 0){
            vipLevelUpLayout.setVisibility(View.VISIBLE);
            // The badge drawable is named from the level, e.g. level 3 uses "vip3".
            vipLevelImage.setBackgroundResource(ResourceUtils.getDrawableId("vip"+bean.content.vipLevel));
            // The card text and button are revealed only inside the VIP branch, and only when
            // bmbCard is "1".
            if ("1".equals(bean.content.switchVo.bmbCard)) {//判断充值卡开关
                cardText.setVisibility(View.VISIBLE);
                payCardButton.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onError(String s) {

    }
}
