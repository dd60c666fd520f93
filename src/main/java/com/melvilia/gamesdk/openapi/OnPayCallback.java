/*
 * Single callback reporting a payment's PAY_TYPE and a result string.
 */
package com.melvilia.gamesdk.openapi;

/**
 * 支付回调
 */
public interface OnPayCallback {

    void onPayCallback(PAY_TYPE payType, String result);
}
