/*
 * Converts figures into output entities and holds helper routines for polygon geometry.
 * buildPolygons walks the figures whose style is null or has a fill or stroke colour with a
 * non-zero ARGB value. It turns each contour into a text entity when the contour carries a source
 * text path, and otherwise into a polygon entity with the figure's style, giving each entity a
 * running first index. The remaining helpers work on Contour state (group index, visited and
 * merged flags, neighbour edge arrays): groupContours, computeEdgePairs and mergeContours splice
 * overlapping contours into one, and triangulate clips vertices by interior angle. mergeContours
 * reads the neighbour arrays and edge list that computeEdgePairs builds for the same group, so
 * that call must come first.
 */
package com.aspose.imaging.internal.polygon;

import com.aspose.imaging.internal.angles.AngleUtils;
import com.aspose.imaging.internal.colors.ArgbColor;
import com.aspose.imaging.internal.conversion.ColorConverter;
import com.aspose.imaging.internal.diagnostics.DebugOutput;
import com.aspose.imaging.internal.entities.Entity;
import com.aspose.imaging.internal.figures.ContourInfo;
import com.aspose.imaging.internal.figures.Figure;
import com.aspose.imaging.internal.figures.FigureStyle;
import com.aspose.imaging.internal.geometry.Vertex;
import com.aspose.imaging.internal.shapes.PolygonEntity;
import com.aspose.imaging.internal.shapes.ShapeEntity;
import com.aspose.imaging.internal.shapes.TextEntity;
import com.aspose.imaging.internal.stock.PointF;
import com.aspose.imaging.internal.utils.MathUtils;
import com.aspose.imaging.internal.utils.StringUtils;
import com.aspose.imaging.system.IDisposable;
import com.aspose.imaging.system.collections.Generic.List;

/// <summary>
/// Polygon builder implementation
/// </summary>
public class PolygonBuilder
{
	/**
	 * Numbering starts at 1, and each entity's index count moves the counter on for the next one.
	 */
	public static Entity[] buildPolygons(Figure[] figures)
	{
		List<Entity> polygons = new List<Entity>();
		int number = 1;
		for (Figure figure : figures)
		{
			// Because && binds tighter than ||, a figure passes when its style is null, or when
			// its fill or its stroke exists with a colour whose ARGB value is not zero; a style
			// with neither fill nor stroke is skipped.
			if (figure != null && (figure.getStyle() == null
					|| figure.getStyle().getFill() != null
							&& figure.getStyle().getFill().getColor().toArgb() != 0
					|| figure.getStyle().getStroke() != null
							&& figure.getStyle().getStroke().getColor().toArgb() != 0))
			{
				for (ContourInfo item : figure.getContours())
				{
					Contour contour = new Contour(item);
					ShapeEntity polygon;
					// A contour with a source path becomes text, and its own points are not used.
					if (contour.getSourcePath() != null)
						polygon = buildPolygonInfo(contour);
					else
					{
						// The closing point is added before building, so the polygon's vertex
						// array already contains it.
						addClosingPoint(contour, figure);
						polygon = buildPolygonGroup(contour, figure.getStyle());
					}
					polygon.setFirstIndex(number);
					// Example: if the first polygon reports 4 indices it gets first index 1, and
					// the next entity starts at 5.
					number += polygon.getIndexCount();
					polygons.addItem((Entity) polygon);
				}
			}
		}
		return polygons.toArray(new Entity[]{});
	}

    private static void addClosingPoint(Contour contour, Figure figure)
    {
        // Repeat the first point when the contour is closed or its stroke has the closing color
        ArgbColor cmd = ArgbColor.CLOSE_PATH_COLOR;
        if ((contour.isClosed()
                || (figure.getStyle() != null
                        && figure.getStyle().getStroke() != null
                        && ArgbColor.isEqual(figure.getStyle().getStroke().getColor(), cmd)))
                && !contour.hasClosingPoint())
        {
            // Assumes the contour has at least one point, and the hasClosingPoint check keeps the
            // first point from being appended twice.
            contour.getPoints().addItem(contour.getPoints().get_Item(0));
        }
    }

