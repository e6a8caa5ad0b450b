/*
 * Embeds the SDK into a bare activity: onCreate makes a BMApi for GAME_ID and the package name,
 * then builds a vertical column of four buttons whose actions open login, start a payment, and
 * show or hide the float view. A single listener receives every login, logout and payment callback
 * and prints it, and onDestroy passes teardown to the SDK instance.
 */
package com.torvenix.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.BMError;
import com.torvenix.sdk.CallbackListener;

/**
 * The game's part in the example start: what a game does to embed the SDK, and no more.
 * Its buttons make the calls a game wires to its own buttons; every callback is printed.
 */
public class GameActivity extends Activity {

    public static final int GAME_ID = 1001;

    /**
     * Set in onCreate and used by the login action and by onDestroy, so both rely on onCreate
     * having run first.
     */
    BMApi bmApi;
    /**
     * One shared instance is passed to both the login and the payment calls, so all of their
     * callbacks land here.
     */
    final CallbackListener listener = new CallbackListener() {
        @Override
        public void onLoginSuccess(Bundle bundle) {
            System.out.println("onLoginSuccess " + bundle);
        }

        @Override
        public void onLoginError(BMError error) {
            System.out.println("onLoginError " + error);
        }

        @Override
        public void onLogout(String uid, String userName) {
            System.out.println("onLogout " + uid + " " + userName);
        }

        @Override
        public void onPaymentSuccess(int code, String message, String orderNo) {
            System.out.println("onPaymentSuccess " + code + " " + message + " " + orderNo);
        }

        @Override
        public void onPaymentError(int code, String message, String orderNo) {
            System.out.println("onPaymentError " + code + " " + message + " " + orderNo);
        }

        @Override
        public void onPayCancel(String orderNo) {
            System.out.println("onPayCancel " + orderNo);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bmApi = BMApi.newInstance(this, GAME_ID, getPackageName());
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        // Added first, so it is child 0 of the column, the button ExampleStart clicks.
        addButton(buttons, "登录", new Runnable() {
            public void run() {
                bmApi.openBmLoginDialog(listener, GameActivity.this);
            }
        });
        addButton(buttons, "支付", new Runnable() {
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString(BMApi.PRODUCT_NAME, "60钻石");
                bundle.putLong(BMApi.TOTAL_AMOUNT, 600);
                // Suffixed with the millisecond clock so each click sends a fresh order number, G
                // followed by the digits of currentTimeMillis.
                bundle.putString(BMApi.GAME_ORDER_NO, "G" + System.currentTimeMillis());
                bundle.putString(BMApi.USER_ROLE_NAME, "勇者");
                bundle.putString(BMApi.USER_SEVER_ID, "1");
                bundle.putString(BMApi.USER_SEVER_NAME, "一区");
                bundle.putString(BMApi.REMARK, "钻石");
                // Payment and the float-view calls go through static BMApi methods, while login
                // goes through the instance made in onCreate.
                BMApi.openPayActivity(bundle, listener);
            }
        });
        addButton(buttons, "显示浮标", new Runnable() {
            public void run() {
                BMApi.showFloatView();
            }
        });
        addButton(buttons, "隐藏浮标", new Runnable() {
            public void run() {
                BMApi.hideFloatView();
            }
        });
        setContentView(buttons);
    }

    private void addButton(LinearLayout parent, String text, final Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        // Wraps the Runnable as the click listener, so a performClick from a test runs the action
        // directly.
        button.setOnClickListener(v -> action.run());
        parent.addView(button);
    }

    @Override
    protected void onDestroy() {
        // The SDK instance is torn down before the framework's own destroy handling runs.
        bmApi.onDestroy();
        super.onDestroy();
    }
}
