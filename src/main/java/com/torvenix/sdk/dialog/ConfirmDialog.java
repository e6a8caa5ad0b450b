/*
 * Shows a message with cancel and confirm buttons and attaches no click handling of its own.
 * initEvents is empty, so the caller wires both buttons through the getters after the views exist.
 */
package com.torvenix.sdk.dialog;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.torvenix.sdk.dialog2.BaseDialog;
import com.torvenix.sdk.utils.ResourceUtils;

/**
 * 确认框：一段提示文字和“取消”“确定”两个按钮，两个按钮的点击由调用方设置。
 */
public class ConfirmDialog extends BaseDialog {

    private String message;
    private TextView messageView;
    private Button cancelButton;
    private Button confirmButton;

    /**
     * @param cancelable whether the back key and an outside touch close the dialog
     */
    public ConfirmDialog(Context context, boolean cancelable, String message) {
        super(context, cancelable);
        this.message = message;
        setContentView(ResourceUtils.getLayoutId("bm_dialog_confirm"));
    }

    @Override
    protected void initViews() {
        messageView = findViewById(ResourceUtils.getId("tv_dialogConfirm_message"));
        cancelButton = findViewById(ResourceUtils.getId("btn_dialogConfirm_cancel"));
        confirmButton = findViewById(ResourceUtils.getId("btn_dialogConfirm_confirm"));
    }

    @Override
    protected void initData() {
        messageView.setText(message);
    }

    @Override
    protected void initEvents() {
    }

    /**
     * Both getters return null until initViews has found the buttons, so the caller must not fetch
     * them before that point.
     */
    public Button getCancelButton() {
        return cancelButton;
    }

    public Button getConfirmButton() {
        return confirmButton;
    }
}
