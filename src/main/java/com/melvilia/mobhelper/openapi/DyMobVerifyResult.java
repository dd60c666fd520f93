/*
 * Holds a one-tap verification result with no logic; all three values start null and are only
 * filled through the setters, without any check.
 */
package com.melvilia.mobhelper.openapi;

/**
 * 秒验 SDK 取号结果
 */
public class DyMobVerifyResult {

    /** 运营商：cmcc 移动，cucc 联通，ctcc 电信 **/
    private String operator;
    private String opToken;
    private String token;

    public DyMobVerifyResult() {
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getOpToken() {
        return opToken;
    }

    public void setOpToken(String opToken) {
        this.opToken = opToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
