/*
 * Article rows with the same layout and view holder as MainHomeArticleListAdapter, but based on
 * RefreshAllAdapter, so insertList is also available.
 */
package com.pelbelia.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.pelbelia.common.adapter.RefreshAllAdapter;
import com.pelbelia.main.R;
import com.pelbelia.main.bean.ArticleBean;

public class MainHomeArticleAllListAdapter extends RefreshAllAdapter<ArticleBean> {

    public MainHomeArticleAllListAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MainHomeArticleListAdapter.Vh(mInflater.inflate(R.layout.item_main_home_article, parent, false));
    }

    /**
     * The cast holds because onCreateViewHolder only creates MainHomeArticleListAdapter.Vh.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MainHomeArticleListAdapter.Vh) holder).setData(mList.get(position), position, mOnItemClickListener);
    }
}
