package com.itextpdf.kernel.colors;

/** Stand-in for iText's Color: colour components from 0 to 1 (one for grey, three for RGB). */
public class Color {
	private final float[] components;

	protected Color(float[] components) {
		this.components = components.clone();
	}

	public float[] getColorValue() {
		return components.clone();
	}
}
