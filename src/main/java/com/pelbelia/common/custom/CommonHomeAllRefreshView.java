/*
 * Refresh list view with a banner above the list, a settable page size for the more-data check,
 * and a DataHelper whose adapter must be a RefreshAllAdapter.
 */
package com.pelbelia.common.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.pelbelia.common.adapter.RefreshAllAdapter;
import com.youth.banner.Banner;

public class CommonHomeAllRefreshView extends CommonHomeRefreshView {

    private final Banner mBanner;

    public CommonHomeAllRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBanner = new Banner(context);
        mBanner.setBackgroundColor(Color.LTGRAY);
        // Index 0 puts the banner above the refresh layout; its height is 160dp in pixels, e.g.
        // 320 at density 2.
        addView(mBanner, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (160 * getResources().getDisplayMetrics().density)));
    }

    public void setItemCount(int itemCount) {
        // A page must return at least this many items for another page to load on scroll.
        mItemCount = itemCount;
    }

    public Banner getBanner() {
        return mBanner;
    }

    public interface DataHelper<T> extends CommonHomeRefreshView.DataHelper<T> {

        @Override
        RefreshAllAdapter<T> getAdapter();
    }
}