	private static ShapeEntity buildPolygonInfo(Contour contour)
	{
		// The text anchor is the path origin mapped through the path's own transform, then
		// converted from PointF to Vertex.
		var point = toPoint(contour.getSourcePath().getTransform().transformPoint(contour.getSourcePath().getOrigin()));

		TextEntity record = new TextEntity();
		record.setText(contour.getSourcePath().getText());
		record.setPosition(point);

		record.setLineWidth(contour.getLineWidth());
		record.setHeight(contour.getSourcePath().getFontSize());

		// The style name is the font name, a space and a fixed suffix.
		record.setStyleName(StringUtils.concat(contour.getSourcePath().getTextStyle().getFontName(), " ", "ZXMRFGI"));

		record.setColor(ColorConverter.convert(contour.getSourcePath().getTextStyle().getBrush().getArgb()));

        // The rotation is the angle of the transform's x axis: with scaleX 0 and shearY 1, atan2
        // gives pi/2, which becomes 90 degrees.
        record.setRotation(AngleUtils.toDegrees(MathUtils.atan2(contour
                .getSourcePath().getTransform().getShearY(),
                contour.getSourcePath().getTransform().getScaleX())));

        return record;
	}

	private static PolygonEntity buildPolygonGroup(Contour contour, FigureStyle group)
	{
		PolygonEntity record = new PolygonEntity();
		record.setPoints(contour.getPoints().toArray(new Vertex[]{}));
		// The figure style is attached as given and may be null when the figure had no style.
		record.setStyle(group);
		return record;
	}

	private static Vertex toPoint(PointF pointF)
	{
		return new Vertex(pointF.getX(), pointF.getY());
	}

	/**
	 * Clips ears by angle, expecting at least three points. It first measures every interior
	 * angle, then repeatedly removes the vertex with the smallest angle, emits the triangle
	 * (previous, vertex, next) and re-measures the two neighbours, until two points remain. The
	 * points of the contour are consumed in the process.
	 */
	private List<Vertex[]> triangulate(Contour contour)
	{
		boolean reversed = false;
		double radius = 0;
		List<Vertex[]> list = new List<Vertex[]>();
		for (int index = 0; index < contour.getPoints().size(); index++)
		{
			if (index == 37)
			{
				DebugOutput.write("X");
			}
			double degree = computeAngle(contour.getPoints(), index, reversed);
			radius += degree;
			contour.getPoints().get_Item(index).setAngle(degree);
		}
		// A simple polygon with n vertices has angles summing to 180(n-2), for example 540 for a
		// pentagon. Any other total means the angles were measured on the outside, so each is
		// replaced by 360 minus itself and later measurements use the reversed side.
		if (!approxEquals(radius, 180.0 * (contour.getPoints().size() - 2)))
		{
			radius = 0;
			java.util.Iterator<Vertex> iterator = contour.getPoints().iterator();
			try
			{
				while (iterator.hasNext())
				{
					Vertex point = iterator.next();
					point.setAngle(360.0 - point.getAngle());
					radius += point.getAngle();
					reversed = true;
				}
			}
			finally
			{
				// The iterator is disposed only when it implements IDisposable.
				if (com.aspose.imaging.internal.runtime.TypeUtils.isInstanceOf(iterator, IDisposable.class))
				{
					((IDisposable)iterator).dispose();
				}
			}
		}
		do
		{
			// The smallest stored angle marks the sharpest vertex, which is clipped next; on ties
			// the first one found wins.
			double number = Double.MAX_VALUE;
			int num = -1;
			for (int index = 0; index < contour.getPoints().size(); index++)
				if (contour.getPoints().get_Item(index).getAngle() < number)
				{
					number = contour.getPoints().get_Item(index).getAngle();
					num = index;
				}
			int previous = previousIndex(num, contour.getPoints().size());
			int next = nextIndex(num, contour.getPoints().size());
			Vertex[] item = new Vertex[]{contour.getPoints().get_Item(previous), contour
					.getPoints().get_Item(num), contour.getPoints().get_Item(next)};
			list.addItem(item);
			radius -= contour.getPoints().get_Item(num).getAngle();
			contour.getPoints().removeAt(num);
			// After the removal, indexOfA is the vertex before the removed one and indexOfB the
			// one after it. Example: with 5 points and num 4, the size drops to 4, so indexOfA is
			// 3 and indexOfB wraps to 0.
			int indexOfA = previousIndex(num, contour.getPoints().size());
			int indexOfB = nextIndex(indexOfA, contour.getPoints().size());
			double degreeA = computeAngle(contour.getPoints(), indexOfA, reversed);
			double degreeB = computeAngle(contour.getPoints(), indexOfB, reversed);
			// This is the angle total expected for the reduced polygon.
			double hCells = 180.0 * (contour.getPoints().size() - 2);
			radius = radius - contour.getPoints().get_Item(indexOfA).getAngle() - contour
					.getPoints().get_Item(indexOfB).getAngle() + degreeA + degreeB;
			// If swapping in the two new angles breaks the expected total, they were measured on
			// the wrong side, so both are replaced by 360 minus themselves.
			if (!approxEquals(radius, hCells))
			{
				radius = radius - degreeA - degreeB;
				degreeA = 360.0 - degreeA;
				degreeB = 360.0 - degreeB;
				radius = radius + degreeA + degreeB;
			}
			contour.getPoints().get_Item(indexOfA).setAngle(degreeA);
			contour.getPoints().get_Item(indexOfB).setAngle(degreeB);
		}
		while (contour.getPoints().size() > 2);
		return list;
	}

