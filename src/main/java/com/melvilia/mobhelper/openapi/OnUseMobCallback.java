package com.melvilia.mobhelper.openapi;

/**
 * 是否开启秒验回调
 */
public interface OnUseMobCallback {

    /**
     * @param mobSecOpen 1：开启  0：未开启
     */
    void onUseCallback(int mobSecOpen);
}
