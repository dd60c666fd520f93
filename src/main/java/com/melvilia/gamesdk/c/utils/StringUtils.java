/*
 * Converts an amount in fen to whole yuan, dropping the fractional part.
 */
package com.melvilia.gamesdk.c.utils;

import java.math.BigDecimal;

public class StringUtils {
    /**
     * 将分换算成元，不包括角
     *
     * @param integerAmount 金额（分）
     * @return 金额（元)
     */
    public static int formatFenToYuan(int integerAmount) {
        try {
            BigDecimal value = BigDecimal.valueOf(integerAmount);
            // Dividing by 100 always terminates, and intValue truncates toward zero: 1999 gives
            // 19.99 and then 19, while -150 gives -1.
            return (value.divide(new BigDecimal(100))).intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
