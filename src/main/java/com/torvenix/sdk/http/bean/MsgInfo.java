package com.torvenix.sdk.http.bean;

import java.io.Serializable;

/**
 * 更新消息状态信息
 */
public class MsgInfo implements Serializable {

  /**
   * 消息状态
   */
  public int state;

  /**
   * 返回消息
   */
  public String msg;
}
