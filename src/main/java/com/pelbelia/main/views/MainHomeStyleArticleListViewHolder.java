/*
 * Shows one city's articles on the home screen as a vertical refreshable list loaded page by page.
 * Whether the China or the world endpoint is used depends on isChina. init sets a DataHelper on
 * CommonHomeRefreshView that supplies a lazily created adapter, requests each page with the city's
 * id and parses every returned JSON string into an ArticleBean. The refresh, load-more and
 * item-click hooks add no behaviour. loadData starts the first load only after init has set up the
 * refresh view.
 */
package com.pelbelia.main.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.custom.CommonHomeRefreshView;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.interfaces.OnItemClickListener;
import com.pelbelia.main.R;
import com.pelbelia.main.adapter.MainHomeArticleListAdapter;
import com.pelbelia.main.bean.ArticleBean;
import com.pelbelia.main.bean.HomeCityBean;
import com.pelbelia.main.http.MainHttpUtil;

import java.util.ArrayList;
import java.util.List;

public class MainHomeStyleArticleListViewHolder extends AbsMainHomeChildViewHolder implements
        OnItemClickListener<ArticleBean> {

    private CommonHomeRefreshView mRefreshView;
    private MainHomeArticleListAdapter mAdapter;
    /**
     * Empty list returned for pages with no items; created once and reused.
     */
    private List<ArticleBean> mEmptyList;
    /**
     * Its id is sent with every page request, whichever endpoint is used.
     */
    private HomeCityBean homeCityBean;
    /**
     * Fixed at construction; true sends page requests to the China endpoint, false to the world
     * endpoint.
     */
    private boolean isChina;

    public MainHomeStyleArticleListViewHolder(Context context, ViewGroup parentView, HomeCityBean homeCityBean, boolean isChina) {
        super(context, parentView);
        this.homeCityBean = homeCityBean;
        this.isChina = isChina;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_main_home_article_list;
    }

    @Override
    public void init() {
        mRefreshView = (CommonHomeRefreshView) findViewById(R.id.refreshView);
        mRefreshView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRefreshView.setDataHelper(new CommonHomeRefreshView.DataHelper<ArticleBean>() {
            @Override
            public RefreshAdapter<ArticleBean> getAdapter() {
                // The adapter is built once and reused, with this holder receiving item clicks.
                if (mAdapter == null) {
                    mAdapter = new MainHomeArticleListAdapter(mContext);
                    mAdapter.setOnItemClickListener(MainHomeStyleArticleListViewHolder.this);
                }
                return mAdapter;
            }

            @Override
            public void loadData(int p, HttpCallback callback) {
                // The branch is taken again on every page request, but isChina never changes after
                // construction, so every page goes to the same endpoint.
                if (isChina) {//国内
                    MainHttpUtil.getChinaArticleList(homeCityBean.getId(), p, callback);
                } else {//国外
                    MainHttpUtil.getWorldArticleList(homeCityBean.getId(), p, callback);
                }
            }

            @Override
            public List<ArticleBean> processData(String[] info) {
                // Each non-empty response string becomes one ArticleBean, keeping the response
                // order.
                if (info.length > 0) {
                    List<ArticleBean> list = new ArrayList<>();
                    for (String s : info) {
                        list.add(JSON.parseObject(s, ArticleBean.class));
                    }
                    return list;
                }
                // An empty response returns the shared empty list instead of allocating a new one.
                if (mEmptyList == null) {
                    mEmptyList = new ArrayList<>();
                }
                return mEmptyList;
            }

            @Override
            public void onRefreshSuccess(List<ArticleBean> list, int listCount) {

            }

            @Override
            public void onRefreshFailure() {

            }

            @Override
            public void onLoadMoreSuccess(List<ArticleBean> list, int listCount) {

            }

            @Override
            public void onLoadMoreFailure() {

            }
        });
    }

    @Override
    public void onItemClick(ArticleBean bean, int position) {
    }

    public void loadData() {
        // Before init runs mRefreshView is null, so the call does nothing.
        if (mRefreshView != null) {
            mRefreshView.initData();
        }
    }

    public void release() {
        // Cancels pending MainHttpUtil requests tagged "getFollow".
        MainHttpUtil.cancel("getFollow");
    }


    @Override
    public void onDestroy() {
        // After the base class teardown, pending requests under that tag are cancelled.
        super.onDestroy();
        release();
    }
}
