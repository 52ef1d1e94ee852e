package com.aspose.imaging.internal.types;

/**
 * Stand-in for the imaging library's instance factory: makes a new default instance of a type.
 */
public abstract class InstanceFactory {
    public abstract Object newInstance();
}
