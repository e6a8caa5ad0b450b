package com.torvenix.sdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 页面顶部标题栏：左侧返回按钮，中间标题，右侧文字按钮。
 * The colour arguments are colour RESOURCE ids; the bar resolves them itself.
 */
public class BmTopActionbar extends RelativeLayout {

    private ImageButton leftBtn;
    private TextView middleTitle;
    private TextView rightTitle;

    public BmTopActionbar(Context context) {
        this(context, null);
    }

    public BmTopActionbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BmTopActionbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        int barHeight = dp(48);
        setMinimumHeight(barHeight);

        // The back button stays hidden until a picture is set on it.
        leftBtn = new ImageButton(context);
        leftBtn.setBackgroundColor(Color.TRANSPARENT);
        leftBtn.setPadding(dp(12), dp(12), dp(12), dp(12));
        leftBtn.setVisibility(View.GONE);
        LayoutParams leftParams = new LayoutParams(barHeight, barHeight);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(leftBtn, leftParams);

        middleTitle = new TextView(context);
        middleTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        middleTitle.setGravity(Gravity.CENTER);
        middleTitle.setSingleLine(true);
        LayoutParams middleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        middleParams.addRule(CENTER_IN_PARENT);
        addView(middleTitle, middleParams);

        // The right text is shown only once a title is set on it.
        rightTitle = new TextView(context);
        rightTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightTitle.setGravity(Gravity.CENTER);
        rightTitle.setPadding(dp(12), 0, dp(12), 0);
        rightTitle.setVisibility(View.GONE);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(rightTitle, rightParams);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Sets the back button picture (a drawable resource id) and shows the button.
     */
    public void setLeftBtnResource(int resId) {
        leftBtn.setImageResource(resId);
        leftBtn.setVisibility(View.VISIBLE);
    }

    public View getLeftBtn() {
        return leftBtn;
    }

    /**
     * Sets the centred title in the colour of the colour resource colorResId.
     */
    public void setMiddleTitle(String title, int colorResId) {
        middleTitle.setText(title);
        middleTitle.setTextColor(getResources().getColor(colorResId));
    }

    /**
     * Same as setMiddleTitle.
     */
    public void setTitle(String title, int colorResId) {
        setMiddleTitle(title, colorResId);
    }

    /**
     * Sets the right-side text in the colour of the colour resource colorResId and shows it.
     */
    public void setRightTitle(String title, int colorResId) {
        rightTitle.setText(title);
        rightTitle.setTextColor(getResources().getColor(colorResId));
        rightTitle.setVisibility(View.VISIBLE);
    }

    public View getRightTitle() {
        return rightTitle;
    }
}
