/*
 * Sends GET requests for the home screen's article lists, banners and adverts on a shared cached
 * thread pool. Each parsed reply reaches an HttpCallback on the main thread. The reply is read as
 * a JSON object whose code, msg and info array become the callback's arguments. A generation
 * counter lets cancel drop results that haven't been delivered yet.
 */
package com.pelbelia.main.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.main.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class MainHttpUtil {

    /**
     * The only tag cancel acts on.
     */
    private static final String HOME_TAG = "getFollow";
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Incremented by cancel; each request records its value at start and delivers only if it is
     * unchanged.
     */
    private static final AtomicInteger HOME_GENERATION = new AtomicInteger();
    /**
     * Set by init, which must run before any request, since each URL is this prefix plus the call
     * path.
     */
    private static String sBaseUrl;

    public static void init(Context context) {
        sBaseUrl = context.getString(R.string.server_url);
    }

    public static void getArticleRecommendList(int p, HttpCallback callback) {
        get("getArticleRecommendList?p=" + p, callback);
    }

    public static void getHomeBanner(String typeId, HttpCallback callback) {
        get("getHomeBanner?typeId=" + typeId, callback);
    }

    public static void getAdvertList(HttpCallback callback) {
        get("getAdvertList", callback);
    }

    public static void getChinaArticleList(String cityId, int p, HttpCallback callback) {
        get("getChinaArticleList?cityId=" + cityId + "&p=" + p, callback);
    }

    public static void getWorldArticleList(String cityId, int p, HttpCallback callback) {
        get("getWorldArticleList?cityId=" + cityId + "&p=" + p, callback);
    }

    /**
     * Cancelling HOME_TAG drops the results of every request still pending, whatever endpoint it
     * called, because all share one counter; other tags do nothing.
     */
    public static void cancel(String tag) {
        if (HOME_TAG.equals(tag)) {
            HOME_GENERATION.incrementAndGet();
        }
    }

    private static void get(final String call, final HttpCallback callback) {
        // Read on the calling thread, before the work is queued.
        final int generation = HOME_GENERATION.get();
        // Results go to the main thread whatever thread called get.
        final Handler handler = new Handler(Looper.getMainLooper());
        final String url = sBaseUrl + call;
        EXECUTOR.execute(() -> {
            Runnable result;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Ten-second limits for connecting and for each read.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                JSONObject reply;
                // An error status of 400 or above makes getInputStream throw, which ends in
                // onError.
                try (InputStream in = connection.getInputStream()) {
                    reply = JSON.parseObject(in, JSONObject.class);
                }
                JSONArray info = reply.getJSONArray("info");
                // A reply without info gives an empty array instead of null; each element is taken
                // in its string form.
                String[] items = new String[info == null ? 0 : info.size()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = info.getString(i);
                }
                // code and msg are passed on unchecked; the callback decides what a non-zero code
                // means.
                result = () -> callback.onSuccess(reply.getIntValue("code"), reply.getString("msg"), items);
            } catch (Exception e) {
                result = callback::onError;
            }
            final Runnable delivery = result;
            handler.post(() -> {
                // Checked on the main thread at delivery time, so a cancel before this point drops
                // the result even if the request already finished.
                if (generation == HOME_GENERATION.get()) {
                    delivery.run();
                }
            });
        });
    }
}