	protected static boolean approxEquals(double a, double b)
	{
		// Compares with a relative tolerance of 1e-05.
		return approxEqualsWithTolerance(a, b, 1e-05);
	}

	/**
	 * Beyond an exact match, values at or near zero use an absolute bound of epsilon times
	 * MIN_NORMAL, and other values use the difference divided by the sum of magnitudes. Example:
	 * 360 against 360.001 gives about 1.4e-6 and is equal; 360 against 360.01 gives about 1.4e-5
	 * and is not.
	 */
	private static boolean approxEqualsWithTolerance(double a, double b, double epsilon)
	{
		final double absA = MathUtils.abs(a);
		final double absB = MathUtils.abs(b);
		final double diff = MathUtils.abs(a - b);

		if (a == b)
		{
			// shortcut, handles infinities
			return true;
		}
		else if (a == 0 || b == 0 || absA + absB < Double.MIN_NORMAL)
		{
			// a or b is zero or both are extremely close to it
			// relative error is less meaningful here
			return diff < (epsilon * Double.MIN_NORMAL);
		}
		else
		{
			// use relative error
			return ((diff / MathUtils.min((absA + absB), Double.MAX_VALUE))) < epsilon;
		}
	}

	private static boolean boundsOverlap(Contour a, Contour b)
	{
		// Axis-aligned bounding boxes are compared inclusively, so boxes that only touch count as
		// overlapping.
		return b.getMinPoint().getX() <= a.getMaxPoint().getX() && b
				.getMinPoint().getY() <= a.getMaxPoint().getY() && b.getMaxPoint()
						.getX() >= a.getMinPoint().getX() && b.getMaxPoint().getY() >= a
								.getMinPoint().getY();
	}

