/*
 * Lets the user pick a preset recharge amount or type one, checks it, and hands it to
 * PayPresenter, which answers through the PayView callbacks below. The radio group and the amount
 * field mirror each other: checking a button copies its label into the field, and typing anything
 * else clears the check. On pay, the amount times 100 goes to checkPayChannel. checkChannelSwitch
 * then looks for the bmb_recharge switch and, if it is on, either opens PayChannelFragment
 * directly or first asks the server whether the user has a phone number, which may lead to the
 * bind-phone dialog. BMApi.isPayBmb is true only between onResume and onPause, and the amount
 * watcher is attached over the same span.
 */
package com.torvenix.sdk.ui.fragment.bmbPay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.dialog.BindPhoneDialog;
import com.torvenix.sdk.dialog.LoadingDialog;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.http.api.bmSdkApi.BmUserApi;
import com.torvenix.sdk.http.api.bmSdkApi.ResponseCallback;
import com.torvenix.sdk.http.common.CommonParams;
import com.torvenix.sdk.http.bean.PayAisleInfoBean;
import com.torvenix.sdk.ui.callback.PayView;
import com.torvenix.sdk.ui.fragment.BaseFragment;
import com.torvenix.sdk.ui.fragment.bmOrderRecord.BmOrderFragment;
import com.torvenix.sdk.ui.presenter.PayPresenter;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.utils.StringUtils;
import com.torvenix.sdk.widget.BmTopActionbar;
import com.torvenix.sdk.widget.XRadioGroup;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bmb recharge fragment.
 */
public class BmbPayFragment extends BaseFragment implements PayView{

    private static final String TAG = "BmbPayFragment";

    /**
     * Preset button last checked through a group listener. afterTextChanged compares the field
     * against its label, and it keeps its value after clearCheck, so typing that label back does
     * not clear the group again.
     */
    private RadioButton selectedRadio;
    private EditText amountEdit;
    /** Added in onResume and removed in onPause, so one watcher runs at a time. */
    private TextWatcher amountWatcher;
    private XRadioGroup moneyRadioGroup;
    private RadioButton defaultMoneyButton;
    private Button payButton;
    public BmTopActionbar actionBar;

    /**
     * Created in initPresenter and detached in onDestroyView. Its replies come back through
     * showLoading, showPayResult, checkChannelSwitch and the other PayView methods.
     */
    private PayPresenter presenter;
    /**
     * Built once in initView. showLoading and hideLoading test isShowing, so repeated calls
     * neither show it twice nor dismiss it when hidden.
     */
    private AlertDialog loadingDialog;

    @Override
    protected int getLayoutResId() {
        return ResourceUtils.getLayoutId("bm_fragment_cashflow_pay_bmb");
    }

