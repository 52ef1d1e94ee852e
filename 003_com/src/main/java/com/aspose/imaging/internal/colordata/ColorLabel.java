/*
 * Defines the eight color label codes, NoColor through Gray, as short constants 0 to 7. A static
 * initializer registers each code with the Enum base under its display name, using the nested
 * SimpleEnum registry.
 */
package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.system.Enum;

public final class ColorLabel extends Enum {
    /**
     * 0 ---> NoColor
     */
    public static final short NO_COLOR = 0x00;

    /**
     * 1 ---> Red
     */
    public static final short RED = 0x01;

    /**
     * 2 ---> Orange
     */
    public static final short ORANGE = 0x02;

    /**
     * 3 ---> Yellow
     */
    public static final short YELLOW = 0x03;

    /**
     * 4 ---> Green
     */
    public static final short GREEN = 0x04;

    /**
     * 5 ---> Blue
     */
    public static final short BLUE = 0x05;

    /**
     * 6 ---> Violet
     */
    public static final short VIOLET = 0x06;

    /**
     * 7 ---> Gray
     */
    public static final short GRAY = 0x07;

    static {
        // Runs once, when the class is first initialized, so the names are registered before any
        // lookup through the Enum base.
        register(new ColorLabelRegistry());
    }

    /**
     * Private so the class is never instantiated; only its static constants are used.
     */
    private ColorLabel() {
    }


    private static final class ColorLabelRegistry extends Enum.SimpleEnum {
        ColorLabelRegistry() {
            // Short.class matches the short type of every constant added below.
            super(ColorLabel.class, Short.class);

            addConstant("NoColor", NO_COLOR);
            addConstant("Red", RED);
            addConstant("Orange", ORANGE);
            addConstant("Yellow", YELLOW);
            addConstant("Green", GREEN);
            addConstant("Blue", BLUE);
            addConstant("Violet", VIOLET);
            addConstant("Gray", GRAY);
        }
    }

}
