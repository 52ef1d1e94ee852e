// Stand-in for com.aspose.foundation.base.Aab (the Aspose foundation library, not served by any registry):
// the same font factory as FontFactory under its short name.
package com.aspose.foundation.base;

public class Aab
{
    public static NativeFont a(String name, float size, int style)
    {
        return FontFactory.createFont(name, size, style);
    }
}