	/**
	 * Puts visited, unmerged contours whose boxes overlap into shared groups, using group index -1
	 * to mean "no group yet". A contour that overlaps nothing gets a group of its own and is
	 * marked merged. Contours that join a shared group keep their merged flag as it was.
	 */
	private static void groupContours(List<List<Contour>> groups, Contour[] contours)
	{
		Contour a;
		Contour b;
		for (int i = 0; i < contours.length; i++)
		{
			a = contours[i];
			if (!a.isVisited() || a.isMerged())
				continue;
			for (int j = i + 1; j < contours.length; j++)
			{
				b = contours[j];
				if (!b.isVisited() || b.isMerged())
					continue;
				if (boundsOverlap(a, b))
				{
					if (a.getGroupIndex() == -1 && b.getGroupIndex() == -1)
					{
						// Init a group
						List<Contour> group = new List<Contour>();
						group.addItem(a);
						group.addItem(b);
						groups.addItem(group);
						int groupIndex = groups.size() - 1;
						b.setGroupIndex(groupIndex);
						a.setGroupIndex(groupIndex);
					}
					else if (a.getGroupIndex() == b.getGroupIndex())
					{
						// Already in the same group
					}
					else if (a.getGroupIndex() != -1 && b.getGroupIndex() != -1)
					{
						// Both have own groups, merge them
						List<Contour> groupA = groups.get_Item(a.getGroupIndex());
						List<Contour> groupB = groups.get_Item(b.getGroupIndex());
						// All of B's members move to A's group and get A's index rewritten.
						groupA.addRange(groupB);
						java.util.Iterator<Contour> iterator = groupB.iterator();
						try
						{
							while (iterator.hasNext())
							{
								Contour item = iterator.next();
								item.setGroupIndex(a.getGroupIndex());
							}
						}
						finally
						{
							if (com.aspose.imaging.internal.runtime.TypeUtils.isInstanceOf(iterator, IDisposable.class))
							{
								((IDisposable)iterator).dispose();
							}
						}
						// Group B is emptied rather than removed, so the positions of later
						// groups, and the indices stored in contours, stay valid.
						groupB.clear();
					}
					else
					{
						// Simply add contour to the group
						Contour hasGroup = a.getGroupIndex() != -1 ? a : b;
						Contour noGroup = a.getGroupIndex() == -1 ? a : b;
						groups.get_Item(hasGroup.getGroupIndex())
								.addItem(noGroup);
						noGroup.setGroupIndex(hasGroup.getGroupIndex());
					}
				}
			}
			// Still -1 after scanning every later contour means a overlapped none of them.
			if (a.getGroupIndex() == -1)
			{
				// A, single group
				List<Contour> groupA = new List<Contour>();
				groupA.addItem(a);
				groups.addItem(groupA);
				a.setGroupIndex(groups.size() - 1);
				a.setMerged(true);
			}
		}
	}

	/**
	 * Finds the closest vertex pair for every unordered pair of contours by brute force over all
	 * point combinations, keeping the first pair on ties. Each edge is stored in both contours'
	 * neighbour arrays at the other contour's position in the group and is also returned; a
	 * contour's own slot stays null. A contour with no points yields vertex indices of -1 and
	 * distance MAX_VALUE.
	 */
	private static List<ContourEdge> computeEdgePairs(List<Contour> group)
	{
		Contour start;
		Contour end;
		List<ContourEdge> pairs = new List<ContourEdge>();
		for (int i = 0; i < group.size() - 0; i++)
		{
			start = group.get_Item(i);
			if (start.getNeighbors() == null)
			{
				start.setNeighbors(new ContourEdge[group.size()]);
			}
			for (int j = i + 1; j < group.size(); j++)
			{
				end = group.get_Item(j);
				if (end.getNeighbors() == null)
				{
					end.setNeighbors(new ContourEdge[group.size()]);
				}
				double minDist = Double.MAX_VALUE;
				int startIndex = -1, endIndex = -1;
				for (int k = 0; k < start.getPoints().size(); k++)
				{
					Vertex startPoint = start.getPoints().get_Item(k);
					for (int l = 0; l < end.getPoints().size(); l++)
					{
						Vertex endPoint = end.getPoints().get_Item(l);
						double dist = MathUtils.sqrt(MathUtils.pow(endPoint
								.getX() - startPoint.getX(), 2) + MathUtils.pow(
										(endPoint.getY() - startPoint.getY()),
										2));
						if (dist < minDist)
						{
							startIndex = k;
							endIndex = l;
							minDist = dist;
						}
					}
				}
				ContourEdge pair = new ContourEdge(minDist, i, startIndex, j, endIndex);
				end.getNeighbors()[i] = pair;
				start.getNeighbors()[j] = pair;
				pairs.addItem(pair);
			}
		}
		return pairs;
	}

