/*
 * Result of a phone-number lookup: either the number, or a code with a message.
 */
package com.melvilia.mobhelper.openapi;

/**
 * 获取手机号回调
 */
public interface OnPhoneCallback {

    void onSuccess(String phoneNum);

    void onFailure(int code, String msg);
}
