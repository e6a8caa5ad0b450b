/*
 * An ad dialog whose show() does not display it at once. It first requests an ad list, loads the
 * first entry with a non-empty url into the WebView, and only then shows itself. A progress layout
 * stays visible while the request runs. The active flag is set true by the constructor and false
 * by dismiss, and it gates every callback. So a response that arrives after dismiss neither
 * touches the views nor shows the dialog, and a dismissed instance never shows again.
 */
package com.torvenix.sdk.dialog;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.CallbackListener;
import com.torvenix.sdk.dialog2.BaseDialog;
import com.torvenix.sdk.http.api.bmSdkApi.BmUserApi;
import com.torvenix.sdk.http.api.bmSdkApi.ResponseCallback;
import com.torvenix.sdk.http.common.CommonParams;
import com.torvenix.sdk.utils.ResourceUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告对话框<br/>
 * 调用show时先请求广告地址，获取成功后用WebView加载并展示
 */
public class WebAdDialog extends BaseDialog {

    private WebView webView;
    private TextView startGameText;
    private FrameLayout progressLayout;
    private Handler handler = new Handler();
    private boolean active = false;

    public WebAdDialog(Context context, CallbackListener listener) {
        super(context, listener);
        //广告对话框实现了自动展示的逻辑，放在请求接口的方法里面而不是像其他Dialog一样在外部统一调用的show方法
        setContentView(ResourceUtils.getLayoutResource("bm_layout_dialog_ad"));

        //标识活跃状态
        active = true;
    }

    @Override
    protected void initEvents() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

            }
        });
    }

    @Override
    protected void initData() {
        // Tapping the start text dismisses the dialog, which also clears active.
        startGameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void initViews() {
        webView = findViewById(ResourceUtils.getIdResource("wv_layout_dialog_ad_background"));
        startGameText = findViewById(ResourceUtils.getIdResource("tv_layout_dialog_ad_startGame"));
        progressLayout = findViewById(ResourceUtils.getIdResource("fl_layout_dialog_progress"));
    }

    //请求广告地址，取到第一个非空地址后加载并展示对话框
    private void requestAdAndShow() {

        final HashMap<String, String> params = CommonParams.buildCommonParams(context);
        params.put("appId", BMApi.getCpGameId()+"");
        // The request carries the common parameters plus this game's appId. A failed request
        // reaches onFailure, which does nothing, so the dialog stays hidden.
        BmUserApi.getSocietyList(params, new ResponseCallback<String>() {
            @Override
            public void onResponse(int statusCode, String response) {
                //只有在活跃状态，且接口请求有响应时才展示对话框
                if(active && statusCode == 200){
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        // status is read as an int and compared as text. content is itself a
                        // string holding a JSON array, so it is parsed a second time. For example,
                        // status 1 with content [{"strVal3":""},{"strVal3":"u"}] skips the first
                        // item and loads u.
                        String status = jsonObject.getInt("status")+"";
                        String content = jsonObject.getString("content");

                        if(status.equals("1")){
                            JSONArray jsonArray = new JSONArray(content);
                            //循环遍历获取item合集
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                //获取item实体
                                JSONObject jsonItem = jsonArray.getJSONObject(i);
                                String adUrl = jsonItem.getString("strVal3");
                                if (!TextUtils.isEmpty(adUrl)){
                                    //加载广告页并展示对话框
                                    webView.loadUrl(adUrl);
                                    // Calls the base show directly, because this class's show only
                                    // starts a new request; break stops after the first usable
                                    // url.
                                    WebAdDialog.super.show();
                                    break;
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStart() {
                if(active){
                    // active guards the views in case the dialog was dismissed before the request
                    // started or finished.
                    progressLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                if(active){
                    progressLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {

            }
        });
    }

    @Override
    public void show() {

        requestAdAndShow();

    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (handler != null) {
            // Clears any pending posts on the handler so none of them run on a closed dialog.
            handler.removeCallbacksAndMessages(null);
        }

        active = false;
    }
}