	/**
	 * With remap true, it renumbers a vertex of the surviving contour after a splice: indices up
	 * to left stay, and later ones shift by rcnt plus 2. With remap false, it maps a vertex of the
	 * absorbed contour to its new place. Example: left 3, right 2, rcnt 5 maps index 2 to 3, index
	 * 4 to 5 and index 0 to 6.
	 */
	private static int remapIndex(int index, boolean remap, int left, int right, int rcnt)
	{
		if (remap)
		{
			return index <= left ? index : index + rcnt + 2;
		}
		else
		{
			return index >= right ? index - right + left
					: left + rcnt - right + index;
		}
	}

	/**
	 * Adjusts one remaining edge after contour edgeContourIndex was spliced into contourIndex.
	 * Returning true means the edge touches the absorbed contour and should be dropped. Before the
	 * first merge both indices are -1 and nothing changes. For an edge on the surviving contour, a
	 * shorter edge from the absorbed contour to the same third contour replaces it, with its
	 * vertex remapped; otherwise only the surviving contour's vertex index is shifted.
	 */
	private static boolean relinkEdge(ContourEdge edge, int contourIndex, int edgeContourIndex, int startVertexIndex, int endVertex, int endSize, ContourEdge[] neighbors)
	{
		if (edgeContourIndex < 0 || contourIndex < 0)
			return false;
		if (edge.getStartContour() == edgeContourIndex || edge
				.getEndContour() == edgeContourIndex)
			return true;
		if (edge.getStartContour() == contourIndex || edge
				.getEndContour() == contourIndex)
		{
			int mergedWith = edge.getStartContour() == contourIndex ? edge
					.getEndContour() : edge.getStartContour();
			ContourEdge mergedEdge = neighbors[mergedWith];
			if (mergedEdge.getDistance() < edge.getDistance())
			{
				edge.setDistance(mergedEdge.getDistance());
				int swap = mergedEdge.getStartContour() == mergedWith ? mergedEdge
						.getStartVertex() : mergedEdge.getEndVertex();
				int v = mergedEdge.getStartContour() == edgeContourIndex ? mergedEdge
						.getStartVertex() : mergedEdge.getEndVertex();
				v = remapIndex(v, false, startVertexIndex, endVertex, endSize);
				if (edge.getStartContour() == contourIndex)
				{
					edge.setStartVertex(v);
					edge.setEndVertex(swap);
				}
				if (edge.getEndContour() == contourIndex)
				{
					edge.setStartVertex(swap);
					edge.setEndVertex(v);
				}
			}
			else
			{
				if (edge.getStartContour() == contourIndex)
					edge.setStartVertex(remapIndex(edge
							.getStartVertex(), true, startVertexIndex, endVertex, endSize));
				if (edge.getEndContour() == contourIndex)
					edge.setEndVertex(remapIndex(edge
							.getEndVertex(), true, startVertexIndex, endVertex, endSize));
			}
		}
		return false;
	}

