package com.aspose.imaging.internal.helpers;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Stand-in for the imaging library's math helper under its helpers package, written from the
 * calls in 003_com: .NET Math.Round(value, digits), which rounds a midpoint to the even digit.
 */
public final class MathHelper {
    private MathHelper() {
    }

    public static double round(double value, int digits) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_EVEN).doubleValue();
    }
}
