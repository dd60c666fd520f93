package com.melvilia.gamesdk.openapi;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 游戏角色信息，角色创建、登录、升级时上报
 */
public class DyRoleInfo implements Serializable {

    /**
     * Changing this value stops previously serialized instances from deserializing.
     */
    private static final long serialVersionUID = 3427195760133563421L;
    /** 上报类型 **/
    private String type = "";
    private String zoneId = "";
    private String zoneName = "";
    private String roleId = "";
    private String roleName = "";
    /** 职业id **/
    private int professionId;
    /** 职业名称 **/
    private String profession = "";
    private String gender = "";
    private int roleLevel;
    /** 战力 **/
    private long power;
    private int vip;
    /** 游戏币id **/
    private int balanceId;
    /** 游戏币名称 **/
    private String balanceName = "";
    /** 游戏币数量 **/
    private long balanceNum;
    /** 转生等级 **/
    private int turn;
    /** 平台用户id **/
    private String dyUserId = "";
    /** 其他参数 **/
    private Map<String, String> extraMap = new HashMap<>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getProfessionId() {
        return professionId;
    }

    public void setProfessionId(int professionId) {
        this.professionId = professionId;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public long getPower() {
        return power;
    }

    public void setPower(long power) {
        this.power = power;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getBalanceId() {
        return balanceId;
    }

    public void setBalanceId(int balanceId) {
        this.balanceId = balanceId;
    }

    public String getBalanceName() {
        return balanceName;
    }

    public void setBalanceName(String balanceName) {
        this.balanceName = balanceName;
    }

    public long getBalanceNum() {
        return balanceNum;
    }

    public void setBalanceNum(long balanceNum) {
        this.balanceNum = balanceNum;
    }

    public int getTurn() {
        return turn;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

    public String getDyUserId() {
        return dyUserId;
    }

    public void setDyUserId(String dyUserId) {
        this.dyUserId = dyUserId;
    }

    public Map<String, String> getExtraMap() {
        return extraMap;
    }

    public void setExtraMap(Map<String, String> extraMap) {
        // Null becomes a new empty map. A non-null map is kept by reference, not copied.
        this.extraMap = extraMap == null ? new HashMap<String, String>() : extraMap;
    }
}
