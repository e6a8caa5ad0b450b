/*
 * Groups the three announcement lists of one sync. Each element type is also a greenDAO entity, so
 * the lists can be written to their tables as parsed.
 */
package com.torvenix.sdk.http.bean.MessageCenter;

import java.util.List;

/**
 * 同步下来的公告数据: 公告、公告与终端位置的关联、公告类型
 */
public class SyncAnnouncementBean {

    private List<AnnouncementBean> announcements;

    private List<AnnouncementRefPositionsBean> announcementRefPositions;

    private List<AnnouncementTypeBean> announcementTypes;

    public List<AnnouncementBean> getAnnouncements() {
        return announcements;
    }

    public List<AnnouncementRefPositionsBean> getAnnouncementRefPositions() {
        return announcementRefPositions;
    }

    public List<AnnouncementTypeBean> getAnnouncementTypes() {
        return announcementTypes;
    }
}
