/*
 * Builds the home screen's recommend tab: a vertical refreshable list of articles loaded page by
 * page from MainHttpUtil.getArticleRecommendList, with a banner and ad cards added on top. The
 * DataHelper set in init supplies the adapter, requests a page and parses each returned JSON
 * string into an ArticleBean, and the refresh view then calls its success hooks. After each
 * refresh the banner for the article type is fetched and shown or hidden, and on page 1 the ad
 * list is fetched again and stored in advList. Each later page that loads gets one ad chosen by
 * page number, so page and advList are state shared by these callbacks.
 */
package com.pelbelia.main.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.adapter.RefreshAllAdapter;
import com.pelbelia.common.custom.CommonHomeAllRefreshView;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.interfaces.OnItemClickListener;
import com.pelbelia.main.R;
import com.pelbelia.main.adapter.MainHomeArticleAllListAdapter;
import com.pelbelia.main.bean.AdBean;
import com.pelbelia.main.bean.ArticleBean;
import com.pelbelia.main.bean.ArticleTypeBean;
import com.pelbelia.main.bean.BannerBean;
import com.pelbelia.main.http.MainHttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页--推荐
 */
public class MainHomeRecommendViewHolder extends AbsMainHomeChildViewHolder implements
        OnItemClickListener<ArticleBean> {

    private CommonHomeAllRefreshView mRefreshView;
    private MainHomeArticleAllListAdapter mAdapter;
    /**
     * Empty list returned for pages with no items; created once on first need and then reused.
     */
    private List<ArticleBean> mEmptyList;
    /**
     * Its id selects which banner set getHomeBanner fetches on every refresh.
     */
    private ArticleTypeBean articleTypeBean;

    public MainHomeRecommendViewHolder(Context context, ViewGroup parentView, ArticleTypeBean articleTypeBean) {
        super(context, parentView);
        this.articleTypeBean = articleTypeBean;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_main_home_article_recommend_list;
    }

    @Override
    public void init() {
        mRefreshView = (CommonHomeAllRefreshView) findViewById(R.id.refreshView);
        mRefreshView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRefreshView.setItemCount(1);
        mRefreshView.setDataHelper(new CommonHomeAllRefreshView.DataHelper<ArticleBean>() {
            @Override
            public RefreshAllAdapter<ArticleBean> getAdapter() {
                // The adapter is created once and reused, so the refresh view and insertAdv work
                // on the same instance, and item clicks are routed back to this holder.
                if (mAdapter == null) {
                    mAdapter = new MainHomeArticleAllListAdapter(mContext);
                    mAdapter.setOnItemClickListener(MainHomeRecommendViewHolder.this);
                }
                return mAdapter;
            }

            @Override
            public void loadData(int p, HttpCallback callback) {
                // The page number is kept here because the success hooks receive no page argument
                // and must know whether page 1 was loaded.
                page = p;
                MainHttpUtil.getArticleRecommendList(p, callback);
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

                // The banner is requested on every refresh success, separately from the ad request
                // below, so the two responses can arrive in either order.
                MainHttpUtil.getHomeBanner(articleTypeBean.getId(), new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {

                        // The first info entry must be a JSON object whose "slide" field holds the
                        // array of banners.
                        JSONObject jsonObject = JSON.parseObject(info[0]);
                        String banner_list = jsonObject.getString("slide");
                        List<BannerBean> bannerList = JSON.parseArray(banner_list, BannerBean.class);
                        // A null or empty banner list takes the else branch: autoplay stops and
                        // the banner is removed from the layout.
                        if (bannerList != null && bannerList.size() > 0) {
                            mRefreshView.getBanner().setVisibility(View.VISIBLE);
                            // The banner's items are BannerBean objects, so the loader casts the
                            // path back and loads its image URL.
                            mRefreshView.getBanner().setImageLoader(new ImageLoader() {
                                @Override
                                public void displayImage(Context context, Object path, ImageView
                                        imageView) {
                                    ImgLoader.display(mContext, ((BannerBean) path).getImageUrl(), imageView);
                                }
                            });
                            mRefreshView.getBanner().setOnBannerListener(new OnBannerListener() {
                                @Override
                                public void OnBannerClick(int position) {
                                    // The click position is checked against the captured list, and
                                    // banners without a link do nothing.
                                    if (bannerList != null && position >= 0 && position < bannerList.size()) {
                                        BannerBean bean = bannerList.get(position);
                                        if (bean != null) {
                                            String link = bean.getLink();
                                            if (!TextUtils.isEmpty(link)) {
                                                WebViewActivity.forward(mContext, link, false);
                                            }
                                        }
                                    }
                                }
                            });
                            mRefreshView.getBanner().update(bannerList);

                        }else{
                            mRefreshView.getBanner().stopAutoPlay();
                            mRefreshView.getBanner().setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onError() {
                        super.onError();
                        // A failed banner request is handled the same way as an empty banner list.
                        mRefreshView.getBanner().stopAutoPlay();
                        mRefreshView.getBanner().setVisibility(View.GONE);
                    }
                });

                // Ads are only fetched when the refresh was for page 1, and each such refresh
                // replaces the stored ads.
                if (page == 1) {
                    MainHttpUtil.getAdvertList(new HttpCallback() {
                        @Override
                        public void onSuccess(int code, String msg, String[] info) {
                            // Each ad is copied into an ArticleBean with its ad URL, a one-item
                            // thumb list, user info and title, so the article adapter can show it
                            // like an article.
                            List<ArticleBean> beans = new ArrayList<>();
                            for (String json : info) {
                                AdBean bean = JSON.parseObject(json, AdBean.class);
                                ArticleBean articleBean = new ArticleBean();
                                articleBean.setAd_url(bean.ad_url);
                                articleBean.thumb = new ArrayList<>();
                                articleBean.thumb.add(bean.thumb);
                                articleBean.userinfo = bean.userinfo;
                                articleBean.title = bean.title;
                                beans.add(articleBean);
                            }

                            // Clearing first means the new response replaces the old ads rather
                            // than adding to them.
                            advList.clear();

                            advList.addAll(beans);

                            // Page 1's ad is inserted only once the ad response arrives, because
                            // advList is still empty or stale when the first page loads.
                            insertAdv(page);
                        }
                    });
                }
            }

            @Override
            public void onRefreshFailure() {

            }

            @Override
            public void onLoadMoreSuccess(List<ArticleBean> list, int listCount) {
                // Page 1 is skipped here because its ad is inserted from the ad request callback.
                if (page != 1) {
                    insertAdv(page);
                }
            }

            @Override
            public void onLoadMoreFailure() {

            }
        });
    }

    /**
     * Last requested page number, starting at 1; it is written when a request starts and read by
     * the callbacks that follow.
     */
    private int page = 1;
    private List<ArticleBean> advList = new ArrayList<>();

    // Inserts one ad per page, cycling through the ad list
    private void insertAdv(int page) {
        // With no ads nothing is inserted, and the modulo below never divides by zero.
        if (advList.isEmpty()) return;
        int advIndex = (page - 1) % advList.size();

        Log.e("MainRecommend", "advIndex:" + advIndex + ", page:" + page);

        List<ArticleBean> advs = new ArrayList<>();

        advs.add(advList.get(advIndex));

        mAdapter.insertList(advs);
    }

    @Override
    public void onItemClick(ArticleBean bean, int position) {

    }

    /**
     * Before init runs mRefreshView is null, so the call is ignored.
     */
    public void loadData() {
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
