package com.aspose.imaging.internal.interpreter;

import com.aspose.imaging.internal.graphics.OperandStack;
import com.aspose.imaging.system.collections.Generic.Dictionary;
import com.aspose.imaging.system.collections.Generic.KeyValuePair;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the PostScript interpreter, written from CalculatorBase: it runs operators by name
 * from the operator tables registered with it (a name already registered keeps its first
 * handler). The operators work on the stack of the calculators' context, which is the stack
 * handed to execute.
 */
public class Interpreter {
    private final Map<String, Runnable> operators = new HashMap<>();

    public void register(Dictionary<String, Runnable> table) {
        for (KeyValuePair<String, Runnable> entry : table) {
            operators.putIfAbsent(entry.getKey(), entry.getValue());
        }
    }

    /** Runs the named operator; false when no table holds the name. */
    public boolean execute(String operatorName, OperandStack stack) {
        Runnable operator = operators.get(operatorName);
        if (operator == null) {
            return false;
        }
        operator.run();
        return true;
    }
}
