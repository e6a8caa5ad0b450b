/*
 * Generic reply wrapper with no setters. A parser fills it, and callers check status before using
 * content.
 */
package com.torvenix.sdk.http.bean.MessageCenter;

/**
 * 接口通用返回结构: {"status":1,"msg":"...","content":{...}}
 *
 * @param <T> content 的类型
 */
public class DataObject<T> {

    /**
     * 1 表示成功
     */
    private int status;

    private String msg;

    private T content;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getContent() {
        return content;
    }
}
