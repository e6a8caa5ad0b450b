/*
 * Announcement type row keyed by typeId itself rather than by a separate id. There is therefore
 * one row per type, and each type supplies an icon.
 */
package com.torvenix.sdk.http.bean.MessageCenter;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 公告类型, keyed by typeId (AnnouncementBean.typeId points here).
 */
@Entity
public class AnnouncementTypeBean {

    @Id
    private Long typeId;

    private String icon;

    public Long getTypeId() {
        return typeId;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
