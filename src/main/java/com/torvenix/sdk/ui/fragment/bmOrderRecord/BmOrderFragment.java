/*
 * Shows two paged lists in one ListView: recharge orders and coin spending, switched by two tabs.
 * showTab resets the list, shows the progress bar, sets page to 1 and calls load, which asks the
 * presenter of the shown tab for that page. The presenter answers through showOrderRecords or
 * showConsumeRecords, which build a new adapter on page 1 or append on later pages, then showPage
 * settles the empty view and whether more can be loaded. Pull to refresh sets page back to 1 and
 * load-more raises it, both through the same load, so every reply is read against the tab and page
 * current when it arrives.
 */
package com.torvenix.sdk.ui.fragment.bmOrderRecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvenix.sdk.adapter.cashflow.UsedRecordAdapter;
import com.torvenix.sdk.http.bean.BmbUsedRecordBean;
import com.torvenix.sdk.http.bean.ConsumeRecordBean;
import com.torvenix.sdk.http.bean.OrderRecordBean;
import com.torvenix.sdk.ui.callback.ConsumeRecordView;
import com.torvenix.sdk.ui.callback.OrderRecordView;
import com.torvenix.sdk.ui.fragment.BaseFragment;
import com.torvenix.sdk.ui.presenter.ConsumeRecordPresenter;
import com.torvenix.sdk.ui.presenter.OrderRecordPresenter;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.widget.BmTopActionbar;
import com.torvenix.sdk.widget.refreshload.CommonProgressBar;
import com.torvenix.sdk.widget.refreshloadmore.RefreshLoadMoreLayout;

import java.util.List;

/**
 * 明细: the user's recharge orders on one tab and coin spending on the other, a page at a time.
 */
public class BmOrderFragment extends BaseFragment implements OrderRecordView, ConsumeRecordView, RefreshLoadMoreLayout.RefreshListener {

    private BmTopActionbar actionBar;
    private TextView orderTab;
    private TextView consumeTab;
    /**
     * Drives both pull-to-refresh and load-more; this fragment is its RefreshListener, wired in
     * initData.
     */
    private RefreshLoadMoreLayout loadMoreLayout;
    private ListView listView;
    private LinearLayout emptyLayout;
    private LinearLayout offlineLayout;
    private CommonProgressBar progressBar;

    /**
     * One presenter per tab, both created in initData and both detached in onDestroyView, so a
     * rebuilt view gets new ones.
     */
    private OrderRecordPresenter orderPresenter;
    private ConsumeRecordPresenter consumePresenter;
    /**
     * Replaced by a new instance on each page-1 reply for the order tab; later pages append to it.
     */
    private OrderAdapter orderAdapter;
    private UsedRecordAdapter consumeAdapter;

