package com.aspose.imaging;

/**
 * Stand-in for the imaging library's load options; 003_com creates them with no settings.
 */
public class LoadOptions {
}
