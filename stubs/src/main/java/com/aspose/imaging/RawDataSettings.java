package com.aspose.imaging;

/**
 * Stand-in for the imaging library's raw-data settings; 003_com only hands them on.
 */
public class RawDataSettings {
}