	/**
	 * In one pass it relinks every edge and removes the dropped ones, stepping i back so the
	 * shifted element is not skipped. It returns the shortest remaining edge, the first one on
	 * ties, and expects at least one edge to survive.
	 */
	private static ContourEdge selectBestEdge(List<ContourEdge> edges, int contourIndex, int edgeContourIndex, int startVertexIndex, int endVertex, int endSize, ContourEdge[] neighbors)
	{
		double maxDistance = Double.MAX_VALUE;
		int maxIndex = -1;
		for (int i = 0; i < edges.size(); i++)
		{
			ContourEdge edge = edges.get_Item(i);
			if (relinkEdge(edge, contourIndex, edgeContourIndex, startVertexIndex, endVertex, endSize, neighbors))
			{
				edges.removeAt(i);
				i--;
			}
			else
			{
				if (edge.getDistance() < maxDistance)
				{
					maxDistance = edge.getDistance();
					maxIndex = i;
				}
			}
		}
		return edges.get_Item(maxIndex);
	}

	/**
	 * The single-element arrays return the merge's contours, vertices and the absorbed contour's
	 * point count to the caller.
	 */
	private static void applyMerge(List<Contour> group, ContourEdge maxEdge, int[] cA, int[] vA, int[] cB, int[] vB, int[] bSize)
	{
		cA[0] = maxEdge.getStartContour();
		vA[0] = maxEdge.getStartVertex();
		cB[0] = maxEdge.getEndContour();
		vB[0] = maxEdge.getEndVertex();
		bSize[0] = group.get_Item(maxEdge.getEndContour()).getPoints()
				.size();
		// Then, merge the two
		Contour from = group.get_Item(maxEdge.getStartContour());
		Contour to = group.get_Item(maxEdge.getEndContour());
		List<Vertex> toPoints = new List<Vertex>();
		// The target contour is rotated to start at vB, then closed with its first point again:
		// for 5 points and vB 2 this gives 2,3,4,0,1,2.
		toPoints.addRange(to.getPoints()
				.getRange(vB[0], bSize[0] - vB[0]));
		toPoints.addRange(to.getPoints().getRange(0, vB[0]));
		toPoints.addItem(toPoints.get_Item(0)); // close it
		from.getPoints().insertItem(vA[0], from.getPoints()
				.get_Item(vA[0])); // add one more
		// The rotated loop goes in before vA, followed by the point from[vA] twice, so the source
		// contour grows by the target's point count plus two.
		from.getPoints().insertRange(vA[0], toPoints);
	}

	/**
	 * Performs group size minus one merges, expecting at least two contours. Each merge takes the
	 * shortest edge left after relinking for the previous merge, and the contour that absorbed the
	 * points of the last merge is returned.
	 */
	private static Contour mergeContours(List<Contour> group, List<ContourEdge> edges)
	{
		int targetCntIndex = group.size();
		int cA = -1, vA = -1, cB = -1, vB = -1, left = -1;
		ContourEdge[] neighbors = null;
		while (targetCntIndex > 1)
		{
			ContourEdge maxEdge = selectBestEdge(edges, cA, cB, vA, vB, left, neighbors);
			int[] rDate = new int[] { cA };
			int[] rEndPos = new int[] { vA };
			int[] rReplaceCw = new int[] { cB };
			int[] rReplaceMw = new int[] { vB };
			int[] rcnt = new int[] { left };
			applyMerge(group, maxEdge, rDate, rEndPos, rReplaceCw, rReplaceMw, rcnt);
			cA = rDate[0];
			vA = rEndPos[0];
			cB = rReplaceCw[0];
			vB = rReplaceMw[0];
			left = rcnt[0];
			targetCntIndex--;
			// The absorbed contour's neighbour edges let the next relink offer any shorter path
			// through the points it contributed.
			neighbors = group.get_Item(cB).getNeighbors();
		}
		return group.get_Item(cA);
	}

