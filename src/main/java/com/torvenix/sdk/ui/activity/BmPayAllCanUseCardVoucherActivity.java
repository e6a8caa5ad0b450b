/*
 * Lets the user switch the voucher (type "1") or the bmb card (type "2") applied to a payment,
 * inside a centered, dialog-sized window. onCreate must run setupWindow before loadData, because
 * loadData reads the isPortrait flag that setupWindow sets and uses it to size the list. loadData
 * rebuilds the beans from the JSON in the "mMoreCanUseCV" extra and fills the matching adapter.
 * Every exit path, whether an item tap, the back button or a key press, returns the chosen index
 * in "bm_pay_cv_use_position", with the type number as the result code.
 */
package com.torvenix.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.adapter.cashflow.CardSwitchAdapter;
import com.torvenix.sdk.adapter.cashflow.VoucherSwitchAdapter;
import com.torvenix.sdk.config.ServerUrls;
import com.torvenix.sdk.event.FinishPayEvent;
import com.torvenix.sdk.http.api.bmSdkApi.AppIdApi;
import com.torvenix.sdk.http.api.bmSdkApi.BmUserApi;
import com.torvenix.sdk.http.api.callback.ApiCallback;
import com.torvenix.sdk.http.bean.CanUseCardVoucherBean;
import com.torvenix.sdk.http.bean.PayAisleInfoBean;
import com.torvenix.sdk.http.bean.UserExtendBean;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.utils.DensityUtils;
import com.torvenix.sdk.utils.PageJumpUtils;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.utils.SignUtils;
import com.torvenix.sdk.utils.StatusBarUtils;
import com.torvenix.sdk.utils.StringUtils;
import com.torvenix.sdk.widget.BmTopActionbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换代金券界面与切换八门币卡界面：此界面切换代金券的时候只是切换了选择状态
 */
public class BmPayAllCanUseCardVoucherActivity extends Activity {
	/**
	 * Holds "1" or "2" from the intent; it is parsed as the result code on every exit, so it must
	 * be numeric text.
	 */
	private String cardOrVoucherType;

	private BmTopActionbar actionBar;
	private LinearLayout layout;
	private ListView listView;
	private TextView cardVoucherName;
	private TextView cardVoucherNum,notUseHint;
	private Button openButton;	//退出计费界面，打开相应界面

