package com.aspose.imaging.internal.rasterization;

import com.aspose.imaging.PointF;
import com.aspose.imaging.Rectangle;
import com.aspose.imaging.fileformats.core.vectorpaths.BezierKnotRecord;
import com.aspose.imaging.fileformats.core.vectorpaths.VectorPathRecord;
import com.aspose.imaging.internal.colordata.AbstractVectorPathData;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the imaging library's vector path rasterizer, written from the calls in 003_com:
 * the Bezier knots of a PSD vector path (relative to the document, 0 to 1), scaled to the given
 * size and filled over java.awt into a mask of one byte a pixel (255 inside). Subpaths start at
 * each length record (selector 0 closed, 3 open); open subpaths are filled as if closed. The
 * bounds are those of the filled area within the size; no path gives empty bounds.
 */
public class VectorPathRasterizer {
    private final Path2D.Double path = new Path2D.Double(Path2D.WIND_NON_ZERO);
    private final int width;
    private final int height;
    private final Rectangle bounds;

    public VectorPathRasterizer(AbstractVectorPathData pathData, int width, int height) {
        this.width = width;
        this.height = height;
        if (pathData != null) {
            List<PointF[]> subpath = new ArrayList<>();
            for (VectorPathRecord record : pathData.getPaths()) {
                if (record.getType() == 0 || record.getType() == 3) {
                    addSubpath(subpath);
                    subpath.clear();
                } else if (record instanceof BezierKnotRecord) {
                    subpath.add(((BezierKnotRecord) record).getPathPoints());
                }
            }
            addSubpath(subpath);
        }
        java.awt.Rectangle box = path.getBounds().intersection(new java.awt.Rectangle(0, 0, width, height));
        bounds = box.isEmpty() ? new Rectangle() : new Rectangle(box.x, box.y, box.width, box.height);
    }

    private void addSubpath(List<PointF[]> knots) {
        if (knots.isEmpty()) {
            return;
        }
        PointF[] first = knots.get(0);
        path.moveTo(first[1].getX() * width, first[1].getY() * height);
        for (int i = 1; i <= knots.size(); i++) {
            PointF[] from = knots.get(i - 1);
            PointF[] to = knots.get(i % knots.size());
            path.curveTo(from[2].getX() * width, from[2].getY() * height, to[0].getX() * width, to[0].getY() * height,
                    to[1].getX() * width, to[1].getY() * height);
        }
        path.closePath();
    }

    public Rectangle getBounds() {
        return bounds;
    }

    /** The mask over the bounds, row by row. */
    public byte[] rasterize(boolean antialias) {
        if (!bounds.hasArea()) {
            return new byte[0];
        }
        BufferedImage mask = new BufferedImage(bounds.getWidth(), bounds.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = mask.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                antialias ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setColor(java.awt.Color.WHITE);
        g.fill(AffineTransform.getTranslateInstance(-bounds.getX(), -bounds.getY()).createTransformedShape(path));
        g.dispose();
        return ((DataBufferByte) mask.getRaster().getDataBuffer()).getData().clone();
    }
}
