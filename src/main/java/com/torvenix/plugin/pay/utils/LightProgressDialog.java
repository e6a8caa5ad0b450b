/*
 * Builds an indeterminate spinner dialog suited to the running Android version, with the spinner
 * drawable or layout looked up by name through ResourceUtils. Callers get back a plain AlertDialog
 * that is not yet shown.
 */
package com.torvenix.plugin.pay.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torvenix.sdk.dialog.ThemedAlertDialog;

public class LightProgressDialog extends ProgressDialog
{

    /**
     * Resolves the string resource, then delegates to the CharSequence overload.
     */
    public static AlertDialog create(Context context, int resourceId)
    {
        return create(context, context.getResources().getString(resourceId));
    }

    public static AlertDialog create(Context context, CharSequence message)
    {
        AlertDialog dialog;
        // Newer than API 8: uses a ProgressDialog with the custom spinner; API 8 and older falls
        // to the inflated layout below.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
        {
            ProgressDialog progressDialog;
            // From API 14 the private subclass adds the Holo light theme; below that a
            // default-themed ProgressDialog is used.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                progressDialog = new LightProgressDialog(context, message);
                dialog = progressDialog;
            } else
            {
                progressDialog = new ProgressDialog(context);
                dialog = progressDialog;
            }
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);



            // Resolved by name, so it returns 0 if the drawable is absent, and getDrawable then
            // throws Resources.NotFoundException.
            final int spinnerId = ResourceUtils.getDrawableId("joke_spinner");
            progressDialog.setIndeterminateDrawable(context.getResources().getDrawable(spinnerId));

        } else
        {
            // Old-platform path: the message goes into the tv_loading text of an inflated layout
            // instead of going through setMessage.
            dialog = ThemedAlertDialog.create(context);

            final View v = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("joke_progress_dialog"), null);
            TextView tv = v.findViewById(ResourceUtils.getId("tv_loading"));
            tv.setText(message);

            dialog.setView(v);
        }

        return dialog;
    }

    /**
     * The message argument is not stored here; create applies it afterwards with setMessage.
     */
    private LightProgressDialog(Context context, CharSequence message)
    {
        super(context, AlertDialog.THEME_HOLO_LIGHT);
    }

}
