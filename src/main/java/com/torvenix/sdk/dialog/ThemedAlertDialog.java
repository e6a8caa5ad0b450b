/*
 * Creates AlertDialogs and their builders with the Holo Light theme on API 14 and above, and with
 * the platform default theme below. Both dialog constructors are private, so dialogs come only
 * from create and builders only from createBuilder.
 */
package com.torvenix.sdk.dialog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

/**
 * create a universal alert dialog
 */
public class ThemedAlertDialog extends AlertDialog {

	public static AlertDialog create(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return new ThemedAlertDialog(context, THEME_HOLO_LIGHT);
		} else {
			return new ThemedAlertDialog(context);
		}
	}

	private ThemedAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	private ThemedAlertDialog(Context context) {
		super(context);
	}

	public static class ThemedAlertBuilder extends Builder {

		public static ThemedAlertBuilder createBuilder(Context context) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				return new ThemedAlertBuilder(context, THEME_HOLO_LIGHT);
			} else {
				return new ThemedAlertBuilder(context);
			}
		}

		private ThemedAlertBuilder(Context context) {
			super(context);
		}

		/**
		 * Builder's theme constructor exists from API 11, and createBuilder calls this one only at
		 * API 14 or above.
		 */
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private ThemedAlertBuilder(Context context, int theme) {
			super(context, theme);
		}

	}

}
