/*
 * Shows the details of one card. initData reads the "relationId" argument, hides the content and
 * asks CardDetailPresenter for the details, passing that id as a string. The presenter answers
 * through showCardDetails, showError or showOffline. showCardDetails fills the text views and
 * hides each optional row whose value is an empty string. In the action bar, the back button pops
 * the back stack and the right title opens BmCardUsedRecordFragment with the same relationId.
 */
package com.torvenix.sdk.ui.fragment.bmCardVoucher;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvenix.sdk.http.bean.CardDetailsBean;
import com.torvenix.sdk.ui.callback.CardDetailView;
import com.torvenix.sdk.ui.presenter.CardDetailPresenter;
import com.torvenix.sdk.ui.fragment.BaseFragment;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.widget.BmTopActionbar;
import com.torvenix.sdk.widget.refreshload.CommonProgressBar;

/**
 * 钱包币卡详情页面
 *
 */
public class CardDetailsFragment extends BaseFragment implements CardDetailView {


	private ImageView cardImage;

	/**
	 * These text views are filled only in showCardDetails.
	 */
	TextView faceValueText;

	TextView rebateText;

	TextView actualAmountText;

	TextView suitScopeText;

	TextView instructionsText;

	TextView introduceText;

	TextView purchaseTimeText;

	private BmTopActionbar actionBar;

	private CardDetailPresenter presenter;

	private LinearLayout contentLayout;

	private LinearLayout offlineLayout;

	private LinearLayout emptyLayout;

	/**
	 * The four row layouts below are hidden one by one when their matching value is an empty
	 * string.
	 */
	private LinearLayout purchaseTimeLayout;

	private LinearLayout suitScopeLayout;

	private LinearLayout instructionsLayout;

	private LinearLayout introduceLayout;

	/**
	 * Set in initData from the arguments. The usage-record listener is registered earlier, in
	 * initViews, but it reads this field only at tap time, so it sees the loaded value.
	 */
	private int relationId;

	private CommonProgressBar progressBar;

	/**
	 * 数据初始化
	 */
	@Override
	protected void initData() {
		contentLayout.setVisibility(View.GONE);
		// Bundle.getInt returns 0 when the key is missing; CVUsedFragment and
		// MoreCardVoucherFragment both put this key from the tapped card's relationId.
		relationId = getArguments().getInt("relationId");
		presenter = new CardDetailPresenter(context, this);
		presenter.queryCardDetails(String.valueOf(relationId));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		presenter.detach();
	}

	/**
	 * 界面初始化
	 */
	@Override
	protected void initViews() {
		actionBar = rootView.findViewById(ResourceUtils.getId("bm_bmcard_details_actionbar"));
		cardImage = rootView.findViewById(ResourceUtils.getId("bm_card_details_ib"));
		faceValueText = rootView.findViewById(ResourceUtils.getId("bm_card_details_faceValue"));
		rebateText = rootView.findViewById(ResourceUtils.getId("bm_card_details_rebateStr"));
		actualAmountText = rootView.findViewById(ResourceUtils.getId("bm_card_details_actualAmountStr"));
		suitScopeText = rootView.findViewById(ResourceUtils.getId("bm_card_details_suitScopeStr"));
		instructionsText = rootView.findViewById(ResourceUtils.getId("bm_card_details_instructions"));
		introduceText = rootView.findViewById(ResourceUtils.getId("bm_card_details_introduce"));
		purchaseTimeText = rootView.findViewById(ResourceUtils.getId("bm_card_details_purchasetime"));

		contentLayout = rootView.findViewById(ResourceUtils.getId("bm_card_details_linear"));
		offlineLayout = rootView.findViewById(ResourceUtils.getId("bm_card_details_offline"));
		emptyLayout = rootView.findViewById(ResourceUtils.getId("bm_card_details_emptyView"));
		purchaseTimeLayout = rootView.findViewById(ResourceUtils.getId("bm_card_details_purchasetime_linear"));
		suitScopeLayout = rootView.findViewById(ResourceUtils.getId("bm_card_details_suitScopeStr_linear"));
		instructionsLayout = rootView.findViewById(ResourceUtils.getId("bm_card_details_instructions_linear"));
		introduceLayout = rootView.findViewById(ResourceUtils.getId("bm_card_details_introduce_linear"));
		progressBar = rootView.findViewById(ResourceUtils.getId("bm_card_details_progressBar"));


		// This runs before initData, so relationId is still 0 at this point; the listeners set up
		// here read it later.
		initActionBar();
	}

