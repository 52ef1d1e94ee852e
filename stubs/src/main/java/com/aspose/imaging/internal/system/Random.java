package com.aspose.imaging.internal.system;

/**
 * Stand-in for the imaging library's .NET Random shim: a seeded generator (java.util.Random)
 * whose next() gives a non-negative int below Integer.MAX_VALUE.
 */
public final class Random {
    private final java.util.Random generator;

    public Random(int seed) {
        generator = new java.util.Random(seed);
    }

    public int next() {
        return generator.nextInt(Integer.MAX_VALUE);
    }
}
