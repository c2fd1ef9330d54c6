/*
 * Two-decimal rounding through BigDecimal, so results follow decimal arithmetic rather than the
 * binary value of the double.
 */
package cn.weldaren.app.util;

import java.math.BigDecimal;

public class MathUtils {

    /**
     * Rounds half up to two decimals, e.g. 12.345 gives 12.35. The double goes through its
     * decimal text, so 1.005 gives 1.01 and not 1.0.
     */
    public static double round(double value) {
        return new BigDecimal(Double.toString(value))
                .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
