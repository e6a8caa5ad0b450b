/*
 * Shows the current user's name and phone from BmUserPrefs and opens child dialogs to change the
 * name, bind or change the phone, or change the password. The name and phone dialogs report back
 * through ResultListener, and their success callbacks update the labels here without rereading
 * prefs. While this dialog is open, it turns off and hides the float view through BMApi, and it
 * turns it back on when dismissed.
 */
package com.torvenix.sdk.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.CallbackListener;
import com.torvenix.sdk.dialog2.BaseDialog;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.utils.StringUtils;

/**
 * 用户信息
 */
public class UserInfoDialog extends BaseDialog {

    private final int flag = 1;
    private TextView usernameView, telView, modifyUsernameView;
    private TextView modifyTelView, modifyPwdView;
    private TextView qqView, groupView;

    public UserInfoDialog(Context context, CallbackListener callbackListener) {
        super(context, callbackListener);
        setContentView(ResourceUtils.getLayoutId("bm_layout_dialog_user_info"));
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void initViews() {
        usernameView = findViewById(ResourceUtils.getId("bm_layout_dialog_user_by_floatview_textview_username"));
        telView = findViewById(ResourceUtils.getId("bm_layout_dialog_user_by_floatview_textview_tel"));
        modifyUsernameView = findViewById(ResourceUtils.getId("id_tv_userInfo_modify_username"));
        modifyTelView = findViewById(ResourceUtils.getId("id_tv_userInfo_modify_tel"));
        modifyPwdView = findViewById(ResourceUtils.getId("id_tv_userInfo_modify_pwd"));
        qqView = findViewById(ResourceUtils.getId("bm_kefu_qq"));
        groupView = findViewById(ResourceUtils.getId("bm_player_group"));
    }

    @Override
    protected void initEvents() {
        // The name goes through StringUtils.decode before display; the phone is shown as stored.
        usernameView.setText(StringUtils.decode(BmUserPrefs.getUserName(context, BmUserPrefs.getUserId(context))));
        telView.setText(BmUserPrefs.getTel(context, BmUserPrefs.getUserId(context)));
        //判断手机号
        if (!TextUtils.isEmpty(BmUserPrefs.getTel(context, BmUserPrefs.getUserId(context)))) {
            // Uses the same emptiness test that BindTelDialog uses to choose its mode, so this
            // label matches the title the child dialog will show.
            modifyTelView.setText("修改");
        } else {
            modifyTelView.setText("绑定");
        }
        //判断是否能修改用户名
        int canUpdateUserName = BmUserPrefs.getCanUpdateUserName(context);
        // A stored value of 1 hides the modify link; INVISIBLE keeps its layout space.
        if (canUpdateUserName == 1) {
            modifyUsernameView.setVisibility(View.INVISIBLE);
        }
        modifyUsernameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //修改用户名
                ModifyUsernameDialog dialog = new ModifyUsernameDialog(context, callbackListener);
                dialog.setResultListener(new ResultListener() {
                    @Override
                    public void onSuccess(String tel, String username) {
                        // The link is hidden again after one successful change.
                        if (usernameView != null) {
                            usernameView.setText(username);
                            modifyUsernameView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                });
                dialog.show();
            }
        });
        modifyTelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //绑定手机号
                BindTelDialog dialog = new BindTelDialog(context, callbackListener);
                // On success the phone label is updated and the link text switches to change mode,
                // since a number is now stored; a failure changes nothing here.
                dialog.setResultListener(new ResultListener() {
                    @Override
                    public void onSuccess(String tel, String username) {
                        telView.setText(tel);
                        modifyTelView.setText("修改");
                    }

                    @Override
                    public void onFailure() {
                    }
                });
                dialog.show();
            }
        });
        modifyPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //修改密码
                UpdatePwdDialog dialog = new UpdatePwdDialog(context, callbackListener);
                // Opened without a result listener, so nothing in this dialog changes after a
                // password update.
                dialog.show();
            }
        });
        qqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The QQ number is whatever text the view currently shows, trimmed, and it is
                // handed to openQqChat.
                String qq = qqView.getText().toString().trim();
                openQqChat(qq);
            }
        });
        groupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fixed key string is passed to openQrCode; it is not read from prefs or from
                // the layout.
                String key = "pWvkky_5HfiUoJYzuFpJfhgj2IQaaEk5";
                openQrCode(key);
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void show() {
        //关闭悬浮球
        BMApi.canShowFloatView = false;
        //同时隐藏悬浮球
        BMApi.hideFloatView();
        // The float view is switched off before the dialog appears, and dismiss restores it.
        super.show();
    }

    @Override
    public void dismiss() {
        // Runs on every close path, including outside taps and back, since Android's cancel ends
        // in dismiss.
        BMApi.canShowFloatView = true;
        BMApi.showFloatView();
        super.dismiss();
    }

    /**
     * BindTelDialog passes (tel, null) and ModifyUsernameDialog passes (null, username).
     */
    public interface ResultListener {

        void onSuccess(String tel, String username);

        /**
         * Takes no details; both callers in this dialog leave it empty.
         */
        void onFailure();
    }
}
