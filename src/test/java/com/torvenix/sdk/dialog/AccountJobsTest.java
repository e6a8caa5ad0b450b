/*
 * Exercises saved accounts, registration and quick registration by tapping the SDK's dialogs
 * through LoginFlow's static helpers, against the server and game that LoginFlow.start sets up.
 * Each test reads results from the top dialog, the account popup, UserStorage and the Bundle the
 * login callback stores, and tearDown stops the game.
 */
package com.torvenix.sdk.dialog;

import static com.torvenix.sdk.dialog.LoginFlow.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torvenix.sdk.TestHost;
import com.torvenix.sdk.device.Account;
import com.torvenix.sdk.storage.UserStorage;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Shadows;

/** Saved accounts in the login form, register and quick register. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void savedAccountsAreListedPickedAndDeleted() throws Exception {
        Activity game = start();
        server.addUser("aj_fay", "pw1", null);
        server.addUser("aj_gus", "pw2", null);
        openForm();
        submit("aj_fay", "pw1");
        openForm();
        submit("aj_gus", "pw2");
        // After two logins a session is saved, so this openForm reaches the form through switch
        // account.
        openForm();
        tap("tb_dialogLogin_multiUser");
        // The saved-account list opens as a popup window whose content view is a ListView.
        ListView list = (ListView) Shadows.shadowOf(game.getApplication()).getLatestPopupWindow().getContentView();
        ListAdapter rows = list.getAdapter();
        assertEquals(2, rows.getCount());
        // Row order is not assumed: fay's index is 0 if row 0 holds her name, otherwise 1.
        int fay = "aj_fay".equals(((Account) rows.getItem(0)).getUsername()) ? 0 : 1;
        list.performItemClick(null, fay, fay);
        assertEquals("aj_fay", text("et_dialogLogin_inputUserName"));
        assertEquals("pw1", text("et_dialogLogin_inputPwd"));
        // Deletes the other row through the delete button in the view getView builds for it, after
        // which both the adapter and UserStorage hold one entry.
        rows.getView(1 - fay, null, list).findViewById(ResourceUtils.getId("bm_account_delet_button")).performClick();
        assertEquals(1, rows.getCount());
        assertEquals("aj_fay", UserStorage.getAllEntries(game).get(0).getUsername());
        assertEquals(1, UserStorage.getAllEntries(game).size());
    }

    @Test
    public void registerRefusesTakenNameThenNewAccountLogsIn() throws Exception {
        start();
        server.addUser("aj_taken", "pw1", null);
        openLogin();
        tap("tv_dialogLogin_goRegister");
        type("et_dialogRegister_inputUserName", "aj_taken");
        type("et_dialogRegister_inputPwd", "pw1");
        tap("btn_dialogRegister_register");
        TestHost.await(() -> ShadowToast.showedToast("该用户名已被注册"));
        assertTrue(top() instanceof RegisterDialog);
        // Only the name changes; the password field still holds pw1.
        type("et_dialogRegister_inputUserName", "aj_new");
        tap("btn_dialogRegister_register");
        awaitLogin();
        assertEquals(server.user("aj_new").id, loggedIn.getInt("com.torvenix.sdk.UID"));
    }

    @Test
    public void quickRegisterShowsNewAccountAndEntersGame() throws Exception {
        start();
        openLogin();
        tap("tv_dialogLogin_quickLogin");
        await(QuickRegisterDialog.class);
        // The name label has three characters before the user name, which substring(3) strips so
        // the server's user can be looked up.
        StandInServer.User u = server.user(text("tv_dialogQuickRegister_userName").substring(3));
        assertEquals("密码：" + u.password, text("tv_dialogQuickRegister_password"));
        tap("btn_dialogQuickRegister_enterGame");
        awaitLogin();
        assertEquals(u.id, loggedIn.getInt("com.torvenix.sdk.UID"));
    }
}
