package com.aspose.imaging.internal.functions;

/**
 * Stand-in for the imaging library's function types (.NET Func delegates).
 */
public final class Functions {
    private Functions() {
    }

    public interface UnaryFunction<A, R> {
        R invoke(A argument);
    }

    public interface BinaryFunction<A, B, R> {
        R invoke(A left, B right);
    }
}
