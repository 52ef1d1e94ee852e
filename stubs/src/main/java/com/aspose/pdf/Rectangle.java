package com.aspose.pdf;

/** Stand-in for Aspose.PDF's Rectangle: lower-left and upper-right corners in points. */
public class Rectangle {
	private final double llx;
	private final double lly;
	private final double urx;
	private final double ury;

	public Rectangle(double llx, double lly, double urx, double ury) {
		this.llx = llx;
		this.lly = lly;
		this.urx = urx;
		this.ury = ury;
	}

	public double getLLX() {
		return llx;
	}

	public double getLLY() {
		return lly;
	}

	public double getWidth() {
		return urx - llx;
	}

	public double getHeight() {
		return ury - lly;
	}
}
