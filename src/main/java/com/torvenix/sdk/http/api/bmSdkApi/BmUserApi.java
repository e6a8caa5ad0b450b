/*
 * Turns user-account operations into static calls that enqueue Retrofit requests, mostly against
 * ServerUrls.platformUrl, and report back through a caller's callback, with replies delivered on
 * HttpClientFactory.MAIN_THREAD. Two services built on the same base URL split the work:
 * gsonService parses replies into beans for the ApiCallback methods, and scalarService keeps
 * replies as raw text for the ResponseCallback methods. Most replies are screened by
 * handleStatusError for beans or handleErrorBody for text. When either sees
 * SignInterceptor.unauthorizedCode while BMApi.mContext is set, it opens the auto-login dialog and
 * the caller's success or result method is skipped. ResponseCallback methods call onStart before
 * enqueueing and onFinish before onResult or onError, while the ApiCallback methods call neither.
 */
package com.torvenix.sdk.http.api.bmSdkApi;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.config.ServerUrls;
import com.torvenix.sdk.dialog2.BaseDialog;
import com.torvenix.sdk.http.api.callback.ApiCallback;
import com.torvenix.sdk.http.bean.FileUpload;
import com.torvenix.sdk.http.bean.FriendBean;
import com.torvenix.sdk.http.bean.InvitingBean;
import com.torvenix.sdk.http.bean.MessageCenter.DataObject;
import com.torvenix.sdk.http.bean.SimpleSysUser;
import com.torvenix.sdk.http.bean.UserExtendBean;
import com.torvenix.sdk.http.client.HttpClientFactory;
import com.torvenix.sdk.http.client.SignInterceptor;
import com.torvenix.sdk.utils.ToastUtils;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * All members are static, so every call shares the two services built when the class is first
 * loaded.
 */
public class BmUserApi {
    /**
     * Uses the scalars converter alone, so String return types receive the reply text exactly as
     * sent. ServerUrls.platformUrl is read here when the class loads, not on each request.
     */
    static Retrofit scalarRetrofit = new Retrofit.Builder()
            .baseUrl(ServerUrls.platformUrl)
            .addConverterFactory(ScalarsConverterFactory.create())
            .client(HttpClientFactory.buildClient())
            .callbackExecutor(HttpClientFactory.MAIN_THREAD)
            .build();

    /**
     * Backs every ResponseCallback method, from checkVerifyCode through uploadFrontLog.
     */
    private static BmService scalarService = scalarRetrofit.create(BmService.class);

