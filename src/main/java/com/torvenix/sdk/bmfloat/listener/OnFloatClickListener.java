package com.torvenix.sdk.bmfloat.listener;

import android.view.View;

/**
 * A tap on the floating button (a touch that was not a drag).
 */
public interface OnFloatClickListener {

    void onFloatClick(View view);
}
