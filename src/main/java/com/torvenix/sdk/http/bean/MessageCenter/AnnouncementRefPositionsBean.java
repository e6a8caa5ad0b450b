/*
 * Table row linking announcements to terminal positions. Only its key is held here.
 */
package com.torvenix.sdk.http.bean.MessageCenter;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 公告与终端位置的关联
 */
@Entity
public class AnnouncementRefPositionsBean {

    @Id
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
