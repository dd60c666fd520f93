/*
 * Converts an amount in fen to a yuan string with exactly two decimals, e.g. 100 gives "1.00".
 */
package com.melvilia.gamesdk.c.utils;

import java.math.BigDecimal;

/**
 * 金额工具类
 */
public class AmountUtil {

    /**
     * 分转元，保留两位小数，如 1234 → "12.34"
     */
    public static String changeF2Y(long fen) {
        return BigDecimal.valueOf(fen).divide(new BigDecimal(100)).setScale(2).toPlainString();
    }
}
