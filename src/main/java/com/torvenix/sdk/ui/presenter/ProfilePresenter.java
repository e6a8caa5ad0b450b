/*
 * Updates the user's avatar or nickname and uploads a new avatar image, reporting to a
 * FileUploadCallback. updateProfile sends the given map with the stored user id and encoded token.
 * On status 1 it writes the new value to BmUserPrefs before telling the view. uploadImage
 * compresses the image on a new thread and uploads the result; a failed compression or an
 * exception becomes a failed FileUpload posted to the main thread, while the upload reply is
 * passed on from the API callback. The context and view are kept here as well as handed to
 * BaseUserPresenter.
 */
package com.torvenix.sdk.ui.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torvenix.sdk.http.api.bmSdkApi.BmUserApi;
import com.torvenix.sdk.http.api.callback.ApiCallback;
import com.torvenix.sdk.http.bean.FileUpload;
import com.torvenix.sdk.http.bean.SimpleSysUser;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.ui.callback.FileUploadCallback;
import com.torvenix.sdk.utils.ImageUtils;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.utils.StringUtils;
import com.torvenix.sdk.utils.ToastUtils;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 个人信息Presenter
 */
public class ProfilePresenter extends BaseUserPresenter {

    private Context context;
    private FileUploadCallback view;

    public ProfilePresenter(Context context, FileUploadCallback view) {
        super(context, view);
        this.context = context;
        this.view = view;
    }

    /**
     * 更新头像或昵称
     *
     * @param map 请求参数
     * @param type 1=修改头像, 2=修改昵称
     * @param param 新头像或昵称
     */
    public void updateProfile(HashMap<String, String> map, final int type, final String param) {
        if (view != null) {
            // The caller's map is sent as given; user id and encoded token travel as separate
            // arguments.
            BmUserApi.fetchSimpleUser(BmUserPrefs.getUserId(context), StringUtils.encode(BmUserPrefs.getToken(context)), map, new ApiCallback<SimpleSysUser>() {
                @Override
                public void onSuccess(SimpleSysUser userBean) {
                    if (view != null) {
                        // type matters only when status is 1. A status-1 reply with a type other
                        // than 1 or 2 lands in the error branch and shows the server message.
                        if (userBean.status == 1 && type == 1) {
                            BmUserPrefs.saveHeadPortrait(context, param, BmUserPrefs.getUserId(context));
                            // After the new portrait is saved, the head URL is reset to empty;
                            // both values are keyed by the current user id.
                            BmUserPrefs.saveHeadUrl(context, "", BmUserPrefs.getUserId(context));
                            view.onUpdateResult(context.getString(ResourceUtils.getStringResource("updateheadiconsucc")));
                        } else if (userBean.status == 1 && type == 2) {
                            BmUserPrefs.saveNickName(context, param, BmUserPrefs.getUserId(context));
                            view.onUpdateResult("修改昵称成功");
                        } else {
                            view.showError(userBean.msg);
                        }
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    // The toast appears even with no view attached, since only the view call is
                    // guarded.
                    ToastUtils.show(context, context.getString(ResourceUtils.getStringResource("networkerror")));
                    if (view != null) {
                        view.showMessage(errorMessage);
                    }
                }
            });
        }
    }

    /**
     * 在子线程中压缩图片并上传
     */
    @SuppressLint("CheckResult")
    public void uploadImage(final Context context, final String filePath, final String userId,
                            final String oldHeadUrl, final String uploadType, final String token, final String auth) {
        // File wraps the original path; compression reads it on the worker thread using the
        // context argument, not the field.
        final File file = new File(filePath);

        // Compression and the upload call run on a new thread; a failure there reaches
        // onFileUploaded on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File compressedFile = ImageUtils.compress(context, file.getAbsolutePath());
                    if (compressedFile != null) {
                        uploadFile(compressedFile, filePath, userId, oldHeadUrl, uploadType, token, auth);
                    } else {
                        FileUpload fileUpload = new FileUpload(false);
                        fileUpload.setMsg("图片压缩失败");
                        deliverOnMainThread(fileUpload);
                    }
                } catch (Exception e) {
                    // Any exception here, including one from uploadFile, reaches the view as a
                    // failed upload.
                    e.printStackTrace();
                    FileUpload fileUpload = new FileUpload(false);
                    fileUpload.setMsg("修改失败!");
                    deliverOnMainThread(fileUpload);
                }
            }
        }).start();
    }

    /** The view shows a failure with a toast, which needs the main thread. */
    private void deliverOnMainThread(final FileUpload fileUpload) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The view is checked when the posted task runs, not when it is posted.
                if (view != null) {
                    view.onFileUploaded(fileUpload);
                }
            }
        });
    }

    /**
     * 上传文件到服务器
     *
     * @param file 压缩后的文件
     * @param filePath 原始文件路径，用于取文件扩展名
     */
    private void uploadFile(File file, String filePath, String userId, String oldHeadUrl,
                            String uploadType, String token, String auth) {
        // The extension is taken from the original path, dot included, so "/a/pic.jpg" gives
        // ".jpg". A path without a dot makes lastIndexOf return -1 and substring throw, and the
        // catch in uploadImage then reports a failed upload.
        String type = filePath.substring(filePath.lastIndexOf("."), filePath.length());
        // The compressed file is the request body, sent with the multipart/form-data media type.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        BmUserApi.uploadFileInfo(type, userId, oldHeadUrl, uploadType, token, auth, requestBody,
                new ApiCallback<FileUpload>() {
                    @Override
                    public void onSuccess(FileUpload file) {
                        if (file != null) {
                            // reqResult is set true on any non-null reply; a null reply produces
                            // no callback to the view.
                            file.setReqResult(true);
                            view.onFileUploaded(file);
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        // A transport failure is reported with the same message as an exception
                        // during compression or upload setup.
                        FileUpload fileUpload = new FileUpload(false);
                        fileUpload.setMsg("修改失败!");
                        view.onFileUploaded(fileUpload);
                    }
                });
    }
}
