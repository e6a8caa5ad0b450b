/*
 * Shows a password-recovery prompt, chosen by which of the given phone number and e-mail are
 * non-empty, with buttons that open the matching next dialog. All three action buttons start
 * hidden. Exactly one of the four branches in onViewInflated runs and reveals the buttons that
 * apply. Each button shows its new dialog first and then dismisses this one, passing on the same
 * context and callbackListener.
 */
package com.torvenix.sdk.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torvenix.sdk.CallbackListener;
import com.torvenix.sdk.dialog2.BaseDialog;
import com.torvenix.sdk.utils.ResourceUtils;

public class TipsDialog extends BaseDialog {


    private String account;

    private TextView tipsText;

    private TextView findByEmailButton;

    private TextView findByTelButton;

    private TextView backToLoginButton;

    private String tel;

    private String email;

    public TipsDialog(Context context, String account, String tel, String email, CallbackListener callbackListener) {
        super(context, callbackListener);
        this.account = account;
        this.tel = tel;
        this.email = email;
        setContentView(ResourceUtils.getLayoutResource("bm_dialog_tips"));
        // Views are looked up here, right after setContentView, rather than in initViews, which is
        // left empty.
        onViewInflated();
    }

    private void onViewInflated() {
        tipsText = findViewById(ResourceUtils.getIdResource("tv_dialogTips_telTips"));
        findByEmailButton = findViewById(ResourceUtils.getIdResource("tv_dialogTips_findByEmail"));
        findByEmailButton.setVisibility(View.GONE);
        findByTelButton = findViewById(ResourceUtils.getIdResource("tv_dialogTips_findByTel"));
        findByTelButton.setVisibility(View.GONE);
        backToLoginButton = findViewById(ResourceUtils.getIdResource("tv_dialogTips_backToLogin"));
        backToLoginButton.setVisibility(View.GONE);

        findByEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The next dialog is shown before this one is dismissed. isShowing keeps dismiss
                // from running on a dialog that is already closed.
                new VerificationEmailDialog(context, account, email, callbackListener).show();
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        findByTelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new VerificationTelDialog(context, tel, callbackListener).show();
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        backToLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new LoginFormDialog(context, callbackListener).show();
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        // The four branches cover every combination of empty and non-empty tel and email, so one
        // always runs. When both are present, the phone is offered first and e-mail is the
        // alternative.
        if (TextUtils.isEmpty(tel) && TextUtils.isEmpty(email)) {
            tipsText.setText("此帐号没有绑定手机或邮箱，请联系客服QQ：123456789。");
            backToLoginButton.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(email) && TextUtils.isEmpty(tel)) {
            tipsText.setText("你的帐号没有绑定手机号，可以用邮箱" + email + "找回,要使用该邮箱回密码吗？");
            findByEmailButton.setVisibility(View.VISIBLE);
            findByTelButton.setVisibility(View.GONE);
            findByEmailButton.setText("邮箱找回");

        } else if (TextUtils.isEmpty(email) && !TextUtils.isEmpty(tel)) {
            // Only the masked number is shown, e.g. "13812345678" becomes "138****5678".
            tipsText.setText("你的帐号已绑定手机号" + maskPhone(tel) + ",要使用该手机号收取短信验证码找回密码吗？");
            findByEmailButton.setVisibility(View.GONE);
            findByTelButton.setVisibility(View.VISIBLE);
            findByTelButton.setText("好的");
        } else if (!TextUtils.isEmpty(tel) && !TextUtils.isEmpty(email)) {
            tipsText.setText("你的帐号已绑定手机号" + maskPhone(tel) + ",要使用该手机号收取短信验证码找回密码吗？");
            findByEmailButton.setVisibility(View.VISIBLE);
            findByEmailButton.setText("不了，我要用绑定邮箱找回");
            findByTelButton.setVisibility(View.VISIBLE);
            findByTelButton.setText("好的");
        }
    }

    // Replaces the characters at positions 3 to 6 with '*'
    private String maskPhone(String tel) {
        // Works for any length, because indices 3 to 6 are masked only where they exist. For
        // example, "12345" becomes "123**", and a number of three or fewer characters comes back
        // unchanged. tel must not be null; it is only passed after TextUtils.isEmpty(tel) returned
        // false.
        StringBuilder maskedTel = new StringBuilder();
        for (int i = 0; i < tel.length(); i++) {
            char c = tel.charAt(i);
            if (i >= 3 && i <= 6) {
                maskedTel.append('*');
            } else {
                maskedTel.append(c);
            }
        }
        return maskedTel.toString();
    }


    @Override
    protected void initEvents() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {

    }
}
