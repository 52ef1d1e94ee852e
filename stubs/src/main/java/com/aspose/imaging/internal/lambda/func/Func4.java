package com.aspose.imaging.internal.lambda.func;

/**
 * Stand-in for the imaging library's four-argument function delegate.
 */
public abstract class Func4<T1, T2, T3, T4, R> {
    public abstract R invoke(T1 arg1, T2 arg2, T3 arg3, T4 arg4);
}