	/**
	 * 顶部栏初始化
	 */
	private void initActionBar() {
		actionBar.setMiddleTitle("星云币卡详情",
				ResourceUtils.getColorId("bm_sdk_color_black_000000"));
		actionBar.setRightTitle("使用记录",
				ResourceUtils.getColorId("bm_sdk_color_blue"));
		actionBar.setLeftBtnResource(ResourceUtils.getDrawableId("back"));
		actionBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getFragmentManager can return null when the fragment is not attached; the check
				// skips popBackStack in that case.
				if (getFragmentManager() != null) {
					getFragmentManager().popBackStack();
				}
			}
		});

		actionBar.getRightTitle().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//使用记录
				BmCardUsedRecordFragment cardUsedRecordFragment = new BmCardUsedRecordFragment();
				Bundle b1 = new Bundle();
				// Forwards the same card id, so the record screen receives the key this screen was
				// opened with.
				b1.putInt("relationId", relationId);
				cardUsedRecordFragment.setArguments(b1);
				fragmentNavigator.startFragment(cardUsedRecordFragment);

			}
		});
	}

	/**
	 * @return 布局文件
	 */
	@Override
	protected int getLayoutId() {
		return ResourceUtils.getLayoutId("bm_fragment_cashflow_card_details");
	}

	@Override
	public void showLoading(String tag) {

	}

	/**
	 * 显示错误
	 * @param msg
	 */
	@Override
	public void showError(String msg) {
		// The content stays hidden after an error; only the toast tells the user what happened.
		progressBar.hideProgress();
		showToast(msg);
	}

	/**
	 * 断网显示
	 * @param msg
	 */
	@Override
	public void showOffline(String msg) {
		progressBar.hideProgress();
		// The offline view is shown while the content layout stays hidden.
		offlineLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideLoading() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void showCardDetails(CardDetailsBean cardDetailsBean) {
		progressBar.hideProgress();
		// Null content shows the empty view and leaves the content hidden.
		if (cardDetailsBean.content != null) {
			contentLayout.setVisibility(View.VISIBLE);
			// For a faceValueStr of "100", this shows "100" followed by the card-name characters,
			// and rebateText shows "100" and rebateStr inside brackets.
			faceValueText.setText(cardDetailsBean.content.faceValueStr + "星云币卡");
			rebateText.setText("(面值" + cardDetailsBean.content.faceValueStr + "星云币" + cardDetailsBean.content.rebateStr
					+ ")");
			actualAmountText.setText(cardDetailsBean.content.actualAmountStr);
			// Only the exact empty string hides a row. With the constant first, a null value makes
			// equals return false instead of throwing, so the row stays visible.
			if ("".equals(cardDetailsBean.content.purchaseTime)) {
				purchaseTimeLayout.setVisibility(View.GONE);
			} else {
				purchaseTimeText.setText(cardDetailsBean.content.purchaseTime);
			}

			if ("".equals(cardDetailsBean.content.suitScopeStr)) {
				suitScopeLayout.setVisibility(View.GONE);
			} else {
				suitScopeText.setText(cardDetailsBean.content.suitScopeStr);
			}

			if ("".equals(cardDetailsBean.content.instructions)) {
				instructionsLayout.setVisibility(View.GONE);
			} else {
				// Only instructions go through Html.fromHtml, so markup in it is rendered; the
				// other fields are shown as plain text.
				instructionsText.setText(Html.fromHtml(cardDetailsBean.content.instructions));
			}

			if ("".equals(cardDetailsBean.content.introduce)) {
				introduceLayout.setVisibility(View.GONE);
			} else {
				introduceText.setText(cardDetailsBean.content.introduce);
			}
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
		}

	}
}
