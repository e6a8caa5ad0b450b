/*
 * Prompts a user with no bound phone number: the bind button opens BindTelDialog and the next-time
 * button opens WebAdDialog, each passing on the same callbackListener and then dismissing this
 * dialog.
 */
package com.torvenix.sdk.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.torvenix.sdk.CallbackListener;
import com.torvenix.sdk.dialog2.BaseDialog;
import com.torvenix.sdk.utils.ResourceUtils;

/**
 * 类描述：未绑定手机号提示对话框
 */
public class NotBindTelDialog
        extends BaseDialog {

    private Button nextTimeButton;
    private Button toBindButton;

    public NotBindTelDialog(Context context, CallbackListener callbackListener) {
        super(context, callbackListener);
        setContentView(ResourceUtils.getLayoutId("bm_layout_dialog_not_bind_tel_yet"));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvents() {
        toBindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next dialog is created and shown before this one closes, so the flow moves
                // on even if this dialog is already hidden.
                new BindTelDialog(context, callbackListener).show();
                if (isShowing()) dismiss();
            }
        });
        nextTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new WebAdDialog(context, callbackListener).show();
                if (isShowing()) dismiss();
            }
        });
    }

    @Override
    protected void initViews() {
        nextTimeButton = findViewById(ResourceUtils.getId("bm_layout_dialog_not_bind_tel_yet_next_time"));
        toBindButton = findViewById(ResourceUtils.getId("bm_layout_dialog_not_bind_tel_yet_to_bind"));
    }
}
