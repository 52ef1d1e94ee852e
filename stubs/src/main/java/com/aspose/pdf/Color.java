package com.aspose.pdf;

/** Stand-in for Aspose.PDF's Color: red, green and blue from 0 to 1. */
public class Color {
	private final double red;
	private final double green;
	private final double blue;

	private Color(double red, double green, double blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public static Color fromRgb(double red, double green, double blue) {
		return new Color(red, green, blue);
	}

	float[] toRgb() {
		return new float[] { (float) red, (float) green, (float) blue };
	}
}
