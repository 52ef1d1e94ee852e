package com.aspose.imaging.system;

/**
 * Stand-in for the imaging library's .NET Enum.ToString shim, written from the calls in 003_com:
 * the name of a value of a registered enumeration, or its number when no constant has it.
 */
public final class EnumExtensions {
    private EnumExtensions() {
    }

    public static String toString(Class<?> type, long value) {
        return Enum.getName(type, value);
    }
}
