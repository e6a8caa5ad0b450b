/*
 * Returns drawable resource ids for the theme's loading spinner and dialog logo, each obtained by
 * passing a fixed resource name to ResourceUtils.
 */
package com.torvenix.sdk.utils;

/**
 * 当前主题用到的图片资源
 */
public class ThemeResources {

    /**
     * 加载框的转圈图
     */
    public static int getLoadingDrawable() {
        return ResourceUtils.getDrawableResource("bm_loading_spinner");
    }

    /**
     * 对话框标题处的 logo
     */
    public static int getLogoResource() {
        return ResourceUtils.getDrawableResource("bm_sdk_logo");
    }
}
