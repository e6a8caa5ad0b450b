/*
 * Runs the user centre (BmUserInfosActivity) and UserInfoDialog as a logged-in player against
 * StandInServer. login() drives the game's own login button and form and waits until the float
 * view may show and a user name is stored. The helpers v, text, type and tap find views by
 * resource name in an Activity or a Dialog, and tap idles the main looper after each click. code()
 * requests an SMS code and types the one the server recorded. Each test changes the profile or
 * account settings through the UI, then checks both the screen and the StandInServer.User fields,
 * and a freshly built activity where the change must persist.
 */
package com.torvenix.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenix.example.GameActivity;
import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.TestHost;
import com.torvenix.sdk.dialog.UserInfoDialog;
import com.torvenix.sdk.dialog2.BaseDialog;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.ui.activity.BmUserInfosActivity;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.widget.BmTopActionbar;
import com.torvenix.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** The user centre and the user-info dialog, run as a logged-in player against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    /** Logs in as a player does: the game's login button, the form, the SDK's login. */
    public static ActivityController<GameActivity> login(String name, String password) throws Exception {
        TestHost.server();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        ViewGroup content = game.get().findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
        // Idling lets the click open the login form, which is then the latest dialog.
        ShadowLooper.idleMainLooper();
        type(dialog(), "et_dialogLogin_inputUserName", name);
        type(dialog(), "et_dialogLogin_inputPwd", password);
        Thread.sleep(1001);  // LoginFormDialog's click guard (one second, static) would drop a tap right after the last test's
        tap(dialog(), "btn_dialogLogin_login");
        // Two seconds of looper time run the posts the login schedules with a delay.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        GameActivity a = game.get();
        // Login is done once the float view may show and a user name is stored for the current
        // user id.
        TestHost.await(() -> BMApi.canShowFloatView && !BmUserPrefs.getUserName(a, BmUserPrefs.getUserId(a)).isEmpty());
        return game;
    }

    /** A view of the activity or dialog by name. */
    static <T extends View> T v(Object in, String id) {
        int i = ResourceUtils.getId(id);
        // Anything that is not a Dialog is cast to Activity, so other containers throw
        // ClassCastException.
        return in instanceof Dialog ? ((Dialog) in).findViewById(i) : ((Activity) in).findViewById(i);
    }

    static String text(Object in, String id) {
        return ((TextView) v(in, id)).getText().toString();
    }

    static void type(Object in, String id, String text) {
        ((TextView) v(in, id)).setText(text);
    }

    static void tap(Object in, String id) {
        v(in, id).performClick();
        // Idling runs the work the click posted to the main thread before the caller checks the
        // result.
        ShadowLooper.idleMainLooper();
    }

    static Dialog dialog() {
        // With nested dialogs this is the newest one, so callers must read it before another
        // dialog opens.
        return ShadowDialog.getLatestDialog();
    }

    static void awaitToast(String text) throws Exception {
        TestHost.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void awaitShown(Activity a, String id) throws Exception {
        // Used after the user centre switches its layout, when views of the new screen appear only
        // later.
        TestHost.await(() -> v(a, id) != null);
    }

    static int res(View view, boolean background) {
        // Gives the drawable resource the view shows: its background when background is true,
        // otherwise the ImageView's drawable.
        return Shadows.shadowOf(background ? view.getBackground() : ((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** An installed app with one activity, for the package manager to find. */
    static ResolveInfo app(String pkg) {
        // Only the activity and package names are filled, which is enough for the package manager
        // to resolve an intent to this app.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.packageName = pkg;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        return info;
    }

    /** Sends the SMS code to the phone and types the code the stand-in sent. */
    static void code(Object in, String button, String tel, String input) throws Exception {
        // The code arrives asynchronously, so the test waits until the server has one for this
        // number before typing it.
        tap(in, button);
        TestHost.await(() -> TestHost.server().lastCode(tel) != null);
        type(in, input, TestHost.server().lastCode(tel));
    }

    @Test
    public void profileShowsTheAccountAndKeepsEachChange() throws Exception {
        StandInServer s = TestHost.server();
        StandInServer.User u = s.addUser("j8a_profile", "pw123456", null);
        // A total recharge of 6000 must show the vip2 icon, and a credit of 1234 must show as
        // "12.34", the amount divided by 100.
        u.totalRecharge = 6000;
        s.credit(u, 1234);
        ActivityController<GameActivity> game = login("j8a_profile", "pw123456");
        BmUserInfosActivity c = Robolectric.buildActivity(BmUserInfosActivity.class).setup().get();
        TestHost.await(() -> text(c, "bm_user_bmb").contains("12.34"));
        assertEquals("j8a_profile", text(c, "bm_user_info_account"));
        assertEquals("您还未设置昵称", text(c, "tv_nikeName"));
        assertEquals("未绑定", text(c, "bm_user_info_modify_tel"));
        ImageView head = v(c, "userinfos_icon");
        // With no head portrait set the default header_1 is shown.
        assertEquals(ResourceUtils.getDrawableResource("header_1"), res(head, false));
        assertEquals(ResourceUtils.getDrawableResource("vip2"), res(v(c, "bm_user_vip_level_ib"), true));

        head.performClick();
        tap(dialog(), "btn_select_img");
        ((GridView) v(dialog(), "id_rv_dialog_headIconSelector_headIconContainer")).performItemClick(null, 2, 2);
        TestHost.await(() -> "3".equals(u.headPortrait) && res(head, false) == ResourceUtils.getDrawableResource("header_3"));

        tap(c, "upUserName");
        type(c, "ed_upUserName", "小八");
        tap(c, "bt_upUserName");
        TestHost.await(() -> "小八".equals(u.nikeName) && "修改昵称成功".equals(ShadowToast.getTextOfLatestToast()));

        // a picked image goes through the gallery and the crop to common/upload
        File png = new File(c.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registering an app for the image pick intent lets the camera button's pick request
        // resolve.
        Shadows.shadowOf(c.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), app("gallery"));
        head.performClick();
        tap(dialog(), "btn_select_camera");
        // Answering the pick with the file's URI makes the activity start a crop request next.
        Shadows.shadowOf(c).receiveResult(Shadows.shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        Intent crop = Shadows.shadowOf(c).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop answer carries no bitmap; the upload still happens, shown by headUrl being set
        // and matching the view's tag.
        Shadows.shadowOf(c).receiveResult(crop, Activity.RESULT_OK, new Intent());   // no bitmap, as many croppers answer
        TestHost.await(() -> !u.headUrl.isEmpty() && u.headUrl.equals(head.getTag()));

        // A new activity reads the saved nickname and head URL back from the stores.
        BmUserInfosActivity again = Robolectric.buildActivity(BmUserInfosActivity.class).setup().get();
        assertEquals("小八", text(again, "tv_nikeName"));
        assertEquals(u.headUrl, v(again, "userinfos_icon").getTag());
        game.pause().stop().destroy();
    }

    @Test
    public void accountSettingsInTheUserCentre() throws Exception {
        StandInServer.User u = TestHost.server().addUser("j8a_settings", "pw123456", null);
        ActivityController<GameActivity> game = login("j8a_settings", "pw123456");
        BmUserInfosActivity c = Robolectric.buildActivity(BmUserInfosActivity.class).setup().get();

        tap(c, "bm_user_info_bindphone");
        awaitShown(c, "btn_bindTel_submit");
        type(c, "et_bindTel_inputTel", "13912341234");
        code(c, "btn_bindTel_getVerificationCode", "13912341234", "et_bindTel_inputVerificationCode");
        tap(c, "btn_bindTel_submit");
        awaitToast("绑定成功");
        // After binding, the user centre returns to its main screen, where the masked number
        // shows.
        awaitShown(c, "bm_user_info_bindphone");
        assertEquals("13912341234", u.tel);
        assertEquals("139****1234", text(c, "bm_user_info_modify_tel"));

        // a new phone after the code sent to the bound one
        tap(c, "bm_user_info_bindphone");
        awaitShown(c, "btn_dialogBindTel_nextStep");
        // With a phone already bound, the check page shows the bound number masked and sends its
        // code there.
        assertEquals("139****1234", text(c, "et_dialogBindTel_inputTel"));
        code(c, "btn_dialogBindTel_getVerificationCode", "13912341234", "et_dialogBindTel_inputVerificationCode");
        tap(c, "btn_dialogBindTel_nextStep");
        // A correct code opens the same bind screen as before, now for the new number.
        awaitShown(c, "btn_bindTel_submit");
        type(c, "et_bindTel_inputTel", "13956785678");
        code(c, "btn_bindTel_getVerificationCode", "13956785678", "et_bindTel_inputVerificationCode");
        tap(c, "btn_bindTel_submit");
        awaitShown(c, "bm_user_info_bindphone");
        assertEquals("13956785678", u.tel);
        assertEquals("139****5678", text(c, "bm_user_info_modify_tel"));

        tap(c, "bm_user_info_modifypwd");
        type(c, "et_updatePwd_inputOldPwd", "pw123456");
        type(c, "et_updatePwd_inputNewPwd", "newpw888");
        type(c, "et_updatePwd_inputConfirmPwd", "newpw888");
        tap(c, "btn_updatePwd_confirm");
        awaitToast("修改密码成功");
        assertEquals("newpw888", u.password);

        // the user name changes once; afterwards its row offers nothing
        awaitShown(c, "bm_user_info_username");
        tap(c, "bm_user_info_username");
        type(c, "et_updateUsername_input", "j8a_renamed");
        tap(c, "btn_updateUsername_confirm");
        awaitShown(c, "bm_user_info_username");
        assertEquals("j8a_renamed", u.userName);
        assertEquals("j8a_renamed", text(c, "bm_user_info_modify_username"));
        // After one rename the row has no click listener, here and in a newly built activity.
        assertFalse(v(c, "bm_user_info_username").hasOnClickListeners());
        BmUserInfosActivity again = Robolectric.buildActivity(BmUserInfosActivity.class).setup().get();
        assertFalse(v(again, "bm_user_info_username").hasOnClickListeners());
        game.pause().stop().destroy();
    }

    @Test
    public void theUserCentreRefusesWhatItsRulesForbid() throws Exception {
        StandInServer.User u = TestHost.server().addUser("j8a_rules", "pw123456", "13811221122");
        ActivityController<GameActivity> game = login("j8a_rules", "pw123456");
        BmUserInfosActivity c = Robolectric.buildActivity(BmUserInfosActivity.class).setup().get();
        assertEquals("138****1122", text(c, "bm_user_info_modify_tel"));

        tap(c, "upUserName");
        type(c, "ed_upUserName", " ");
        // A nickname of one space is refused before any request, so the toast is checked without
        // waiting.
        tap(c, "bt_upUserName");
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

        // a wrong code for the bound phone keeps the check page
        tap(c, "bm_user_info_bindphone");
        awaitShown(c, "btn_dialogBindTel_nextStep");
        type(c, "et_dialogBindTel_inputVerificationCode", "000000");
        tap(c, "btn_dialogBindTel_nextStep");
        awaitToast("验证码输入不正确");
        // A wrong code leaves the check page, so the bind screen's submit button does not exist.
        assertEquals(null, v(c, "btn_bindTel_submit"));
        ((BmTopActionbar) v(c, "bm_user_bind_tel_actionbar")).getLeftBtn().performClick();
        awaitShown(c, "bm_user_info_modifypwd");

        tap(c, "bm_user_info_modifypwd");
        type(c, "et_updatePwd_inputOldPwd", "wrong");
        type(c, "et_updatePwd_inputNewPwd", "newpw888");
        type(c, "et_updatePwd_inputConfirmPwd", "newpw888");
        tap(c, "btn_updatePwd_confirm");
        // A wrong old password is refused by the server, while mismatched new passwords are
        // refused locally.
        awaitToast("原密码错误");
        type(c, "et_updatePwd_inputOldPwd", "pw123456");
        type(c, "et_updatePwd_inputConfirmPwd", "newpw889");
        tap(c, "btn_updatePwd_confirm");
        awaitToast("两次输入的密码不一致");
        // No refused change reached the server: password and nickname are unchanged.
        assertEquals("pw123456", u.password);
        assertEquals("", u.nikeName);
        game.pause().stop().destroy();
    }

    @Test
    public void accountSettingsInTheUserInfoDialog() throws Exception {
        StandInServer.User u = TestHost.server().addUser("j8a_dialogs", "pw123456", null);
        ActivityController<GameActivity> game = login("j8a_dialogs", "pw123456");
        GameActivity g = game.get();
        // BaseDialog's static callback listener is passed, the one other dialogs share.
        UserInfoDialog info = new UserInfoDialog(g, BaseDialog.callbackListener);
        info.show();
        assertEquals("j8a_dialogs", text(info, "bm_layout_dialog_user_by_floatview_textview_username"));
        assertEquals("绑定", text(info, "id_tv_userInfo_modify_tel"));

        tap(info, "id_tv_userInfo_modify_username");
        type(dialog(), "bm_layout_dialog_modify_username_et_username", "j8a_dialogs2");
        tap(dialog(), "bm_layout_dialog_modify_username_btn_next");
        TestHost.await(() -> "j8a_dialogs2".equals(text(info, "bm_layout_dialog_user_by_floatview_textview_username")));
        assertEquals("j8a_dialogs2", u.userName);
        // After one rename the dialog hides its rename button but keeps its space.
        assertEquals(View.INVISIBLE, v(info, "id_tv_userInfo_modify_username").getVisibility());

        tap(info, "id_tv_userInfo_modify_tel");
        Dialog bind = dialog();
        type(bind, "et_dialogBindTel_inputTel", "13900000811");
        code(bind, "btn_dialogBindTel_getVerificationCode", "13900000811", "et_dialogBindTel_inputVerificationCode");
        tap(bind, "btn_dialogBindTel_nextStep");
        // The tel button's label changes once a phone is bound, and the dialog shows the full
        // number.
        TestHost.await(() -> "修改".equals(text(info, "id_tv_userInfo_modify_tel")));
        assertEquals("13900000811", u.tel);
        assertEquals("13900000811", text(info, "bm_layout_dialog_user_by_floatview_textview_tel"));

        tap(info, "id_tv_userInfo_modify_pwd");
        type(dialog(), "et_dialogUpdatePwd_inputOldPwd", "wrong");
        type(dialog(), "et_dialogUpdatePwd_inputNewPwd", "newpw999");
        type(dialog(), "et_dialogUpdatePwd_inputConfirmPwd", "newpw999");
        tap(dialog(), "btn_dialogUpdatePwd_confirm");
        awaitToast("原密码错误");
        type(dialog(), "et_dialogUpdatePwd_inputOldPwd", "pw123456");
        tap(dialog(), "btn_dialogUpdatePwd_confirm");
        awaitToast("修改密码成功");
        assertEquals("newpw999", u.password);

        // customer service and the player group: without QQ it says so, with QQ its pages open
        Shadows.shadowOf(g.getApplication()).checkActivities(true);
        tap(info, "bm_kefu_qq");
        assertEquals("您的手机暂未安装QQ客户端", ShadowToast.getTextOfLatestToast());
        tap(info, "bm_player_group");
        assertEquals("未安装手Q或安装的版本不支持", ShadowToast.getTextOfLatestToast());
        // Installing the package makes both buttons try to start their pages.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        Shadows.shadowOf(g.getPackageManager()).installPackage(qq);
        // The chat URI is built from the number the customer-service button shows.
        Intent chat = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + text(info, "bm_kefu_qq")));
        Intent group = new Intent().setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin"
                + "%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DpWvkky_5HfiUoJYzuFpJfhgj2IQaaEk5"));
        for (Intent i : new Intent[]{chat, group}) {
            // Each intent is made to resolve to the installed package before its button is tapped;
            // the started activity must carry the same data.
            Shadows.shadowOf(g.getPackageManager()).addResolveInfoForIntent(i, app(qq.packageName));
            tap(info, i == chat ? "bm_kefu_qq" : "bm_player_group");
            assertEquals(i.getData(), Shadows.shadowOf(g).getNextStartedActivity().getData());
        }
        info.dismiss();
        game.pause().stop().destroy();
    }
}
