/*
 * Defines integer codes for kinds of image source (unknown, vector, raster, image stack) and
 * registers a display name for each code with the shared Enum registry when the class loads.
 */
package com.aspose.imaging.internal.colordata;

/**
 * <p>Image source type.</p>
 */
public final class ImageSourceType extends com.aspose.imaging.system.Enum
{
    /**
     * <p>The unknown.</p>
     */
    public static final int unknown = 0;

    /**
     * <p>The vector.</p>
     */
    public static final int vector = 1;

    /**
     * <p>The raster.</p>
     */
    public static final int raster = 2;

    /**
     * <p>The image stack.</p>
     */
    public static final int imageStack = 3;

    /**
     * Runs once, when the class is first initialized, so the names are registered before the
     * constants are looked up by name.
     */
    static
    {
        com.aspose.imaging.system.Enum.register(new Definition());
    }

    /**
     * Private, so the class is never instantiated and only its static constants are used.
     */
    private ImageSourceType()
    {
    }

    /**
     * <p>Registers the names of the constants.</p>
     */
    private static final class Definition extends com.aspose.imaging.system.Enum.SimpleEnum
    {
        Definition()
        {
            // Ties the registered names to this class and to the int type of its constants.
            super(ImageSourceType.class, Integer.class);
            // Each long value must equal its int constant above, e.g. "Raster" uses 2L to match
            // raster = 2.
            addConstant("Unknown", 0L);
            addConstant("Vector", 1L);
            addConstant("Raster", 2L);
            addConstant("ImageStack", 3L);
        }
    }
}
