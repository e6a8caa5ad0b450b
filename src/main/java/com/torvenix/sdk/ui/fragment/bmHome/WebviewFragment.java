/*
 * Loads one of three web pages, chosen by the showUrlType argument, and titles the action bar to
 * match. The back button first steps back through the page history and pops the fragment only when
 * there is no history left. The WebView is destroyed as the view goes away.
 */
package com.torvenix.sdk.ui.fragment.bmHome;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvenix.sdk.config.ServerUrls;
import com.torvenix.sdk.ui.fragment.BaseFragment;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.widget.BmTopActionbar;

/**
 * A web page inside the user centre, picked by the int argument "showUrlType": 0 the coin card
 * shop, 1 the card and voucher notes, 2 the VIP introduction.
 */
public class WebviewFragment extends BaseFragment {

    private BmTopActionbar actionBar;
    private WebView webView;

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResource("bm_fragment_cashflow_webview");
    }

    @Override
    protected void initViews() {
        actionBar = rootView.findViewById(ResourceUtils.getIdResource("bm_webview_actionbar"));
        webView = rootView.findViewById(ResourceUtils.getIdResource("bm_webview_webview"));
        actionBar.setLeftBtnResource(ResourceUtils.getDrawableResource("back"));
        actionBar.getLeftBtn().setOnClickListener(this);
    }

    @Override
    protected void initData() {
        String title;
        String url;
        // Without arguments, or for any value other than 1 or 2, the default branch opens the coin
        // card shop.
        switch (getArguments() == null ? 0 : getArguments().getInt("showUrlType")) {
            case 1:
                title = "说明";
                // Both help pages share the h5Url base, while the shop uses its own full address.
                url = ServerUrls.h5Url + "help/cardvoucher.html";
                break;
            case 2:
                title = "VIP介绍";
                url = ServerUrls.h5Url + "help/vip.html";
                break;
            default:
                title = getString(ResourceUtils.getStringResource("bmbsc"));
                url = ServerUrls.bmdscUrl;
                break;
        }
        actionBar.setMiddleTitle(title, ResourceUtils.getColorResource("bm_sdk_color_black_000000"));

        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are switched on for the pages loaded here.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        // Back goes back in the page history first, then to the page below.
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the WebView as its view goes away.
        webView.destroy();
        super.onDestroyView();
    }
}
