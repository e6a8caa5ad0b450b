/*
 * Single-row table that keeps the app id. MessageService's sync query sends this value as appId;
 * id is the row key and bamenAppId the stored value.
 */
package com.torvenix.sdk.http.bean.MessageCenter;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 当前游戏在平台的 appId (one row)
 */
@Entity
public class BamenAppIdBean {

    @Id
    private Long id;

    private long bamenAppId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getBamenAppId() {
        return bamenAppId;
    }

    public void setBamenAppId(long bamenAppId) {
        this.bamenAppId = bamenAppId;
    }
}
