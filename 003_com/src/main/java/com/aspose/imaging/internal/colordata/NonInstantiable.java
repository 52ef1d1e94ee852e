package com.aspose.imaging.internal.colordata;

/**
 * To make class non-instantiable
 */
final class NonInstantiable {
    /**
     * Private constructor, so no instance can be created.
     */
    private NonInstantiable() {}
}
