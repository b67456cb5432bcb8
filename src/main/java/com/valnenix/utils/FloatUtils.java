/*
 * Each method turns both doubles into BigDecimal through Double.toString, does the exact operation
 * and converts the result back; mul(1.1, 3) gives 3.3 rather than 3.3000000000000003.
 */
package com.valnenix.utils;

import java.math.BigDecimal;

/**
 * 金额的精确加减乘：先转成十进制，避免 0.1+0.2 这类浮点误差
 */
public class FloatUtils {

    public static double add(double v1, double v2) {
        // NaN or infinite input makes the BigDecimal constructor throw NumberFormatException.
        return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static double sub(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static double mul(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
    }
}
