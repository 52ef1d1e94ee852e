package com.aspose.imaging.system;

/**
 * Stand-in for the imaging library's IDisposable (its .NET shim), written from the calls in
 * 003_com: an object that frees what it holds on dispose. Closing it (as try-with-resources
 * does) disposes it.
 */
public interface IDisposable extends AutoCloseable {
    void dispose();

    @Override
    default void close() {
        dispose();
    }
}
