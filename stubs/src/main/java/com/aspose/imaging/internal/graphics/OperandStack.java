package com.aspose.imaging.internal.graphics;

import java.util.ArrayDeque;

/**
 * Stand-in for the PostScript operand stack, written from the calculators: push any operand, pop
 * numbers. Popping an empty stack fails with "stackunderflow"; popping a non-number, or a real
 * where an integer is needed, fails with "typecheck".
 */
public class OperandStack {
    private final ArrayDeque<Object> items = new ArrayDeque<>();

    public void push(Object operand) {
        items.push(operand);
    }

    public Object pop() {
        if (items.isEmpty()) {
            throw new IllegalStateException("stackunderflow");
        }
        return items.pop();
    }

    public int size() {
        return items.size();
    }

    public double popDouble() {
        Object operand = pop();
        if (!(operand instanceof Number)) {
            throw new IllegalArgumentException("typecheck: " + operand + " is not a number");
        }
        return ((Number) operand).doubleValue();
    }

    public int popInt() {
        Object operand = pop();
        if (operand instanceof Integer || operand instanceof Short || operand instanceof Byte) {
            return ((Number) operand).intValue();
        }
        throw new IllegalArgumentException("typecheck: " + operand + " is not an integer");
    }
}
