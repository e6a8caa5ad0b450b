/*
 * One page of vouchers for a pager. content holds the page's VouchersBean items, and isLastPage
 * says whether to stop.
 */
package com.torvenix.sdk.http.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 更多代金券(分页)
 */
public class MoreVoucherBean implements Serializable {
    public int status;
    public String msg;
    public ContentBean content;

    public static class ContentBean implements Serializable {
        public List<VouchersBean> content;
        public boolean isLastPage;
    }
}
