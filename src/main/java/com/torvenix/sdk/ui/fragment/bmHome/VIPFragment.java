/*
 * Builds the VIP page. initData starts the spinner and asks VipPresenter for the VIP data. It also
 * fetches the user extension record itself, only to decide whether the top-up link is shown. When
 * showAllVip arrives, it stores the level list and total recharge, fills the privilege grid and
 * requests the user's grade. showVipGrade then uses those stored values to choose three
 * consecutive level icons, their thresholds and the range of the read-only bar. Grid taps send
 * privilege codes to an in-SDK web page or to PageJumpUtils, and the action bar handles back
 * navigation and an introduction page.
 */
package com.torvenix.sdk.ui.fragment.bmHome;

import android.app.FragmentManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.adapter.cashflow.VipPrivilegeAdapter;
import com.torvenix.sdk.http.api.callback.ApiCallback;
import com.torvenix.sdk.http.api.bmSdkApi.BmUserApi;
import com.torvenix.sdk.http.bean.AllVipBean;
import com.torvenix.sdk.http.bean.UserExtendBean;
import com.torvenix.sdk.http.bean.VipGradeBean;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.ui.callback.VipView;
import com.torvenix.sdk.ui.presenter.cashflow.VipPresenter;
import com.torvenix.sdk.ui.fragment.BaseFragment;
import com.torvenix.sdk.ui.fragment.bmbPay.BmbPayFragment;
import com.torvenix.sdk.utils.PageJumpUtils;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.utils.StringUtils;
import com.torvenix.sdk.widget.BmTopActionbar;
import com.torvenix.sdk.widget.MyGridView;
import com.torvenix.sdk.widget.refreshload.CommonProgressBar;

import java.util.List;

/**
 * Acts as the VipPresenter's view: showAllVip, showVipGrade and showOffline are the callbacks that
 * drive all the data-dependent UI; the loading and error callbacks do nothing.
 */
public class VIPFragment extends BaseFragment implements VipView {

    private BmTopActionbar actionBar;

    private CommonProgressBar progressBar;

    /**
     * 累计充值金额
     */
    private TextView privilegeMoneyText;

    /**
     * 第一档等级所需累计充值金额
     */
    private TextView integralOneText;

    /**
     * 第二档等级所需累计充值金额
     */
    private TextView integralTwoText;

    /**
     * 第三档等级所需累计充值金额
     */
    private TextView integralThreeText;

    /**
     * 币数量
     */
    private TextView bmbBeanText;

    /**
     * 当前VIP等级
     */
    private TextView gradeText;

    /**
     * 第一档等级图标
     */
    private ImageView gradeOneImage;

    /**
     * 第二档等级图标
     */
    private ImageView gradeTwoImage;

    /**
     * 第三档等级图标
     */
    private ImageView gradeThreeImage;

    /**
     * 进度条
     */
    private SeekBar seekBar;

    /**
     * Hidden in initData and shown only by showAllVip, so the grid never appears before an adapter
     * is set.
     */
    private MyGridView gridView;
    /**
     * Replaced on every showAllVip; the grid click handler reads privileges from it by position,
     * so clicks always use the latest list.
     */
    private VipPrivilegeAdapter privilegeAdapter;

    /**
     * Created in initData and detached in onDestroyView, so initData must have run before the view
     * is destroyed.
     */
    private VipPresenter presenter;

    /**
     * 跳转充值
     */
    private TextView jumpPayText;

    /**
     * Made visible only by showOffline; nothing here hides it again.
     */
    private LinearLayout offlineLayout;
    /**
     * Set by showAllVip and indexed by showVipGrade and showGradeLevels, where entry i is treated
     * as level i + 1 and the last entry as the top level.
     */
    private List<AllVipBean.ContentBean.UserVipLevelsBean> vipLevels;
    /**
     * Progress value for the bar; it stays 0 when the VIP data carries no userExtend.
     */
    private int totalRecharge;

    @Override
    protected int getLayoutId() {
        // The layout is looked up by name through ResourceUtils at runtime instead of through a
        // compiled R field.
        return ResourceUtils.getLayoutResource("bm_fragment_cashflow_all_vip");
    }