    /**
     * Which tab shows. Kept while this page waits on the back stack.
     */
    private boolean consumeShown;
    /**
     * 1-based page of the tab shown; set to 1 on a tab switch or refresh and raised by one on each
     * load-more.
     */
    private int page = 1;

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId("bm_fragment_cashflow_order_record");
    }

    @Override
    protected void initViews() {
        actionBar = rootView.findViewById(ResourceUtils.getId("bm_order_record_actionbar"));
        orderTab = rootView.findViewById(ResourceUtils.getId("bm_order_record_tab_order"));
        consumeTab = rootView.findViewById(ResourceUtils.getId("bm_order_record_tab_consume"));
        loadMoreLayout = rootView.findViewById(ResourceUtils.getId("bm_order_record_loadmore"));
        listView = rootView.findViewById(ResourceUtils.getId("bm_order_record_listview"));
        emptyLayout = rootView.findViewById(ResourceUtils.getId("bm_order_record_emptyView"));
        offlineLayout = rootView.findViewById(ResourceUtils.getId("bm_order_record_offline"));
        progressBar = rootView.findViewById(ResourceUtils.getId("bm_order_record_progressBar"));
        orderTab.setOnClickListener(this);
        consumeTab.setOnClickListener(this);

        actionBar.setMiddleTitle("明细", ResourceUtils.getColorId("bm_sdk_color_black_000000"));
        actionBar.setLeftBtnResource(ResourceUtils.getDrawableId("back"));
        actionBar.getLeftBtn().setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The layout is initialised here, before the first showTab calls setCanLoadMore on it.
        loadMoreLayout.init(new RefreshLoadMoreLayout.Config(this).enabled(true).build());
        orderPresenter = new OrderRecordPresenter(context, this);
        consumePresenter = new ConsumeRecordPresenter(context, this);
        // consumeShown is false on first creation, so the order tab opens; when the view is
        // rebuilt from the back stack the field keeps its value and the same tab reopens.
        showTab(consumeShown);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        orderPresenter.detach();
        consumePresenter.detach();
    }

    private void showTab(boolean consume) {
        consumeShown = consume;
        orderTab.setSelected(!consume);
        consumeTab.setSelected(consume);
        // Clearing the adapter drops the old tab's rows at once, before the new tab's first page
        // arrives.
        listView.setAdapter(null);
        emptyLayout.setVisibility(View.GONE);
        offlineLayout.setVisibility(View.GONE);
        // Load-more stays off until showPage learns whether a later page exists.
        loadMoreLayout.setCanLoadMore(false);
        progressBar.showProgress();
        page = 1;
        load();
    }

    private void load() {
        if (consumeShown) {
            consumePresenter.queryConsumeRecords(page);
        } else {
            orderPresenter.loadOrderRecords(page);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the tab already shown starts no reload. The only other view this fragment
        // registers is the action bar's back button, which pops the page.
        if (v == orderTab) {
            if (consumeShown) {
                showTab(false);
            }
        } else if (v == consumeTab) {
            if (!consumeShown) {
                showTab(true);
            }
        } else if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void showOrderRecords(OrderRecordBean bean) {
        // A reply that arrives after switching tabs is dropped.
        if (consumeShown) {
            return;
        }
        // Either level of the reply may be null, giving null records. Example: content null on
        // page 1 leaves the list without an adapter, and showPage shows the empty view and turns
        // load-more off, since a missing content counts as the last page.
        List<OrderRecordBean.ContentBean.OrderEntity> records = bean.content == null ? null : bean.content.content;
        // Page 1 builds a new adapter over the returned list; later pages append to the adapter
        // built on page 1.
        if (records != null && page == 1) {
            orderAdapter = new OrderAdapter(context, records);
            listView.setAdapter(orderAdapter);
        } else if (records != null) {
            orderAdapter.addRecords(records);
        }
        showPage(records == null || records.isEmpty(), bean.content == null || bean.content.isLastPage);
    }

    @Override
    public void showConsumeRecords(ConsumeRecordBean bean) {
        // A spending reply that arrives while the order tab shows is dropped.
        if (!consumeShown) {
            return;
        }
        // Same null handling as the order list, with UsedRecordAdapter for the rows.
        List<BmbUsedRecordBean.BmbUsedRecordEntity.ContentEntity> records = bean.content == null ? null : bean.content.content;
        if (records != null && page == 1) {
            consumeAdapter = new UsedRecordAdapter(context, records);
            listView.setAdapter(consumeAdapter);
        } else if (records != null) {
            consumeAdapter.addRecords(records);
        }
        showPage(records == null || records.isEmpty(), bean.content == null || bean.content.isLastPage);
    }

    /**
     * Ends all loading indicators after a reply with data. Example: page 3 returns no rows with
     * isLastPage true; the empty view stays as page 1 left it and load-more turns off.
     */
    private void showPage(boolean empty, boolean lastPage) {
        progressBar.hideProgress();
        loadMoreLayout.stopRefresh();
        loadMoreLayout.stopLoadMore();
        if (page == 1) {
            emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
        loadMoreLayout.setCanLoadMore(!lastPage);
    }

    @Override
    public void showError(String msg) {
        // Only ends the indicators and toasts; the rows shown, the page number and the empty view
        // stay as they are.
        progressBar.hideProgress();
        loadMoreLayout.stopRefresh();
        loadMoreLayout.stopLoadMore();
        showToast(msg);
    }

    @Override
    public void onError(String msg) {
        progressBar.hideProgress();
        loadMoreLayout.stopRefresh();
        loadMoreLayout.stopLoadMore();
        // Unlike showError this shows the offline view, which only the next showTab hides again.
        offlineLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // Reloads page 1 of the current tab; its reply replaces the adapter.
        page = 1;
        load();
    }

    @Override
    public void onLoadMore() {
        // Raised before the request so the reply handlers see the new page. Example: after page 1,
        // load-more asks for page 2 and its rows are appended.
        page++;
        load();
    }

    /**
     * Left empty: the reply and error handlers stop the refresh and load-more indicators
     * themselves.
     */
    @Override
    public void onRefreshComplete() {
    }

    @Override
    public void onLoadMoreComplete() {
    }

    /**
     * One row per recharge order: product, order number, time and amount.
     */
    static class OrderAdapter extends BaseAdapter {

        private Context context;
        /**
         * The very list from the page-1 reply; addRecords grows this same list, so it must be
         * mutable.
         */
        private List<OrderRecordBean.ContentBean.OrderEntity> records;

        OrderAdapter(Context context, List<OrderRecordBean.ContentBean.OrderEntity> records) {
            this.context = context;
            this.records = records;
        }

        void addRecords(List<OrderRecordBean.ContentBean.OrderEntity> more) {
            // Appends after the rows already shown, then redraws the list.
            records.addAll(more);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; rows have no stable id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled row is given; a recycled row has all four texts
            // overwritten below, so no value from an earlier row remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutResource("bm_cashflow_listview_item_order"), parent, false);
            }
            OrderRecordBean.ContentBean.OrderEntity record = records.get(position);
            ((TextView) convertView.findViewById(ResourceUtils.getIdResource("tv_order_productName"))).setText(record.productName);
            ((TextView) convertView.findViewById(ResourceUtils.getIdResource("tv_order_orderNo"))).setText("订单编号: " + record.orderNo);
            ((TextView) convertView.findViewById(ResourceUtils.getIdResource("tv_order_createTime"))).setText(record.createTime);
            ((TextView) convertView.findViewById(ResourceUtils.getIdResource("tv_order_amount"))).setText(record.totalAmountStr);
            return convertView;
        }
    }
}
