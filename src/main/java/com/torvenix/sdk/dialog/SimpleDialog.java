/*
 * A modal message dialog with a logo, a message and up to two buttons that the caller configures
 * after construction. The constructor sets the layout. initViews looks up the views and sets the
 * logo, and initEvents clears the message, so initEvents relies on initViews having run first. The
 * setters write straight into the views that initViews found. Each button setter shows its button,
 * sets its text and replaces its click listener.
 */
package com.torvenix.sdk.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenix.sdk.CallbackListener;
import com.torvenix.sdk.dialog2.BaseDialog;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.utils.ThemeResources;

public class SimpleDialog extends BaseDialog {

	private TextView messageView;
	private Button positiveButton;
	private Button negativeButton;
	private ImageView logoView;
	private Context context2;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Returning false without calling the base handler skips Dialog's default tracking of
			// the back key, so pressing back does not cancel the dialog and the user has to use a
			// button.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public SimpleDialog(Context context, CallbackListener listener) {
		super(context, listener);
		context2 = context;
		setContentView(ResourceUtils.getLayoutResource("bm_layout_simple_dialog"));
	}

	public void setMessage(String text) {
		messageView.setText(text);
	}

	public void setMessageById(int resId) {
		// resId is a string resource id handed to TextView, not literal text.
		messageView.setText(resId);
	}

	@Override
	protected void initEvents() {
		messageView.setText("");
	}

	@Override
	protected void initData() {
	}

	public void setPositiveButton(int resId, View.OnClickListener listener) {
		positiveButton.setVisibility(View.VISIBLE);
		positiveButton.setText(resId);
		positiveButton.setOnClickListener(listener);
	}
	
	public void setPositiveButtonText(String text,
			View.OnClickListener listener) {
		positiveButton.setVisibility(View.VISIBLE);
		positiveButton.setText(text);
		positiveButton.setOnClickListener(listener);
	}

	public void setNegativeButton(int resId, View.OnClickListener listener) {
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(resId);
        negativeButton.setOnClickListener(listener);
    }

	public void setNegativeButtonText(String text,
			View.OnClickListener listener) {
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
	}

	@Override
	protected void initViews() {
		messageView = findViewById(ResourceUtils.getIdResource("bm_simple_dialog_message_textView"));
		negativeButton = findViewById(ResourceUtils.getIdResource("bm_simple_dialog_nagtive_button"));
		positiveButton = findViewById(ResourceUtils.getIdResource("bm_simple_dialog_positive_button"));
		logoView = findViewById(ResourceUtils.getIdResource("bm_image_title_logo"));
		logoView.setImageResource(ThemeResources.getLogoResource());
	}

}
