/*
 * Shows an h5 payment page in a full-screen WebView loaded from the "joke_uri" extra.
 * shouldOverrideUrlLoading closes the screen when the page reaches RETURN_URL. It hands weixin:,
 * alipays: and alipayqr: links to an installed app through ACTION_VIEW and then closes; the two
 * Alipay schemes also set JokePlugin.isAliH5. A loading dialog is shown while a page loads and
 * dismissed when it finishes or the screen is destroyed.
 */
package com.torvenix.plugin.pay.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.torvenix.plugin.pay.JokePlugin;
import com.torvenix.plugin.pay.utils.LightProgressDialog;

/**
 * 功能:h5支付界面，打开下单返回的支付地址，微信/支付宝链接交给客户端，返回支付界面后查询结果
 */
public class JokeH5Activity extends Activity {

    /** 下单时传给服务器的支付完成返回地址 */
    private static final String RETURN_URL = "http://www.payhost.example/";

    private WebView webView;
    private AlertDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The starting intent must carry extras with the "joke_uri" url.
        String url = getIntent().getExtras().getString("joke_uri");
        loadingDialog = LightProgressDialog.create(this, "载入中，请稍候...");
        loadingDialog.setCanceledOnTouchOutside(false);
        webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings setting = webView.getSettings();
        // JavaScript and DOM storage are switched on for the payment page's scripts.
        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);
        setContentView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Prefix match, so any path or query under RETURN_URL also closes the screen;
                // returning true keeps the WebView from loading it.
                if (url.startsWith(RETURN_URL)) {
                    finish();
                    return true;
                }
                if (url.startsWith("weixin:") || url.startsWith("alipays:") || url.startsWith("alipayqr:")) {
                    // Only the two Alipay schemes set the flag; weixin: links leave it unchanged.
                    if (!url.startsWith("weixin:")) {
                        JokePlugin.isAliH5 = true;
                    }
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(JokeH5Activity.this, "未安装客户端", Toast.LENGTH_SHORT).show();
                    }
                    finish();
                    return true;
                }
                // Returning false lets the WebView load ordinary pages itself.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Avoids showing a dialog on a finishing activity and avoids showing it twice when
                // redirects start new pages.
                if (!isFinishing() && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity goes away so the dialog's window is not leaked.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Releases the WebView's resources with the activity.
        webView.destroy();
        super.onDestroy();
    }
}
