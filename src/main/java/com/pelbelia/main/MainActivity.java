/*
 * Home screen with three tabs, each owning a child view holder inside one shared container. The
 * first shows recommended articles, and the other two show article lists for two city IDs from
 * string resources. Switching tabs recolours the tabs and hides every other holder's view. A
 * holder is created, attached and loaded only on its first visit, and all created holders are
 * destroyed with the activity.
 */
package com.pelbelia.main;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbelia.main.bean.ArticleTypeBean;
import com.pelbelia.main.bean.HomeCityBean;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.views.AbsMainHomeChildViewHolder;
import com.pelbelia.main.views.MainHomeRecommendViewHolder;
import com.pelbelia.main.views.MainHomeStyleArticleListViewHolder;

public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * One slot per tab, in tab order; null until that tab is first shown.
     */
    private final AbsMainHomeChildViewHolder[] mHolders = new AbsMainHomeChildViewHolder[3];
    private TextView[] mTabs;
    private ViewGroup mContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must come before showTab(0), since MainHttpUtil builds every request URL from the base
        // URL set here.
        MainHttpUtil.init(this);
        mContainer = findViewById(R.id.container);
        // This order fixes the tab indexes that createHolder and the holder slots use.
        mTabs = new TextView[]{findViewById(R.id.tab_recommend),
                findViewById(R.id.tab_china), findViewById(R.id.tab_world)};
        for (TextView tab : mTabs) {
            tab.setOnClickListener(this);
        }
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by identity to find the tab index.
        for (int i = 0; i < mTabs.length; i++) {
            if (mTabs[i] == v) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setTextColor(i == index ? Color.WHITE : Color.DKGRAY);
            mTabs[i].setBackgroundColor(i == index ? 0xFF3F6FB5 : 0xFFE6E6E6);
            // Holders not yet created are skipped.
            if (mHolders[i] != null) {
                mHolders[i].getContentView().setVisibility(i == index ? View.VISIBLE : View.GONE);
            }
        }
        // The holder is created after the visibility loop, so its view keeps the visibility it was
        // inflated with.
        if (mHolders[index] == null) {
            mHolders[index] = createHolder(index);
            mHolders[index].addToParent();
            mHolders[index].loadData();
        }
    }

    private AbsMainHomeChildViewHolder createHolder(int index) {
        // Index 0 gets an article type; 1 and 2 get a city, and the boolean is true only for index
        // 1.
        if (index == 0) {
            ArticleTypeBean type = new ArticleTypeBean();
            type.setId(getString(R.string.home_article_type_id));
            return new MainHomeRecommendViewHolder(this, mContainer, type);
        }
        HomeCityBean city = new HomeCityBean();
        city.setId(getString(index == 1 ? R.string.home_china_city_id : R.string.home_world_city_id));
        return new MainHomeStyleArticleListViewHolder(this, mContainer, city, index == 1);
    }

    @Override
    protected void onDestroy() {
        // Only holders that were created receive onDestroy.
        for (AbsMainHomeChildViewHolder holder : mHolders) {
            if (holder != null) {
                holder.onDestroy();
            }
        }
        super.onDestroy();
    }
}
