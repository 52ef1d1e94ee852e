package com.aspose.imaging.internal.postscript;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aspose.imaging.internal.Exceptions.ArgumentException;
import com.aspose.imaging.internal.Exceptions.ArgumentNullException;
import com.aspose.imaging.internal.calculator.PsCalculator;
import com.aspose.imaging.internal.context.ExecutionContext;
import com.aspose.imaging.internal.graphics.OperandStack;
import com.aspose.imaging.internal.interpreter.Interpreter;
import com.aspose.imaging.system.collections.Generic.Dictionary;

import org.junit.jupiter.api.Test;

class OperatorTablesTest {
    private final OperandStack stack = new OperandStack();
    private final Interpreter interpreter = new Interpreter();
    private final PsCalculator calculator = new PsCalculator(interpreter);
    private final Dictionary<String, Runnable> table = OperatorTables.buildArithmeticOperators(calculator);

    OperatorTablesTest() {
        calculator.setContext(new ExecutionContext(stack));
        interpreter.register(table);
    }

    private void execute(String name, Object... operands) {
        for (Object operand : operands) {
            stack.push(operand);
        }
        new Operator(name, calculator, table.get_Item(name)).execute();
    }

    private Object run(String name, Object... operands) {
        execute(name, operands);
        return stack.pop();
    }

    @Test
    void arithmeticOperatorsComputeWithPostScriptOperandOrder() {
        assertEquals(22, table.size());
        assertEquals(6.0, run("sub", 10, 4));
        assertEquals(-3, run("idiv", -7, 2));
        assertEquals(-1.0, run("mod", -7, 3));
        assertEquals(1024.0, run("exp", 2, 10));
        assertEquals(3.0, (Double) run("log", 1000), 1e-12);
        assertEquals(3.0, run("round", 2.5));
        assertEquals(-2.0, run("truncate", -2.7));
    }

    @Test
    void anglesAreInDegrees() {
        assertEquals(0.0, (Double) run("cos", 90), 1e-12);
        assertEquals(0.5, (Double) run("sin", 30), 1e-12);
        assertEquals(90.0, (Double) run("atan", 1, 0), 1e-12);
        assertEquals(270.0, (Double) run("atan", -1, 0), 1e-12);
    }

    @Test
    void randomOperatorsFollowTheSeed() {
        execute("srand", 5);
        assertEquals(5, run("rrand"));
        Object first = run("rand");
        execute("srand", 5);
        assertEquals(first, run("rand"));
        assertEquals(0, stack.size());
    }

    @Test
    void operatorsRunByNameThroughTheInterpreter() {
        stack.push(10);
        stack.push(4);
        assertTrue(calculator.executeOperator("sub"));
        assertEquals(6.0, stack.pop());
        assertFalse(calculator.executeOperator("moveto"));
        assertEquals(0, stack.size());
    }

    @Test
    void badOperatorsAndContextsAreRefused() {
        Runnable action = table.get_Item("add");
        assertThrows(ArgumentException.class, () -> new Operator("", calculator, action));
        assertThrows(ArgumentNullException.class, () -> new Operator("add", null, action));
        assertThrows(ArgumentNullException.class, () -> new Operator("add", calculator, null));
        assertThrows(ArgumentNullException.class, () -> calculator.setContext(null));
        assertThrows(ArgumentException.class, () -> calculator.executeOperator(""));
    }
}
