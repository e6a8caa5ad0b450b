/*
 * Shows the caller's message above a bind button and a not-now link. The bind button replaces this
 * dialog with BindTelDialog and hands on the callbackListener held by BaseDialog. The not-now link
 * gets no listener in this class, which is why getNotNowView exposes it to the caller.
 */
package com.torvenix.sdk.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvenix.sdk.dialog2.BaseDialog;
import com.torvenix.sdk.utils.ResourceUtils;

/**
 * 绑定手机号提示：“立即绑定”打开 BindTelDialog；“暂不绑定”的点击由调用方通过 getNotNowView 设置。
 */
public class BindPhoneDialog extends BaseDialog {

    private String message;
    private TextView messageView;
    private Button bindButton;
    private TextView notNowView;

    /**
     * @param cancelable whether the back key and an outside touch close the dialog
     */
    public BindPhoneDialog(Activity activity, boolean cancelable, String message) {
        super(activity, cancelable);
        this.message = message;
        setContentView(ResourceUtils.getLayoutId("bm_dialog_bind_phone"));
    }

    @Override
    protected void initViews() {
        messageView = findViewById(ResourceUtils.getId("tv_dialogBindPhone_message"));
        bindButton = findViewById(ResourceUtils.getId("btn_dialogBindPhone_bind"));
        notNowView = findViewById(ResourceUtils.getId("tv_dialogBindPhone_notNow"));
    }

    @Override
    protected void initData() {
        messageView.setText(message);
    }

    @Override
    protected void initEvents() {
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next dialog is shown before this one is dismissed.
                new BindTelDialog(context, callbackListener).show();
                dismiss();
            }
        });
    }

    /**
     * Returns null until initViews has found the view.
     */
    public View getNotNowView() {
        return notNowView;
    }
}
