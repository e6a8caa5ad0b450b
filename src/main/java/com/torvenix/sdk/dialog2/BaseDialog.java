/*
 * Gives the SDK's dialogs a shared base: a style resolved by name, non-cancelable defaults and a
 * fixed setup sequence that runs whenever content is set. Subclasses supply initViews, initData
 * and initEvents, and setContentView calls them in that order after inflating, so views exist
 * before data is bound and listeners are attached. Helpers open external chat links and show a
 * toast when the app is missing. showAutoLoginDialog builds a LoginDialog from stored credentials
 * and the shared static callback.
 */
package com.torvenix.sdk.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.torvenix.sdk.CallbackListener;
import com.torvenix.sdk.dialog.LoginDialog;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.utils.StringUtils;

import java.util.List;

public abstract class BaseDialog extends Dialog {

	/**
	 * Resolved once by style name through ResourceUtils, when the class loads.
	 */
	private static int defaultTheme = ResourceUtils.getStyleResource("BMDialog");
	protected Context context;
	public static CallbackListener callbackListener;

	protected BaseDialog(Context context, CallbackListener callback) {
		super(context, defaultTheme);
		this.context = context;
		// callbackListener is static, so each dialog built with a callback replaces the one seen
		// by every other dialog and by showAutoLoginDialog.
		callbackListener = callback;
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
	}
	/**
	 * This constructor and the two below leave callbackListener as it was.
	 */
	protected BaseDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
	}

	protected BaseDialog(Context context){
		super(context,defaultTheme);
		this.context = context;
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
	}

	/**
	 * The only constructor that lets the user cancel, by back press and outside touch alike, when
	 * cancelable is true.
	 */
	protected BaseDialog(Context context,boolean cancelable) {
		super(context, defaultTheme);
		this.context = context;
		this.setCanceledOnTouchOutside(cancelable);
		this.setCancelable(cancelable);
	}

	/**
	 * Both overrides run the hooks right after super, so a subclass has to set its content through
	 * one of them for the hooks to run. The one-argument View overload is not overridden.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		onViewInflated();
		initViews();
		initData();
		initEvents();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		onViewInflated();
		initViews();
		initData();
		initEvents();
	}

	protected abstract void initEvents();

	protected abstract void initData();

	protected abstract void initViews();

	private void onViewInflated() {

	}


	/**
	 * 打开单个QQ客户端聊天
	 * @param qqNumber
	 */
	protected void  openQqChat(String qqNumber) {
		//判断用户手机中是否已经安装QQ客户端
		if(BaseDialog.isQqInstalled(context)){
			// Reached only after isQqInstalled finds the package. The number is appended to the
			// URI unchanged.
			String url = "mqqwpa://im/chat?chat_type=wpa&uin="+qqNumber;
			Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setAction(Intent.ACTION_VIEW);
			context.startActivity(intent);
		}else{
			Toast.makeText(context,"您的手机暂未安装QQ客户端",Toast.LENGTH_SHORT).show();
		}
	}

	// 判断用户手机中是否已经安装QQ客户端
	private static boolean isQqInstalled(Context context) {
		PackageManager packageManager = context.getPackageManager();
		// Flags 0 returns basic info for all installed packages, which are scanned for one exact
		// package name.
		List<PackageInfo> packages = packageManager.getInstalledPackages(0);
		if (packages != null) {
			for (int i = 0; i < packages.size(); i++) {
				String packageName = packages.get(i).packageName;
				if ("com.tencent.mobileqq".equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 用手Q打开 key 对应的 qm.qq.com 链接
	 * @param key
	 */
	protected void openQrCode(String key){
		String url = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"+ key;
		// There is no install check here. If no activity handles the URI, startActivity throws and
		// the catch shows a toast instead.
		Intent intent = new Intent();
		intent.setData(Uri.parse(url));
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
		}
	}



	@Override
	public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
		super.setOnDismissListener(listener);
	}


	/**
	 * 显示登录弹框
	 * @param context
	 */
	public static void showAutoLoginDialog(Context context) {
		// The name is read for the current user id, and both values pass through
		// StringUtils.decode before reaching the dialog.
		String name = StringUtils.decode(BmUserPrefs.getUserName(context, BmUserPrefs.getUserId(context)));
		String password = StringUtils.decode(BmUserPrefs.getPassword(context));

		// Uses the static callbackListener, so it gets whatever the last callback-taking
		// constructor stored, or null if none has run.
		LoginDialog dialog = new LoginDialog(context, name, password,callbackListener);
		dialog.show();
	}
}
