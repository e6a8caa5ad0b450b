/*
 * Hosts a full-screen WebView for wap payment pages. It loads the address passed as joke_uri and
 * shows a loading dialog while each page loads. It hands weixin:, alipayqr: and alipays: links to
 * other apps through ACTION_VIEW and then closes. Pages can call the jokePay JavaScript bridge to
 * store the order number in JokePlugin or to close this screen.
 */
package com.torvenix.plugin.pay.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.torvenix.plugin.pay.JokePlugin;
import com.torvenix.plugin.pay.utils.DpiConvert;
import com.torvenix.plugin.pay.utils.LightProgressDialog;

/**
 * 功能:显示网页的界面
 */

public class JokeWebActivity extends Activity {

    private WebView webView;
    private String url = "";
    private int resumeCount = 0;
    public static final String JS_INTERFACE_NAME = "jokePay";
    private AlertDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires extras with a joke_uri string, which JokeWapPay supplies.
        url = this.getIntent().getExtras().getString("joke_uri");
        loadingDialog = LightProgressDialog.create(this, "载入中，请稍候...");
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        initWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeCount++;

    }

    private void initWebView() {

        webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        WebSettings setting = webView.getSettings();

        // JavaScript must be on for pages to reach the jokePay bridge registered below.
        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setContentView(webView);
        webView.addJavascriptInterface(new WebJsBridge(this), JS_INTERFACE_NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isOverride = false;
                try {
                    // Returning true for these schemes keeps the WebView from loading them itself.
                    // The screen closes once the external app is started. Alipay schemes set
                    // isAliH5, which makes JokePayActivity ask the user to confirm the payment
                    // state on return.
                    if (url.startsWith("weixin:") || url.startsWith("alipayqr:") || url.startsWith("alipays:")) {//如果以weixin:或者alipayqr开头，添加intent并调用startActivity()才能跳转，否则,不跳转
                        if (url.startsWith("alipayqr:") || url.startsWith("alipays:")) {
                            JokePlugin.isAliH5 = true;
                        }
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        JokeWebActivity.this.finish();
                        isOverride = true;
                    }
                } catch (ActivityNotFoundException e) {
                    // If no app can open the link, only weixin: shows a toast and closes. Alipay
                    // links return false, so the WebView goes on to load them itself.
                    if (url.startsWith("weixin:")) {
                        Toast.makeText(JokeWebActivity.this, "未安装客户端", Toast.LENGTH_SHORT).show();
                        JokeWebActivity.this.finish();
                    }
                }

                return isOverride;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs for every page start, including redirects, so the dialog reappears on each
                // navigation until onPageFinished dismisses it.
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
        webView.loadUrl(url);

    }

    private ShapeDrawable createRoundedBackground(Context context, String color) {
        float[] out = new float[8];
        float[] radius = new float[8];
        for (int i = 0; i < 8; i++) {
            // Every corner of both radius arrays is 8 dp converted to pixels for this context's
            // density. The color string is parsed with Color.parseColor, for example "#00c8f0".
            out[i] = DpiConvert.dp2px(context, 8) + 0;
            radius[i] = DpiConvert.dp2px(context, 8);
        }
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(out, new RectF(0, 0, 0, 0), radius));
        shapeDrawable.getPaint().setColor(Color.parseColor(color));
        return shapeDrawable;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Releases the WebView's resources after the dialog is cleared.
        webView.destroy();
    }

    //交互接口
    public class WebJsBridge {

        private Context context;

        public WebJsBridge(Context context) {
            this.context = context;
        }

        /***
         * 供JavaScript回传订单号
         */
        @JavascriptInterface
        public void getOrderNo(String orderNo) {
            // Stored in JokePlugin, where JokePayActivity reads it to decide on and run the result
            // query.
            JokePlugin.JokeOrderNo = orderNo;
        }

        @JavascriptInterface
        public void onPaySucces() {
            // Neither bridge method records an outcome. Both only close the page.
            JokeWebActivity.this.finish();
        }

        @JavascriptInterface
        public void onPayError() {
            JokeWebActivity.this.finish();
        }
    }
}
