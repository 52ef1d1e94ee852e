/*
 * Holds an interpreter and an execution context, and hands out the context's font, graphics,
 * operand, resource, path, color, text and handler state by delegation. Every getter reads through
 * context, so setContext must run before any of them. executeOperator passes an operator name and
 * the current operand stack to the interpreter and returns its boolean result.
 */
package com.aspose.imaging.internal.calculator;

import com.aspose.imaging.internal.Exceptions.ArgumentException;
import com.aspose.imaging.internal.Exceptions.ArgumentNullException;
import com.aspose.imaging.internal.collections.Store;
import com.aspose.imaging.internal.context.ExecutionContext;
import com.aspose.imaging.internal.graphics.OperandStack;
import com.aspose.imaging.internal.handling.Handler;
import com.aspose.imaging.internal.interpreter.Interpreter;
import com.aspose.imaging.internal.rendering.TextState;
import com.aspose.imaging.internal.resources.Resource;
import com.aspose.imaging.internal.system.StringUtils;

public abstract class CalculatorBase {
    /**
     * Set only by the one-argument constructor and read only by executeOperator.
     */
    private Interpreter interpreter;
    private ExecutionContext context;

    /**
     * Static, so one Runnable whose run does nothing is shared by every calculator instance.
     */
    protected static final Runnable noOp = new Runnable() {
        public void run() {
        }
    };

    protected CalculatorBase(Interpreter interpreter) {
        this.interpreter = interpreter;
    }

    protected CalculatorBase() {
    }

    public final ExecutionContext getContext() {
        return this.context;
    }

    public final com.aspose.imaging.internal.fonts.FontState getFontState() {
        return this.context.getFontState();
    }

    public final com.aspose.imaging.internal.graphics.GraphicsState getGraphicsState() {
        return this.context.getGraphicsState();
    }

    public final OperandStack getOperandStack() {
        return this.context.getOperandStack();
    }

    public final Store<Resource> getResourceStore() {
        return this.context.getResourceStore();
    }

    public final com.aspose.imaging.internal.paths.PathState getPathState() {
        return this.context.getPathState();
    }

    public final com.aspose.imaging.internal.rendering.ColorState getColorState() {
        return this.context.getColorState();
    }

    public final TextState getTextState() {
        return this.context.getTextState();
    }

    public final Handler getHandler() {
        return this.context.getHandler();
    }

    /**
     * Rejecting null here matters because the getters dereference context without checks.
     * Replacing the context redirects every later getter call and executeOperator to the new one.
     */
    public void setContext(ExecutionContext context) {
        if (context == null) {
            throw new ArgumentNullException("context");
        }
        this.context = context;
    }

    /**
     * Null or empty names are rejected before the interpreter is reached. The operand stack is
     * fetched from the current context at call time, so the context must already be set.
     */
    public final boolean executeOperator(String operatorName) {
        if (StringUtils.isNullOrEmpty(operatorName)) {
            throw new ArgumentException("operatorName");
        }
        return interpreter.execute(operatorName, getOperandStack());
    }

}
