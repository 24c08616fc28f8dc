/*
 * BaseActivity.onCreate calls initIntentParam, so title and url are filled before the layout uses
 * them. Subclasses take their page from other extras by overriding initIntentParam, as
 * WebViewActiveActivity does with an ExpressionBean.
 */
package com.quavadex.pictureproj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.base.BaseActivity;

/**
 * Shows the "title" extra in the title bar and loads the "url" extra in a WebView.
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Both are set in initIntentParam; a subclass that overrides it must assign both.
     */
    protected String title;
    protected String url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must run first: it triggers initIntentParam, and the title and url below are still null
        // until it does.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ImageView backImg = findViewById(R.id.activity_web_view_left_icon);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.activity_web_view_title)).setText(title);
        WebView webView = findViewById(R.id.activity_web_view_webView);
        // JavaScript is switched on for every page this screen loads.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this WebView instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    protected void initIntentParam(Intent intent) {
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
    }
}
