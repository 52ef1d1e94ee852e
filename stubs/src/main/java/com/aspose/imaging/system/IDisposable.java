package com.aspose.imaging.system;

/**
 * Stand-in for the imaging library's IDisposable (its .NET shim), written from the calls in
 * 003_com: an object that frees what it holds on dispose.
 */
public interface IDisposable {
    void dispose();
}