	private VoucherSwitchAdapter voucherAdapter; // 代金券
	private CardSwitchAdapter bmbCardAdapter; // 八门币卡
	private List<CanUseCardVoucherBean.ContentBean.BmbCardBean> bmbCards;
	private List<CanUseCardVoucherBean.ContentBean.VouchersBean> vouchers;
	private int currentVoucherPosition; // 传递的当前正在使用代金券的position
	private int currentCardPosition; // 传递的当前正在使用八门卡的position
	/**
	 * Stays -1 when the type is neither "1" nor "2", or when the extra fails to parse before the
	 * assignment; otherwise loadData seeds it with the current position for the shown type.
	 */
	private int selectedPosition = -1; // 被选择卡券的position
	private String totalAmount;
	/**
	 * Set by setupWindow from the display's width and height, and read by loadData to choose the
	 * list height.
	 */
	private boolean isPortrait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getLayoutId("bm_layout_cashflow_switch_card_voucher"));

		setupWindow();
		initViews();
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	private void initViews() {
		actionBar = findViewById(ResourceUtils.getId("bm_pay_switch_cv_actionbar"));
		listView = findViewById(ResourceUtils.getId("bm_switch_cv_listview"));
		cardVoucherNum = findViewById(ResourceUtils.getId("bm_switch_cardvoucher_num"));
		cardVoucherName = findViewById(ResourceUtils.getId("bm_switch_cardvoucher_name"));
		notUseHint = findViewById(ResourceUtils.getId("bm_switch_cardvoucher_notuse"));
		openButton = findViewById(ResourceUtils.getId("bm_switch_cardvoucher_openbm"));
		openButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Branches on the label text that loadData gave the button. The voucher label
				// jumps to the in-app voucher page and leaves this screen open. The other label
				// opens the mall URL in CommonWebActivity, posts FinishPayEvent on the default
				// EventBus and finishes.
				if (openButton.getText().equals("打开八门兑换券")) {
					PageJumpUtils.jumpToPage(BmPayAllCanUseCardVoucherActivity.this, "八门卡-代金券");		//跳转到八门卡-代金券页面
				} else {
					Intent in = new Intent(BmPayAllCanUseCardVoucherActivity.this, CommonWebActivity.class);
					in.putExtra("url", ServerUrls.bmdscUrl);
					in.putExtra("title", getString(ResourceUtils.getStringId("bmbsc")));
					startActivity(in);
					EventBus.getDefault().post(new FinishPayEvent());
					finish();
				}
			}
		});
		initActionBar();

	}

	private void initActionBar() {
		actionBar.setLeftBtnResource(ResourceUtils.getDrawableId("back"));
		actionBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the current selection, unchanged if no row was tapped, with the type as
				// the result code.
				Intent intent = new Intent();
				intent.putExtra("bm_pay_cv_use_position", selectedPosition);
				setResult(Integer.parseInt(cardOrVoucherType), intent);
				finish();
			}
		});
	}

	private void loadData() {
		cardOrVoucherType = getIntent().getStringExtra("CardOrVoucher");
		totalAmount = getIntent().getStringExtra("totalAmount");
		// Missing position extras default to 0, which then becomes the selected position passed to
		// the adapter.
		currentVoucherPosition = getIntent().getIntExtra("currentVouPosition", 0);
		currentCardPosition = getIntent().getIntExtra("currentCardPosition", 0);
		// The extra is a JSON object whose "mVoucherList" or "mCardList" array holds one JSON
		// string per bean; each element is read with getString and converted by Gson.
		String canUseExtra = getIntent().getStringExtra("mMoreCanUseCV");
		try {
			JSONObject canUseJson = new JSONObject(canUseExtra);
			if ("1".equals(cardOrVoucherType)) {
				openButton.setText("打开八门兑换券");
				openButton.setVisibility(View.VISIBLE);
				selectedPosition = currentVoucherPosition;
				actionBar.setTitle("更换代金券", ResourceUtils.getColorId("bm_sdk_color_black_000000"));
				vouchers = new ArrayList<CanUseCardVoucherBean.ContentBean.VouchersBean>();
				JSONArray voucherArray = canUseJson.getJSONArray("mVoucherList");
				// A new Gson is created for each element; fields absent from the element keep
				// their Java defaults, and isChecked stays false.
				for (int i = 0; i < voucherArray.length(); i++) {
					// 获取数组里面的每一个json对象
					CanUseCardVoucherBean.ContentBean.VouchersBean voucher = new Gson().fromJson(voucherArray.getString(i), CanUseCardVoucherBean.ContentBean.VouchersBean.class);

					vouchers.add(voucher);
				}
				cardVoucherName.setText("代金券");
				cardVoucherNum.setText("(" + voucherArray.length() + "张" + ")");
				notUseHint.setText("最多可选择使用一张代金券");
				voucherAdapter = new VoucherSwitchAdapter(BmPayAllCanUseCardVoucherActivity.this, vouchers, selectedPosition);
				listView.setAdapter(voucherAdapter);
				// List height follows the row count. In portrait, 4 rows give 242 dp and 5 or more
				// give 300 dp; in landscape, 4 or more give 150 dp. Fewer rows keep the layout's
				// own height. Example: 6 vouchers in landscape get a 150 dp list.
				if(isPortrait){
					if(vouchers.size()>3 && vouchers.size()<5){
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DensityUtils.dp2px(this, 242));
						listView.setLayoutParams(params);
					}else if(vouchers.size()>=5){
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DensityUtils.dp2px(this, 300));
						listView.setLayoutParams(params);
					}
				}else{
					if(vouchers.size()>3){
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DensityUtils.dp2px(this, 150));
						listView.setLayoutParams(params);
					}
				}
				// A tap marks the row in the adapter, records it and closes at once, so each visit
				// picks exactly one voucher.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						voucherAdapter.setSelectedPosition(position);
						selectedPosition = position;

						Intent intent = new Intent();
						intent.putExtra("bm_pay_cv_use_position", selectedPosition);
						setResult(Integer.parseInt(cardOrVoucherType), intent);
						finish();
					}
				});

			} else if ("2".equals(cardOrVoucherType)) {
				// The user-extend request is asynchronous; the card list below is built right
				// away, and the button's visibility changes only later, if these callbacks
				// succeed.
				BmUserApi.fetchUserExtend(String.valueOf(BmUserPrefs.getUserId(BmPayAllCanUseCardVoucherActivity.this)), StringUtils.encode(BmUserPrefs.getToken(BmPayAllCanUseCardVoucherActivity.this)),new ApiCallback<UserExtendBean>() {
					@Override
					public void onSuccess(UserExtendBean extendBean) {
						if(extendBean.status == 1){
							// Pay-channel info is fetched only when the bmbCard switch is "1" and
							// the VIP level is at least 2; otherwise the button keeps the
							// visibility it had.
							if("1".equals(extendBean.content.switchVo.bmbCard) &&  extendBean.content.vipLevel >= 2){
								HashMap params = new HashMap();
								// time is in Unix seconds, and sign is computed over the map while
								// it holds only time and id, then added as a third entry.
								params.put("time", String.valueOf(System.currentTimeMillis() / 1000L));
								params.put("id", String.valueOf(BMApi.getCpGameId()));
								params.put("sign", SignUtils.sign(params));
								AppIdApi.getPayAisleInfo(params, new ApiCallback<PayAisleInfoBean>() {
									@Override
									public void onSuccess(PayAisleInfoBean payAisleInfoBean) {
										if(payAisleInfoBean.getStatus() ==1){
											PayAisleInfoBean.ContentBean content = payAisleInfoBean.getContent();
											// When recharge is switched off the button is hidden.
											// Otherwise it is shown if any channel has switchFlag
											// 1 and code "bmb_recharge", and nothing hides it when
											// none matches.
											if(content.getAppRechargeSwitch().equals("off")) {
												openButton.setVisibility(View.GONE);
											} else{
												for(int i = 0;i<content.getChannelSwitches().size();i++){
													PayAisleInfoBean.ContentBean.ChannelSwitches channelSwitches = content.getChannelSwitches().get(i);
													if(channelSwitches.getSwitchFlag() ==1 && channelSwitches.getCode().equals("bmb_recharge")){
														openButton.setVisibility(View.VISIBLE);
													}
												}
											}
										}
									}

									// Failures are ignored, leaving the button as it was.
									@Override
									public void onFailure(String msg) {

									}
								});
							}
						}
					}

					@Override
					public void onFailure(String msg) {

					}
				});
				// The label is set before the callbacks return, so the button's click handler
				// takes the mall branch for this type.
				openButton.setText("打开八门币商城");
				selectedPosition = currentCardPosition;
				actionBar.setTitle("更换八门币卡", ResourceUtils.getColorId("bm_sdk_color_black_000000"));
				bmbCards = new ArrayList<CanUseCardVoucherBean.ContentBean.BmbCardBean>();
				JSONArray cardArray = canUseJson.getJSONArray("mCardList");
				for (int i = 0; i < cardArray.length(); i++) {
					// 获取数组里面的每一个json对象
					CanUseCardVoucherBean.ContentBean.BmbCardBean card = new Gson().fromJson(cardArray.getString(i), CanUseCardVoucherBean.ContentBean.BmbCardBean.class);
					bmbCards.add(card);
				}
				cardVoucherName.setText("八门币卡");
				cardVoucherNum.setText("(" + cardArray.length() + "张" + ")");
				notUseHint.setText("最多可选择使用一张八门币卡");
				bmbCardAdapter = new CardSwitchAdapter(BmPayAllCanUseCardVoucherActivity.this, bmbCards, selectedPosition);
				listView.setAdapter(bmbCardAdapter);
				// Same height rules as the voucher list, applied to the card count.
				if(isPortrait){
					if(bmbCards.size()>3 && bmbCards.size()<5){
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DensityUtils.dp2px(this, 242));
						listView.setLayoutParams(params);
					}else if(bmbCards.size()>=5){
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DensityUtils.dp2px(this, 300));
						listView.setLayoutParams(params);
					}
				}else{
					if(bmbCards.size()>3){
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DensityUtils.dp2px(this, 150));
						listView.setLayoutParams(params);
					}
				}
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						// The card adapter is updated through select rather than
						// setSelectedPosition; the result is sent the same way as for vouchers.
						bmbCardAdapter.select(position);
						selectedPosition = position;

						Intent intent = new Intent();
						intent.putExtra("bm_pay_cv_use_position", selectedPosition);
						setResult(Integer.parseInt(cardOrVoucherType), intent);
						finish();
					}
				});
			}
		} catch (JSONException e) {
		}

	}


	private void setupWindow() {

		StatusBarUtils.setStatusBar(this);

		Display d = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// The display counts as portrait if it is narrower than it is tall and gets 330x470 dp;
		// otherwise it gets 470x310 dp. The size is applied to both the root layout and the
		// window.
		if(d.getWidth()<d.getHeight()){
			isPortrait = true;
			p.width = DensityUtils.dp2px(this, 330); //宽度
			p.height = DensityUtils.dp2px(this, 470);	//高度
		}else{
			isPortrait = false;
			p.width = DensityUtils.dp2px(this, 470); //宽度
			p.height = DensityUtils.dp2px(this, 310);	//高度
		}
		layout = findViewById(ResourceUtils.getId("bm_cashflow_switch_cv_linear"));
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				p.width,
				p.height);
		layout.setLayoutParams(lp);
		getWindow().setAttributes(p);
		getWindow().setGravity(Gravity.CENTER);
	}

	/**
	 * Any key press, not only back, returns the current selection and finishes before passing the
	 * event on.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent intent = new Intent();
		intent.putExtra("bm_pay_cv_use_position", selectedPosition);
		setResult(Integer.parseInt(cardOrVoucherType), intent);
		finish();
		return super.onKeyDown(keyCode, event);
	}

}
