/*
 * Single-row store for the syncTime of the last sync reply. The next sync sends this value as its
 * syncTime query.
 */
package com.torvenix.sdk.http.bean.MessageCenter;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 上次同步时间 (one row)
 */
@Entity
public class SyncTimeBean {

    @Id
    private Long id;

    private String syncTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(String syncTime) {
        this.syncTime = syncTime;
    }
}
