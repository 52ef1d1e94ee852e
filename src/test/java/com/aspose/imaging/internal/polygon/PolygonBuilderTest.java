/*
 * Checks that PolygonBuilder.buildPolygons turns figures into entities: one PolygonEntity for each
 * vertex contour, and a TextEntity when a contour carries a text path. The tests cover which
 * figures are skipped, when a closing point is appended, and how the running first index advances
 * from one entity to the next.
 */
package com.aspose.imaging.internal.polygon;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.aspose.imaging.internal.colors.ArgbColor;
import com.aspose.imaging.internal.entities.Entity;
import com.aspose.imaging.internal.figures.ContourInfo;
import com.aspose.imaging.internal.figures.Figure;
import com.aspose.imaging.internal.figures.FigurePaint;
import com.aspose.imaging.internal.figures.FigureStyle;
import com.aspose.imaging.internal.geometry.Vertex;
import com.aspose.imaging.internal.shapes.PolygonEntity;
import com.aspose.imaging.internal.shapes.TextEntity;
import com.aspose.imaging.internal.stock.PointF;
import com.aspose.imaging.internal.text.TextBrush;
import com.aspose.imaging.internal.text.TextPath;
import com.aspose.imaging.internal.text.TextStyle;
import com.aspose.imaging.internal.text.TextTransform;

import java.awt.geom.AffineTransform;

import org.junit.jupiter.api.Test;

class PolygonBuilderTest {
    private static final Vertex A = new Vertex(0, 0);
    private static final Vertex B = new Vertex(4, 0);
    /**
     * A, B and C form a 3-4-5 right triangle, which every polygon contour here uses.
     */
    private static final Vertex C = new Vertex(4, 3);

    private static ContourInfo contour(boolean closed, Vertex... points) {
        return new ContourInfo(points, closed, 1f, null);
    }

    /**
     * The style's second paint, the one getStroke returns, has the given colour, and its first
     * paint is null.
     */
    private static FigureStyle stroke(int argb) {
        return new FigureStyle(null, new FigurePaint(new ArgbColor(argb)));
    }

    @Test
    void buildsOnePolygonPerContourWithRunningIndices() {
        Figure closed = new Figure(stroke(0xFF000000), contour(true, A, B, C), contour(false, A, B, C));
        // Both paints have colour 0, and this figure yields no entity.
        Figure invisible = new Figure(new FigureStyle(new FigurePaint(new ArgbColor(0)), stroke(0).getStroke()),
                contour(true, A, B));
        // An open contour whose stroke colour is CLOSE_PATH_COLOR gets its first point appended,
        // as a closed contour does.
        Figure closedByColour = new Figure(stroke(ArgbColor.CLOSE_PATH_COLOR.toArgb()), contour(false, A, B, C));
        Figure unstyled = new Figure(null, contour(true, A, B, C, new Vertex(0, 0)));

        // The first figure gives two entities and each of the last two gives one, which makes
        // four; the null figure and the invisible one add none.
        Entity[] entities = PolygonBuilder.buildPolygons(new Figure[] {closed, null, invisible, closedByColour, unstyled});

        assertEquals(4, entities.length);
        PolygonEntity first = (PolygonEntity) entities[0];
        assertArrayEquals(new Vertex[] {A, B, C, A}, first.getPoints());
        assertEquals(closed.getStyle(), first.getStyle());
        // The open contour of the first figure keeps its three points.
        assertArrayEquals(new Vertex[] {A, B, C}, ((PolygonEntity) entities[1]).getPoints());
        assertArrayEquals(new Vertex[] {A, B, C, A}, ((PolygonEntity) entities[2]).getPoints());
        // Already ends on its first point: nothing is added.
        assertEquals(4, ((PolygonEntity) entities[3]).getPoints().length);
        int[] firstIndices = new int[4];
        for (int i = 0; i < 4; i++) {
            firstIndices[i] = ((PolygonEntity) entities[i]).getFirstIndex();
        }
        // Indices start at 1 and grow by each entity's point count: 1, then 1 + 4 = 5, then 5 + 3
        // = 8, then 8 + 4 = 12.
        assertArrayEquals(new int[] {1, 5, 8, 12}, firstIndices);
    }

    @Test
    void textContourBecomesATextEntity() {
        // In AffineTransform's argument order (m00, m10, m01, m11, m02, m12), this is a 45 degree
        // turn scaled by 2 * sqrt 2 and moved by (10, 20).
        AffineTransform rotate = new AffineTransform(2, 2, -2, 2, 10, 20);
        TextPath path = new TextPath("Label", new PointF(1, 0), new TextTransform(rotate), 12f,
                new TextStyle("Arial", new TextBrush(0xFF336699)));
        Figure figure = new Figure(null, new ContourInfo(null, false, 0.5f, path));

        TextEntity text = (TextEntity) PolygonBuilder.buildPolygons(new Figure[] {figure})[0];

        assertEquals("Label", text.getText());
        // The text point (1, 0) maps to (2 * 1 + 10, 2 * 1 + 20) = (12, 22).
        assertEquals(new Vertex(12, 22), text.getPosition());
        // The rotation is atan2(2, 2) = 45 degrees, while the height stays 12 despite the scale in
        // the matrix.
        assertEquals(45.0, text.getRotation(), 1e-9);
        assertEquals(12f, text.getHeight());
        assertEquals(0.5f, text.getLineWidth());
        assertEquals("Arial ZXMRFGI", text.getStyleName());
        assertEquals(0xFF336699, text.getColor().toArgb());
        assertEquals(1, text.getFirstIndex());
    }
}