    /**
     * Gson is added before scalars, and Retrofit asks converter factories in the order they were
     * added, so bean types such as UserExtendBean are parsed as JSON here.
     */
    static Retrofit gsonRetrofit = new Retrofit.Builder()
            .baseUrl(ServerUrls.platformUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
            .client(HttpClientFactory.buildClient())
            .callbackExecutor(HttpClientFactory.MAIN_THREAD)
            .build();

    /**
     * Backs the ApiCallback methods, whose replies arrive as beans or wrapped in DataObject.
     */
    private static BmService gsonService = gsonRetrofit.create(BmService.class);


    /**
     * onSuccess runs only when a body was parsed and handleStatusError did not take it. A null
     * body, as with a non-2xx reply, goes to onFail with the HTTP code.
     */
    public static void fetchUserExtend(String userId,String token,final ApiCallback callback){
        // The second argument is always the literal "1"; only userId and token come from the
        // caller.
        Call<UserExtendBean> call = gsonService.getUserExtend(userId,"1",token);
        call.enqueue(new Callback<UserExtendBean>() {
            @Override
            public void onResponse(Call<UserExtendBean> call, Response<UserExtendBean> response) {
                UserExtendBean result = response.body();
                if (result != null) {
                    // When handleStatusError returns true the callback gets neither onSuccess nor
                    // onFail, so a caller waiting on either one hears nothing back.
                    if (!handleStatusError(result.status,result.msg)) {
                        callback.onSuccess(result);
                    }
                } else {
                    // For example, a 404 reply has no parsed body and reaches the caller as
                    // onFail("HTTP 404").
                    callback.onFail("HTTP " + response.code());
                }
            }
            @Override
            public void onFailure(Call<UserExtendBean> call, Throwable t) {
                // Network errors and failed JSON conversions both land here; toString gives the
                // exception class name followed by its message.
                callback.onFail(t.toString());
            }
        });
    }

    /**
     * Same flow as fetchUserExtend, through gsonService.updateUser with uid and token.
     */
    public static void fetchSimpleUser(long uid,String token,HashMap<String,String> params,final ApiCallback callback){
        // params is handed on as given, with uid and token sent as separate arguments.
        Call<SimpleSysUser> call = gsonService.updateUser(uid,token,params);
        call.enqueue(new Callback<SimpleSysUser>() {
            @Override
            public void onResponse(Call<SimpleSysUser> call, Response<SimpleSysUser> response) {
                SimpleSysUser result = response.body();
                if (result != null) {
                    if (!handleStatusError(result.status,result.msg)) {
                        callback.onSuccess(result);
                    }
                } else {
                    callback.onFail("HTTP " + response.code());
                }
            }
            @Override
            public void onFailure(Call<SimpleSysUser> call, Throwable t) {
                callback.onFail(t.toString());
            }
        });
    }

    /**
     * Same flow as fetchUserExtend, through getFriendsCount.
     */
    public static void fetchFriends(HashMap<String,String> params,final ApiCallback callback){
        // Takes no user id or token of its own; whatever identifies the user must already be in
        // params.
        Call<FriendBean> call = gsonService.getFriendsCount(params);
        call.enqueue(new Callback<FriendBean>() {
            @Override
            public void onResponse(Call<FriendBean> call, Response<FriendBean> response) {
                FriendBean result = response.body();
                if (result != null) {
                    if (!handleStatusError(result.status,result.msg)) {
                        callback.onSuccess(result);
                    }
                } else {
                    callback.onFail("HTTP " + response.code());
                }
            }
            @Override
            public void onFailure(Call<FriendBean> call, Throwable t) {
                callback.onFail(t.toString());
            }
        });
    }

    /**
     * Same flow as fetchUserExtend, through getInvitingUrl.
     */
    public static void fetchInvitings(HashMap<String,String> params,final ApiCallback callback){
        // Like fetchFriends, all request data comes from params.
        Call<InvitingBean> call = gsonService.getInvitingUrl(params);
        call.enqueue(new Callback<InvitingBean>() {
            @Override
            public void onResponse(Call<InvitingBean> call, Response<InvitingBean> response) {
                InvitingBean result = response.body();
                // There is no handleStatusError check here, so a 40100 status goes to onSuccess
                // like any other. A null body goes to onFail.
                if (response.body() != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFail("HTTP " + response.code());
                }
            }
            @Override
            public void onFailure(Call<InvitingBean> call, Throwable t) {
                callback.onFail(t.toString());
            }
        });
    }

    /**
     * Adds verifyCode to the caller's params map, so the map is changed after the call, and
     * verifyCode travels both in that map and as its own argument. onStart runs before enqueue. On
     * a reply, onFinish runs first, then onResult with the HTTP code and body, unless
     * handleErrorBody has taken the body, in which case the caller sees only onStart and onFinish.
     */
    public static void checkVerifyCode(HashMap<String,String> params, String username, String verifyCode, final ResponseCallback<String> callback){
        params.put("verifyCode",verifyCode);
        callback.onStart();
        scalarService.checkVerifyCode(username,verifyCode,params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                callback.onFinish();
                int code = response.code();
                // An empty body and a missing one both become null. A 500 reply, for instance, has
                // its text in errorBody rather than body, so it reaches onResult(500, null), since
                // handleErrorBody(null) returns false.
                String result = !TextUtils.isEmpty(response.body())?response.body():null;
                if (!handleErrorBody(result)) callback.onResult(code,result);
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFinish();
                // Covers transport and conversion failures; t.getMessage() can be null, so onError
                // may receive null as its second argument.
                callback.onError(t,t.getMessage());
            }
        });
    }

    /**
     * Same flow as checkVerifyCode, through sendMobileCode with username. The params map is not
     * changed.
     */
    public static void sendMobileCode(HashMap<String,String> params,String username,final ResponseCallback<String> callback){
        callback.onStart();
        // username goes in as its own argument alongside params.
        scalarService.sendMobileCode(username,params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                callback.onFinish();
                int code = response.code();
                String result = !TextUtils.isEmpty(response.body())?response.body():null;
                if (!handleErrorBody(result)) callback.onResult(code,result);
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFinish();
                callback.onError(t,t.getMessage());
            }
        });
    }

    /**
     * Same flow as checkVerifyCode, through sendEmailCode.
     */
    public static void sendEmailCode(HashMap<String,String> params, final ResponseCallback<String> callback){
        callback.onStart();
        // Only params is sent, so the address to mail must already be in the map.
        scalarService.sendEmailCode(params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                callback.onFinish();
                int code = response.code();
                String result = !TextUtils.isEmpty(response.body())?response.body():null;
                if (!handleErrorBody(result)) callback.onResult(code,result);
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFinish();
                callback.onError(t,t.getMessage());
            }
        });
    }

    /**
     * Same flow as checkVerifyCode, through searchUser with username.
     */
    public static void searchUser(HashMap<String,String> params,String username,final ResponseCallback<String> callback){
        callback.onStart();
        // username goes in as its own argument; params is passed through unchanged.
        scalarService.searchUser(username,params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                callback.onFinish();
                int code = response.code();
                String result = !TextUtils.isEmpty(response.body())?response.body():null;
                if (!handleErrorBody(result)) callback.onResult(code,result);
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFinish();
                callback.onError(t,t.getMessage());
            }
        });
    }

    /**
     * Same flow as checkVerifyCode, through checkUserExists.
     */
    public static void checkUserExists(HashMap<String,String> params, String userName,final ResponseCallback<String> callback){
        callback.onStart();
        // Runs after onStart, and leaves userName under the key nameOrTel in the caller's map as
        // well as passing it as its own argument.
        params.put("nameOrTel",userName);
        scalarService.checkUserExists(userName,params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                callback.onFinish();
                int code = response.code();
                String result = !TextUtils.isEmpty(response.body())?response.body():null;
                if (!handleErrorBody(result)) callback.onResult(code,result);
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFinish();
                callback.onError(t,t.getMessage());
            }
        });
    }

    /**
     * Same flow as checkVerifyCode, through getSocietyList.
     */
    public static void getSocietyList(HashMap<String,String> params,final ResponseCallback<String> callback){
        callback.onStart();
        // All request data comes from params.
        scalarService.getSocietyList(params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                callback.onFinish();
                int code = response.code();
                String result = !TextUtils.isEmpty(response.body())?response.body():null;
                if (!handleErrorBody(result)) callback.onResult(code,result);
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFinish();
                callback.onError(t,t.getMessage());
            }
        });
    }

    /**
     * Same flow as checkVerifyCode, through quickRegister. The log lines mark the steps.
     */
    public static void quickRegister(HashMap<String,String> params, final ResponseCallback<String> callback){
        callback.onStart();
        Log.i("dev_test","onClick: doQuickRegister 2");
        // params is sent as is; nothing is added to it here.
        scalarService.quickRegister(params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                callback.onFinish();
                int code = response.code();
                String result = !TextUtils.isEmpty(response.body())?response.body():null;
                if (!handleErrorBody(result)) {
                    Log.i("dev_test","onClick: doQuickRegister 3");
                    callback.onResult(code,result);
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Logging happens before onFinish, which does not change the order of onFinish and
                // onError.
                Log.i("dev_test","onClick: doQuickRegister 4");
                callback.onFinish();
                callback.onError(t,t.getMessage());
            }
        });
    }

    /**
     * Same flow as checkVerifyCode, through register.
     */
    public static void register(HashMap<String,String> params,final ResponseCallback<String> callback){
        callback.onStart();
        // params is sent as is, like quickRegister.
        scalarService.register(params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                callback.onFinish();
                int code = response.code();
                String result = !TextUtils.isEmpty(response.body())?response.body():null;
                if (!handleErrorBody(result)) callback.onResult(code,result);
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFinish();
                callback.onError(t,t.getMessage());
            }
        });
    }

    /**
     * Same flow as checkVerifyCode, through resetPassword.
     */
    public static void resetPassword(HashMap<String,String> params,final ResponseCallback<String> callback){
        callback.onStart();
        // All request data comes from params.
        scalarService.resetPassword(params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                callback.onFinish();
                int code = response.code();
                String result = !TextUtils.isEmpty(response.body())?response.body():null;
                if (!handleErrorBody(result)) callback.onResult(code,result);
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFinish();
                callback.onError(t,t.getMessage());
            }
        });
    }

    /**
     * Same flow as checkVerifyCode, through updateUserById with userId and token.
     */
    public static void updateUserById(HashMap<String,String> params,String userId,String token,final ResponseCallback<String> callback){
        callback.onStart();
        // The service takes userId, params and token in that order, which differs from this
        // method's parameter order.
        scalarService.updateUserById(userId,params,token).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                callback.onFinish();
                int code = response.code();
                String result = !TextUtils.isEmpty(response.body())?response.body():null;
                if (!handleErrorBody(result)) callback.onResult(code,result);
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFinish();
                callback.onError(t,t.getMessage());
            }
        });
    }

    /**
     * Same flow as checkVerifyCode, through updateEmail with userId and token.
     */
    public static void updateEmail(HashMap<String,String> params,String userId,String token,final ResponseCallback<String> callback){
        callback.onStart();
        // Argument order is userId, params, token, as in updateUserById.
        scalarService.updateEmail(userId,params,token).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                callback.onFinish();
                int code = response.code();
                String result = !TextUtils.isEmpty(response.body())?response.body():null;
                if (!handleErrorBody(result)) callback.onResult(code,result);
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFinish();
                callback.onError(t,t.getMessage());
            }
        });
    }

    /**
     * Same flow as checkVerifyCode, through updatePassword with auth and no token.
     */
    public static void updatePassword(HashMap<String,String> params,String auth,final ResponseCallback<String> callback){
        callback.onStart();
        // auth is passed after params, and no userId is sent.
        scalarService.updatePassword(params,auth).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                callback.onFinish();
                int code = response.code();
                String result = !TextUtils.isEmpty(response.body())?response.body():null;
                if (!handleErrorBody(result)) callback.onResult(code,result);
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFinish();
                callback.onError(t,t.getMessage());
            }
        });
    }

    /**
     * Same flow as checkVerifyCode, through updateUsername with userId and token.
     */
    public static void updateUsername(HashMap<String,String> params,String userId,String token,final ResponseCallback<String> callback){
        callback.onStart();
        // Argument order is userId, params, token, as in updateUserById.
        scalarService.updateUsername(userId,params,token).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                callback.onFinish();
                int code = response.code();
                String result = !TextUtils.isEmpty(response.body())?response.body():null;
                if (!handleErrorBody(result)) callback.onResult(code,result);
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFinish();
                callback.onError(t,t.getMessage());
            }
        });
    }

    /**
     * Same flow as checkVerifyCode, through updateTel with userId and token.
     */
    public static void updateTel(HashMap<String,String> params,String userId,String token,final ResponseCallback<String> callback){
        callback.onStart();
        // Argument order is userId, params, token, as in updateUserById.
        scalarService.updateTel(userId,params,token).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                callback.onFinish();
                int code = response.code();
                String result = !TextUtils.isEmpty(response.body())?response.body():null;
                if (!handleErrorBody(result)) callback.onResult(code,result);
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFinish();
                callback.onError(t,t.getMessage());
            }
        });
    }

    /**
     * Same flow as checkVerifyCode, through logout with auth.
     */
    public static void logout(HashMap<String,String> params,String auth,final ResponseCallback<String> callback){
        callback.onStart();
        // auth follows params, the same order as updatePassword.
        scalarService.logout(params,auth).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                callback.onFinish();
                int code = response.code();
                String result = !TextUtils.isEmpty(response.body())?response.body():null;
                if (!handleErrorBody(result)) callback.onResult(code,result);
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFinish();
                callback.onError(t,t.getMessage());
            }
        });
    }

    /**
     * Same flow as checkVerifyCode, through requestToken with token.
     */
    public static void fetchAccountInfo(String token,HashMap<String,String> params,final ResponseCallback<String> callback){
        callback.onStart();
        // The token goes first, ahead of params.
        scalarService.requestToken(token,params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                callback.onFinish();
                int code = response.code();
                String result = !TextUtils.isEmpty(response.body())?response.body():null;
                if (!handleErrorBody(result)) callback.onResult(code,result);
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFinish();
                callback.onError(t,t.getMessage());
            }
        });
    }

    /**
     * Same flow as checkVerifyCode, through login.
     */
    public static void login(HashMap<String,String> params,final ResponseCallback<String> callback){
        callback.onStart();
        // Only params is sent; no token or auth is added.
        scalarService.login(params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                callback.onFinish();
                int code = response.code();
                String result = !TextUtils.isEmpty(response.body())?response.body():null;
                if (!handleErrorBody(result)) callback.onResult(code,result);
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFinish();
                callback.onError(t,t.getMessage());
            }
        });
    }

    /**
     * Sends a RequestBody the caller has already built, together with fileType, userId,
     * oldHeadUrl, uploadType, token and auth, and unwraps the DataObject reply so onSuccess
     * receives only its FileUpload content. Nothing here calls onStart or onFinish.
     */
    public static void uploadFileInfo(final String fileType,String userId,String oldHeadUrl,String uploadType,String token,String auth,RequestBody file,final ApiCallback<FileUpload> callback) {
        gsonService.uploadFile(fileType,userId,oldHeadUrl,uploadType,token,auth,file).enqueue(new Callback<DataObject<FileUpload>>() {
            @Override
            public void onResponse(@NonNull Call<DataObject<FileUpload>> call, @NonNull Response<DataObject<FileUpload>> response) {
                DataObject<FileUpload> result = response.body();
                // Any status other than 1 shows its msg as a toast and goes to onFail.
                if (result != null && result.getStatus()!=1) {
                    ToastUtils.show(BMApi.mContext,result.getMsg());
                    callback.onFail(result.getMsg());
                } else {
                    // Status is always 1 on this branch, so handleStatusError returns false. A
                    // null body goes to onFail.
                    if (result != null && !handleStatusError(result.getStatus(),result.getMsg())) {
                        callback.onSuccess(result.getContent());
                    } else if (result == null) {
                        callback.onFail("HTTP " + response.code());
                    }
                }
            }
            @Override
            public void onFailure(@NonNull Call<DataObject<FileUpload>> call, @NonNull Throwable t) {
                // Passes getMessage rather than toString, unlike fetchUserExtend, so the text
                // lacks the exception class name and may be null.
                callback.onFail(t.getMessage());
            }
        });
    }

    //上传App前端日志
    public static void uploadFrontLog(String fileUrl,final ResponseCallback<String> callback){
        // Posts the file at path fileUrl as the multipart part uploadFile, typed
        // application/octet-stream, to an address built from ServerUrls.publicApiUrl instead of
        // platformUrl. The reply skips handleErrorBody, so an unauthorized status raises no login
        // dialog.
        callback.onStart();
        // File only wraps the path; whether it exists is not checked here.
        File file=new File(fileUrl);
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody.Part uploadFile = MultipartBody.Part.createFormData("uploadFile", file.getName(), body);//参数分别为请求key，文件名称，RequestBody
        scalarService.uploadPart(ServerUrls.publicApiUrl+"api/public/v1/upload/front-log",uploadFile).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                callback.onFinish();
                int code = response.code();
                // Prints the Response summary to standard output; the body is left for the next
                // line.
                System.out.println(response);
                // The body is passed raw, so an empty reply arrives as the empty string rather
                // than null, and a non-2xx reply arrives as onResult(code, null).
                callback.onResult(code,response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The stack trace prints before onFinish, and onError may get a null message.
                t.printStackTrace();
                callback.onFinish();
                callback.onError(t,t.getMessage());
            }
        });
    }

    /**
     * Returns true only when status equals SignInterceptor.unauthorizedCode and BMApi.mContext is
     * set, after showing the auto-login dialog and a long toast of msg. With mContext null it
     * returns false even for that status, so callers pass the unauthorized result on to onSuccess.
     * It runs inside callbacks delivered on HttpClientFactory.MAIN_THREAD, where the dialog and
     * toast are shown.
     */
    public static boolean  handleStatusError(long status,String msg) {
        if (status == SignInterceptor.unauthorizedCode && BMApi.mContext != null){
            BaseDialog.showAutoLoginDialog(BMApi.mContext);
            Toast.makeText(BMApi.mContext,msg,Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    /**
     * Applies the same unauthorized check as handleStatusError to a text reply, reading status and
     * msg from its JSON. null returns false without parsing. Text that is not a JSON object, or a
     * status that is missing or not numeric, throws JSONException, which is printed and yields
     * false, so the caller goes on to onResult.
     */
    static boolean handleErrorBody(String result) {
        if (result != null) {
            try {
                JSONObject resultObject = new JSONObject(result);
                // If status matches but msg is absent, getString throws after the dialog is
                // already showing, so the method returns false and the caller still calls
                // onResult.
                if (resultObject.getInt("status") == SignInterceptor.unauthorizedCode && BMApi.mContext != null){
                    BaseDialog.showAutoLoginDialog(BMApi.mContext);
                    Toast.makeText(BMApi.mContext,resultObject.getString("msg"),Toast.LENGTH_LONG).show();
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
