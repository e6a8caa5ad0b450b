/*
 * Shows a DownloadDialog over a GameActivity and checks both of its outcomes. The confirm button
 * opens a download address with ACTION_VIEW and closes the dialog. A download through the private
 * downloadApk, called by reflection, fails first and offers a retry, then writes the file to the
 * cache and starts an install intent.
 */
package com.torvenix.sdk.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.torvenix.example.GameActivity;
import com.torvenix.sdk.TestHost;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {

    private ActivityController<GameActivity> game;
    private GameActivity activity;
    private DownloadDialog dialog;

    @Before
    public void setUp() throws Exception {
        TestHost.server();
        game = Robolectric.buildActivity(GameActivity.class).setup();
        activity = game.get();
        dialog = new DownloadDialog(activity, "bm");
        dialog.show();
    }

    @After
    public void tearDown() {
        game.destroy();
    }

    @Test
    public void confirmOpensTheHelpersDownloadAddress() {
        ((Button) dialog.findViewById(ResourceUtils.getId("btn_dialog_down_bm_confirm"))).performClick();
        // The download address goes out as an ACTION_VIEW intent for whatever app handles it.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://dl.download-host.example/files/helper.apk", open.getDataString());
        assertFalse(dialog.isShowing());
    }

    /** downloadApk has no caller in the SDK; it is called here as the dialog would. */
    @Test
    public void aFailedDownloadOffersARetryThatSavesAndOffersTheFile() throws Exception {
        StandInServer server = TestHost.server();
        File target = new File(activity.getCacheDir(), "modifier.apk");
        // Removed first so the existence check below reflects this download only.
        target.delete();
        Method download = DownloadDialog.class.getDeclaredMethod("downloadApk", String.class);
        download.setAccessible(true);
        // The server has no file at this path yet, so the first attempt fails and the retry dialog
        // appears.
        download.invoke(dialog, server.url() + "/dl.download-host.example/files/retry.apk");
        TestHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下载失败，是否重新下载？", shadowOf(retry).getMessage().toString());

        byte[] apk = "PK-helper".getBytes("UTF-8");
        // The file is served before the retry is pressed, so the second attempt succeeds.
        server.putFile("dl.download-host.example/files/retry.apk", apk);
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the full size: "PK-helper" is 9 bytes in UTF-8.
        TestHost.await(() -> target.exists() && target.length() == apk.length);
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
        // Idles a second of main-looper time so the install intent gets started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is offered through the app's FileProvider authority under its download path,
        // with read permission granted to the receiving app.
        assertEquals("content://" + activity.getPackageName() + ".FileProvider/download/modifier.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
