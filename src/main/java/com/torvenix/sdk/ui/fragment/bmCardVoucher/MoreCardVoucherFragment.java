/*
 * Lists all cards or all vouchers one page at a time, chosen by the "isCard" argument, and passes
 * "useFlag" through to the presenter. initData shows the progress bar, sets up the load-more
 * layout with refresh and load more turned off, and requests page 1 from CardListPresenter or
 * VoucherListPresenter. Results arrive in onMoreCard or showMoreVouchers: page 1 builds a new
 * adapter and turns load more on, and later pages are appended. onLoadMore raises the shared page
 * counter after 300 ms and requests the next page. A short page or isLastPage turns load more off,
 * and a failure steps the counter back.
 */
package com.torvenix.sdk.ui.fragment.bmCardVoucher;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torvenix.sdk.adapter.cashflow.CardAdapter;
import com.torvenix.sdk.adapter.cashflow.VoucherAdapter;
import com.torvenix.sdk.http.bean.MoreCardBean;
import com.torvenix.sdk.http.bean.MoreVoucherBean;
import com.torvenix.sdk.http.bean.VouchersBean;
import com.torvenix.sdk.ui.callback.MoreCardCallback;
import com.torvenix.sdk.ui.callback.MoreVoucherView;
import com.torvenix.sdk.ui.presenter.CardListPresenter;
import com.torvenix.sdk.ui.presenter.VoucherListPresenter;
import com.torvenix.sdk.ui.fragment.BaseFragment;
import com.torvenix.sdk.ui.fragment.bmHome.WebviewFragment;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.widget.BmTopActionbar;
import com.torvenix.sdk.widget.refreshload.CommonProgressBar;
import com.torvenix.sdk.widget.refreshloadmore.RefreshLoadMoreLayout;

/**
 * 我的币卡/代金券 “更多”页面
 */
public class MoreCardVoucherFragment extends BaseFragment implements MoreCardCallback, MoreVoucherView, RefreshLoadMoreLayout.RefreshListener {


	private BmTopActionbar actionBar;

	private ListView listView;

	private LinearLayout offlineLayout;

	private LinearLayout emptyLayout;

	private CardAdapter cardAdapter;

	private VoucherAdapter voucherAdapter;

	private CardListPresenter cardPresenter;

	private VoucherListPresenter voucherPresenter;

	/**
	 * Set once from the arguments in initData; it decides which presenter gets created, so only
	 * one of cardPresenter and voucherPresenter is non-null.
	 */
	private boolean cardMode;

	/**
	 * Delayed requests are queued on this handler so that onDestroyView can drop them with
	 * removeCallbacksAndMessages.
	 */
	private Handler handler = new Handler();

	/**
	 * The 1-based page of the latest request. onRefresh sets it back to 1, and both result methods
	 * check it to choose between building the list and appending to it.
	 */
	private int page = 1;

	private String useFlag;

	private CommonProgressBar progressBar;

	private RefreshLoadMoreLayout loadMoreLayout;

	private LinearLayout loadOverLayout;

	@Override
	protected void initData() {
		if (progressBar != null) {
			progressBar.showProgress();
		}
		loadMoreLayout.init(new RefreshLoadMoreLayout.Config(this).enabled(true).build());
		// Load more stays off until the first page arrives; refresh is only ever set here, to
		// false.
		loadMoreLayout.setCanLoadMore(false);
		loadMoreLayout.setCanRefresh(false);
		cardMode = getArguments().getBoolean("isCard");
		useFlag = getArguments().getString("useFlag");
		if (cardMode) {
			cardPresenter = new CardListPresenter(context, this);
			cardPresenter.loadCards(useFlag, page);
		} else {
			voucherPresenter = new VoucherListPresenter(context, this);
			voucherPresenter.loadVouchers(useFlag, page);
		}
		initActionBar();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops pending delayed requests so that none of them fires after the view is gone.
		handler.removeCallbacksAndMessages(null);
		if (cardPresenter != null) {
			cardPresenter.detach();
		}
		if (voucherPresenter != null) {
			voucherPresenter.detach();
		}
	}

	@Override
	protected void initViews() {
		actionBar = rootView.findViewById(ResourceUtils.getId("bm_more_card_voucher_actionbar"));
		loadMoreLayout = rootView.findViewById(ResourceUtils.getId("bm_more_cv_loadmore"));
		listView = rootView.findViewById(ResourceUtils.getId("bm_more_cv_listview"));
		offlineLayout = rootView.findViewById(ResourceUtils.getId("bm_more_cv_offline"));
		emptyLayout = rootView.findViewById(ResourceUtils.getId("bm_more_cv_emptyView"));
		loadOverLayout = rootView.findViewById(ResourceUtils.getId("homepage_loadover"));
		progressBar = rootView.findViewById(ResourceUtils.getId("bm_more_cv_progressBar"));
	}

