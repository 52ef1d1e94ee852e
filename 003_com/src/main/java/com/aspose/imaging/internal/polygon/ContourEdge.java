/*
 * Records the shortest link between two contours of a group: the distance, and for each end the
 * contour's position in the group and a vertex index within that contour. computeEdgePairs creates
 * these links, and relinkEdge rewrites their distance and indices as contours are merged.
 */
package com.aspose.imaging.internal.polygon;

public class ContourEdge
{
	private double distance;

	public final double getDistance()
	{
		return distance;
	}

	public final void setDistance(double value)
	{
		distance = value;
	}

	/**
	 * Start and end contour values are positions in the group list, not contour numbers across all
	 * figures.
	 */
	private int startContour;

	public final int getStartContour()
	{
		return startContour;
	}

	public final void setStartContour(int value)
	{
		startContour = value;
	}

	private int startVertex;

	public final int getStartVertex()
	{
		return startVertex;
	}

	public final void setStartVertex(int value)
	{
		startVertex = value;
	}

	private int endContour;

	public final int getEndContour()
	{
		return endContour;
	}

	public final void setEndContour(int value)
	{
		endContour = value;
	}

	private int endVertex;

	public final int getEndVertex()
	{
		return endVertex;
	}

	public final void setEndVertex(int value)
	{
		endVertex = value;
	}

	public ContourEdge(double distance, int startContour, int startVertex, int endContour, int endVertex)
	{
		this.distance = distance;
		this.startContour = startContour;
		this.startVertex = startVertex;
		this.endContour = endContour;
		this.endVertex = endVertex;
	}
}
