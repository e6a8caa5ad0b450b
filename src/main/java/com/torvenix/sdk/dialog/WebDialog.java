/*
 * A full-screen dialog hosting a WebView that opens a start url with query parameters and lets the
 * page call back into the SDK through a JavaScript bridge named qpsdk. initEvents configures the
 * WebView, installs the bridge and a link router, builds the query string and starts the first
 * load. A loading dialog is shown when each page starts and dismissed when it finishes. The bridge
 * methods let the page close the dialog, log the user out, switch accounts, change auto login or
 * show a message dialog.
 */
package com.torvenix.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvenix.sdk.CallbackListener;
import com.torvenix.sdk.dialog2.BaseDialog;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.storage.PrefsStore;
import com.torvenix.sdk.storage.QpSdkPrefs;
import com.torvenix.sdk.storage.UserStorage;
import com.torvenix.sdk.utils.ResourceUtils;

public class WebDialog extends BaseDialog {
	
	private WebView webView;
	
	private Bundle params;
	
	public static final String KEY_CODE = "code";
	public static final String KEY_MESSAGE = "message";
	
	private static final String JS_BRIDGE_NAME = "qpsdk";
	private String url;
	private AlertDialog loadingDialog;

	/**
	 * Optional; only the four-argument constructor sets it, and logout notifies it when it is
	 * present.
	 */
	private CallbackListener listener;
	
	public WebDialog(Activity context,int theme) {
		super(context,theme);
	}

	public WebDialog(Activity context, String url, Bundle params) {
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);

		setOwnerActivity(context);
		this.url = url;
		this.params = params;
		setContentView(ResourceUtils.getLayoutResource("bm_layout_act_web"));
	}
	public WebDialog(Activity context, String url, Bundle params, CallbackListener listener) {
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);

		setOwnerActivity(context);
		this.listener = listener;
		this.url = url;
		this.params = params;
		setContentView(ResourceUtils.getLayoutResource("bm_layout_act_web"));
	}
	
	public class JsBridge {

		private Context context;

		public JsBridge(Context context) {
			this.context = context;
		}
		
		@JavascriptInterface
		public void back2Game() {
			WebDialog.this.cancel();
		}

		@JavascriptInterface
		public void bindMobile() {
			// Both back2Game and bindMobile only close the dialog and do nothing else.
			WebDialog.this.cancel();
		}

		@JavascriptInterface
		public void logout(String openId, String userName) {
			// 清除保存的token
			BmUserPrefs.clearTokenIfUser(WebDialog.this.getContext(), userName,
					BmUserPrefs.getUserId(WebDialog.this.context));
			// The saved token for userName and the current user id is cleared first, then any
			// robot account stored for userName. The listener hears of the logout before the
			// dialog closes.
			QpSdkPrefs.clearRobotAccount(WebDialog.this.getContext(), userName);
			if (listener != null) {
				listener.onLogout(openId, userName);
			}
			WebDialog.this.cancel();
		}

		/**
		 * 登录过期， 提示重新登陆
		 * 
		 * @param openId
		 * @param userName
		 */
		@JavascriptInterface
		public void tokenExpired(String openId, String userName) {
			// An expired login is handled exactly like a logout, including notifying the listener
			// and closing the dialog.
			logout(openId, userName);
		}

		/**
		 * 弹出简单提示框
		 * 
		 * @param message
		 * 提示框内容
		 */
		@JavascriptInterface
		public void showDialog(final String message) {
			// JavaScript calls in on the WebView's own thread; a dialog can only be built on the main thread.
			webView.post(new Runnable() {
				@Override
				public void run() {
					showSimpleDialog(message);
				}
			});
		}

		private void showSimpleDialog(String message) {
			// Reached on the main thread through showDialog; its single positive button closes it.
			final SimpleDialog dialog = new SimpleDialog(getContext(), callbackListener);
			dialog.setMessage(message);
			dialog.setPositiveButton(
					ResourceUtils.getStringResource("bm_strings_i_get_it"),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.show();
		}

        /**
         * 账号切换
         *
         */
        @JavascriptInterface
        public void onAccountChange(String openId, String userName) {
            // Removes the value stored under openId and stores an empty value under userName. Then
            // it clears the robot account for openId and saves the user name with its token
            // cleared. The dialog stays open.
            UserStorage.removeEncodedString(getContext(), openId);
            UserStorage.putEncodedString(getContext(), userName, "");
            QpSdkPrefs.clearRobotAccount(WebDialog.this.getContext(), openId);
            BmUserPrefs.saveUserNameClearToken(context, userName, BmUserPrefs.getUserId(WebDialog.this.context));
        }

        /**
         * 自动登录状态改变
         * 
         * @param auto
         */
        @JavascriptInterface
        public void onAutoLoginChange(boolean auto) {
            // Stored as a Boolean under a fixed key in the shared prefs store.
            PrefsStore.saveValue(getContext(), "com.torvenix.sdk.share.KEY_AUTO_LOGIN", Boolean.valueOf(auto));
        }
	}


	@Override
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	protected void initEvents() {

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setDomStorageEnabled(true);
		// The bridge is added before the first load because an interface added later is seen only
		// after the next page load.
		webView.addJavascriptInterface(new JsBridge(getContext()), JS_BRIDGE_NAME);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
				try {
					// Each link the page follows comes here, and true is returned, so the WebView
					// never follows a link on its own. tel links and any url containing weixin go
					// to an outside app, as does a link whose host differs from the start url's
					// host. A same-host link loads through loadUrlInView.
					if(urlStr.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
		                intent.setData(Uri.parse(urlStr));
		                getContext().startActivity(intent);
					}
					else if(urlStr.contains("weixin")) {
						Intent intent = new Intent(Intent.ACTION_VIEW,  
			                    Uri.parse(urlStr));
						getContext().startActivity(intent);
					}
					// Another site opens outside, where the bridge can't reach it.
					else if(!TextUtils.equals(Uri.parse(urlStr).getHost(), Uri.parse(url).getHost())) {
						getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr)));
					}
					else {
						loadUrlInView(view, urlStr);
					}
				} catch (ActivityNotFoundException e) {
					// No app on the device handles the link; the page stays.
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The null checks matter because onStop clears loadingDialog, so later page events
				// do nothing.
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
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				
			}
		});
		StringBuffer sb = new StringBuffer();
		if(params != null) {
			// Each pair is encoded and followed by & in keySet order. For example, params a=1 and
			// b=x y append ?a=1&b=x%20y& to url, while null params append nothing.
			sb.append("?");
			for(String key : params.keySet()) {
				sb.append(Uri.encode(key));
				sb.append("=");
				sb.append(Uri.encode(String.valueOf(params.get(key))));
				sb.append("&");
			}
		}
		// Created before the first load, so the onPageStarted of that load already finds it.
		loadingDialog = LoadingDialog.createProgressDialog(getContext(), "载入中，请稍后...");
		loadingDialog.setCanceledOnTouchOutside(false);
		loadUrlInView(webView, url+sb.toString());
		System.err.println(url+sb.toString());
	}
	
	@Override
	protected void initData() {
		
	}

	@Override
	protected void initViews() {
		webView = findViewById(ResourceUtils.getIdResource("bm_web_main_webView"));
	}
	
	public void loadUrlInView(WebView webView, String url) {
		webView.loadUrl(url);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dropping the reference makes the page callbacks skip the loading dialog once this dialog
		// has stopped.
		loadingDialog = null;
	}
}
