/*
 * Avatar upload result. fileUrl has no setter, so it comes only from the parsed reply, while
 * reqResult and msg can be set afterwards to carry the outcome.
 */
package com.torvenix.sdk.http.bean;

import java.io.Serializable;

/**
 * 头像上传结果: content of the upload reply (fileUrl), and the outcome the presenter reports.
 */
public class FileUpload implements Serializable {

    private boolean reqResult;
    private String fileUrl;
    private String msg;

    public FileUpload() {
    }

    /**
     * Builds an outcome only, and fileUrl stays null.
     */
    public FileUpload(boolean reqResult) {
        this.reqResult = reqResult;
    }

    public boolean isReqResult() {
        return reqResult;
    }

    public void setReqResult(boolean reqResult) {
        this.reqResult = reqResult;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
