/*
 * Opens a web page in its own screen: open starts it with only the url, and onCreate either
 * finishes at once or loads that url with JavaScript on, hiding the progress view when a page
 * finishes.
 */
package com.welmenex.irib.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welmenex.irib.R;

import ir.privavik.BetterActivity;

/**
 * Shows the page of the "url" extra in a WebView, titled by the "caption" extra. Started with
 * "activityKill" it closes at once.
 */
public class WebActivity extends BetterActivity {

    private WebView webView;

    public static void open(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        String url = extras == null ? null : extras.getString("url");
        // A missing url, missing extras or a true activityKill all end the activity before any
        // view is set, which leaves webView null.
        if (url == null || extras.getBoolean("activityKill")) {
            finish();
            return;
        }
        setContentView(R.layout.activity_web);
        String caption = extras.getString("caption");
        if (caption != null) setTitle(caption);

        final View progress = findViewById(R.id.web_progress);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String loadedUrl) {
                // Nothing shows the progress view again, so it stays hidden for later pages loaded
                // in the same view.
                progress.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
