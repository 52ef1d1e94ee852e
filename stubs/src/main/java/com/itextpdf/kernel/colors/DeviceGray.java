package com.itextpdf.kernel.colors;

/** Stand-in for iText's DeviceGray: a grey level from 0 (black) to 1 (white). */
public class DeviceGray extends Color {
	public DeviceGray(float value) {
		super(new float[] { value });
	}
}
