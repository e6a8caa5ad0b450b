/*
 * Reply with only status and msg; no content is parsed.
 */
package com.torvenix.sdk.http.bean;

import java.io.Serializable;

/**
 * 修改用户信息结果
 */
public class SimpleSysUser implements Serializable {
    public int status;
    public String msg;
}
