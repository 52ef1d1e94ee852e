package com.aspose.imaging.internal.proxies;

/**
 * Stand-in for the imaging library's proxy marker: a class that implements it stands in for its
 * superclass, and is serialized as that superclass.
 */
public interface ProxyBase {
}
