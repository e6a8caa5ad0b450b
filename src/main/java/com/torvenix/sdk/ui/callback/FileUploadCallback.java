package com.torvenix.sdk.ui.callback;

import com.torvenix.sdk.http.bean.FileUpload;
import com.torvenix.sdk.ui.callback.base.UserInfoView;

/**
 * Callback for a finished file upload. It builds on UserInfoView, not BaseView.
 */
public interface FileUploadCallback extends UserInfoView {
	void onFileUploaded (FileUpload result);
}
