/*
 * Sync settings stored as one table row. interval is in minutes, so an interval of 5 means 300000
 * ms.
 */
package com.torvenix.sdk.http.bean.MessageCenter;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 同步配置 (one row)
 */
@Entity
public class SyncConfigurationBean {

    @Id
    private Long id;

    /**
     * 同步间隔, 分钟
     */
    private int interval;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