	/// <summary>
	/// Checks triangle on degenerating.
	/// </summary>
	/// <param name="triangleVertices">The triangle vertices.</param>
	/// <returns>Returns true if triangle is degenerated, false otherwise.</returns>
	private static boolean isDegenerate(Vertex[] triangleVertices)
	{
		if (triangleVertices.length != 3) return true;

		// This is the shoelace area. Only an exact zero counts as degenerate: (0,0),(1,1),(2,2)
		// gives 0.5*(0+2-2)=0.
		double ta = 0.5 * (triangleVertices[0].getX() * (triangleVertices[1]
				.getY() - triangleVertices[2].getY()) + triangleVertices[1].getX() * (
						triangleVertices[2].getY() - triangleVertices[0].getY())
						+ triangleVertices[2].getX() * (triangleVertices[0]
								.getY() - triangleVertices[1].getY()));
		return MathUtils.abs(ta) == 0;
	}

	private static int previousIndex(int index, int length)
	{
		int resultIndex = index - 1;
		// Wraps by a single step only: previousIndex(0, 5) is 4.
		if (resultIndex < 0) resultIndex = length + resultIndex;
		return resultIndex;
	}

	private static int nextIndex(int index, int length)
	{
		int resultIndex = index + 1;
		// Wraps by a single step only: nextIndex(4, 5) is 0.
		if (resultIndex >= length) resultIndex = resultIndex - length;
		return resultIndex;
	}

	/**
	 * Gets the turn at a vertex from the bearings of the incoming and outgoing vectors. Because
	 * atan2 is called as (x, y), each bearing is measured from the +y axis. Example: square
	 * (0,0),(1,0),(1,1),(0,1) at index 1 gives prevAngle 90, nextAngle 180 and direction 270, so
	 * all four sum to 1080 and triangulate flips them to 90.
	 */
	private static double computeAngle(List<Vertex> vertices, int index, boolean isCCW)
	{
		int prevIndex = previousIndex(index, vertices.size());
		int nextIndex = nextIndex(index, vertices.size());
		Vertex prevVector = new Vertex(vertices.get_Item(index).getX() - vertices.get_Item(prevIndex).getX(),
				vertices.get_Item(index).getY() - vertices.get_Item(prevIndex).getY()
								);
		Vertex nextVector = new Vertex(vertices.get_Item(nextIndex).getX() - vertices.get_Item(index).getX(),
				vertices.get_Item(nextIndex).getY() - vertices.get_Item(index).getY());
		double prevAngle = 180 - MathUtils.atan2(prevVector.getX(), prevVector.getY())
				* (180 / Math.PI);
		double nextAngle = 180 - MathUtils.atan2(nextVector.getX(), nextVector.getY())
				* (180 / Math.PI);
		// The result is wrapped into 0..360, and both ends are left as they are.
		double direction = nextAngle - prevAngle + 180;
		if (direction > 360)
			direction -= 360;
		else if (direction < 0) direction += 360;
		if (isCCW)
			direction = 360 - direction;
		return direction;
	}

	/**
	 * Solves both segments parametrically, using c as the cross determinant. Parallel or collinear
	 * segments return null, and the strict bounds also reject contact at endpoints. Example:
	 * (0,0)-(2,2) against (0,2)-(2,0) gives c -8, ae and be 0.5, and the point (1,1).
	 */
	private static Vertex segmentIntersection(Vertex a1, Vertex a2, Vertex b1, Vertex b2)
	{
		Vertex result = null;
		double c;
		c = (a1.getX() - a2.getX()) * (b1.getY() - b2.getY()) - (a1
				.getY() - a2.getY()) * (b1.getX() - b2.getX());
		if (c == 0) return null;
		double ae = (a1.getX() - b1.getX()) * (b1.getY() - b2.getY()) - (a1.getY() - b1
				.getY()) * (b1.getX() - b2.getX());
		double be = (-((a1.getX() - a2.getX()) * (a1.getY() - b1.getY()) - (a1.getY() - a2
				.getY()) * (a1.getX() - b1.getX())));
		ae /= c;
		be /= c;
		if (be > 0 && be < 1 && ae > 0 && ae < 1)
			result = new Vertex(a1.getX() + ae * (a2.getX() - a1
					.getX()), a1.getY() + ae * (a2.getY() - a1.getY()));
		return result;
	}
}
