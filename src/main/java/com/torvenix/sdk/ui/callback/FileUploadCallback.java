package com.torvenix.sdk.ui.callback;

import com.torvenix.sdk.http.bean.FileUpload;
import com.torvenix.sdk.ui.callback.base.PayResultView;

/**
 * Callback for a finished file upload. It builds on PayResultView, not BaseView.
 */
public interface FileUploadCallback extends PayResultView {
	void onFileUploaded (FileUpload fileUp);
}
