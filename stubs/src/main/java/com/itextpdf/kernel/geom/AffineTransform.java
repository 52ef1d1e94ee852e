package com.itextpdf.kernel.geom;

/** Stand-in for iText's AffineTransform, handing the maths to java.awt.geom.AffineTransform. */
public class AffineTransform {
	private final java.awt.geom.AffineTransform at;

	private AffineTransform(java.awt.geom.AffineTransform at) {
		this.at = at;
	}

	public static AffineTransform getScaleInstance(double sx, double sy) {
		return new AffineTransform(java.awt.geom.AffineTransform.getScaleInstance(sx, sy));
	}

	public void transform(float[] src, int srcOff, float[] dst, int dstOff, int numPts) {
		at.transform(src, srcOff, dst, dstOff, numPts);
	}

	/** The six matrix values a, b, c, d, e, f. */
	public void getMatrix(double[] matrix) {
		at.getMatrix(matrix);
	}
}
