// Stand-in for the font object of the Aspose foundation library (not served by any registry), as
// returned by FontFactory and Aab: it wraps a java.awt.Font. Written from its callers.
package com.aspose.foundation.base;

import java.awt.Font;

public class NativeFont
{
    private final Font font;

    public NativeFont(Font font)
    {
        this.font = font;
    }

    public Font getNativeFont()
    {
        return font;
    }

    public String getName()
    {
        return font.getName();
    }

    public float getSize()
    {
        return font.getSize2D();
    }

    public int getStyle()
    {
        return font.getStyle();
    }
}
