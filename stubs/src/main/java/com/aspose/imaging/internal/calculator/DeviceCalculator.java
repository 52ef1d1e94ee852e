package com.aspose.imaging.internal.calculator;

import com.aspose.imaging.internal.Exceptions.NotSupportedException;
import com.aspose.imaging.internal.interpreter.Interpreter;

/**
 * Plain stand-in for the imaging library's DeviceCalculator: a PostScript interpreter would
 * outgrow all of its callers, so deviceinfo refuses to run (NotSupportedException).
 */
public class DeviceCalculator extends UnavailableCalculator {

    public DeviceCalculator(Interpreter interpreter) {
        super(interpreter);
    }

    public void deviceInfo() {
        throw new NotSupportedException("The PostScript operator 'deviceinfo' is not available");
    }
}
