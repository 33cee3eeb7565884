/*
 * tests the home screen of MainActivity against a local HTTP server. setUp starts the server
 * before each activity, and tearDown stops it after destroying the activity. Checks use adapter
 * counts and bound titles, polled with waitFor, which advances the main looper and real time
 * together so replies from other threads can land. startServer, idle, waitFor and find are
 * package-visible and shared with AppStart.
 */
package com.pelbelia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.custom.CommonHomeRefreshView;
import com.pelbelia.main.bean.ArticleTypeBean;
import com.pelbelia.main.bean.HomeCityBean;
import com.pelbelia.main.views.MainHomeRecommendViewHolder;
import com.pelbelia.main.views.MainHomeStyleArticleListViewHolder;
import com.pelbelia.server.StandInServer;
import com.sun.net.httpserver.HttpServer;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainHomeTest {

    /**
     * this ad is expected at positions 5 and 14.
     */
    private static final String RAIL_AD = "Ad: City rail pass, 20% off";
    private HttpServer mServer;
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // started before the activity so its first requests find the server.
        mServer = startServer();
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
    }

    @After
    public void tearDown() {
        mController.destroy();
        mServer.stop(0);
    }

    @Test
    public void recommendTabPagesWithOneAdEachAndRefreshes() throws Exception {
        RecyclerView list = find(mActivity.findViewById(R.id.refreshView), RecyclerView.class);
        // each page is expected to end with one ad: 6 items, then 12, then 15, with ads at
        // positions 5, 11 and 14 and an article at 6.
        waitFor(() -> count(list) == 6);
        for (int count : new int[]{12, 15}) {
            // a scroll far larger than the list reaches its end, which the test expects to load
            // the next page.
            list.smoothScrollBy(0, 100000);
            // count is a new variable in each iteration, so the lambda captures the current
            // target.
            waitFor(() -> count(list) == count);
        }
        assertEquals(Arrays.asList(RAIL_AD, "Night market on Shouning Road", "Ad: Hotel weekend deals", RAIL_AD),
                Arrays.asList(title(list, 5), title(list, 6), title(list, 11), title(list, 14)));
        ((CommonHomeRefreshView) mActivity.findViewById(R.id.refreshView)).onRefresh();
        waitFor(() -> count(list) == 6);
    }

    @Test
    public void bannerShowsItsTypeAndOpensTheLink() throws Exception {
        Banner banner = find(mActivity.findViewById(R.id.refreshView), Banner.class);
        // waits for two banner children and for an image to be set on the first one.
        waitFor(() -> banner.getChildCount() == 2 && ((ImageView) banner.getChildAt(0)).getDrawable() != null);
        banner.performClick();
        // the intent started by the click is replayed to build the WebViewActivity whose WebView
        // is checked.
        View web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(mActivity).getNextStartedActivity())
                .setup().get().getWindow().getDecorView();
        assertEquals("https://example.com/spring", shadowOf(find(web, WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void bannerHiddenWhenTheTypeHasNone() throws Exception {
        ArticleTypeBean type = new ArticleTypeBean();
        type.setId("4");
        // built outside the activity layout with type 4, which the test expects to hide its
        // banner.
        MainHomeRecommendViewHolder holder = new MainHomeRecommendViewHolder(mActivity, null, type);
        holder.loadData();
        Banner banner = find(holder.getContentView(), Banner.class);
        waitFor(() -> banner.getVisibility() == View.GONE);
    }

    @Test
    public void cityTabsPageTheirCityInChinaAndAbroad() throws Exception {
        // container child 1 is the China tab and child 2 the world tab; each first page has 5
        // items, and the second page brings the totals to 7 and 6.
        checkCityTab(R.id.tab_china, 1, "The Bund at dawn", 7);
        checkCityTab(R.id.tab_world, 2, "Morning at the Aligre market", 6);
    }

    @Test
    public void closingTheTabsDropsTheirReplies() throws Exception {
        // created but never started, then destroyed at once; 500 ms of idling gives late replies
        // time to arrive, yet the list must stay empty.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).create();
        RecyclerView list = find(closed.get().findViewById(R.id.refreshView), RecyclerView.class);
        closed.destroy();
        idle(500);
        assertEquals(0, count(list));
    }

    @Test
    public void nonZeroCodeAndServerDownFailAndKeepTheList() throws Exception {
        HomeCityBean city = new HomeCityBean();
        city.setId("21");
        MainHomeStyleArticleListViewHolder holder = new MainHomeStyleArticleListViewHolder(mActivity, null, city, true);
        RecyclerView list = find(holder.getContentView(), RecyclerView.class);
        SwipeRefreshLayout refresh = find(holder.getContentView(), SwipeRefreshLayout.class);
        // city 21 loads 5 items; city 75 is expected to return a non-zero code, and then the
        // server is stopped; both failures must end refreshing and keep the 5 items.
        holder.loadData();
        waitFor(() -> count(list) == 5);
        city.setId("75");
        holder.loadData();
        waitFor(() -> !refresh.isRefreshing());
        mServer.stop(0);
        holder.loadData();
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(5, count(list));
    }

    private void checkCityTab(int tabId, int index, String first, int total) throws Exception {
        mActivity.findViewById(tabId).performClick();
        RecyclerView list = find(((ViewGroup) mActivity.findViewById(R.id.container)).getChildAt(index), RecyclerView.class);
        waitFor(() -> count(list) == 5);
        assertEquals(first, title(list, 0));
        list.smoothScrollBy(0, 100000);
        waitFor(() -> count(list) == total);
    }

    private static int count(RecyclerView list) {
        // the adapter count includes items that are not on screen.
        return list.getAdapter().getItemCount();
    }

    @SuppressWarnings("unchecked")
    private static String title(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString();
    }

    static HttpServer startServer() throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        // the port is taken from R.string.server_url, so the app's requests reach this server.
        return StandInServer.start(Uri.parse(url).getPort());
    }

    static void idle(long millis) throws InterruptedException {
        // steps of 20 ms of looper time, each with a real 20 ms sleep; millis rounds up to a
        // multiple of 20, so 1500 gives 75 steps.
        for (long waited = 0; waited < millis; waited += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // at most 250 rounds, about 5 s; the final assert fails if the condition never held.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            idle(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * depth-first with the root checked first; returns the first view of the type, or null if
     * there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
