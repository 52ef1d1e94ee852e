/*
 * Bundles a caller-given operand stack with graphics, font, path, colour and text states, a
 * resource store and a handler, each created once per context; getters return these same objects.
 */
package com.aspose.imaging.internal.context;

import com.aspose.imaging.internal.collections.Store;
import com.aspose.imaging.internal.fonts.FontState;
import com.aspose.imaging.internal.graphics.GraphicsState;
import com.aspose.imaging.internal.graphics.OperandStack;
import com.aspose.imaging.internal.handling.Handler;
import com.aspose.imaging.internal.paths.PathState;
import com.aspose.imaging.internal.rendering.ColorState;
import com.aspose.imaging.internal.rendering.TextState;
import com.aspose.imaging.internal.resources.Resource;

/**
 * Stand-in for the PostScript interpreter's execution context, written from CalculatorBase: the
 * operand stack the operators work on, and the (plain) graphics, font, path, colour and text
 * states, resource store and handler.
 */
public class ExecutionContext {
    private final OperandStack operandStack;
    private final GraphicsState graphicsState = new GraphicsState();
    private final FontState fontState = new FontState();
    private final PathState pathState = new PathState();
    private final ColorState colorState = new ColorState();
    private final TextState textState = new TextState();
    private final Store<Resource> resourceStore = new Store<Resource>();
    private final Handler handler = new Handler();

    public ExecutionContext(OperandStack operandStack) {
        this.operandStack = operandStack;
    }

    public OperandStack getOperandStack() {
        return operandStack;
    }

    public GraphicsState getGraphicsState() {
        return graphicsState;
    }

    public FontState getFontState() {
        return fontState;
    }

    public PathState getPathState() {
        return pathState;
    }

    public ColorState getColorState() {
        return colorState;
    }

    public TextState getTextState() {
        return textState;
    }

    public Store<Resource> getResourceStore() {
        return resourceStore;
    }

    public Handler getHandler() {
        return handler;
    }
}
