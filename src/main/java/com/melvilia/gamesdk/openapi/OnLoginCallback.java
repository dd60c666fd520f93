/*
 * Receives login results: success with a parameter string, failure with a code and message, and
 * logout with a parameter string.
 */
package com.melvilia.gamesdk.openapi;

/**
 * 登录回调
 */
public interface OnLoginCallback {

    /**
     * @param params {"userId":"","code":"","access_token":""}
     */
    void onLoginSuccess(String params);

    void onLoginFailed(String code, String errorMsg);

    void onLogOut(String params);
}
