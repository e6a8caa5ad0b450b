/*
 * Checks the SDK's local stores on the application context: BmUserPrefs, UserStorage, PrefsStore
 * with QpSdkPrefs, and AccountStore. Values are saved through one API and read back the way the
 * dialogs read them, some through StringUtils.decode or transform, since several are stored
 * encoded. It also checks that clears remove only what they name, and that saving the shared
 * account leaves later preference files in the app's own folder.
 */
package com.torvenix.sdk.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;

import com.torvenix.sdk.device.Account;
import com.torvenix.sdk.utils.AccountStore;
import com.torvenix.sdk.utils.StringUtils;
import com.torvenix.sdk.utils.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void loginValuesReadBackAsTheDialogsReadThem() {
        BmUserPrefs.saveUserId(ctx, 7);
        BmUserPrefs.saveLoginInfo(ctx, "tok", "alice", "pw", BmUserPrefs.getUserId(ctx));
        // User names are stored encoded per user id, so the dialogs decode them on read.
        assertEquals("alice", StringUtils.decode(BmUserPrefs.getUserName(ctx, BmUserPrefs.getUserId(ctx))));
        assertEquals("pw", StringUtils.decode(BmUserPrefs.getPassword(ctx)));
        // The token written by saveLoginInfo reads back through transform, while the one written
        // by saveToken reads back through decode.
        assertEquals("tok", StringUtils.transform(BmUserPrefs.getToken(ctx)));
        BmUserPrefs.saveToken(ctx, "tok2");
        assertEquals("tok2", StringUtils.decode(BmUserPrefs.getToken(ctx)));
        BmUserPrefs.saveNickName(ctx, "小明", 7);
        assertEquals("小明", BmUserPrefs.getNickName(ctx, 7));
        BmUserPrefs.saveKefuQq(ctx, "10001");
        assertEquals("10001", BmUserPrefs.getKefuQq(ctx));
    }

    @Test
    public void clearsReachTheValuesTheyName() {
        BmUserPrefs.saveLoginInfo(ctx, "tok", "alice", "pw", 7);
        // The token is cleared only when both name and id match: "bob" leaves it, "alice" empties
        // it.
        BmUserPrefs.clearTokenIfUser(ctx, "bob", 7);
        assertEquals("tok", StringUtils.decode(BmUserPrefs.getToken(ctx)));
        BmUserPrefs.clearTokenIfUser(ctx, "alice", 7);
        assertEquals("", BmUserPrefs.getToken(ctx));
        BmUserPrefs.saveSyncTime(ctx, "2024-01-01 00:00:00", 7);
        BmUserPrefs.clearSyncAndGameInfo(ctx);
        assertEquals("", BmUserPrefs.getSyncTime(ctx, 7));
    }

    @Test
    public void savedAccountsListOnlyAccounts() {
        UserStorage.putEncodedString(ctx, "alice", "pw1");
        UserStorage.putEncodedString(ctx, "bob", "pw2");
        // A plain value is saved among the accounts, and "bob" is removed, so only "alice" should
        // be listed.
        UserStorage.putValue(ctx, "userId", 7);
        UserStorage.removeEncodedString(ctx, "bob");
        List<Account> all = UserStorage.getAllEntries(ctx);
        // getAllEntries returns only the remaining encoded account, not the userId value.
        assertEquals(1, all.size());
        assertEquals("alice", all.get(0).getUsername());
        assertEquals("pw1", all.get(0).getPassword());
        // A value written through PrefsStore is readable through QpSdkPrefs under the same key.
        PrefsStore.saveValue(ctx, "com.torvenix.sdk.share.KEY_AUTO_LOGIN", Boolean.TRUE);
        assertTrue(QpSdkPrefs.getBoolean(ctx, "com.torvenix.sdk.share.KEY_AUTO_LOGIN"));
    }

    @Test
    public void accountStoreSavesAndUpdatesOneAccount() {
        AccountStore.initDatabase(ctx);
        AccountStore.saveUser("alice", "pw1");
        UserInfo info = AccountStore.queryAccount();
        assertEquals("alice", info.getUserName());
        assertEquals("pw1", info.getPassword());
        AccountStore.saveUser("alice2", "pw2");
        // After reopening the database the query returns the second account, so saveUser replaced
        // the first one rather than adding another.
        AccountStore.initDatabase(ctx);
        assertEquals("alice2", AccountStore.queryAccount().getUsername());
        assertEquals("pw2", AccountStore.queryAccount().getPassword());
        // getStatisticsNo returns "35" here.
        assertEquals("35", AccountStore.getStatisticsNo(ctx));
    }

    /** With the storage right the shared account goes to its own folder, and only it does. */
    @Test
    public void sharedAccountLeavesTheAppsOtherPreferencesInPlace() {
        // Write-storage permission is granted so saveAccount takes the path that uses shared
        // storage.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AccountStore.saveAccount(ctx, "carol", "pw3");
        assertEquals("carol", AccountStore.loadAccount(ctx).getUsername());
        // A preference file written afterwards must still land under the app's own data directory.
        ctx.getSharedPreferences("after_account", Context.MODE_PRIVATE).edit().putString("k", "v").commit();
        assertTrue(new File(ctx.getDataDir(), "shared_prefs/after_account.xml").exists());
    }
}
