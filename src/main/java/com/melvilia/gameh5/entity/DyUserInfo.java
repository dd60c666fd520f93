package com.melvilia.gameh5.entity;

/**
 * 客服上下文信息（由网页传入）。
 */
public class DyUserInfo {
    /**
     * Every field is a String exactly as the web page passes it, including numeric-looking ones
     * such as level, power, totalRecharge and totalPayAmount; nothing here parses them.
     */
    private String uid;
    private String username;
    private String level;
    private String totalRecharge;
    private String power;
    private String roleName;
    private String vipLevel;
    private String serverName;
    private String gameName;
    private String qq;
    private String totalPayAmount;
    private String mobile;
    private String message;

    /**
     * Only setters are declared, and none of them checks for null or empty values.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setTotalRecharge(String totalRecharge) {
        this.totalRecharge = totalRecharge;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setTotalPayAmount(String totalPayAmount) {
        this.totalPayAmount = totalPayAmount;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
