/*
 * Pairs a PostScript operator name with the calculator set it belongs to and the Runnable that
 * performs it. Construction rejects a null or empty name and a null set or action.
 */
package com.aspose.imaging.internal.postscript;

import com.aspose.imaging.internal.Exceptions.ArgumentException;
import com.aspose.imaging.internal.Exceptions.ArgumentNullException;
import com.aspose.imaging.internal.calculator.CalculatorBase;
import com.aspose.imaging.internal.text.StringHelper;

public class Operator {
    private final String name;
    private final CalculatorBase set;
    private final Runnable action;

    public Operator(String operatorName, CalculatorBase operatorSet, Runnable operatorAction) {
        if (StringHelper.isNullOrEmpty(operatorName))
            throw new ArgumentException("operatorName");
        if (operatorSet == null)
            throw new ArgumentNullException("operatorSet");
        if (operatorAction == null)
            throw new ArgumentNullException("operatorAction");

        this.name = operatorName;
        this.set = operatorSet;
        this.action = operatorAction;
    }

    public final boolean isDefined() {
        // Passes the stored name to the set's executeOperator and returns the boolean it gives
        // back. The stored action is not used on this path.
        return set.executeOperator(this.name);
    }

    public final void execute() {
        // Runs the stored action directly, without consulting the set or the name.
        this.action.run();
    }
}
