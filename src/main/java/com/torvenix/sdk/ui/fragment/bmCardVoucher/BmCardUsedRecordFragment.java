/*
 * Lists the usage records of one coin card a page at a time, with pull to refresh and load more.
 * initData reads the int argument relationId, turns it into a string and asks
 * BmbUsedRecordPresenter for page 1. onRefresh goes back to page 1, and onLoadMore asks for the
 * next page. showUsedRecords replaces the list for page 1 and appends for later pages, and it lets
 * load more run only while the server says the last page has not been reached.
 */
package com.torvenix.sdk.ui.fragment.bmCardVoucher;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torvenix.sdk.adapter.cashflow.UsedRecordAdapter;
import com.torvenix.sdk.http.bean.BmbUsedRecordBean;
import com.torvenix.sdk.ui.callback.BmbUsedRecordView;
import com.torvenix.sdk.ui.fragment.BaseFragment;
import com.torvenix.sdk.ui.presenter.BmbUsedRecordPresenter;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.widget.BmTopActionbar;
import com.torvenix.sdk.widget.refreshload.CommonProgressBar;
import com.torvenix.sdk.widget.refreshloadmore.RefreshLoadMoreLayout;

/**
 * 使用记录 of one coin card, given by the int argument "relationId", a page at a time.
 */
public class BmCardUsedRecordFragment extends BaseFragment implements BmbUsedRecordView, RefreshLoadMoreLayout.RefreshListener {

    private BmTopActionbar actionBar;
    private RefreshLoadMoreLayout loadMoreLayout;
    private ListView listView;
    private LinearLayout emptyLayout;
    private LinearLayout offlineLayout;
    private CommonProgressBar progressBar;

    private UsedRecordAdapter adapter;
    private BmbUsedRecordPresenter presenter;
    private String relationId;
    /**
     * 1-based number of the page last requested; showUsedRecords uses it to choose between
     * replacing and appending.
     */
    private int page = 1;

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId("bm_fragment_cashflow_card_used_record");
    }

    @Override
    protected void initViews() {
        actionBar = rootView.findViewById(ResourceUtils.getId("bm_card_used_record_actionbar"));
        loadMoreLayout = rootView.findViewById(ResourceUtils.getId("bm_card_used_record_loadmore"));
        listView = rootView.findViewById(ResourceUtils.getId("bm_card_used_record_listview"));
        emptyLayout = rootView.findViewById(ResourceUtils.getId("bm_card_used_record_emptyView"));
        offlineLayout = rootView.findViewById(ResourceUtils.getId("bm_card_used_record_offline"));
        progressBar = rootView.findViewById(ResourceUtils.getId("bm_card_used_record_progressBar"));

        actionBar.setMiddleTitle("使用记录", ResourceUtils.getColorId("bm_sdk_color_black_000000"));
        actionBar.setLeftBtnResource(ResourceUtils.getDrawableId("back"));
        actionBar.getLeftBtn().setOnClickListener(this);
    }

    @Override
    protected void initData() {
        loadMoreLayout.init(new RefreshLoadMoreLayout.Config(this).enabled(true).build());
        // Load more stays off until the first page shows that it is not the last.
        loadMoreLayout.setCanLoadMore(false);
        // getInt gives 0 when the argument is missing.
        relationId = String.valueOf(getArguments().getInt("relationId"));
        page = 1;
        // context was set in onAttach, so it is non-null here.
        presenter = new BmbUsedRecordPresenter(context, this);
        presenter.queryUsedRecords(relationId, page);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detach();
    }

    @Override
    public void onClick(View v) {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void showUsedRecords(BmbUsedRecordBean bean) {
        loadMoreLayout.stopRefresh();
        // Both are stopped because either gesture may have led to this answer.
        loadMoreLayout.stopLoadMore();
        // With no record body, page 1 shows the empty view and later pages leave the list
        // unchanged.
        if (bean.content == null || bean.content.content == null) {
            if (page == 1) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (page == 1) {
            // A new adapter on page 1 throws away the old rows, which is how a refresh replaces
            // the list.
            adapter = new UsedRecordAdapter(context, bean.content.content);
            listView.setAdapter(adapter);
            emptyLayout.setVisibility(bean.content.content.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            adapter.addRecords(bean.content.content);
        }
        loadMoreLayout.setCanLoadMore(!bean.content.isLastPage);
    }

    @Override
    public void showLoading(String msg) {
        progressBar.showProgress();
    }

    @Override
    public void hideLoading() {
        progressBar.hideProgress();
    }

    @Override
    public void showError(String msg) {
        showToast(msg);
    }

    @Override
    public void showOffline(String msg) {
        offlineLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        page = 1;
        presenter.queryUsedRecords(relationId, page);
    }

    @Override
    public void onLoadMore() {
        // Raised before the query so that showUsedRecords sees a page above 1 and appends.
        page++;
        presenter.queryUsedRecords(relationId, page);
    }

    @Override
    public void onRefreshComplete() {
    }

    @Override
    public void onLoadMoreComplete() {
    }
}
