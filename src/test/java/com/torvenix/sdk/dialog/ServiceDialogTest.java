/*
 * Opens ServiceDialog over a GameActivity and checks its text, its button to a CommonWebActivity
 * page and its close view, then checks the coin-mall page the same way. assertPage builds each
 * CommonWebActivity from an intent and checks the action bar's title and the WebView's last loaded
 * URL.
 */
package com.torvenix.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvenix.example.GameActivity;
import com.torvenix.sdk.TestHost;
import com.torvenix.sdk.config.ServerUrls;
import com.torvenix.sdk.ui.activity.CommonWebActivity;
import com.torvenix.sdk.utils.ResourceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** ServiceDialog, and the CommonWebActivity pages it and the coin mall open. */
@RunWith(RobolectricTestRunner.class)
public class ServiceDialogTest {

    private ActivityController<GameActivity> game;

    @Before
    public void setUp() throws Exception {
        TestHost.server();
        game = Robolectric.buildActivity(GameActivity.class).setup();
    }

    @After
    public void tearDown() {
        game.destroy();
    }

    @Test
    public void showsTheNoticeOpensTheServiceCentreAndCloses() {
        GameActivity activity = game.get();
        // With false the service button opens ServerUrls.kefuUrl; the next test shows true opening
        // kefuUrl1.
        ServiceDialog dialog = new ServiceDialog(activity, false);
        dialog.setTitle("提示");
        dialog.setContent("充值未到账");
        dialog.show();
        // The layout's children are read by position: 0 the title, 1 the content, 2 the service
        // button, 3 a group whose first child closes the dialog.
        ViewGroup body = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("提示", ((TextView) body.getChildAt(0)).getText().toString());
        assertEquals("充值未到账", ((TextView) body.getChildAt(1)).getText().toString());

        body.getChildAt(2).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), page.getComponent().getClassName());
        assertPage(page, "客服中心", ServerUrls.kefuUrl);

        ((ViewGroup) body.getChildAt(3)).getChildAt(0).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theOtherServicePageAndTheCoinMall() {
        GameActivity activity = game.get();
        ServiceDialog dialog = new ServiceDialog(activity, true);
        dialog.show();
        ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2).performClick();
        // Only the url extra is checked for this page.
        assertEquals(ServerUrls.kefuUrl1, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        // as BmPayAllCanUseCardVoucherActivity opens the coin mall
        Intent mall = new Intent(activity, CommonWebActivity.class);
        mall.putExtra("url", ServerUrls.bmdscUrl);
        // The intent is built by hand with the url and title extras, the title taken from the
        // string resource bmbsc.
        mall.putExtra("title", activity.getString(ResourceUtils.getStringId("bmbsc")));
        assertPage(mall, "币商城", ServerUrls.bmdscUrl);
    }

    private static void assertPage(Intent intent, String title, String url) {
        // setup runs the page's full start, so its action bar and WebView exist before they are
        // read.
        ActivityController<CommonWebActivity> page = Robolectric.buildActivity(CommonWebActivity.class, intent).setup();
        CommonWebActivity web = page.get();
        ViewGroup bar = (ViewGroup) web.findViewById(ResourceUtils.getId("bm_common_web_actionbar"));
        // Every TextView in the action bar is joined as "|A|B|", so contains("|" + title + "|")
        // matches a whole text and never part of one; the joined string is also the failure
        // message.
        StringBuilder texts = new StringBuilder("|");
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView) texts.append(((TextView) bar.getChildAt(i)).getText()).append('|');
        }
        assertTrue(texts.toString(), texts.toString().contains("|" + title + "|"));
        WebView webView = (WebView) web.findViewById(ResourceUtils.getId("bm_common_web_webview"));
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        page.destroy();
    }
}
