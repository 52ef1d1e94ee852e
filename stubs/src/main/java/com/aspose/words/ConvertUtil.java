package com.aspose.words;

/** Stand-in for Aspose.Words' ConvertUtil: unit conversion. */
public final class ConvertUtil {
	private ConvertUtil() {
	}

	/** Millimetres to points (72 points to the inch, 25.4 mm to the inch). */
	public static double millimeterToPoint(double millimeters) {
		return millimeters * 72.0 / 25.4;
	}
}
