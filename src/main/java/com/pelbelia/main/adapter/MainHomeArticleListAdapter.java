/*
 * Shows articles as rows with a thumbnail, title and author nickname, and forwards row clicks with
 * the item and position to the listener from RefreshAdapter. Vh is package-visible, so
 * MainHomeArticleAllListAdapter binds the same rows.
 */
package com.pelbelia.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.interfaces.OnItemClickListener;
import com.pelbelia.main.R;
import com.pelbelia.main.bean.ArticleBean;

public class MainHomeArticleListAdapter extends RefreshAdapter<ArticleBean> {

    public MainHomeArticleListAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Vh(mInflater.inflate(R.layout.item_main_home_article, parent, false));
    }

    /**
     * The listener is read at bind time, so a listener set later only reaches rows when they are
     * rebound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((Vh) holder).setData(mList.get(position), position, mOnItemClickListener);
    }

    static class Vh extends RecyclerView.ViewHolder {

        private final ImageView mThumb;
        private final TextView mTitle;
        private final TextView mName;

        Vh(View itemView) {
            super(itemView);
            mThumb = itemView.findViewById(R.id.thumb);
            mTitle = itemView.findViewById(R.id.title);
            mName = itemView.findViewById(R.id.name);
        }

        void setData(final ArticleBean bean, final int position, final OnItemClickListener<ArticleBean> listener) {
            mTitle.setText(bean.title);
            // Rows without user info show an empty name.
            mName.setText(bean.userinfo != null ? bean.userinfo.user_nickname : "");
            // Clearing first stops a recycled row from showing the previous article's image while
            // the new one loads, or at all when there is no thumbnail.
            mThumb.setImageDrawable(null);
            // Only the first thumbnail is shown; a null or empty list leaves the image blank.
            if (bean.thumb != null && !bean.thumb.isEmpty()) {
                ImgLoader.display(itemView.getContext(), bean.thumb.get(0), mThumb);
            }
            // Each bind replaces the row's click listener; position is the value captured at bind
            // time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored when no listener was set.
                    if (listener != null) {
                        listener.onItemClick(bean, position);
                    }
                }
            });
        }
    }
}
