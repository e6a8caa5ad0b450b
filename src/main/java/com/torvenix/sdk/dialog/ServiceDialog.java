/*
 * Shows a customer-service notice whose title and content the caller sets. It has a tappable line
 * that opens CommonWebActivity with a title extra and a url extra, and a button that dismisses the
 * dialog. The constructor builds and wires every view, so setTitle, setContent and
 * setServiceVisible work at any time after construction, before or after show().
 */
package com.torvenix.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvenix.sdk.config.ServerUrls;
import com.torvenix.sdk.ui.activity.CommonWebActivity;
import com.torvenix.sdk.utils.DensityUtils;
import com.torvenix.sdk.utils.ResourceUtils;

/**
 * Builds its views in code, with no layout resource. usePortraitPage decides which customer-service
 * page the link opens.
 */
public class ServiceDialog extends Dialog {
    private TextView titleView;
    private TextView contentView;
    private TextView serviceView;
    private Button knowButton;
    private Context context;

    private boolean usePortraitPage = false;

    public ServiceDialog(@NonNull Context context, boolean usePortraitPage) {
        super(context, ResourceUtils.getStyleId("BMDialog"));
        this.context = context;
        this.usePortraitPage = usePortraitPage;
        // initView must run first, because initListener attaches to the views it creates.
        initView();
        initListener();
    }

    private void initView() {
        LinearLayout rootLayout = new LinearLayout(context);
        // The root is 300 by 50 dp, converted to pixels for the screen density by
        // DensityUtils.dp2px, centered, with 12 dp of padding on every side.
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 300),
                DensityUtils.dp2px(context, 50));
        rootParams.gravity = Gravity.CENTER;
        rootLayout.setPadding(DensityUtils.dp2px(context, 12), DensityUtils.dp2px(context, 12),
                DensityUtils.dp2px(context, 12), DensityUtils.dp2px(context, 12));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER);
        rootLayout.setLayoutParams(rootParams);
        rootLayout.setBackgroundDrawable(context.getResources().getDrawable(ResourceUtils.getDrawableId("bm_cashflow_bg")));

        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#4d4d4d"));
        titleView.setTextSize(16);
        rootLayout.addView(titleView);

        contentView = new TextView(context);
        contentView.setPadding(DensityUtils.dp2px(context, 0), DensityUtils.dp2px(context, 8),
                DensityUtils.dp2px(context, 0), DensityUtils.dp2px(context, 8));
        contentView.setTextColor(Color.parseColor("#4d4d4d"));
        contentView.setTextSize(16);
        // Adds 10 px of extra space between lines, with a multiplier of 1.
        contentView.setLineSpacing(10, 1);
        rootLayout.addView(contentView);

        serviceView = new TextView(context);
        serviceView.setTextColor(Color.parseColor("#4d4d4d"));
        serviceView.setTextSize(14);
        serviceView.setText("如遇问题，请联系客服");
        // The kefu drawable sits to the right of the text at its intrinsic size, 8 dp from it.
        Drawable drawable = context.getResources().getDrawable(ResourceUtils.getDrawableId("kefu"));
        serviceView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        serviceView.setCompoundDrawablePadding(DensityUtils.dp2px(context, 8));
        rootLayout.addView(serviceView);

        // The button sits in its own row so the row's CENTER gravity centers it; the button itself
        // keeps wrap-content size with 30 by 10 dp of padding.
        LinearLayout buttonRow = new LinearLayout(context);
        LinearLayout.LayoutParams buttonParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

        knowButton = new Button(context);
        knowButton.setPadding(DensityUtils.dp2px(context, 30), DensityUtils.dp2px(context, 10),
                DensityUtils.dp2px(context, 30), DensityUtils.dp2px(context, 10));
        knowButton.setText("我知道了");
        knowButton.setTextSize(14);
        knowButton.setTextColor(Color.parseColor("#FFFFFF"));
        knowButton.setBackgroundDrawable(context.getResources().getDrawable(ResourceUtils.getDrawableId("bm_shape_btn_bg")));
        knowButton.setLayoutParams(buttonParams);
        buttonRow.setGravity(Gravity.CENTER);
        buttonRow.addView(knowButton);
        rootLayout.addView(buttonRow);

        setContentView(rootLayout);

    }

    private void initListener() {
        serviceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the dialog's context with a fixed title extra and one of two URL
                // extras chosen below.
                Intent intent = new Intent(context, CommonWebActivity.class);
                intent.putExtra("title", "客服中心");
                // usePortraitPage picks ServerUrls.kefuUrl1; otherwise ServerUrls.kefuUrl.
                if (usePortraitPage) {
                    intent.putExtra("url", ServerUrls.kefuUrl1);
                } else {
                    intent.putExtra("url", ServerUrls.kefuUrl);
                }
                context.startActivity(intent);
            }
        });
        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceDialog.this.dismiss();
            }
        });
    }

    /**
     * Sets the title text on the view built in initView; if never called, the title line stays
     * empty.
     */
    public void setTitle(String title){
        titleView.setText(title);
    }

    public void setContent(String content){
        contentView.setText(content);
    }

    /**
     * GONE removes the service line and its space from the layout instead of leaving a blank gap.
     */
    public void setServiceVisible(boolean visible){
        if(visible){
            serviceView.setVisibility(View.VISIBLE);
        }else{
            serviceView.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
