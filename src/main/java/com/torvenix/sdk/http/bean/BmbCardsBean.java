package com.torvenix.sdk.http.bean;

import java.io.Serializable;

/**
 *八门币卡券
 * 每张卡片的字段
 */
public class BmbCardsBean implements Serializable {

  /**
   * bmbCard对应的id
   */
  public int id;

  /**
   * 卡券显示的图片
   */
  public String icon;

  /**
   * 卡券面值
   */
  public int faceValue;

  /**
   * 面值格式化
   */
  public String faceValueStr;

  /**
   * 余额
   */
  public int balance;

  /**
   * 余额格式化
   */
  public String balanceStr;

  /**
   * 适用VIP名称
   */
  public String vipName;

  /**
   * 额外赠送
   */
  public String rebateStr;

  /**
   * 卡券使用场景
   */
  public int suitScene;

  /**
   * 使用范围
   */
  public int suitScope;

  /**
   * 适用范围格式化
   */
  public String suitScopeStr;

  /**
   * 依托关系
   */
  public int relationId;

  /**
   * 有效期描述
   */
  public String validityDes;

  /**
   * 按钮是否可用
   */
  public int buttonClickableFlag;

}
