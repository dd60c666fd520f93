package com.melvilia.gamesdk.openapi;

/**
 * 退出游戏回调
 */
public interface OnExitCallback {

    /**
     * @param exit true：确认退出  false：继续游戏
     */
    void onExitCallback(boolean exit);
}
