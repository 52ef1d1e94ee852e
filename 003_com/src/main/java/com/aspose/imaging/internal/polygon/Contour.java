/*
 * Holds one contour's vertex list with its closed flag, text path and line width, all copied from
 * a ContourInfo at construction. It also carries working state that PolygonBuilder's grouping and
 * merging steps read and write: visited and merged flags, a group index and an array of neighbor
 * edges. The bounding box is worked out from the points on the first call to either bounds getter
 * and then kept.
 */
package com.aspose.imaging.internal.polygon;

import com.aspose.imaging.internal.figures.ContourInfo;
import com.aspose.imaging.internal.geometry.Vertex;
import com.aspose.imaging.internal.text.TextPath;
import com.aspose.imaging.internal.utils.ArrayUtils;
import com.aspose.imaging.system.collections.Generic.List;

public class Contour
{
	private final boolean closed;
	/**
	 * Set once computeBounds has run; after that both bound getters return the stored corners
	 * without rescanning the points.
	 */
	private boolean boundsComputed = false;
	private Vertex minPoint;
	private Vertex maxPoint;
	/**
	 * -1 means the contour is in no group yet; groupContours replaces it with a position in its
	 * list of groups.
	 */
	private int groupIndex = -1;
	private List<Vertex> points;
	private boolean visited;
	private boolean merged;
	/**
	 * Indexed by each contour's position within its group; computeEdgePairs allocates it at the
	 * group's size and stores the nearest-vertex edge to every other member.
	 */
	private ContourEdge[] neighbors;

	public final List<Vertex> getPoints()
	{
		return points;
	}

	public final void setPoints(List<Vertex> value)
	{
		points = value;
	}

	public final boolean isVisited()
	{
		return visited;
	}

	public final void setVisited(boolean value)
	{
		visited = value;
	}

	public final boolean isMerged()
	{
		return merged;
	}

	public final void setMerged(boolean value)
	{
		merged = value;
	}

	public final ContourEdge[] getNeighbors()
	{
		return neighbors;
	}

	public final void setNeighbors(ContourEdge[] value)
	{
		neighbors = value;
	}

	public final boolean isClosed()
	{
		return closed;
	}

	public final Vertex getMinPoint()
	{
		if (!boundsComputed)
		{
			computeBounds();
		}
		return minPoint;
	}

	public final Vertex getMaxPoint()
	{
		if (!boundsComputed)
		{
			computeBounds();
		}
		return maxPoint;
	}

	public final int getGroupIndex()
	{
		return groupIndex;
	}

	public final void setGroupIndex(int value)
	{
		groupIndex = value;
	}

	public Contour(ContourInfo info)
	{
		closed = info.isClosed();
		// When the info has no points, the list is left null.
		if (info.getPoints() != null)
		{
			points = new List<Vertex>(ArrayUtils.toEnumerable(info.getPoints()));
		}
		sourcePath = info.getTextPath();
		lineWidth = info.getLineWidth();
	}

	private TextPath sourcePath;

	public final TextPath getSourcePath()
	{
		return sourcePath;
	}

	public final void setSourcePath(TextPath value)
	{
		sourcePath = value;
	}

	private float lineWidth;

	public final float getLineWidth()
	{
		return lineWidth;
	}

	public final void setLineWidth(float value)
	{
		lineWidth = value;
	}

	public final boolean hasClosingPoint()
	{
		// Fewer than two points counts as already closed, so addClosingPoint never reads the first
		// point of an empty list.
		if (points.size() < 2)
            return true;

		// Otherwise the contour is closed when the first vertex equals the last, as in A, B, C, A.
		return points.get_Item(0).equals(points.get_Item(points.size() - 1));
	}

	private void computeBounds()
	{
		List<Vertex> p = points;
		// An empty list gives both corners as default Vertex values.
		if (p.size() > 0)
		{
			// Both extremes start from the first point, so the loop begins at index 1; points
			// (2,5), (0,7), (4,1) give corners (0,1) and (4,7).
			double minx = p.get_Item(0).getX();
			double miny = p.get_Item(0).getY();
			double maxx = p.get_Item(0).getX();
			double maxy = p.get_Item(0).getY();
			for (int i = 1; i < p.size(); i++)
			{
				Vertex point = p.get_Item(i);
				if (point.getX() < minx) minx = point.getX();
				if (point.getX() > maxx) maxx = point.getX();
				if (point.getY() < miny) miny = point.getY();
				if (point.getY() > maxy) maxy = point.getY();
			}

			minPoint = new Vertex(minx, miny);
			maxPoint = new Vertex(maxx, maxy);
		}
		else
		{
			minPoint = new Vertex();
			maxPoint = new Vertex();
		}
		boundsComputed = true;
	}
}
