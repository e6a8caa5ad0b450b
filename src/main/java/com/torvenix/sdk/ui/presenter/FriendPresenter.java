/*
 * Loads the user's friend list and invitation list from the server and shortens a URL for sharing,
 * reporting each result to a FriendView. Both list requests send the same signed map of stored
 * user id and encoded token, read through BMApi.mContext. Their replies are checked for status 1.
 * The short-link request parses a JSON array reply itself and answers showShortUrl on every path
 * while a view is attached, with an empty string on any failure. detach clears the view, after
 * which the callbacks skip it.
 */
package com.torvenix.sdk.ui.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.http.api.bmSdkApi.BmUserApi;
import com.torvenix.sdk.http.api.bmSdkApi.SinaShortUrlClient;
import com.torvenix.sdk.http.api.callback.ApiCallback;
import com.torvenix.sdk.http.bean.FriendBean;
import com.torvenix.sdk.http.bean.InvitingBean;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.ui.callback.FriendView;
import com.torvenix.sdk.ui.presenter.BasePresenter;
import com.torvenix.sdk.utils.SignUtils;
import com.torvenix.sdk.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友列表Presenter
 */
public class FriendPresenter implements BasePresenter {

    private Context context;
    private FriendView view;

    public FriendPresenter(Context context, FriendView view) {
        super();
        this.context = context;
        this.view = view;
    }

    @Override
    public void start() {
    }

    public void detach() {
        if (view != null) {
            view = null;
        }
    }

    /**
     * 加载好友列表
     */
    public void loadFriends() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(BmUserPrefs.getUserId(BMApi.mContext)));
        map.put("token", StringUtils.encode(BmUserPrefs.getToken(BMApi.mContext)));
        // No time field is added, so the signature input is only userId and token.
        map.put("sign", SignUtils.sign(map));

        if (view != null) {
            BmUserApi.fetchFriends(map, new ApiCallback<FriendBean>() {
                @Override
                public void onSuccess(FriendBean friendBean) {
                    if (view != null) {
                        if (friendBean.status == 1) {
                            view.showFriends(friendBean);
                        } else {
                            view.showError(friendBean.msg);
                        }
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    if (view != null) {
                        // Transport failures go to onError, while a non-1 status goes to showError
                        // with the server message.
                        view.onError(errorMessage);
                    }
                }
            });
        }
    }

    /**
     * 加载邀请列表
     */
    public void loadInviting() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(BmUserPrefs.getUserId(BMApi.mContext)));
        map.put("token", StringUtils.encode(BmUserPrefs.getToken(BMApi.mContext)));
        map.put("sign", SignUtils.sign(map));

        // Unlike loadFriends, this request is sent even after detach; only the callbacks check the
        // view.
        BmUserApi.fetchInvitings(map, new ApiCallback<InvitingBean>() {
            @Override
            public void onSuccess(InvitingBean invitingBean) {
                if (view != null) {
                    if (invitingBean.status == 1) {
                        view.showInvitings(invitingBean);
                    } else {
                        // A non-1 status is reported as showInvitings(null), not as an error, so
                        // the view must accept null.
                        view.showInvitings(null);
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                if (view != null) {
                    view.onError(errorMessage);
                }
            }
        });
    }

    /**
     * 获取短链接
     */
    public void loadShortUrl(String longUrl) {
        // The callback is raw, so the result arrives as Object and onSuccess casts it to String
        // before parsing.
        SinaShortUrlClient.shortenUrl(longUrl, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                if (view != null) {
                    String jsonString = (String) result;
                    parseShortUrl(jsonString);
                }
            }

            // Expects a JSON array whose first element holds url_short, so [{"url_short":"x"}]
            // yields "x". An empty string, malformed JSON, an empty array or a missing key all end
            // in showShortUrl("").
            public void parseShortUrl(String jsonString) {
                if (!TextUtils.isEmpty(jsonString)) {
                    try {
                        JSONArray jsonArray = new JSONArray(jsonString);
                        JSONObject obj = jsonArray.getJSONObject(0);
                        view.showShortUrl(obj.getString("url_short"));
                    } catch (JSONException e) {
                        view.showShortUrl("");
                    }
                } else {
                    view.showShortUrl("");
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                if (view != null) {
                    // A failed request is shown the same way as an unparsable reply: as an empty
                    // short URL.
                    view.showShortUrl("");
                }
            }
        });
    }
}
