/*
 * Shows the account and password that a quick registration returned, then hands them on to the
 * login step. The constructor keeps both strings and sets the layout. The init hooks then bind the
 * views, fill in the labelled text and wire the single button. That button opens LoginDialog with
 * the same credentials and callback, then closes this dialog.
 */
package com.torvenix.sdk.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvenix.sdk.CallbackListener;
import com.torvenix.sdk.dialog2.BaseDialog;
import com.torvenix.sdk.utils.ResourceUtils;

/**
 * 快速注册结果：显示服务器生成的账号和密码，“进入游戏”用这组账号密码登录。
 */
public class QuickRegisterDialog extends BaseDialog {

    private String userName;
    private String password;
    private TextView userNameView;
    private TextView passwordView;
    private Button enterGameButton;

    /**
     * initViews looks its views up by id in the layout set on the last line of this constructor.
     */
    public QuickRegisterDialog(Context context, String userName, String password, CallbackListener callbackListener) {
        super(context, callbackListener);
        this.userName = userName;
        this.password = password;
        setContentView(ResourceUtils.getLayoutId("bm_dialog_quick_register"));
    }

    @Override
    protected void initViews() {
        userNameView = findViewById(ResourceUtils.getId("tv_dialogQuickRegister_userName"));
        passwordView = findViewById(ResourceUtils.getId("tv_dialogQuickRegister_password"));
        enterGameButton = findViewById(ResourceUtils.getId("btn_dialogQuickRegister_enterGame"));
    }

    @Override
    protected void initData() {
        // The labels are added in code, so a userName of "abc" is shown as "账号：abc".
        userNameView.setText("账号：" + userName);
        passwordView.setText("密码：" + password);
    }

    @Override
    protected void initEvents() {
        enterGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoginDialog(context, userName, password, callbackListener).show();
                dismiss();
            }
        });
    }
}
