package com.aspose.imaging.internal.gradientdata;

import com.aspose.imaging.internal.colordata.ClassIdentifier;

/**
 * Stand-in for the imaging library's gradient types: the PSD enumeration value ('GrdT') of a
 * gradient type, 0 linear, 1 radial, 2 angle, 3 reflected, 4 diamond; other values are refused.
 */
public final class GradientTypes {
    private static final String[] IDENTIFIERS = {"Lnr ", "Rdl ", "Angl", "Rflc", "Dmnd"};

    private GradientTypes() {
    }

    public static ClassIdentifier toIdentifier(int gradientType) {
        if (gradientType < 0 || gradientType >= IDENTIFIERS.length) {
            throw new IllegalArgumentException("Unknown gradient type " + gradientType);
        }
        return new ClassIdentifier(IDENTIFIERS[gradientType]);
    }
}
