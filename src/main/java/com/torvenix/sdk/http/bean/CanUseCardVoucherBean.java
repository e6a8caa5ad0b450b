/*
 * Models a status, message and content response that lists the bmb cards and vouchers the user can
 * apply, along with the bmb amount and a card-voucher switch held as a string. The nested card and
 * voucher beans carry server fields plus a local checked flag. The switch screen rebuilds them one
 * at a time from JSON strings with Gson, hands the lists to its adapters, and reports back the
 * picked index rather than the bean.
 */
package com.torvenix.sdk.http.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 可用的八门币卡及代金券信息
 */
public class CanUseCardVoucherBean implements Serializable {

  public int status;
  public String msg;
  public ContentBean content;

  public static class ContentBean implements Serializable {
    public int bmbAmount;
    public String cardVoucherSwitch;   //卡券开关
    public List<BmbCardBean> bmbCard;
    public List<VouchersBean> vouchers;

    public String getCardVoucherSwitch() {
      return cardVoucherSwitch;
    }

    public void setCardVoucherSwitch(String cardVoucherSwitch) {
      this.cardVoucherSwitch = cardVoucherSwitch;
    }

    public static class BmbCardBean implements Serializable {

      public int id;
      public String icon;
      public int faceValue;
      public int balance;
      public String faceValueStr;
      public String balanceStr;
      public int suitScope;
      public String suitScopeStr;

      public int suitScene;
      public int relationId;
      public String validityDes;
      public int buttonClickableFlag;

      /**
       * Local selection state, not a server field; it starts false on every new bean, and
       * setChecked is its only writer here.
       */
      private boolean isChecked = false;

      public boolean isChecked() {
        return isChecked;
      }

      public void setChecked(boolean checked) {
        isChecked = checked; // 修改选择状态
      }

    }

    public static class VouchersBean implements Serializable {

      public int id;
      public String name;
      public String source;
      public String expireStr;
      public int amount;
      public int useCondition;
      public int requirementAmount;
      public int type;
      public String requirementAmountStr;
      public int faceAmount;
      public String faceAmountStr;
      public int suitScene;
      public int suitScope;
      public int validWay;
      public String validStartTime;
      public String validEndTime;
      public int relationId;
      public String icon;
      public String validityStr;
      /**
       * Links the voucher to apps; each entry pairs a voucherId with one appId plus a remark.
       */
      public List<RefAppListBean> refAppList;
      private boolean isChecked = false;

      public boolean isChecked() {
        return isChecked;
      }

      public void setChecked(boolean checked) {
        isChecked = checked; // 修改选择状态
      }

      public static class RefAppListBean implements Serializable {
        public int id;
        public int voucherId;
        public int appId;
        public String remark;

      }
    }
  }
}
