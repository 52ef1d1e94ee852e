package com.aspose.imaging.internal.loading;

/**
 * Stand-in for the imaging library's handler that takes a loading context.
 */
public interface IAdditionalHandler {
    LoadingContext getLoadingContext();

    void setLoadingContext(LoadingContext value);
}
