/*
 * Announcement record that serves three roles at once: it is the shape the sync reply parses into,
 * a greenDAO table row, and a Serializable extra for the activity that shows it. The server fields
 * sit next to validEndTimeNum, which is computed on this side, and the isRead flag. Any field
 * added here therefore becomes a table column as well as a JSON and a serialized field.
 */
package com.torvenix.sdk.http.bean.MessageCenter;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import java.io.Serializable;

/**
 * 公告. Parsed from the sync reply and stored as a table (AnnouncementBeanDao); passed to
 * AnnouncementActivity in a Bundle, so it is Serializable.
 */
@Entity
public class AnnouncementBean implements Serializable {

    /**
     * Fixed, so that changing fields in a compatible way does not change the stream identity, and
     * a serialized copy still reads back into the changed class.
     */
    private static final long serialVersionUID = 1L;

    @Id
    private Long id;

    private String title;

    /**
     * HTML
     */
    private String content;

    private String icon;

    /**
     * Points at AnnouncementTypeBean's key. It is boxed, so it can hold null when no type is
     * given.
     */
    private Long typeId;

    /**
     * "top" 为置顶
     */
    private String tag;

    /**
     * "pop" 为弹框显示
     */
    private String displayWay;

    /**
     * 0 为不显示在app
     */
    private int sysFlag;

    /**
     * "2" 不计入红点
     */
    private String status;

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    private String publicationTime;

    private String lastModifiedTime;

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    private String validEndTime;

    /**
     * validEndTime 的秒数, 本地算出
     */
    private long validEndTimeNum;

    /**
     * Read flag stored in the same row as the announcement.
     */
    private boolean isRead;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Long getTypeId() {
        return typeId;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDisplayWay() {
        return displayWay;
    }

    public void setDisplayWay(String displayWay) {
        this.displayWay = displayWay;
    }

    public int getSysFlag() {
        return sysFlag;
    }

    public void setSysFlag(int sysFlag) {
        this.sysFlag = sysFlag;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPublicationTime() {
        return publicationTime;
    }

    public void setPublicationTime(String publicationTime) {
        this.publicationTime = publicationTime;
    }

    public String getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(String lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public String getValidEndTime() {
        return validEndTime;
    }

    public void setValidEndTime(String validEndTime) {
        this.validEndTime = validEndTime;
    }

    public long getValidEndTimeNum() {
        return validEndTimeNum;
    }

    public void setValidEndTimeNum(long validEndTimeNum) {
        this.validEndTimeNum = validEndTimeNum;
    }

    /**
     * Named getIsRead rather than isRead because the field itself is called isRead, so the get/set
     * pair follows the field name.
     */
    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }
}
