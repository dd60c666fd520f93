/*
 * Holds the logged-in user's state in one lazily created, process-wide instance.
 * updateUserInfoWithJson merges fields from a server response, setters change single fields, and
 * clear or loginOut resets everything. isLogin depends only on the access token.
 */
package com.melvilia.gamesdk.u.entity;

import android.text.TextUtils;

import com.melvilia.gamesdk.m.OpenApiManager;

import org.json.JSONObject;

/**
 * 当前登录用户
 */
public class DyUserInfo {

    private static DyUserInfo userInfo;

    private String userId;
    private String accessToken;
    private String username;
    private String password;
    private String phoneNum;
    /** 是否实名 **/
    private int isReal;
    private int age;

    private DyUserInfo() {
    }

    public static DyUserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = new DyUserInfo();
        }
        return userInfo;
    }

    /**
     * 用登录或用户信息接口返回的数据更新，body 格式 {"code":200,"message":"","data":{...}}
     */
    public void updateUserInfoWithJson(String body) {
        try {
            // A body that is not JSON, or that has no data object, changes nothing.
            JSONObject data = new JSONObject(body).optJSONObject("data");
            if (data == null) {
                return;
            }
            // Each field is overwritten only when its key is present, so a partial response keeps
            // earlier values. For example, data {"account":"a1","access_token":"t"} sets the
            // username to a1 and the token to t, and leaves uid, mobile, real and age unchanged.
            if (data.has("uid")) {
                userId = data.optString("uid");
            }
            if (data.has("access_token")) {
                accessToken = data.optString("access_token");
            }
            // "username" wins when both keys exist; "account" is read only as a fallback.
            if (data.has("username")) {
                username = data.optString("username");
            } else if (data.has("account")) {
                username = data.optString("account");
            }
            if (data.has("mobile")) {
                phoneNum = data.optString("mobile");
            }
            if (data.has("real")) {
                // optInt gives 0 for a value that is not numeric.
                isReal = data.optInt("real");
            }
            if (data.has("age")) {
                age = data.optInt("age");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isLogin() {
        // True for any non-empty token, whether or not userId is set; clear() makes it false.
        return !TextUtils.isEmpty(accessToken);
    }

    public void loginOut() {
        clear();
    }

    public void clear() {
        userId = null;
        accessToken = null;
        username = null;
        // password is reset here, but the JSON update never sets it; only setPassword does.
        password = null;
        phoneNum = null;
        isReal = 0;
        age = 0;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    /**
     * 游戏id，由 OpenApiManager.setGameId 设置
     */
    public String getGameId() {
        // Not stored on this object; the value is read from OpenApiManager on each call.
        return OpenApiManager.getInstance().getGameId();
    }

    public void setIsReal(int isReal) {
        this.isReal = isReal;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
