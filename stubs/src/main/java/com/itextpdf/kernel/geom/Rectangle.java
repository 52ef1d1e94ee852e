package com.itextpdf.kernel.geom;

/** Stand-in for iText's Rectangle: lower-left corner plus width and height, in points. */
public class Rectangle {
	protected final float x;
	protected final float y;
	protected final float width;
	protected final float height;

	public Rectangle(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
