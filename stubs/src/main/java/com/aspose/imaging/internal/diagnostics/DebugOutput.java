package com.aspose.imaging.internal.diagnostics;

/**
 * Stand-in for the imaging library's debug output (.NET Debug.Write), which a release build
 * drops: it writes nothing.
 */
public final class DebugOutput {
    private DebugOutput() {
    }

    public static void write(String message) {
    }
}
