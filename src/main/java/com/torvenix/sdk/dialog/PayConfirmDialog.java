/*
 * Confirms a payment that a voucher amount and a coin amount may reduce. The constructor divides
 * each amount by 100 for display, hides the voucher and coin rows when their amount is zero, and
 * picks a title. Cancel only dismisses.
 */
package com.torvenix.sdk.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvenix.sdk.dialog2.BaseDialog;
import com.torvenix.sdk.utils.ResourceUtils;

public class PayConfirmDialog
        extends BaseDialog {

    private TextView orderAmountView;
    private TextView cvAmountView;
    private TextView coinAmountView;
    private TextView realAmountView;
    private TextView titleView;
    private LinearLayout cvLayout;
    private LinearLayout coinLayout;
    private Button cancelButton;
    /**
     * Public and given no listener here, so its click action has to be attached from outside the
     * class.
     */
    public Button confirmButton;

    public PayConfirmDialog(Context context, float orderAmount,
                            float cvAmount, float coinAmount) {
        super(context);
        setContentView(ResourceUtils.getLayoutId("bm_dialog_confirm_pay"));
        // Float division, so 1050 shows as "10.5元" and 1000 as "10.0元"; the fields filled by
        // initViews must already be set when these lines run.
        orderAmountView.setText(orderAmount / 100 + "元");
        cvAmountView.setText("-" + cvAmount / 100);
        coinAmountView.setText("-" + coinAmount / 100 + "金币");
        // The net amount is order minus voucher minus coins, floored at zero: 1000 − 300 − 200
        // shows "5.0元", and any result below zero shows the fixed "0.00元".
        realAmountView.setText((orderAmount - cvAmount - coinAmount) >= 0 ?
                (orderAmount - cvAmount - coinAmount) / 100 + "元" : "0.00元");
        cvLayout.setVisibility((cvAmount == 0) ? View.GONE : View.VISIBLE);
        coinLayout.setVisibility((coinAmount == 0) ? View.GONE : View.VISIBLE);
        // Any nonzero coin amount picks the coin-payment title; otherwise a positive
        // order-minus-voucher remainder picks the submit-order title, and anything else the
        // voucher title, e.g. order 1000 with voucher 1000.
        titleView.setText((coinAmount != 0) ? "金币支付"
                : (((orderAmount - cvAmount) > 0) ? "提交订单" : "卡券支付"));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvents() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) dismiss();
            }
        });
    }

    @Override
    protected void initViews() {
        titleView = findViewById(ResourceUtils.getId("bm_dialog_pay_confirm_title"));
        cvLayout = findViewById(ResourceUtils.getId("bm_pay_confirm_use_cv"));
        coinLayout = findViewById(ResourceUtils.getId("bm_pay_confirm_use_bmb"));
        orderAmountView = findViewById(ResourceUtils.getId("bm_dialog_pay_order_amount"));
        cvAmountView = findViewById(ResourceUtils.getId("bm_dialog_pay_cv_amount"));
        coinAmountView = findViewById(ResourceUtils.getId("bm_dialog_pay_bab_amount"));
        realAmountView = findViewById(ResourceUtils.getId("bm_dialog_pay_reality_amount"));
        cancelButton = findViewById(ResourceUtils.getId("bm_dialog_pay_cancel"));
        confirmButton = findViewById(ResourceUtils.getId("bm_dialog_pay_confirm"));
    }
}
