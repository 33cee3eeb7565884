/*
 * Vertical layout that wraps a RecyclerView in a SwipeRefreshLayout and loads paged data through a
 * DataHelper. Pull-to-refresh or initData loads page 1 and replaces the adapter's items; stopping
 * at the bottom of the list loads the next page and appends it. The DataHelper fetches each page
 * with an HttpCallback, turns the reply strings into items and is told of success or failure per
 * page. setDataHelper must come before initData, a refresh or a scroll, because load reads it
 * unchecked. The load paths share mPage, mLoading and mHasMore.
 */
package com.pelbelia.common.custom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.http.HttpCallback;

import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class CommonHomeRefreshView extends LinearLayout implements SwipeRefreshLayout.OnRefreshListener {

    private final SwipeRefreshLayout mRefreshLayout;
    private final RecyclerView mRecyclerView;
    private DataHelper mDataHelper;
    // Last page loaded with success; it only advances on success, so a failed next page is retried
    // with the same number.
    private int mPage;
    // True while a request is pending; it blocks scroll loads but not refresh.
    private boolean mLoading;
    // Starts false, so no next page is requested before page 1 succeeds.
    private boolean mHasMore;
    // A page with at least this many items means more may follow; the default 1 means any
    // non-empty page.
    protected int mItemCount = 1;

    public CommonHomeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mRecyclerView = new RecyclerView(context);
        mRefreshLayout = new SwipeRefreshLayout(context);
        mRefreshLayout.addView(mRecyclerView);
        mRefreshLayout.setOnRefreshListener(this);
        // Height 0 with weight 1 gives the refresh layout the space left after other children,
        // such as a banner.
        addView(mRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads the next page only when scrolling has stopped, the list can't scroll
                // further down, more data is expected and no request is pending.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mHasMore && !mLoading
                        && !recyclerView.canScrollVertically(1)) {
                    load(mPage + 1);
                }
            }
        });
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setDataHelper(DataHelper dataHelper) {
        mDataHelper = dataHelper;
        mRecyclerView.setAdapter(dataHelper.getAdapter());
    }

    public void initData() {
        // The spinner is shown here because setRefreshing doesn't call onRefresh; then page 1
        // loads.
        mRefreshLayout.setRefreshing(true);
        load(1);
    }

    @Override
    public void onRefresh() {
        load(1);
    }

    private void load(final int p) {
        mLoading = true;
        mDataHelper.loadData(p, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // A non-zero server code takes the failure path for this page.
                if (code != 0) {
                    onError();
                    return;
                }
                mLoading = false;
                mRefreshLayout.setRefreshing(false);
                List list = mDataHelper.processData(info);
                mPage = p;
                // With mItemCount 20, a page of 20 keeps more expected; a page of 7 stops scroll
                // loads until a refresh succeeds.
                mHasMore = list.size() >= mItemCount;
                // Page 1 replaces the list and later pages append to it.
                if (p == 1) {
                    mDataHelper.getAdapter().refreshData(list);
                    mDataHelper.onRefreshSuccess(list, list.size());
                } else {
                    mDataHelper.getAdapter().appendData(list);
                    mDataHelper.onLoadMoreSuccess(list, list.size());
                }
            }

            @Override
            public void onError() {
                // Leaves mPage unchanged, so the same page can be requested again.
                mLoading = false;
                mRefreshLayout.setRefreshing(false);
                if (p == 1) {
                    mDataHelper.onRefreshFailure();
                } else {
                    mDataHelper.onLoadMoreFailure();
                }
            }
        });
    }

    public interface DataHelper<T> {

        RefreshAdapter<T> getAdapter();

        void loadData(int p, HttpCallback callback);

        List<T> processData(String[] info);

        void onRefreshSuccess(List<T> list, int listCount);

        void onRefreshFailure();

        void onLoadMoreSuccess(List<T> list, int listCount);

        void onLoadMoreFailure();
    }
}