    @Override
    protected void initPresenter() {
        presenter = new PayPresenter(getActivity(),this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detach();
    }

    @Override
    public void onResume() {
        // Set before super.onResume and cleared in onPause, so the flag is true only while this
        // page is resumed.
        BMApi.isPayBmb = true;
        super.onResume();

        // Listen for amount input limits
        amountEdit.addTextChangedListener(amountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //判断小数点后只能输入两位
                if (s.toString().contains(".")) {
                    // Keeps at most two digits after the point, e.g. "12.345": the point is at
                    // index 2 and 6-1-2 = 3 > 2, so the text is cut to index 2+3 and becomes
                    // "12.34".
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        // setText from inside onTextChanged fires this watcher again with the
                        // shortened text, which then passes every check.
                        amountEdit.setText(s);
                        amountEdit.setSelection(s.length());
                    }
                }
                //只输入小数点时，前面补0
                if (s.toString().trim().equals(".")) {
                    // A lone "." becomes "0.", and the cursor goes to index 2, after the point.
                    s = "0" + s;
                    amountEdit.setText(s);
                    amountEdit.setSelection(2);
                }

                //如果第一个数字为0，第二个不为点，就不允许输入
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    // A leading zero may only be followed by a point: "05" is cut back to "0",
                    // while "0.5" is kept. The return skips nothing else, since this is the last
                    // check.
                    if (!s.toString().substring(1, 2).equals(".")) {
                        amountEdit.setText(s.subSequence(0, 1));
                        amountEdit.setSelection(1);
                        return;
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the setText done by the group listener. In that
                // case the text equals the label, so the check is kept.
                if (!s.toString().equals(selectedRadio.getText().toString())) {
                    // The listener is taken off first so that clearCheck does not fire it and
                    // write the field again.
                    moneyRadioGroup.setOnCheckedChangeListener(null);//清除事件

                    moneyRadioGroup.clearCheck();

                    // Reinstalled listener, equivalent to the one in initView, except that it
                    // finds the button through getActivity() rather than rootView.
                    moneyRadioGroup.setOnCheckedChangeListener(new XRadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(XRadioGroup group, @IdRes int checkedId) {
                            selectedRadio = (RadioButton) getActivity().findViewById(checkedId);

                            amountEdit.setText(selectedRadio.getText().toString());
                            amountEdit.setSelection(amountEdit.length());
                        }
                    });
                }
            }
        });
    }

    @Override
    public void initView() {
        actionBar = rootView.findViewById(ResourceUtils.getId("bm_pay_bmb_actionbar"));

        defaultMoneyButton = rootView.findViewById(ResourceUtils.getId("bm_pay_bmb_default_money"));
        amountEdit = rootView.findViewById(ResourceUtils.getId("ed_inputmoney"));
        moneyRadioGroup = rootView.findViewById(ResourceUtils
                .getId("xradiogroup"));
        moneyRadioGroup
                .setOnCheckedChangeListener(new XRadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(XRadioGroup group,
                                                          @IdRes int checkedId) {

                        // Copies the checked button's label into the field and moves the cursor to
                        // its end.
                        selectedRadio = (RadioButton) rootView
                                .findViewById(checkedId);
                        amountEdit.setText(selectedRadio.getText()
                                .toString());

                        amountEdit.setSelection(amountEdit.length());

                    }
                });

        payButton = rootView.findViewById(ResourceUtils.getId("bmb_pay"));
        payButton.setOnClickListener(this);

        // Checking the default button runs the listener above, so the field starts filled with its
        // label.
        moneyRadioGroup.check(defaultMoneyButton.getId());

        initActionBar();
        loadingDialog = LoadingDialog.createProgressDialog(getContext(), "载入中，请稍候...");
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v == payButton) {
            String money = amountEdit.getText().toString();//金额
            //判断金额框输入内容的合法性
            if ("".equals(money)) {//为空

                showToast("请输入充值金额");
                return;
            }
            // An input of "0." parses as 0 and is then rejected by isAmountValid.
            float amount = Float.parseFloat(money);

            if(isAmountValid(amount)){
                // The amount is sent times 100, e.g. 12.5 becomes 1250.0.
                presenter.checkPayChannel(amount *100);
            }

        }
    }

    /**
     * Both ends are allowed: 1 and 10000 pass, while 0.99 and 10000.01 show the toast.
     */
    private boolean  isAmountValid(float amount){
        if(amount < 1||amount > 10000){
            showToast("充值金额为1-10000元以内");
            return false;
        }else{
            return  true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BMApi.isPayBmb = false;
        // Removing the watcher here matches the add in onResume, so watchers do not pile up over
        // repeated resumes.
        amountEdit.removeTextChangedListener(amountWatcher);
    }

    private void initActionBar() {
        actionBar.setMiddleTitle("充值八门币", ResourceUtils.getColorId("bm_sdk_color_black_000000"));
        actionBar.setLeftBtnResource(ResourceUtils.getDrawableId("back"));
        actionBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard for the focused view before popping, so it does not stay open
                // over the previous page.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                Activity activity = (Activity) context;
                if (activity.getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                }
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });

        actionBar.setRightTitle("明细", ResourceUtils.getColorId("bm_sdk_color_blue"));
        actionBar.getRightTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BmOrderFragment bmOrderFragment = new BmOrderFragment();
                // The "明细" title opens the order record list on top of this page.
                fragmentSwitcher.addToStack(bmOrderFragment);
            }
        });
    }

    @Override
    public void showLoading(String s) {
        if(loadingDialog != null && !loadingDialog.isShowing()){
            loadingDialog.show();
        }

    }

    @Override
    public void hideLoading() {
        if(loadingDialog != null && loadingDialog.isShowing())
        loadingDialog.dismiss();
    }

    @Override
    public void showError(String s) {
        showToast(s);
    }

    @Override
    public void onNetworkUnavailable(String s) {
        showToast("当前网络不可用");
    }

    @Override
    public void showPayResult(float amount) {
        // The amount is passed under "BmbAmount"; BmbPayResultFragment divides it by 100 for
        // display.
        BmbPayResultFragment resultFragment = new BmbPayResultFragment();
        Bundle bundle = new Bundle();
        bundle.putFloat("BmbAmount",amount);
        resultFragment.setArguments(bundle);
        fragmentSwitcher.addToStack(resultFragment);

    }

    @Override
    public void onPayPageClosed() {
    }

    @Override
    public void onBindError(String s) {
    }

    @Override
    public void checkChannelSwitch(float amount,PayAisleInfoBean payAisleInfoBean) {

        PayAisleInfoBean.ContentBean contentBean = payAisleInfoBean.getContent();

        // Every entry is scanned. If no entry has the code "bmb_recharge", nothing happens, and
        // each matching entry acts on its own.
        for (int i = 0; i < contentBean.getChannelSwitches().size(); i++) {

            PayAisleInfoBean.ContentBean.ChannelSwitches channelSwitches = contentBean.getChannelSwitches().get(i);

            // With the switch on, a phone number stored locally for the current user id lets the
            // flow go straight to the pay channel. With none stored, the server is asked first.
            if (channelSwitches.getSwitchFlag() == 1 && channelSwitches.getCode().equals("bmb_recharge")) {
                //判断充值入口是否开启

                if("".equals(StringUtils.nullToEmpty(BmUserPrefs.getTel(getActivity(), BmUserPrefs.getUserId(getActivity()))))) {

                    //这里发起网络请求，查找当前用户是否绑定手机号。

                    HashMap<String, String> params = CommonParams.buildCommonParams(context);
                    // The decoded stored user name is both the nameOrTel parameter and the second
                    // argument of searchUser.
                    params.put("nameOrTel", StringUtils.nullToEmpty(StringUtils.decode(BmUserPrefs.getUserName(context, BmUserPrefs.getUserId(context)))));
                    BmUserApi.searchUser(params, StringUtils.nullToEmpty(StringUtils.decode(BmUserPrefs.getUserName(context, BmUserPrefs.getUserId(context)))), new ResponseCallback<String>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onResponse(int stateCode, String content) {
                            // A status other than 1 shows the server's msg; a non-200 code, a JSON
                            // error or onFailure show the network error.
                            if (stateCode == 200) {
                                try {
                                    JSONObject object = new JSONObject(content);
                                    // Only status 1 is read further. Any other status shows the
                                    // server's msg.
                                    if (object.getInt("status") == 1) {

                                        String jsonContent = object.getString("content");
                                        final JSONObject jsonObject = new JSONObject(jsonContent);
                                        String tel = jsonObject.getString("tel");

                                        // The dialog opens only when tel is the literal text
                                        // "null". Any other value, including an empty one, goes
                                        // straight to the pay channel.
                                        if (!TextUtils.isEmpty(tel) && TextUtils.equals(tel, "null")) {
                                            showBindPhoneDialog();

                                        } else {
                                            //直接跳转到充值页
                                            goToPayChannel();
                                        }

                                    } else {
                                        showToast(object.getString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    showToast(context.getString(ResourceUtils.getStringResource("networkerror")));
                                }
                            } else {
                                showToast(context.getString(ResourceUtils.getStringResource("networkerror")));
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable, String errorMsg) {
                            showToast(context.getString(ResourceUtils.getStringResource("networkerror")));
                        }
                    });
                }else{
                    goToPayChannel();
                }

            } else if (channelSwitches.getSwitchFlag() != 1 && channelSwitches.getCode().equals("bmb_recharge")) {

                // The recharge entry exists but is switched off.
                showToast("抱歉,充值暂未开放,如有问题,请联系客服");
            }
        }
    }

    private void goToPayChannel(){
        // Reads the field again, so PayChannelFragment gets the typed string, not the value times
        // 100 sent to the presenter.
        String amount = amountEdit.getText().toString();
        PayChannelFragment payChannelFragment = new PayChannelFragment();
        payChannelFragment.setAmount(amount);
        fragmentSwitcher.addToStack(payChannelFragment);
    }

    private void showBindPhoneDialog(){
        // 绑定手机号提示
        final BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(
                getActivity(), true, "绑定手机号可增加账号安全系数，绑定后可使用手机号找回账密。");

        bindPhoneDialog.show();
        // The listener is set after show(). Only "not now" goes on to the pay channel from here,
        // and it dismisses the dialog after adding that page.
        bindPhoneDialog.getNotNowView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPayChannel();
                bindPhoneDialog.dismiss();

            }
        });
    }

}
