/*
 * Shows the signed-in user's profile page (avatar, nickname, user name, masked phone number, coin
 * balance and VIP level) and routes taps to the pay, voucher, VIP, order, password, user-name and
 * phone-binding screens. Local values come from BmUserPrefs, while ProfilePresenter loads the
 * balance and VIP data on each resume and reports back through showUserInfo, onUpdateResult and
 * onFileUploaded. An avatar change either goes from the photo dialog to a gallery pick, a 150x150
 * crop and an upload whose URL is saved in onFileUploaded, or picks a built-in portrait through
 * HeadIconDialog. Phone binding may query the server first, then opens a check or bind page, and
 * waitingTelResult makes onResume redraw the phone row on return. getLayoutId and findViews fill
 * the fields that initData, onClick and onResume read later.
 */
package com.torvenix.sdk.ui.fragment.bmHome;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.torvenix.sdk.config.ServerUrls;
import com.torvenix.sdk.dialog.HeadIconDialog;
import com.torvenix.sdk.http.api.bmSdkApi.BmUserApi;
import com.torvenix.sdk.http.api.bmSdkApi.ResponseCallback;
import com.torvenix.sdk.http.bean.FileUpload;
import com.torvenix.sdk.http.bean.UserExtendBean;
import com.torvenix.sdk.http.common.CommonParams;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.ui.activity.CommonWebActivity;
import com.torvenix.sdk.ui.callback.FileUploadCallback;
import com.torvenix.sdk.ui.fragment.BaseFragment;
import com.torvenix.sdk.ui.fragment.bmCardVoucher.BmCardVoucherFragment;
import com.torvenix.sdk.ui.fragment.bmOrderRecord.BmOrderFragment;
import com.torvenix.sdk.ui.fragment.bmUserSetting.BmBindCheckTelFragment;
import com.torvenix.sdk.ui.fragment.bmUserSetting.BmBindTelFragment;
import com.torvenix.sdk.ui.fragment.bmUserSetting.BmUpdatePwdFragment;
import com.torvenix.sdk.ui.fragment.bmUserSetting.BmUpdateUserNameFragment;
import com.torvenix.sdk.ui.fragment.bmUserSetting.BmUserSettingFragment;
import com.torvenix.sdk.ui.fragment.bmbPay.BmbPayFragment;
import com.torvenix.sdk.ui.presenter.ProfilePresenter;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.utils.image.ImageLoader;
import com.torvenix.sdk.utils.StringUtils;
import com.torvenix.sdk.utils.ToastUtils;
import com.torvenix.sdk.utils.NetworkUtils;
import com.torvenix.sdk.utils.PageJumpUtils;
import com.torvenix.sdk.widget.CircleImageView;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfosFragment extends BaseFragment implements FileUploadCallback {

    /**
     * Request code for the image-pick result; both openGallery and openCamera start their activity
     * with it, so onActivityResult routes either result to cropImage.
     */
    protected static final int REQUEST_PICK = 0;
    /**
     * Request code for the crop activity's result, which onActivityResult turns into an avatar
     * upload.
     */
    private static final int REQUEST_CROP = 2;
    private final int fragmentMode = 1;
    private Button serviceButton;
    private Button payButton;
    private Button cardButton;
    private Button vipButton;
    private Button confirmNameButton;
    private Button openBmButton;
    private Button albumButton;
    private Button defaultIconButton;

    private ImageView vipFlagImage;
    private ImageView vipLevelImage;
    private ImageView telRedDot;

    private TextView bmbText;
    private TextView nickNameText;
    private TextView versionText;
    private ImageButton editNameButton;
    private TextView userNameText;
    private TextView telText;
    private TextView accountText;
    private EditText nickNameEdit;
    private CircleImageView headImage;
    private ProfilePresenter presenter;
    private RelativeLayout userInfoHome;
    private LinearLayout userNameLayout;
    private LinearLayout editNameLayout;
    private TableRow userNameRow;
    private TableRow bindPhoneRow;
    private TableRow modifyPwdRow;
    private TableRow orderRecordRow;

    /**
     * Set in initData; the nickname editor uses it to show and hide the soft keyboard.
     */
    private InputMethodManager inputMethodManager;
    /**
     * Holds the most recently built photo dialog so the album and default-icon branches of onClick
     * can dismiss it.
     */
    private Dialog photoDialog;
    /**
     * Read from BmUserPrefs in getLayoutId and used as the key for most per-user pref reads in
     * this class.
     */
    private long userId;
    /**
     * Set true when the bind-phone row is tapped; onResume clears it and redraws the phone row
     * once, after the bind or check page returns.
     */
    private boolean waitingTelResult;
    /**
     * Local file behind the picked image, saved by cropImage only if that file exists;
     * onActivityResult uploads it when the cropper returns no bitmap, then clears it.
     */
    private String cropImagePath;
    /**
     * Captured in getLayoutId; it picks the layout variant and, in onClick, which customer-service
     * URL is opened.
     */
    int orientation;

    @Override
    protected int getLayoutId() {
        // userId and orientation are first set here, as a side effect of choosing the layout;
        // later methods read them rather than querying again.
        userId = BmUserPrefs.getUserId(context);
        orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_PORTRAIT ? ResourceUtils.getLayoutResource("bm_fragment_cashflow_home_ver") : ResourceUtils.getLayoutResource("bm_fragment_cashflow_home_hor");
    }

    @Override
    protected void initData() {
        // All view fields used here must already have been found by findViews, or these calls hit
        // null views.
        versionText.setText("版本：2.6.8.1");
        headImage.setBackgroundResource(0);
        // With no stored head URL the avatar is a bundled drawable named from the stored portrait
        // number, e.g. portrait 3 gives "header_3"; otherwise the URL is loaded through
        // ImageLoader.
        if (TextUtils.isEmpty(BmUserPrefs.getHeadUrl(context, BmUserPrefs.getUserId(context)))) {
            String str = "header_" + BmUserPrefs.getHeadPortrait(context, BmUserPrefs.getUserId(context));
            int headDrawableId = ResourceUtils.getDrawableResource(str);
            headImage.setImageResource(headDrawableId);
        } else {
            ImageLoader.getInstance().displayImage(BmUserPrefs.getHeadUrl(context, BmUserPrefs.getUserId(context)), headImage, true);
        }
        // The presenter is created here, so refreshData, onDestroyView and the profile updates
        // depend on initData having run.
        presenter = new ProfilePresenter(context, this);
        String userName = StringUtils.decode(BmUserPrefs.getUserName(context, userId));
        accountText.setText(StringUtils.nullToEmpty(userName));
        // An empty stored nickname shows a placeholder text; onClick compares against that same
        // literal to avoid copying it into the edit box.
        nickNameText.setText("".equals(StringUtils.nullToEmpty(BmUserPrefs.getNickName(context, BmUserPrefs.getUserId(context)))) ? "您还未设置昵称" : StringUtils.nullToEmpty(BmUserPrefs.getNickName(context, userId)));
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        userNameText.setText(StringUtils.nullToEmpty(StringUtils.decode(BmUserPrefs.getUserName(context, userId))));
        // Masks the stored number as its first three characters, four stars and everything from
        // index 7, e.g. 13812345678 becomes 138****5678; the stored number needs at least seven
        // characters for substring(7).
        if (!TextUtils.isEmpty(BmUserPrefs.getTel(context, userId))) {
            String tel = BmUserPrefs.getTel(context, userId).substring(0, 3) + "****" + BmUserPrefs.getTel(context, userId).substring(7);
            telText.setText(tel);
        } else {
            telRedDot.setVisibility(View.VISIBLE);
            telText.setText("未绑定");
        }
        // A flag value of 1 removes the user-name row's click handler so the name cannot be
        // changed again; any other value lets onClick open the rename page.
        if (BmUserPrefs.getCanUpdateUserName(context) == 1)
            userNameRow.setOnClickListener(null);
        else
            userNameRow.setOnClickListener(this);
        bindOrderRecordClick();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter exists only after initData, so this call assumes initData ran for this
        // view.
        presenter.detachView();
    }

    @Override
    protected void initView() {
        // Views must be looked up before listeners are attached, since bindListeners dereferences
        // every field it touches.
        findViews();
        bindListeners();
    }

    /**
     * The avatar uses its own listener to open the photo dialog; the other controls share this
     * fragment's onClick, which tells them apart by identity.
     */
    private void bindListeners() {
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoDialog();
            }
        });
        payButton.setOnClickListener(this);
        cardButton.setOnClickListener(this);
        serviceButton.setOnClickListener(this);
        vipButton.setOnClickListener(this);
        userInfoHome.setOnClickListener(this);
        editNameButton.setOnClickListener(this);
        confirmNameButton.setOnClickListener(this);
        bindPhoneRow.setOnClickListener(this);
        modifyPwdRow.setOnClickListener(this);
        openBmButton.setOnClickListener(this);
    }

    /**
     * View ids are resolved by name through ResourceUtils, so each name must exist in both the
     * portrait and landscape layouts.
     */
    private void findViews() {
        //头像，充值，卡券 ，订单，vip
        headImage = rootView.findViewById(ResourceUtils.getIdResource("userinfos_icon"));
        payButton = rootView.findViewById(ResourceUtils.getIdResource("userinfos_pay"));
        cardButton = rootView.findViewById(ResourceUtils.getIdResource("userinfos_card"));
        serviceButton = rootView.findViewById(ResourceUtils.getIdResource("userinfos_order"));
        vipButton = rootView.findViewById(ResourceUtils.getIdResource("userinfos_vip"));
        //账号，vip等级，bmb余额，是否vip
        accountText = rootView.findViewById(ResourceUtils.getIdResource("bm_user_info_account"));
        vipLevelImage = rootView.findViewById(ResourceUtils.getIdResource("bm_user_vip_level_ib"));
        bmbText = rootView.findViewById(ResourceUtils.getIdResource("bm_user_bmb"));
        vipFlagImage = rootView.findViewById(ResourceUtils.getIdResource("bm_user_info_isvip"));

        // 修改昵称 用户名
        userInfoHome = rootView.findViewById(ResourceUtils.getIdResource("user_info_home"));
        editNameButton = rootView.findViewById(ResourceUtils.getIdResource("upUserName"));
        userNameLayout = rootView.findViewById(ResourceUtils.getIdResource("linear_userName"));
        editNameLayout = rootView.findViewById(ResourceUtils.getIdResource("linear_UpUserName"));
        nickNameText = rootView.findViewById(ResourceUtils.getIdResource("tv_nikeName"));
        nickNameEdit = rootView.findViewById(ResourceUtils.getIdResource("ed_upUserName"));
        confirmNameButton = rootView.findViewById(ResourceUtils.getIdResource("bt_upUserName"));
        //tablerow 用户名 手机 密码 qq
        userNameRow = rootView.findViewById(ResourceUtils.getIdResource("bm_user_info_username"));
        bindPhoneRow = rootView.findViewById(ResourceUtils.getIdResource("bm_user_info_bindphone"));
        modifyPwdRow = rootView.findViewById(ResourceUtils.getIdResource("bm_user_info_modifypwd"));
        // The row looked up under the "qqgroup" id is wired by bindOrderRecordClick to the
        // order-record page.
        orderRecordRow = rootView.findViewById(ResourceUtils.getIdResource("bm_user_info_qqgroup"));
        telText = rootView.findViewById(ResourceUtils.getIdResource("bm_user_info_modify_tel"));
        telRedDot = rootView.findViewById(ResourceUtils.getIdResource("bm_user_info_modify_tel_red"));
        userNameText = rootView.findViewById(ResourceUtils.getIdResource("bm_user_info_modify_username"));
        openBmButton = rootView.findViewById(ResourceUtils.getIdResource("bm_user_info_openbm"));

        //版本
        versionText = rootView.findViewById(ResourceUtils.getIdResource("bm_change_user"));
    }

    private void showPhotoDialog() {
        // A new dialog is built on each tap and albumButton and defaultIconButton are reassigned.
        // onClick compares by identity, so only the latest dialog's buttons are matched.
        photoDialog = new Dialog(context, ResourceUtils.getStyleResource("switchPhoto"));
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(ResourceUtils.getLayoutResource("bm_layout_select_control"), null);
        albumButton = linearLayout.findViewById(ResourceUtils.getIdResource("btn_select_camera"));
        albumButton.setOnClickListener(this);
        defaultIconButton = linearLayout.findViewById(ResourceUtils.getIdResource("btn_select_img"));
        defaultIconButton.setOnClickListener(this);
        photoDialog.setContentView(linearLayout);
        final Window window = photoDialog.getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        // Dims the screen behind the dialog to 60 percent; the dismiss listener writes alpha 1.0
        // back into the same params object.
        params.dimAmount = 0.6f;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        photoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                params.alpha = 1.0f;
                window.setAttributes(params);
            }
        });
        photoDialog.show();
    }

    /**
     * Lets the user pick a built-in portrait; the dialog's zero-based index is sent as a one-based
     * number, e.g. index 0 is sent as "1".
     */
    private void showHeadPortraitDialog() {
        HeadIconDialog dialog = new HeadIconDialog(context);
        dialog.setListener(new HeadIconDialog.IndexSelectListener() {
            @Override
            public void onItemSelected(int index) {
                headImage.setBackgroundResource(0);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("headPortrait", String.valueOf(index + 1));
                // Mode 1 marks a portrait change; onUpdateResult redraws the avatar from prefs
                // when the success message comes back.
                presenter.updateProfile(params, 1, String.valueOf(index + 1));
            }
        });
        dialog.show();
    }

    /**
     * Starts a plain image picker if any activity can handle it, otherwise shows a toast; the
     * result arrives under REQUEST_PICK.
     */
    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_PICK);
        } else {
            showToast("未找到图片查看器");
        }
    }

    /**
     * Checks that an image-capture activity exists, then starts the same image-pick request as
     * openGallery, so its result also goes through the REQUEST_PICK branch.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            Intent chooserIntent = new Intent(Intent.ACTION_PICK);
            chooserIntent.setType("image/*");
            startActivityForResult(chooserIntent, REQUEST_PICK);
        } else {
            showToast("无法启动相机");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, and any cropImagePath from an earlier pick is
        // kept.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PICK) {
                if (data != null) {
                    cropImage(data.getData());
                }
            } else if (requestCode == REQUEST_CROP) {
                // A bitmap from the cropper is stored in MediaStore first, because uploadAvatar
                // needs a content Uri it can resolve to a file path. Without one the picked file
                // is uploaded.
                Bitmap bitmap = data != null ? (Bitmap) data.getParcelableExtra("data") : null;
                if (bitmap != null) {
                    uploadAvatar("", Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null)));
                } else if (!TextUtils.isEmpty(cropImagePath)) {
                    uploadAvatar(cropImagePath, null);
                }
                cropImagePath = null;
            }
        }
    }

    /**
     * Does nothing for a null Uri; otherwise it records a usable file path and asks the system
     * crop activity for a square 150x150 image.
     */
    protected void cropImage(Uri uri) {
        if (uri != null) {
            String filePath = uri.getPath();
            // Removes a "/raw/" segment from the Uri path, e.g.
            // "/raw//storage/emulated/0/DCIM/a.jpg" becomes "/storage/emulated/0/DCIM/a.jpg", so
            // the existence check can find the file.
            if (filePath.contains("/raw/")) {
                filePath = filePath.replace("/raw/", "");
            }
            if (new File(filePath).exists()) {
                cropImagePath = filePath;
            }
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 150);
            intent.putExtra("outputY", 150);
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            // return-data asks the cropper to send the bitmap back in the "data" extra, which the
            // REQUEST_CROP branch reads first.
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_CROP);
        }
    }

    /**
     * With an empty path the file path is looked up in the Uri's DATA column; otherwise the given
     * path is used. Both branches upload with the current user id, stored head URL, type "1",
     * token and auth, and the result comes back through onFileUploaded.
     */
    @SuppressWarnings("deprecation")

    private void uploadAvatar(String path, Uri uri) {
        if (TextUtils.isEmpty(path)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            // A null cursor ends the upload silently; the cursor is also expected to have a first
            // row, since its result is read straight after moveToFirst.
            if (cursor == null) {
                return;
            }
            int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            final String pickedPath = cursor.getString(index);
            cursor.close();
            presenter.uploadImage(context, pickedPath, String.valueOf(BmUserPrefs.getUserId(context)), BmUserPrefs.getHeadUrl(context, BmUserPrefs.getUserId(context)), "1", StringUtils.nullToEmpty(BmUserPrefs.getToken(context)), StringUtils.nullToEmpty(BmUserPrefs.getAuth(context)));
        } else {
            presenter.uploadImage(context, path, String.valueOf(BmUserPrefs.getUserId(context)), BmUserPrefs.getHeadUrl(context, BmUserPrefs.getUserId(context)), "1", StringUtils.nullToEmpty(BmUserPrefs.getToken(context)), StringUtils.nullToEmpty(BmUserPrefs.getAuth(context)));
        }
    }

    /**
     * Reads the "_data" column, which the Audio and Images constants name alike; it returns null
     * when the query gives no cursor, and the cursor must have at least one row.
     */
    public static String getRealPathFromUri(Uri contentUri, Context context) {
        String path = null;
        String[] proj = {MediaStore.Audio.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(proj[0]);
            path = cursor.getString(columnIndex);
            cursor.close();
        }
        return path;
    }

    /**
     * Decodes twice: first only the bounds to learn the image size, then the pixels at the sample
     * size derived from the requested dimensions.
     */
    public static Bitmap decodeSampledBitmap(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(filePath, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);

    }

    /**
     * Picks the smaller of the rounded height and width ratios, so neither side drops far below
     * the request. For a 4000x3000 image and 150x150: the height ratio is round(20.0) = 20, the
     * width ratio is round(26.7) = 27, so the result is 20. Images no larger than the request get
     * 1, and so do failed bound decodes, which report sizes of -1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio >= widthRatio ? widthRatio : heightRatio;
        }
        return inSampleSize;
    }

    @Override
    public void onClick(View v) {
        if (v == payButton) {
            BmbPayFragment bmbPayFragment = new BmbPayFragment();
            fragmentNavigator.startFragment(bmbPayFragment);
        } else if (v == cardButton) {
            BmCardVoucherFragment bmCardVoucherFragment = new BmCardVoucherFragment();
            fragmentNavigator.startFragment(bmCardVoucherFragment);
        } else if (v == serviceButton) {
            Intent intent = new Intent(context, CommonWebActivity.class);
            intent.putExtra("title", "客服中心");
            // Portrait and landscape open different customer-service URLs in CommonWebActivity.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                intent.putExtra("url", ServerUrls.kefuUrl1);
            } else {
                intent.putExtra("url", ServerUrls.kefuUrl);
            }
            context.startActivity(intent);
        } else if (v == vipButton) {
            VIPFragment vipFragment = new VIPFragment();
            fragmentNavigator.startFragment(vipFragment);
        } else if (v == editNameButton) {
            // Opens the editor only when the display row shows and the editor is hidden; the
            // placeholder nickname is not copied into the edit box, and the cursor goes to the end
            // of a real one.
            if (userNameLayout.getVisibility() == View.VISIBLE) {
                if (editNameLayout.getVisibility() == View.GONE) {
                    userNameLayout.setVisibility(View.GONE);
                    editNameLayout.setVisibility(View.VISIBLE);
                    if (!nickNameText.getText().toString().equals("您还未设置昵称")) {
                        nickNameEdit.setText(nickNameText.getText().toString());
                        nickNameEdit.setSelection(nickNameText.getText().toString().length());
                    }
                    nickNameEdit.setFocusableInTouchMode(true);
                    nickNameEdit.requestFocus();
                    inputMethodManager.showSoftInput(nickNameEdit, 0);
                }
            }
        } else if (v == confirmNameButton) {
            // A blank nickname after trimming shows a toast and keeps the editor open; otherwise
            // the label is updated at once, before the server call returns.
            String nickName = nickNameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(nickName)) {
                ToastUtils.showShort(context, getString(ResourceUtils.getStringResource("nickNamedontnull")));
            } else {
                editNameLayout.setVisibility(View.GONE);
                userNameLayout.setVisibility(View.VISIBLE);
                nickNameText.setText(nickName);
                inputMethodManager.hideSoftInputFromWindow(nickNameEdit.getWindowToken(), 0);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("nikeName", nickName);
                // Mode 2 marks a nickname change; the request sends the key "nikeName".
                presenter.updateProfile(params, 2, nickName);
            }
        } else if (v == userNameRow) {
            final BmUpdateUserNameFragment mbUpdateUserNameFragment = new BmUpdateUserNameFragment();
            mbUpdateUserNameFragment.setBindResultListener(new BmUserSettingFragment.BindResultListener() {
                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess(String oldName, String newName) {
                    if (userNameText != null) {
                        userNameText.setText(newName);
                        userNameRow.setOnClickListener(null);
                    }
                }
            });
            fragmentNavigator.startFragment(mbUpdateUserNameFragment);
        } else if (v == bindPhoneRow) {
            waitingTelResult = true;
            // With no stored phone the server is asked for the user's record, looked up by the
            // decoded user name, to learn whether a phone is bound; with a stored phone the check
            // page opens directly.
            if (TextUtils.isEmpty(BmUserPrefs.getTel(context, userId))) {
                HashMap<String, String> params = CommonParams.buildCommonParams(context);
                params.put("nameOrTel", StringUtils.nullToEmpty(StringUtils.decode(BmUserPrefs.getUserName(context, userId))));
                BmUserApi.searchUser(params, StringUtils.nullToEmpty(StringUtils.decode(BmUserPrefs.getUserName(context, userId))), new ResponseCallback<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(int statusCode, String response) {
                        // A status other than 1 leaves the screen unchanged; a non-200 code, bad
                        // JSON or a request failure shows the network error.
                        if (statusCode == 200) {
                            try {
                                JSONObject object = new JSONObject(response);
                                int status = object.getInt("status");
                                if (status == 1) {
                                    // The "content" field holds JSON text, so it is parsed a
                                    // second time to reach "tel".
                                    String replyBodyStr = object.getString("content");
                                    JSONObject replyBodyObj = new JSONObject(replyBodyStr);
                                    String tel = replyBodyObj.getString("tel");
                                    // the server reports an unbound phone as the text "null"
                                    if (!TextUtils.isEmpty(tel) && TextUtils.equals(tel, "null")) {
                                        showBindTelPage();
                                    } else {
                                        telRedDot.setVisibility(View.GONE);
                                        // A bound number is masked as three characters, four stars
                                        // and the rest from index 7, so tel needs at least seven
                                        // characters.
                                        telText.setText(tel.substring(0, 3) + "****" + tel.substring(7));
                                        showCheckTelPage();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showToast(context.getString(ResourceUtils.getStringResource("networkerror")));
                            }
                        } else {
                            showToast(context.getString(ResourceUtils.getStringResource("networkerror")));
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        showToast(context.getString(ResourceUtils.getStringResource("networkerror")));
                    }
                });
            } else {
                showCheckTelPage();
            }

        } else if (v == modifyPwdRow) {
            BmUpdatePwdFragment mbUpdatePwdFragment = new BmUpdatePwdFragment();
            fragmentNavigator.startFragment(mbUpdatePwdFragment);
        } else if (v == userInfoHome) {
            if (editNameLayout.getVisibility() == View.VISIBLE) {
                editNameLayout.setVisibility(View.GONE);
                userNameLayout.setVisibility(View.VISIBLE);
                inputMethodManager.hideSoftInputFromWindow(nickNameEdit.getWindowToken(), 0);
            }
        } else if (v == openBmButton) {
            PageJumpUtils.open(context, "我的页面条目");
        } else if (v == albumButton) {
            openGallery();
            photoDialog.dismiss();
        } else if (v == defaultIconButton) {
            photoDialog.dismiss();
            showHeadPortraitDialog();
        }
    }

    /**
     * The result listener is set right after the page starts; on success the first callback
     * argument is shown masked as the newly bound number.
     */
    private void showBindTelPage(){
        BmBindTelFragment fragment = new BmBindTelFragment();
        fragmentNavigator.startFragment(fragment);
        fragment.setBindResultListener(new BmUserSettingFragment.BindResultListener() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(String oldName, String newName) {
                telRedDot.setVisibility(View.GONE);
                telText.setText(oldName.substring(0, 3) + "****" + oldName.substring(7));
            }
        });
    }

    /**
     * On success the check page is popped off the back stack and the bind page opens, so the user
     * goes from verifying the old number to binding a new one.
     */
    private void showCheckTelPage(){
        BmBindCheckTelFragment fragment = new BmBindCheckTelFragment();
        fragmentNavigator.startFragment(fragment);
        fragment.setBindResultListener(new BmUserSettingFragment.BindResultListener() {
            @Override
            public void onFailure() {
                ToastUtils.showShort(context, "修改失败");
            }

            @Override
            public void onSuccess(String oldName, String newName) {
                if (getFragmentManager() != null)
                    getFragmentManager().popBackStack();
                showBindTelPage();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads balance and VIP data on every resume; refreshData does nothing until initData
        // has created the presenter.
        refreshData();
        // Runs once per bind-phone tap: it hides the red dot and, if a phone is now stored, shows
        // it masked.
        if (waitingTelResult) {
            waitingTelResult = false;
            telRedDot.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(BmUserPrefs.getTel(context, userId)))
                telText.setText(BmUserPrefs.getTel(context, userId).substring(0, 3) + "****" + BmUserPrefs.getTel(context, userId).substring(7));
        }
    }

    public void refreshData() {
        if (presenter != null) presenter.loadUserInfo();
    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showError(String message) {
        showToast(message);
    }

    @Override
    public void showLoading(String message) {

    }

    @Override
    public void showUserInfo(UserExtendBean bean) {
        // Only responses with content update the view. VIP levels above 0 show the decoration and
        // a badge drawable named from the level, e.g. level 3 gives "vip3", and the pay button
        // shows only when rechargeBmb is "1".
        if (bean.content != null) {
            bmbText.setText("八门币余额：" + bean.content.bmbAmountStr);
            if (bean.content.vipLevel > 0) {
                vipFlagImage.setBackgroundResource(ResourceUtils.getDrawableResource("touxiangzhuangshi"));
                vipLevelImage.setBackgroundResource(ResourceUtils.getDrawableResource("vip" + bean.content.vipLevel));
            }
            if (bean.content.switchVo.rechargeBmb.equals("1")) {
                payButton.setVisibility(View.VISIBLE);
            } else {
                payButton.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onUpdateResult(String message) {
        // Only the portrait-change success message redraws the avatar, using the portrait number
        // held in prefs at that moment; every message, success or not, is shown as a toast.
        if (isAdded() && message.equals(getString(ResourceUtils.getStringResource("updateheadiconsucc")))) {
            String portrait = BmUserPrefs.getHeadPortrait(context, BmUserPrefs.getUserId(context));
            headImage.setImageResource(ResourceUtils.getDrawableResource("header_" + portrait));
        }
        showToast(message);
    }

    /**
     * Opens the order list only when getActivity reports a network connection; offline taps show a
     * toast instead.
     */
    private void bindOrderRecordClick() {
        orderRecordRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    BmOrderFragment fragment = new BmOrderFragment();
                    fragmentNavigator.startFragment(fragment);
                } else {
                    showToast("请检查网络！");
                }
            }
        });
    }

    @Override
    public void onFileUploaded(FileUpload result) {
        // On success the new URL is saved for the current user and loaded into the avatar; on
        // failure the server message is shown. Both steps are skipped once context is null.
        if (result.isReqResult()) {
            if (context != null) {
                BmUserPrefs.saveHeadUrl(context, result.getFileUrl(), BmUserPrefs.getUserId(context));
                ImageLoader.getInstance().displayImage(result.getFileUrl(), headImage, true);
                ToastUtils.showShort(context, "修改成功");
            }
        } else {
            if (context != null) ToastUtils.showShort(context, result.getMsg());
        }
    }

    public interface PathCallback {
        void onPath(String path);
    }
}
