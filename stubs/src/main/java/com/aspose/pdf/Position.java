package com.aspose.pdf;

/** Stand-in for Aspose.PDF's Position: a point on the page in points from the lower-left corner. */
public class Position {
	private final double xIndent;
	private final double yIndent;

	public Position(double xIndent, double yIndent) {
		this.xIndent = xIndent;
		this.yIndent = yIndent;
	}

	public double getXIndent() {
		return xIndent;
	}

	public double getYIndent() {
		return yIndent;
	}
}
