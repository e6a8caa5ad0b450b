package com.torvenix.sdk.widget.refreshload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 加载中的转圈提示：a centred spinner that pages show while their data loads and hide when it
 * arrives. It shows as the layout sets it until one of the calls below changes it.
 */
public class CommonProgressBar extends FrameLayout {

    private ProgressBar progressBar;

    public CommonProgressBar(Context context) {
        this(context, null);
    }

    public CommonProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    public void showProgress() {
        setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }

    /**
     * Same as showProgress.
     */
    public void startLoading() {
        showProgress();
    }

    /**
     * Same as hideProgress.
     */
    public void stopLoading() {
        hideProgress();
    }
}
