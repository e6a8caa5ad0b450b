package com.torvenix.sdk.ui.view.banner;

import android.content.Context;
import android.widget.ImageView;

/**
 * Draws one banner item (the model given to BannerViewPager.setImages) into its page's ImageView.
 */
public interface BannerImageLoader {

    void displayImage(Context context, Object model, ImageView view);
}
