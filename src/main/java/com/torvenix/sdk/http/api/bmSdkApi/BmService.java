/*
 * Declares the Retrofit interface for account, verification-code, user search, invitation and
 * upload endpoints. Every path is relative, so the host comes from the base URL of the Retrofit
 * instance that creates it. Most methods return Call<String> and leave parsing to the caller;
 * updateUser, getUserExtend, getInvitingUrl, getFriendsCount and uploadFile return beans, so that
 * instance needs a converter that can build them. Most signed-in calls send the token in an auth
 * header; updateUser sends it as a form field and getUserExtend sends it as a query value.
 */
package com.torvenix.sdk.http.api.bmSdkApi;

import com.torvenix.sdk.http.bean.FileUpload;
import com.torvenix.sdk.http.bean.FriendBean;
import com.torvenix.sdk.http.bean.InvitingBean;
import com.torvenix.sdk.http.bean.MessageCenter.DataObject;
import com.torvenix.sdk.http.bean.SimpleSysUser;
import com.torvenix.sdk.http.bean.UserExtendBean;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface BmService {

    @FormUrlEncoded
    @POST("api/user/login")
    Call<String> login(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/user/register")
    Call<String> register(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("api/user/quickRegister")
    Call<String> quickRegister(@FieldMap Map<String, String> map);

    /**
     * The id fills the {id} segment and must not be null, because Retrofit rejects null path
     * values. The map becomes form fields, and a null auth simply leaves out the header.
     */
    @FormUrlEncoded
    @POST("api/user/update/email/{id}")
    Call<String> updateEmail(@Path("id") String id, @FieldMap Map<String, String> map, @Header("auth") String auth);

    @FormUrlEncoded
    @POST("api/user/update/pwd")
    Call<String> updatePassword(@FieldMap Map<String, String> map, @Header("auth") String auth);

    @FormUrlEncoded
    @POST("api/user/update/username/{id}")
    Call<String> updateUsername(@Path("id") String id, @FieldMap Map<String, String> map, @Header("auth") String auth);

    @FormUrlEncoded
    @POST("api/user/update/tel/{id}")
    Call<String> updateTel(@Path("id") String id, @FieldMap Map<String, String> map, @Header("auth") String auth);

    @FormUrlEncoded
    @POST("api/user/logout")
    Call<String> logout(@FieldMap Map<String, String> map, @Header("auth") String auth);

    @FormUrlEncoded
    @POST("api/user/reset/pwd")
    Call<String> resetPassword(@FieldMap Map<String, String> map);

    /**
     * Path values are URL-encoded, so a name containing a slash or a space stays a single path
     * segment.
     */
    @GET("api/user/check/{nameOrTel}")
    Call<String> checkUserExists(@Path("nameOrTel") String nameOrTel, @QueryMap Map<String, String> params);

    @GET("api/common/send2Email")
    Call<String> sendEmailCode(@QueryMap Map<String, String> params);

    //发送验证码
    @GET("common/send2Mobile/{tel}")
    Call<String> sendMobileCode(@Path("tel") String tel, @QueryMap Map<String, String> params);

    /**
     * The phone or email and the code are both encoded into path segments. Like send2Mobile, this
     * path has no api/ prefix, so it resolves directly under the base URL.
     */
    @GET("common/check/{telOrEmail}/{verifyCode}")
    Call<String> checkVerifyCode(@Path("telOrEmail") String telOrEmail, @Path("verifyCode") String verifyCode, @QueryMap Map<String, String> params);


    @GET("api/user/nameOrTel/{nameOrTel}")
    Call<String> searchUser(@Path("nameOrTel") String nameOrTel, @QueryMap Map<String, String> params);

    @GET("GameMember-index")
    Call<String> getGameMembers(@QueryMap Map<String, String> params);

    @GET("pay-paychannel")
    Call<String> getPayChannels(@QueryMap Map<String, String> params);

    @GET("api/dict/society/list")
    Call<String> getSocietyList(@QueryMap Map<String, String> params);

    /**
     * Uses the same path as updateUserById, but it takes a numeric id, sends the token as a form
     * field and expects a SimpleSysUser body.
     */
    @FormUrlEncoded
    @POST("api/user/update/v1/{id}")
    Call<SimpleSysUser> updateUser(@Path("id") long id, @Field("token") String token, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/user/token/{token}")
    Call<String> requestToken(@Path("token") String token, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/user/update/v1/{id}")
    Call<String> updateUserById(@Path("id") String id, @FieldMap Map<String, String> map, @Header("auth") String auth);

    // 获取用户扩展信息
    @GET("api/user/extend/get/{id}")
    Call<UserExtendBean> getUserExtend(@Path("id") String app_user_id, @Query("userSwitch") String userSwitch, @Query("token") String token);

    // 获取用户邀请信息
    @GET("api/userInvitation/getUrl")
    Call<InvitingBean> getInvitingUrl(@QueryMap Map<String, String> params);

    @GET("api/userInvitation/friendsCount")
    Call<FriendBean> getFriendsCount(@QueryMap Map<String, String> params);

    /**
     * The part name closes its own quote, so the Content-Disposition reads name="file";
     * filename="image". The other values go into the query string, and null ones are left out.
     */
    @Multipart
    @POST("common/upload")
    Call<DataObject<FileUpload>> uploadFile(
            @Query("fileType") String type, @Query("userId") String userId, @Query("oldHeadUrl") String oldHeadUrl,
            @Query("uploadType") String uploadType, @Query("token") String token, @Header("auth") String auth,
            @Part("file\"; filename=\"image") RequestBody file);

    @Multipart
    @POST("")
    Call<String> uploadPart(@Url String url, @Part MultipartBody.Part file);
}
