// Stand-in for the outside banner library: shows its items one at a time, in turn.
package com.youth.banner;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.List;

/**
 * Stacks one ImageView per item and shows one at a time, switching every 3000 ms when there are
 * two or more items; unlike the library's Banner, it has no swipe paging or indicator.
 */
public class Banner extends FrameLayout implements Runnable {

    private static final int DELAY = 3000;
    private ImageLoader mImageLoader;
    private OnBannerListener mListener;
    private int mCurrent;

    public Banner(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (mListener != null && getChildCount() > 0) {
                mListener.OnBannerClick(mCurrent);
            }
        });
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    public void update(List<?> items) {
        stopAutoPlay();
        removeAllViews();
        for (Object item : items) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView);
            mImageLoader.displayImage(getContext(), item, imageView);
        }
        show(0);
        if (items.size() > 1) {
            postDelayed(this, DELAY);
        }
    }

    public void stopAutoPlay() {
        removeCallbacks(this);
    }

    @Override
    public void run() {
        show((mCurrent + 1) % getChildCount());
        postDelayed(this, DELAY);
    }

    private void show(int index) {
        mCurrent = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == index ? VISIBLE : INVISIBLE);
        }
    }
}
