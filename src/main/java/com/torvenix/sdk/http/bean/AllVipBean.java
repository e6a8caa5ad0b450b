/*
 * Reply holding the user's VIP data. status and msg follow the common reply shape, and content
 * bundles the user's extended info with the level thresholds and the privilege list.
 */
package com.torvenix.sdk.http.bean;

import java.io.Serializable;
import java.util.List;

/**
 * VIP 全部信息: 用户扩展信息, 各等级门槛, 特权列表
 */
public class AllVipBean implements Serializable {
    public int status;
    public String msg;
    public ContentBean content;

    public static class ContentBean implements Serializable {
        /**
         * Reuses the content type of the user-extend reply, so both replies parse the same fields
         * and a change there changes this reply too.
         */
        public UserExtendBean.ContentBean userExtend;
        public List<UserVipLevelsBean> userVipLevels;
        public List<UserVipPrivilegeVoBean> userVipPrivilegeVo;

        /**
         * 等级及所需累计充值金额
         */
        public static class UserVipLevelsBean implements Serializable {
            public int level;
            public int neededAmount;
            public String neededAmountStr;
        }

        /**
         * 特权: code 特权编码, functionFlag 1 功能已开放, permissionMark 1 当前等级可用
         */
        public static class UserVipPrivilegeVoBean implements Serializable {
            public String code;
            public String name;
            public String icon;
            public int functionFlag;
            public int permissionMark;
        }
    }
}
