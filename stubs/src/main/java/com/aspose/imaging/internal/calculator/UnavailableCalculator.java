package com.aspose.imaging.internal.calculator;

import com.aspose.imaging.internal.Exceptions.NotSupportedException;
import com.aspose.imaging.internal.interpreter.Interpreter;

/**
 * Shared base of the plain PostScript calculator stand-ins: their operators refuse to run.
 */
public abstract class UnavailableCalculator extends CalculatorBase {

    protected UnavailableCalculator(Interpreter interpreter) {
        super(interpreter);
    }

    protected static Runnable unavailable(final String operatorName) {
        return new Runnable() {
            public void run() {
                throw new NotSupportedException("The PostScript operator '" + operatorName + "' is not available");
            }
        };
    }
}
