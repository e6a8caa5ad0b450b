/*
 * Wraps a ViewPager around a list of arbitrary models. setImages installs an adapter that creates
 * one ImageView per page and passes it to the loader. A looping banner reports LOOP_ROUNDS times
 * the item count and maps each page back with position modulo size. Auto-play is a self-reposting
 * task that advances one page every AUTO_PLAY_DELAY ms. It is posted on attach and by setAutoPlay,
 * which removes it first so repeated calls do not stack copies.
 */
package com.torvenix.sdk.ui.view.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：每页一个 ImageView，由 BannerImageLoader 绘制。可循环翻页、自动播放，点击某页回调其在列表中的位置。
 * The setters return this so they can be chained.
 */
public class BannerViewPager extends ViewPager {

    /**
     * A looping banner pretends to hold this many rounds of its items and starts in the middle.
     */
    private static final int LOOP_ROUNDS = 1000;
    private static final long AUTO_PLAY_DELAY = 3000;

    private List<?> images = new ArrayList<>();
    private BannerImageLoader imageLoader;
    private OnBannerClickListener bannerClickListener;
    private boolean canLoop = true;
    private boolean autoPlay = true;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            if (count > 1) {
                // Wraps to page 0 after the last page. With looping on, the middle start leaves
                // about half the virtual pages before that wrap, e.g. 3 items start at page 1500
                // of 3000.
                setCurrentItem((getCurrentItem() + 1) % count);
            }
            // Reposted even with one page or no adapter, so a later setImages starts advancing
            // without another setAutoPlay call.
            postDelayed(this, AUTO_PLAY_DELAY);
        }
    };

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerViewPager setImages(List<?> images, BannerImageLoader imageLoader) {
        this.images = images;
        this.imageLoader = imageLoader;
        setAdapter(new BannerAdapter());
        resetPosition();
        return this;
    }

    public BannerViewPager setPageTransformer(PageTransformer transformer) {
        setPageTransformer(true, transformer);
        return this;
    }

    public BannerViewPager setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        removeCallbacks(autoPlayTask);
        if (autoPlay) {
            postDelayed(autoPlayTask, AUTO_PLAY_DELAY);
        }
        return this;
    }

    public BannerViewPager setOnBannerClickListener(OnBannerClickListener listener) {
        this.bannerClickListener = listener;
        return this;
    }

    public BannerViewPager setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
            resetPosition();
        }
        return this;
    }

    private void resetPosition() {
        int size = images.size();
        // The start is a multiple of size, so it shows item 0 and can still be swiped backward,
        // e.g. 4 items start at page 2000, and 2000 % 4 = 0.
        setCurrentItem(canLoop && size > 1 ? size * (LOOP_ROUNDS / 2) : 0, false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setAutoPlay(autoPlay);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the task while the pager is off screen. onAttachedToWindow restarts it through
        // setAutoPlay if autoPlay is still set.
        removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }

    public interface OnBannerClickListener {
        void onBannerClick(View view, int position);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int size = images.size();
            return canLoop && size > 1 ? size * LOOP_ROUNDS : size;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps a virtual page to its item, e.g. page 2001 of a 4-item loop shows item 1. An
            // empty list gives a count of 0, so this only runs with at least one item.
            final int index = position % images.size();
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (imageLoader != null) {
                imageLoader.displayImage(getContext(), images.get(index), imageView);
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bannerClickListener != null) {
                        // Reports the item index rather than the virtual page, so listeners always
                        // see 0 to size - 1.
                        bannerClickListener.onBannerClick(v, index);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
