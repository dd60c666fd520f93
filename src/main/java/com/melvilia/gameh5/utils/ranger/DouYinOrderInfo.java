package com.melvilia.gameh5.utils.ranger;

/**
 * 当前 H5 订单
 */
public class DouYinOrderInfo {
    /**
     * These are plain public fields with no explicit defaults: num and amount start at 0 and
     * payStatus at false.
     */
    public String orderId;
    public String productName;
    public String productId;
    public int num;
    public int amount;
    public String payType;
    public boolean payStatus;
}
