package com.torvenix.sdk.event;

/**
 * 离开支付流程时发出的事件
 */
public class FinishPayEvent {
}
