/*
 * Web page screen under a title bar. onCreate wires the bar's back button to the same path as the
 * system back key, turns on JavaScript and DOM storage, and loads the url extra. onDestroy
 * releases the WebView.
 */
package com.torvenix.sdk.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.widget.BmTopActionbar;

/**
 * Shows the web page of extra "url" under a title bar with extra "title". Back goes back in the
 * page history first, then closes.
 */
public class CommonWebActivity extends Activity {

    private BmTopActionbar actionBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutResource("bm_activity_common_web"));
        actionBar = findViewById(ResourceUtils.getIdResource("bm_common_web_actionbar"));
        webView = findViewById(ResourceUtils.getIdResource("bm_common_web_webview"));

        actionBar.setMiddleTitle(getIntent().getStringExtra("title"), ResourceUtils.getColorResource("bm_sdk_color_black_000000"));
        actionBar.setLeftBtnResource(ResourceUtils.getDrawableResource("back"));
        actionBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, so the bar button also steps back through the page
                // history before it closes the screen.
                onBackPressed();
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // DOM storage lets pages use localStorage; pages that depend on it can fail to run without
        // it.
        settings.setDomStorageEnabled(true);
        // Links open inside this page instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Released before the activity finishes its own destroy. No WebView call is valid after
        // this point.
        webView.destroy();
        super.onDestroy();
    }
}
