/*
 * Read-only content of a sync reply. It holds the position and configuration rows, the
 * announcement bundle, and a syncTime that is stored and then sent as the syncTime query of the
 * next sync.
 */
package com.torvenix.sdk.http.bean.MessageCenter;

import java.util.List;

/**
 * 消息同步返回的 content
 */
public class MsgSyncContentBean {

    private List<TerminalPositionsBean> terminalPositions;

    private SyncConfigurationBean syncConfiguration;

    private SyncAnnouncementBean syncAnnouncement;

    /**
     * 本次同步的时间,下次同步时带上
     */
    private String syncTime;

    public List<TerminalPositionsBean> getTerminalPositions() {
        return terminalPositions;
    }

    public SyncConfigurationBean getSyncConfiguration() {
        return syncConfiguration;
    }

    public SyncAnnouncementBean getSyncAnnouncement() {
        return syncAnnouncement;
    }

    public String getSyncTime() {
        return syncTime;
    }
}
