// Stand-in for com.aspose.foundation.base.FontFactory (the Aspose foundation library, not served by any
// registry): builds a font by name, size and java.awt style from the fonts java.awt offers.
package com.aspose.foundation.base;

import java.awt.Font;

public class FontFactory
{
    public static NativeFont createFont(String name, float size, int style)
    {
        return new NativeFont(new Font(name, style, 1).deriveFont(style, size));
    }

    public static NativeFont create(String name, float size, int style)
    {
        return createFont(name, size, style);
    }
}
