package com.aspose.imaging.internal.gradientdata;

/**
 * Stand-in for the imaging library's opacity stop factory.
 */
public final class OpacityStopFactory {
    private OpacityStopFactory() {
    }

    public static OpacityStop create(double opacity, int location, int midpoint) {
        return new OpacityStop(opacity, location, midpoint);
    }
}
