/*
 * A floating button that the user drags across the window overlay. The caller passes in the
 * WindowManager and LayoutParams and calls init before adding the view. After that onTouchEvent
 * drives it: a down records the start, moves beyond the touch slop shift params and push them
 * through updateWindow, and an up either docks to the nearer edge or counts as a click for the
 * listener. dockedRight, set by init and dockToSide, decides which badge refreshRedDot shows, so
 * each change of side refreshes the badges.
 */
package com.torvenix.sdk.bmfloat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torvenix.sdk.bmfloat.listener.OnFloatClickListener;
import com.torvenix.sdk.utils.ResourceUtils;

/**
 * 悬浮球：WindowService 把它加到系统窗口里。可拖动，松手后贴到较近的左边或右边；没有拖动的一次触摸算作点击。
 * 未读角标有两个：贴左边时用 msgCountView（在球的右上），贴右边时用 msgCountViewAlt（在球的左上）。
 */
public class FloatView extends FrameLayout {

    /**
     * Set by WindowService when unread announcements exist; the badge of the docked side shows
     * while it is true.
     */
    public boolean hasUnread;
    public TextView msgCountView;
    public TextView msgCountViewAlt;

    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private OnFloatClickListener floatClickListener;
    /**
     * Stays 0 until init runs, so before then any movement at all starts a drag.
     */
    private int touchSlop;
    private boolean dockedRight;
    private boolean dragging;
    private float downRawX;
    private float downRawY;
    /**
     * The window position at the down event. A drag computes the new position from this plus the
     * total finger travel rather than adding step deltas. Example: params.x 0 at the down, finger
     * 30 px to the right gives params.x 30.
     */
    private int downX;
    private int downY;

    public FloatView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("bm_layout_float_view"), this, true);
        msgCountView = findViewById(ResourceUtils.getId("bm_float_msg_count"));
        msgCountViewAlt = findViewById(ResourceUtils.getId("bm_float_msg_count_alt"));
    }

    public void setFloatOnClickListener(OnFloatClickListener listener) {
        this.floatClickListener = listener;
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    public void setWindow(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    /**
     * Called before the view is added to the window: it starts docked at the left edge.
     */
    public void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dockedRight = false;
        // setParams must have been called first, since this writes into params; both offsets reset
        // to 0.
        params.x = 0;
        params.y = 0;
        refreshRedDot();
    }

    public void show() {
        setVisibility(View.VISIBLE);
        refreshRedDot();
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Hides the ball and takes it out of the window it was added to.
     */
    public void destroy() {
        hide();
        // removeView runs only while the view is attached, and windowManager is then cleared, so a
        // second destroy removes nothing.
        if (windowManager != null && getParent() != null) {
            windowManager.removeView(this);
        }
        windowManager = null;
        floatClickListener = null;
    }

    /**
     * Shows the badge of the side the ball is docked to while hasUnread is set, and neither
     * otherwise.
     */
    public void refreshRedDot() {
        msgCountView.setVisibility(hasUnread && !dockedRight ? View.VISIBLE : View.GONE);
        msgCountViewAlt.setVisibility(hasUnread && dockedRight ? View.VISIBLE : View.GONE);
    }

    public void clearRedDot() {
        hasUnread = false;
        // The badge text is emptied as well as hidden, so a later hasUnread shows a blank badge
        // until the text is set again.
        msgCountView.setText("");
        msgCountViewAlt.setText("");
        refreshRedDot();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = params.x;
                downY = params.y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Once either axis passes the slop, the gesture stays a drag even if the finger
                // comes back. With slop 8, moving 9 px and then returning to the start still docks
                // on release instead of clicking.
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    dragging = true;
                }
                if (dragging) {
                    params.x = downX + (int) dx;
                    params.y = downY + (int) dy;
                    updateWindow();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dockToSide();
                } else {
                    performClick();
                }
                return true;
            // A cancelled gesture that never dragged produces no click.
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dockToSide();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (floatClickListener != null) {
            floatClickListener.onFloatClick(this);
        }
        return true;
    }

    /**
     * Moves the ball to the left or right screen edge, whichever its centre is nearer to.
     */
    private void dockToSide() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Compares the ball's centre with the screen's. Screen 1080, width 120: params.x 500 gives
        // centre 560 > 540, so it docks right at x 960; params.x 400 gives 460, so it docks left
        // at x 0.
        dockedRight = params.x + getWidth() / 2 > screenWidth / 2;
        params.x = dockedRight ? screenWidth - getWidth() : 0;
        updateWindow();
        refreshRedDot();
    }

    private void updateWindow() {
        // Before the view is added, or after destroy, a move only changes params.
        if (windowManager != null && getParent() != null) {
            windowManager.updateViewLayout(this, params);
        }
    }
}
