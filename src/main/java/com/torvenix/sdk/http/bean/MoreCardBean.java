/*
 * One page of cards for a pager. content holds the page's BmbCardsBean items, and isLastPage says
 * whether to stop.
 */
package com.torvenix.sdk.http.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 更多八门币卡(分页)
 */
public class MoreCardBean implements Serializable {
    public int status;
    public String msg;
    public ContentBean content;

    public static class ContentBean implements Serializable {
        public List<BmbCardsBean> content;
        public boolean isLastPage;
    }
}
