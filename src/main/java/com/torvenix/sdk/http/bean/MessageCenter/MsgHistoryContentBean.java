package com.torvenix.sdk.http.bean.MessageCenter;

/**
 * 历史消息返回的 content. The SDK reads none of its fields.
 */
public class MsgHistoryContentBean {
}
