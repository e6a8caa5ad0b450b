/*
 * Reply that tells which pay channels are open. appRechargeSwitch governs in-game recharge as a
 * whole, and channelSwitches holds one entry per channel code. The fields are private with getters
 * only, so all values come from the parsed reply.
 */
package com.torvenix.sdk.http.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 支付通道开关信息
 */
public class PayAisleInfoBean implements Serializable {

    private int status;
    private String msg;
    private ContentBean content;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public ContentBean getContent() {
        return content;
    }

    public static class ContentBean implements Serializable {
        /**
         * 游戏内充值开关, "off" 为关闭
         */
        private String appRechargeSwitch;
        /**
         * A caller finds a channel by matching its code. A channel with no entry has no switchFlag
         * to test, so that case needs its own handling.
         */
        private List<ChannelSwitches> channelSwitches;

        public String getAppRechargeSwitch() {
            return appRechargeSwitch;
        }

        public List<ChannelSwitches> getChannelSwitches() {
            return channelSwitches;
        }

        /**
         * 单个通道: code 通道编码(如 bmb_recharge), switchFlag 1 为开启
         */
        public static class ChannelSwitches implements Serializable {
            private String code;
            private int switchFlag;

            public String getCode() {
                return code;
            }

            public int getSwitchFlag() {
                return switchFlag;
            }
        }
    }
}
