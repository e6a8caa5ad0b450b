/*
 * Immutable event holding one int code, set once and read through getType.
 */
package com.torvenix.sdk.event;

/**
 * 悬浮球消息数变化事件：-1 重新统计未读数，-2 清除角标
 */
public class MessageEvent {

    private final int type;

    public MessageEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
