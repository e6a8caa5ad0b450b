/*
 * Shows the pop-up announcements passed in the intent extra "popMsgs" inside a centered,
 * fixed-size dialog window with a looping banner that does not autoplay. setupWindow sizes the
 * window before the views are bound. The confirm button sets isRead false on every announcement,
 * writes the list back through the announcement DAO in one transaction, and finishes; a second
 * later it posts MessageEvent(-1) on the default EventBus.
 */
package com.torvenix.sdk.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torvenix.bamenshenqi.paysdk.R;
import com.torvenix.core.db.provider.DatabaseProvider;
import com.torvenix.sdk.event.MessageEvent;
import com.torvenix.sdk.http.bean.MessageCenter.AnnouncementBean;
import com.torvenix.sdk.ui.view.banner.BannerImageLoader;
import com.torvenix.sdk.ui.view.banner.BannerViewPager;
import com.torvenix.sdk.utils.DensityUtils;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AnnouncementActivity extends Activity {
	private RelativeLayout layout;
	private Button gotItButton;
	private BannerViewPager bannerViewPager;
	private List<AnnouncementBean> announcements = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getLayoutId("bm_announcement_layout"));
		setupWindow();

		Bundle bundle = getIntent().getExtras();
		// The extra must hold a List<AnnouncementBean>; the cast is unchecked, so a list of
		// another element type fails only when an element is used.
		announcements = (List<AnnouncementBean>) bundle.getSerializable("popMsgs");
		bannerViewPager = findViewById(ResourceUtils.getId("announcement_viewPager"));
		gotItButton = findViewById(ResourceUtils.getId("announcement_inow"));
		gotItButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("CheckResult")
			@Override
			public void onClick(View v) {
				if(announcements!=null){
					for(int index = 0; index<announcements.size();index++){
						announcements.get(index).setIsRead(false);
					}
				}
				DatabaseProvider.getInstance().getDbManager(AnnouncementActivity.this).getAnnouncementBeanDao().updateInTx(announcements);
				finish();
				// The delayed post runs on the button's view handler after finish() has been
				// called, so subscribers receive the event one second after the dialog starts
				// closing.
				gotItButton.postDelayed(new Runnable() {
					@Override
					public void run() {
						EventBus.getDefault().post(new MessageEvent(-1));
					}
				},1000);
			}
		});

		bannerViewPager.setImages(announcements, new BannerImageLoader() {
			@Override
			public void displayImage(Context context, Object model, ImageView view) {
				// Every page shows the launcher icon; the model object is ignored.
				view.setImageResource(R.drawable.ic_launcher);
			}
		}).setPageTransformer(null).setAutoPlay(false).setOnBannerClickListener(new BannerViewPager.OnBannerClickListener() {
			@Override
			public void onBannerClick(View view, int position) {
				// Tapping a banner only toasts the page position.
				Toast.makeText(AnnouncementActivity.this, "" + position, Toast.LENGTH_SHORT).show();
			}
		}).setCanLoop(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	private void setupWindow() {

		StatusBarUtils.setStatusBar(this);

		Display d = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// Portrait gets 330x470 dp and landscape 470x310 dp; the same size is applied to both the
		// root layout and the window attributes.
		if(d.getWidth()<d.getHeight()){
			p.width = DensityUtils.dp2px(this, 330); //宽度
			p.height = DensityUtils.dp2px(this, 470);	//高度
		}else{
			p.width = DensityUtils.dp2px(this, 470); //宽度
			p.height = DensityUtils.dp2px(this, 310);	//高度
		}
		layout = findViewById(ResourceUtils.getId("announcement_linear"));
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				p.width,
				p.height);
		layout.setLayoutParams(lp);
		getWindow().setAttributes(p);
		getWindow().setGravity(Gravity.CENTER);

	}
}
