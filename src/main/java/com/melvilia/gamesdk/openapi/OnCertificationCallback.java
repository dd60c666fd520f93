package com.melvilia.gamesdk.openapi;

/**
 * 实名认证回调
 */
public interface OnCertificationCallback {

    /**
     * @param isReal 是否实名
     * @param age    年龄
     */
    void onCertificationSuccess(int isReal, int age);
}
