/*
 * Plain holder with four public String fields; all are null until assigned, since the constructor
 * sets nothing.
 */
package com.melvilia.gamesdk.u.entity;

/**
 * 找回账号列表中的账号信息
 */
public class AccountInfo {

    /** 账号 **/
    public String accountName;
    /** 绑定手机号 **/
    public String phone;
    /** 最近登录时间 **/
    public String loginTime;
    /** 最近登录的游戏 **/
    public String gameName;

    public AccountInfo() {
    }
}
