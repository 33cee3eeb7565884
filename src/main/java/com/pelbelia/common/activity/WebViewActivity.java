/*
 * Shows one URL, passed as an intent extra, in a WebView that fills the activity, with the title
 * bar optional.
 */
package com.pelbelia.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

public class WebViewActivity extends Activity {

    /**
     * Starts the activity; url and showTitle are the only extras onCreate reads.
     */
    public static void forward(Context context, String url, boolean showTitle) {
        context.startActivity(new Intent(context, WebViewActivity.class)
                .putExtra("url", url).putExtra("showTitle", showTitle));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is hidden unless showTitle is true, and this request has to come before
        // setContentView.
        if (!getIntent().getBooleanExtra("showTitle", false)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
