/*
 * A modal prompt dialog whose text, left button and right button all start hidden; each one
 * becomes visible only when a setter gives it non-empty text. The setters return the dialog so
 * they can be chained, and the click listener is stored only if the right button is already
 * showing.
 */
package com.torvenix.plugin.pay.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 提醒弹窗
 */

public class JokePromptDialog extends Dialog {

    private TextView mContent;
    private Button mCancel, mConfirm;
    private View mTopDivider,mMiddleDivider;

    /**
     * Receives both button clicks; while it is null, clicks do nothing.
     */
    private OnClickListener mOnClick;

    public JokePromptDialog(Context context) {
        this(context, ResourceUtils.getStyleId("JokeDialog"));
    }

    /**
     * The dialog cannot be dismissed by the back key or an outside touch, so it closes only
     * through code, for example from the click listener.
     */
    public JokePromptDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(ResourceUtils.getLayoutId("joke_prompt_dialog"));
        initView();
        initData();

    }

    private void initView() {
        mContent = findViewById(ResourceUtils.getId("prompt_content_tv"));
        mCancel = findViewById(ResourceUtils.getId("prompt_cancel"));
        mConfirm = findViewById(ResourceUtils.getId("prompt_ok_bt"));
        mTopDivider = findViewById(ResourceUtils.getId("prompt_view"));
        mMiddleDivider = findViewById(ResourceUtils.getId("prompt_view1"));
    }

    /**
     * Hides every view first, so any part that no setter fills stays out of the layout.
     */
    private void initData() {

        mContent.setVisibility(View.GONE);
        mConfirm.setVisibility(View.GONE);
        mTopDivider.setVisibility(View.GONE);
        mCancel.setVisibility(View.GONE);
        mMiddleDivider.setVisibility(View.GONE);

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClick != null) mOnClick.onLeftClick(JokePromptDialog.this, v);
            }
        });

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClick != null) mOnClick.onRightClick(JokePromptDialog.this, v);
            }
        });
    }

    /**
     * Null or empty text leaves the content view as it is, hidden unless an earlier call showed
     * it.
     */
    public JokePromptDialog setContent(String text) {
        if (!TextUtils.isEmpty(text)) {
            mContent.setVisibility(View.VISIBLE);
            mContent.setText(text);
        }
        return this;
    }

    /**
     * Showing the left button also shows the middle divider; null or empty text changes nothing.
     */
    public JokePromptDialog setLeftButtonText(String text) {
        if (!TextUtils.isEmpty(text)) {
            mCancel.setVisibility(View.VISIBLE);
            mMiddleDivider.setVisibility(View.VISIBLE);
            mCancel.setText(text);
        }
        return this;
    }

    /**
     * Showing the right button also shows the top divider; null or empty text changes nothing.
     */
    public JokePromptDialog setRightButtonText(String text) {
        if (!TextUtils.isEmpty(text)) {
            mConfirm.setVisibility(View.VISIBLE);
            mTopDivider.setVisibility(View.VISIBLE);
            mConfirm.setText(text);
        }

        return this;
    }

    /**
     * Call this after setRightButtonText with non-empty text; otherwise the listener is dropped
     * and neither button responds, including the left one.
     */
    public JokePromptDialog setOnclick(OnClickListener onclick) {
        if (mConfirm.getVisibility() == View.VISIBLE) {
            mOnClick = onclick;
        }
        return this;
    }

    public interface OnClickListener {
        void onLeftClick(JokePromptDialog dialog, View v);

        void onRightClick(JokePromptDialog dialog, View v);
    }


    /**
     * Returns null when context is null, so chained calls on the result need a non-null context.
     */
    public static JokePromptDialog with(Context context) {
        JokePromptDialog dialog = null;
        if (context != null) {
            dialog = new JokePromptDialog(context);
        }
        return dialog;
    }
}