    @Override
    protected void initData() {

        // The grid stays hidden until showAllVip has data for it.
        gridView.setVisibility(View.GONE);

        // Guarded because the progress bar comes from a runtime id lookup in initView.
        if (progressBar != null) {
            progressBar.startLoading();
        }

        presenter = new VipPresenter(context, this);
        // Results come back through showAllVip, or through showOffline when the load cannot reach
        // the server.
        presenter.loadAllVip();

        // Runs alongside the presenter load and is independent of it. The user id and encoded
        // token are read from BmUserPrefs, and the only effect is the visibility of the top-up
        // link.
        BmUserApi.fetchUserExtend(String.valueOf(BmUserPrefs.getUserId(context)), StringUtils.encode(BmUserPrefs.getToken(context)), new ApiCallback<UserExtendBean>() {
            @Override
            public void onSuccess(UserExtendBean userExtendBean) {
                // Only status 1 changes the link: rechargeBmb "1" shows it and any other value
                // hides it. Any other status leaves the visibility from the layout.
                if (userExtendBean.status == 1) {
                    if (userExtendBean.content.switchVo.rechargeBmb.equals("1")){
                        jumpPayText.setVisibility(View.VISIBLE);
                    }else {
                        jumpPayText.setVisibility(View.GONE);
                    }
                }
            }

            // A failed fetch is ignored, so the link keeps whatever visibility the layout gave it.
            @Override
            public void onFailure(String msg) {

            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the presenter created in initData.
        presenter.detachView();
    }

    @Override
    protected void initView() {
        actionBar = rootView.findViewById(ResourceUtils.getIdResource("bm_all_vip_actionbar"));
        // Must come after the findViewById above, because initActionBar dereferences actionBar.
        initActionBar();

        offlineLayout =rootView.findViewById(ResourceUtils.getIdResource("bm_all_vip_offline"));
        progressBar = rootView.findViewById(ResourceUtils.getIdResource("bm_vip_progressBar"));

        privilegeMoneyText = rootView.findViewById(ResourceUtils.getIdResource("txt_privile_money"));
        seekBar = rootView.findViewById(ResourceUtils.getIdResource("vip_seek_bar"));
        // Consuming every touch makes the bar display-only, so its position changes only through
        // updateProgress.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 设置为不能响应拖动
                // 将该View的onTouch事件返回true：我已经处理该事件，不要再传递给其他View了！！！
                return true;
            }
        });

        integralOneText = rootView.findViewById(ResourceUtils.getIdResource("txt_vipintegral_one"));
        integralTwoText = rootView.findViewById(ResourceUtils.getIdResource("txt_vipintegral_two"));
        integralThreeText = rootView.findViewById(ResourceUtils.getIdResource("txt_vipintegral_free"));

        bmbBeanText = rootView.findViewById(ResourceUtils.getIdResource("txt_privile_bmbean"));
        gradeText = rootView.findViewById(ResourceUtils.getIdResource("txt_privile_grade"));

        gradeOneImage = rootView.findViewById(ResourceUtils.getIdResource("iv_vipgrade_one"));
        gradeTwoImage = rootView.findViewById(ResourceUtils.getIdResource("iv_vipgrade_two"));
        gradeThreeImage = rootView.findViewById(ResourceUtils.getIdResource("iv_vipgrade_free"));
        jumpPayText = rootView.findViewById(ResourceUtils.getIdResource("bm_vip_jump_pay"));
        // The fragment itself is the listener; onClick acts only when the view is jumpPayText.
        jumpPayText.setOnClickListener(this);
        gridView = rootView.findViewById(ResourceUtils.getIdResource("grid_view"));

        // 获取屏幕方向
        int orientation = getResources().getConfiguration().orientation;
        // The orientation is read once, when the view is built: 4 columns in landscape and 3
        // otherwise.
        gridView.setNumColumns(orientation ==
                Configuration.ORIENTATION_LANDSCAPE ? 4 : 3);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // An item reacts only when both functionFlag and permissionMark are 1; any other
                // item does nothing when tapped.
                if (privilegeAdapter.getPrivilege(i).functionFlag == 1 && privilegeAdapter.getPrivilege(i).permissionMark == 1) {
                    onPrivilegeItemClick(privilegeAdapter.getPrivilege(i).code);
                }
            }
        });

        gridView.setFocusable(false);
    }

    private void initActionBar() {
        actionBar.setMiddleTitle("VIP特权", ResourceUtils.getColorResource("bm_sdk_color_black_000000"));
        actionBar.setRightTitle("介绍", ResourceUtils.getColorResource("bm_sdk_color_blue"));

        actionBar.setLeftBtnResource(ResourceUtils.getDrawableResource("back"));
        actionBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After a successful payment, back pops the whole stack down to and including
                // entry 0 and clears the shared static flag, so later back presses pop one entry
                // at a time again.
                if (BMApi.isPaySuccess) {
                    if (getFragmentManager() != null) {
                        getFragmentManager().popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    BMApi.isPaySuccess = false;
                } else {
                    if (getFragmentManager() != null) {
                        getFragmentManager().popBackStack();
                    }
                }
            }
        });
        actionBar.getRightTitle().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The introduction page is a WebviewFragment with showUrlType 2; the bmbCard
                // privilege uses type 0 for its page.
                WebviewFragment webviewFragment = new WebviewFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("showUrlType", 2);
                webviewFragment.setArguments(bundle);
                pageNavigator.navigateTo(webviewFragment);
            }
        });
    }

    /**
     * Each known code opens a PageJumpUtils page with its own title, except bmbCard, which opens
     * the in-SDK type 0 web page. Unknown codes are ignored.
     */
    private void onPrivilegeItemClick(String code) {
        switch (code) {
            case "show":
                showPrivilege("展示特权");
                break;
            case "bmbCard":
                WebviewFragment webviewFragment = new WebviewFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("showUrlType", 0);
                webviewFragment.setArguments(bundle);
                pageNavigator.navigateTo(webviewFragment);
                break;
            case "task":
                showPrivilege("任务特权");
                break;
            case "shopping":
                showPrivilege("商城特权");
                break;
            case "active":
                showPrivilege("活动特权");
                break;
            case "uploadhead":
                showPrivilege("自定义头像");
                break;
            case "lottery":
                showPrivilege("抽奖特权");
                break;
            case "repair":
                showPrivilege("补签卡特权");
                break;
            case "birthday":
                showPrivilege("生日福利");
                break;
            case "giftbag":
                showPrivilege("VIP游戏礼包");
                break;
            default:
                break;
        }
    }

    /**
     * These privileges are used in the Bamen app, so its page of that name is opened.
     */
    private void showPrivilege(String title) {
        // The title string alone is what PageJumpUtils receives to pick the page.
        PageJumpUtils.jumpToPage(context, title);
    }

    @Override
    public void onClick(View v) {
        if (v == jumpPayText){
            BmbPayFragment fragment = new BmbPayFragment();
            pageNavigator.navigateTo(fragment);
        }
    }

    @Override
    public void showLoading(String msg) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showError(String msg) {

    }

    /**
     * Stops the spinner and shows the offline layout, while the grid stays hidden from initData.
     */
    @Override
    public void showOffline(String msg) {
        progressBar.stopLoading();
        offlineLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showAllVip(AllVipBean bean) {
        // When content is null the method returns at once, so the spinner keeps running and the
        // grid stays hidden.
        if (bean.content == null) {
            return;
        } else {
            progressBar.stopLoading();
            gridView.setVisibility(View.VISIBLE);
            if (bean.content.userExtend != null) {
                privilegeMoneyText.setText("累计充值消费金额：" + bean.content.userExtend.totalRechargeStr);
            }
            // The grade request is issued only from here, so showVipGrade can rely on the level
            // list and recharge total that this call stores.
            presenter.loadVipGrade();
            vipLevels = bean.content.userVipLevels;
            if (bean.content.userExtend != null) {
                // Taken from the same userExtend as the labels above; without it the bar's
                // progress stays 0.
                totalRecharge = bean.content.userExtend.totalRecharge;
                bmbBeanText.setText(String.valueOf(bean.content.userExtend.bmbAmountStr));
            }

            // The adapter is rebuilt from the privilege list each time and then set on the grid,
            // so the click handler sees the new data.
            privilegeAdapter = new VipPrivilegeAdapter(bean.content.userVipPrivilegeVo, context);
            gridView.setAdapter(privilegeAdapter);
        }

    }

    @Override
    public void showVipGrade(VipGradeBean bean) {
        // On status 1 the label shows "VIP" plus the user's level, and the top level is taken from
        // the last entry of vipLevels.
        if (bean.status == 1) {
            gradeText.setText("VIP" + bean.getContent().level);
            int level = vipLevels.get(vipLevels.size() - 1).level;
            showGradeLevels(bean.getContent().level, level);
        } else {
            //最大值
            int max = vipLevels.get(vipLevels.size() - 1).neededAmount / 100;
            setGradeIcon(gradeThreeImage, 3, false);
            integralThreeText.setText(String.valueOf(vipLevels.get(2).neededAmountStr));
            setGradeIcon(gradeTwoImage, 2, false);
            integralTwoText.setText(String.valueOf(vipLevels.get(1).neededAmountStr));
            setGradeIcon(gradeOneImage, 1, false);
            integralOneText.setText(String.valueOf(vipLevels.get(0).neededAmountStr));

            updateProgress(max, 0);
        }

    }

    /**
     * The three slots show three consecutive levels. Entry i of vipLevels holds level i + 1, so
     * icon n pairs with entry n - 1. The bar's max is the threshold of the highest level in the
     * window, and its progress is totalRecharge. If the current level exceeds the top level, no
     * branch matches and the slots keep what they showed before.
     */
    private void showGradeLevels(int currentLevel, int topLevel) {
        //如果等级是1，且最高等级大于2
        if (currentLevel == 1 && topLevel > 2) {
            integralThreeText.setText(vipLevels.get(2).neededAmountStr);
            setGradeIcon(gradeThreeImage, 3, false);
            integralTwoText.setText(vipLevels.get(1).neededAmountStr);
            setGradeIcon(gradeTwoImage, 2, false);
            integralOneText.setText(vipLevels.get(0).neededAmountStr);
            setGradeIcon(gradeOneImage, 1, true);
            // The bar spans up to the level 3 threshold, with only slot one lit for level 1.
            updateProgress(vipLevels.get(2).neededAmount, totalRecharge);
        } else if (topLevel - currentLevel >= 2) {
            //最高等级减当前等级大于等于2
            integralThreeText.setText(vipLevels.get(currentLevel + 1).neededAmountStr);
            setGradeIcon(gradeThreeImage, currentLevel + 2, false);
            integralTwoText.setText(vipLevels.get(currentLevel).neededAmountStr);
            setGradeIcon(gradeTwoImage, currentLevel + 1, false);
            integralOneText.setText(vipLevels.get(currentLevel - 1).neededAmountStr);
            setGradeIcon(gradeOneImage, currentLevel, true);
            // 进度
            updateProgress(vipLevels.get(currentLevel + 1).neededAmount, totalRecharge);
        } else if (topLevel - currentLevel == 1) {
            // One below the top, the slots show the last three entries, with the icon numbers
            // taken from vipLevels.size(). For example, with current 8 and a 9-entry list, levels
            // 7 and 8 are lit and 9 is not.
            integralThreeText.setText(vipLevels.get(vipLevels.size() - 1).neededAmountStr);
            setGradeIcon(gradeThreeImage, vipLevels.size(), false);
            integralTwoText.setText(vipLevels.get(vipLevels.size() - 2).neededAmountStr);
            setGradeIcon(gradeTwoImage, vipLevels.size() - 1, true);
            // With a top level of 2 or less, slot one is left as it was.
            if (topLevel > 2) {
                integralOneText.setText(vipLevels.get(vipLevels.size() - 3).neededAmountStr);
                setGradeIcon(gradeOneImage, vipLevels.size() - 2, true);
            }
            // 进度
            updateProgress(vipLevels.get(vipLevels.size() - 1).neededAmount, totalRecharge);
        } else if (topLevel - currentLevel == 0) {
            // VIP满级
            integralThreeText.setText(vipLevels.get(vipLevels.size() - 1).neededAmountStr);
            // At the top level all three slots are lit. A progress value above the max is clamped
            // by the SeekBar, so the bar shows as full.
            setGradeIcon(gradeThreeImage, vipLevels.size(), true);
            integralTwoText.setText(vipLevels.get(vipLevels.size() - 2).neededAmountStr);
            setGradeIcon(gradeTwoImage, vipLevels.size() - 1, true);
            integralOneText.setText(vipLevels.get(vipLevels.size() - 3).neededAmountStr);
            setGradeIcon(gradeOneImage, vipLevels.size() - 2, true);
            // 进度
            updateProgress(vipLevels.get(vipLevels.size() - 1).neededAmount, totalRecharge);
        }
    }

    /**
     * 设置vip图标
     */
    private void setGradeIcon(ImageView gradeImage, int level, boolean lit) {
        // Only levels 1 to 9 have icons; any other value leaves the image unchanged. lit selects
        // the lit variant.
        switch (level) {
            case 1: {
                if (lit) {
                    gradeImage.setImageResource(ResourceUtils.getDrawableResource("vip1_on"));
                } else {
                    gradeImage.setImageResource(ResourceUtils.getDrawableResource("vip1_off"));
                }
            }
            break;
            case 2: {
                if (lit) {
                    gradeImage.setImageResource(ResourceUtils.getDrawableResource("vip2_on"));
                } else {
                    gradeImage.setImageResource(ResourceUtils.getDrawableResource("vip2_off"));
                }
            }
            break;
            case 3: {
                if (lit) {
                    gradeImage.setImageResource(ResourceUtils.getDrawableResource("vip3_on"));
                } else {
                    gradeImage.setImageResource(ResourceUtils.getDrawableResource("vip3_off"));
                }
            }
            break;
            case 4: {
                if (lit) {
                    gradeImage.setImageResource(ResourceUtils.getDrawableResource("vip4_on"));
                } else {
                    gradeImage.setImageResource(ResourceUtils.getDrawableResource("vip4_off"));
                }
            }
            break;
            case 5: {
                if (lit) {
                    gradeImage.setImageResource(ResourceUtils.getDrawableResource("vip5_on"));
                } else {
                    gradeImage.setImageResource(ResourceUtils.getDrawableResource("vip5_off"));
                }
            }
            break;
            case 6: {
                if (lit) {
                    gradeImage.setImageResource(ResourceUtils.getDrawableResource("vip6_on"));
                } else {
                    gradeImage.setImageResource(ResourceUtils.getDrawableResource("vip6_off"));
                }
            }
            break;
            case 7: {
                if (lit) {
                    gradeImage.setImageResource(ResourceUtils.getDrawableResource("vip7_on"));
                } else {
                    gradeImage.setImageResource(ResourceUtils.getDrawableResource("vip7_off"));
                }
            }
            break;
            case 8: {
                if (lit) {
                    gradeImage.setImageResource(ResourceUtils.getDrawableResource("vip8_on"));
                } else {
                    gradeImage.setImageResource(ResourceUtils.getDrawableResource("vip8_off"));
                }
            }
            break;
            case 9: {
                if (lit) {
                    gradeImage.setImageResource(ResourceUtils.getDrawableResource("vip9_on"));
                } else {
                    gradeImage.setImageResource(ResourceUtils.getDrawableResource("vip9_off"));
                }
            }
            break;
        }
    }

    /**
     * 设置进度条
     */
    private void updateProgress(int max, int progress) {
        // Max is set before progress because ProgressBar clamps progress to the current max;
        // setting progress first against a smaller old max would cut it short.
        seekBar.setMax(max);
        seekBar.setProgress(progress);
    }
}
