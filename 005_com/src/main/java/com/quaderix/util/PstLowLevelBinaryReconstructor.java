/*
 * reconstructIfNeeded returns the file it is given unchanged, null included.
 */
package com.quaderix.util;

import java.io.File;

public class PstLowLevelBinaryReconstructor {

    public static File reconstructIfNeeded(File originalPst) {

        return originalPst;
    }
}
