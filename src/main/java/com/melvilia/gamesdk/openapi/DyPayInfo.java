/*
 * Serializable holder for one game payment request. The game fills it through setters, and
 * DyApi.reqCreateOrder reads it to build the order parameters and the signature parameters. The
 * zone id and zone name getters substitute the literal "无" for null or empty values.
 * getProductIntroWithAppName falls back to the app name, while getProductInro returns the stored
 * value untouched. Extra key/value pairs collect in a map, and toJsonObject exposes only the
 * server order number.
 */
package com.melvilia.gamesdk.openapi;

import android.text.TextUtils;

import com.melvilia.gamesdk.c.utils.CommonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DyPayInfo implements Serializable {

    /**
     * Fixed value, so serialized instances stay readable after compatible field changes; changing
     * it makes earlier serialized data fail to deserialize.
     */
    private static final long serialVersionUID = -8643642549747187167L;
    /**
     * 开发者订单号
     **/
    private String gameOrderId;
    /** 支付金额，单位分 **/
    private long amount;
    /** 角色id **/
    private String roleId;
    /** 角色名 **/
    private String roleName;

    /** 游戏内道具id **/
    private String productId;
    private String extra;

    private String zoneId;
    private String zoneName;
    private int roleLevel;
    private int vip;
    /**
     * Server order number, kept apart from gameOrderId; toJsonObject writes it under orderNum.
     */
    private String orderId;
    private String productIntro;

    private int power;
    private int turn;

    /**
     * Starts empty and is never reassigned. put adds entries to it, and a repeated key overwrites
     * the earlier value.
     */
    private Map<String, String> extralMap = new HashMap<>();

    public String getGameOrderId () {

        return gameOrderId;
    }

    public void setGameOrderId (String gameOrderId) {

        this.gameOrderId = gameOrderId;
    }

    public long getAmount () {

        return amount;
    }

    /**
     * The amount is in 分 per the field comment. DyApi.reqCreateOrder sends it as a decimal string,
     * so 600 becomes "600".
     */
    public void setAmount (long amount) {

        this.amount = amount;
    }


    public String getRoleId () {

        return roleId;
    }

    public void setRoleId (String roleId) {

        this.roleId = roleId;
    }

    public String getRoleName () {

        return roleName;
    }

    public void setRoleName (String roleName) {

        this.roleName = roleName;
    }

    public String getProductId () {

        return productId;
    }

    public void setProductId (String productId) {

        this.productId = productId;
    }

    public String getExtra () {

        return extra;
    }

    public void setExtra (String extra) {

        this.extra = extra;
    }

    public String getOrderId () {

        return orderId;
    }

    public void setOrderId (String orderId) {

        this.orderId = orderId;
    }

    /**
     * Returns "无" instead of null or empty, so the order request built by reqCreateOrder always
     * carries a zone id.
     */
    public String getZoneId () {

        return emptyWithWu(zoneId);
    }

    public void setZoneId (String zoneId) {

        this.zoneId = zoneId;
    }

    public String getZoneName () {

        return emptyWithWu(zoneName);
    }

    public void setZoneName (String zoneName) {

        this.zoneName = zoneName;
    }

    public int getPower () {

        return power;
    }

    public void setPower (int power) {

        this.power = power;
    }

    public int getVip () {

        return vip;
    }

    public void setVip (int vip) {

        this.vip = vip;
    }

    public int getRoleLevel () {

        return roleLevel;
    }

    public void setRoleLevel (int roleLevel) {

        this.roleLevel = roleLevel;
    }

    public int getTurn () {

        return turn;
    }

    public void setTurn (int turn) {

        this.turn = turn;
    }

    public void put (String key, String value) {

        this.extralMap.put(key, value);
    }

    /**
     * Returns the live map itself, not a copy, so a caller's changes show up in this object.
     */
    public Map<String, String> getExtralMap () {

        return extralMap;
    }

    private String emptyWithWu (String params) {

        // TextUtils.isEmpty counts both null and "" as empty; for example, null gives "无" while
        // "S1" stays "S1".
        return TextUtils.isEmpty(params) ? "无" : params;
    }

    public String getProductIntroWithAppName () {

        // A null or empty intro falls back to CommonUtils.getAppName(). reqCreateOrder calls
        // getProductInro instead, so it sends the raw value.
        if (TextUtils.isEmpty(productIntro)) {
            return CommonUtils.getAppName();
        }
        return productIntro;
    }

    public String getProductInro () {

        return productIntro;
    }

    public void setProductInro (String productInro) {

        this.productIntro = productInro;
    }

    public JSONObject toJsonObject () {

        JSONObject jObj = new JSONObject();
        try {
            // Android's JSONObject.put removes the key when the value is null, so a null orderId
            // yields {}.
            jObj.put("orderNum" , this.orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jObj;
    }
}