	private void initActionBar() {
		actionBar.setMiddleTitle(cardMode ? "星云币卡" : "代金券",
				ResourceUtils.getColorId("bm_sdk_color_black_000000"));
		actionBar.setLeftBtnResource(ResourceUtils.getDrawableId("back"));
		actionBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getFragmentManager() != null) {
					getFragmentManager().popBackStack();
				}
			}
		});
		actionBar.setRightTitle("说明", ResourceUtils.getColorId("bm_sdk_color_blue"));
		actionBar.getRightTitle().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebviewFragment webviewFragment = new WebviewFragment();
				Bundle b1 = new Bundle();
				b1.putInt("showUrlType", 1);//说明
				webviewFragment.setArguments(b1);
				fragmentNavigator.startFragment(webviewFragment);

			}
		});
	}

	@Override
	protected int getLayoutId() {
		return ResourceUtils.getLayoutId("bm_fragment_cashflow_more_card_voucher");
	}

	@Override
	public void showLoading(String tag) {

	}

	@Override
	public void showError(String msg) {
		progressBar.hideProgress();
		loadMoreLayout.stopLoadMore();
		// Page 1 is never stepped back. For example, a failed load of page 3 returns page to 2, so
		// the next load more asks for page 3 again.
		if (page > 1) {
			page--;
		}
		showToast(msg);
	}

	@Override
	public void showOffline(String msg) {
		progressBar.hideProgress();
		loadMoreLayout.stopLoadMore();
		if (page > 1) {
			page--;
		}
		offlineLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideLoading() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onMoreCard(MoreCardBean moreCardBean) {
		progressBar.hideProgress();
		if (moreCardBean.content != null) {
			if (page == 1) {
				loadMoreLayout.setCanLoadMore(true);
				// "1".equals(useFlag) is true only when the caller passed "1"; it is false for the
				// "2" that CVUsedFragment sends.
				cardAdapter = new CardAdapter(context, moreCardBean.content.content, "1".equals(useFlag));
				listView.setAdapter(cardAdapter);
				//listView的item点击事件
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						CardDetailsFragment cardDetailsFragment = new CardDetailsFragment();
						Bundle b1 = new Bundle();
						b1.putInt("relationId", cardAdapter.getCard(position).relationId);
						cardDetailsFragment.setArguments(b1);
						fragmentNavigator.startFragment(cardDetailsFragment);
					}
				});
				loadMoreLayout.stopRefresh();
			} else {
				// Fewer than 10 items means the end of the list. For example, page 3 with 7 items
				// appends them, turns load more off and shows the load-over footer; a full page of
				// 10 keeps load more on.
				if (moreCardBean.content.content.size() < 10) {
					cardAdapter.addCards(moreCardBean.content.content);
					loadMoreLayout.stopLoadMore();
					loadMoreLayout.stopRefresh();
					loadMoreLayout.setCanLoadMore(false);
					loadOverLayout.setVisibility(View.VISIBLE);
				} else {
					cardAdapter.addCards(moreCardBean.content.content);
					loadMoreLayout.stopRefresh();
					loadMoreLayout.stopLoadMore();
				}

			}
			// This check runs after the page branch, so isLastPage ends paging even on page 1,
			// where the size check does not run; it does not show the load-over footer.
			if (moreCardBean.content.isLastPage) {
				loadMoreLayout.stopLoadMore();
				loadMoreLayout.stopRefresh();
				loadMoreLayout.setCanLoadMore(false);
			}

		} else {
			// Null content shows the empty view on any page, later pages included, and does not
			// step page back.
			emptyLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 响应代金券列表的方法
	 *
	 * @param moreVoucherBean
	 */
	@Override
	public void showMoreVouchers(MoreVoucherBean moreVoucherBean) {
		progressBar.hideProgress();
		if (moreVoucherBean.content != null) {
			if (page == 1) {
				loadMoreLayout.setCanLoadMore(true);
				voucherAdapter = new VoucherAdapter(context, moreVoucherBean.content.content);
				listView.setAdapter(voucherAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						VouchersBean vouchersBean = voucherAdapter.getVoucher(position);

						Bundle b2 = new Bundle();
						b2.putInt("id", vouchersBean.id);
						b2.putInt("relationId", vouchersBean.relationId);
						b2.putInt("flag", 1);

						VoucherDetailsFragment voucherDetailsFragment = new VoucherDetailsFragment();
						voucherDetailsFragment.setArguments(b2);
						fragmentNavigator.startFragment(voucherDetailsFragment);

					}
				});
				loadMoreLayout.stopRefresh();

			} else {
				// The same 10-item rule as for cards: a short page appends its items, then ends
				// paging and shows the footer.
				if (moreVoucherBean.content.content.size() < 10) {
					voucherAdapter.addVouchers(moreVoucherBean.content.content);
					loadMoreLayout.stopLoadMore();
					loadMoreLayout.stopRefresh();
					loadMoreLayout.setCanLoadMore(false);
					loadOverLayout.setVisibility(View.VISIBLE);
				} else {
					voucherAdapter.addVouchers(moreVoucherBean.content.content);
					// For a full voucher page this stops load more but, unlike the card branch,
					// does not call stopRefresh.
					loadMoreLayout.stopLoadMore();
				}

			}
			// isLastPage also ends paging, even on page 1, as it does for cards.
			if (moreVoucherBean.content.isLastPage) {
				loadMoreLayout.stopLoadMore();
				loadMoreLayout.stopRefresh();
				loadMoreLayout.setCanLoadMore(false);
			}

		} else {
			emptyLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onRefresh() {
		// After 300 ms, page is reset to 1, so the result method rebuilds the adapter instead of
		// appending to it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				if (cardMode) {
					cardPresenter.loadCards(useFlag, page);
				} else {
					voucherPresenter.loadVouchers(useFlag, page);
				}
			}
		}, 300);
	}

	@Override
	public void onLoadMore() {
		// The page change happens inside the posted runnable, 300 ms after the call, not at the
		// call itself.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// page is increased before the request; showError and showOffline take it back,
				// so after a failure the next load more asks for the same page again.
				page++;
				if (cardMode) {
					cardPresenter.loadCards(useFlag, page);
				} else {
					voucherPresenter.loadVouchers(useFlag, page);
				}
			}
		}, 300);
	}

	@Override
	public void onRefreshComplete() {

	}

	@Override
	public void onLoadMoreComplete() {

	}
}
