/*
 * Mutable holder with no logic for an account that has logged in on this device; every field
 * starts null and each setter stores its argument unchanged, so nothing here validates, masks or
 * encrypts the password or phone number.
 */
package com.melvilia.gamesdk.u.entity;

/**
 * 本机登录过的账号
 */
public class RecentAccount {

    private String username;
    private String password;
    private String phoneNum;
    private String access_token;

    public RecentAccount() {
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

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
}
