/*
 * Parses numeric text leniently and rounds floats to two decimals for display.
 */
package com.valrera.android.xsbusi.utils;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Utils {
    public static float getFloatValue(String value) {
        try {
            // Null or non-numeric text gives 0 instead of throwing.
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return 0f;
        }
    }

    public static int getIntValue(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // 保留两位小数
    public static float formatFloatValue(float value) {
        return round2(value).floatValue();
    }

    // 最多两位小数，去掉末尾的 0：2.50 -> "2.5"，3.00 -> "3"
    public static String formatFloatStr(float value) {
        return round2(value).stripTrailingZeros().toPlainString();
    }

    private static BigDecimal round2(float value) {
        // Going through Float.toString rounds the printed value. For example, 1.005f becomes 1.01,
        // not the 1.00 its binary value would give.
        return new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
