package com.aspose.imaging.internal.casting;

/**
 * Stand-in for the imaging library's cast helper under its casting package: the value as the
 * type, or null when it is not one (.NET "as").
 */
public final class CastHelper {
    private CastHelper() {
    }

    public static <T> T tryCast(Object value, Class<T> type) {
        return com.aspose.imaging.internal.conversion.CastHelper.tryCast(value, type);
    }
}
