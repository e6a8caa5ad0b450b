/*
 * Terminal position row taken from the sync reply's terminalPositions list. Only its key is held.
 */
package com.torvenix.sdk.http.bean.MessageCenter;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 终端位置
 */
@Entity
public class TerminalPositionsBean {

    @Id
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
