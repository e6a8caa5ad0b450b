/*
 * Builds an indeterminate spinner dialog for a message and picks the widget by platform level.
 * Above API 8 it is a ProgressDialog: a Holo Light LoadingDialog from API 14, a plain one below.
 * At API 8 or lower it is a themed AlertDialog whose view is a layout holding a loading text. The
 * dialog is returned unshown.
 */
package com.torvenix.sdk.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.utils.ThemeResources;

/**
 * create a universal progress dialog
 */
public class LoadingDialog extends ProgressDialog {

	public static AlertDialog createProgressDialogById(Context context,
			int resid) {
		// Resolves the string resource first and then delegates, so an unknown id throws
		// Resources.NotFoundException before any dialog exists.
		return createProgressDialog(context, context.getResources().getString(
				resid));
	}

	public static AlertDialog createProgressDialog(Context context,
			CharSequence message) {
		AlertDialog dialog = null;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			Log.i("janus_test", "create: create dialog");

			ProgressDialog progressDialog;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				progressDialog =
						new LoadingDialog(context,
								message);
			} else {
				progressDialog = new ProgressDialog(context);
			}
			dialog = progressDialog;
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The spinner drawable comes from the theme resources in place of the platform
			// default.
			progressDialog.setIndeterminateDrawable(context.getResources().getDrawable(
					ThemeResources.getLoadingDrawable()));

		} else {
			dialog = ThemedAlertDialog.create(context);
			final LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(ResourceUtils.getLayoutResource("bm_progress_dialog"), null);
			TextView tv = v.findViewById(ResourceUtils.getIdResource("tv_loading"));
			tv.setText(message);
			dialog.setView(v);
		}
		return dialog;
	}

	private LoadingDialog(Context context, CharSequence message) {
		// The message is not kept here; createProgressDialog sets it after construction.
		super(context, THEME_HOLO_LIGHT);
	}
	

}
