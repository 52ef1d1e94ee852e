package com.aspose.imaging.internal.types;

/**
 * Stand-in for the imaging library's base of value types (.NET structs): a value copies itself
 * with Clone and into another instance with CloneTo.
 */
public abstract class StructBase {
    public abstract Object Clone();

    public abstract void CloneTo(Object value);
}
