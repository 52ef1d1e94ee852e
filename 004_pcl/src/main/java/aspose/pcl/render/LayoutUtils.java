/*
 * Static helpers that turn font-cell sizes and unit values into points and move a text cursor
 * through a GridLayout page grid at the four right-angle rotations. Character width is 0.6 of the
 * cell width and line height is 1.5 of the cell height, and most positions below derive from these
 * two. The layout methods read and write mutable points held by the GridLayout: positionTextX/Y
 * set the grid origin, alignStartX/Y derive the text origin from it, applyRotation stores the
 * bottom limit that fitsInPage tests, and every method that moves the current point first saves a
 * copy of it. Each switch on rotation handles only 0, 90, 180 and 270 and leaves its result
 * untouched for any other value.
 */
package aspose.pcl.render;

import aspose.pcl.model.GridLayout;
import aspose.pcl.model.PageFrame;
import aspose.pcl.model.RasterEncoder;
import aspose.pcl.vector.DrawingTool;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Final and stateless; every method is static and keeps no state of its own.
 */
public final class LayoutUtils
{
    // utilities for point conversion
    public static float toPoints(float value)
    {
        // Multiplies by 72, so 1.5 becomes 108 points.
        return 72 * value;
    }

    public static float cmToPoints(float value)
    {
        // 28.346457 is 72 / 2.54, the points in one centimetre; 2 cm gives about 56.69.
        return value * 28.346457f;
    }

    public static float mmToPoints(float value)
    {
        // The centimetre factor divided by 10; 10 mm gives about 28.35 points.
        return value * 28.346457f / 10;
    }

    public static float pointsToMm(float value)
    {
        // Divides by the points per millimetre, the inverse of mmToPoints: 28.35 points gives
        // about 10 mm.
        return value / 2.8346457f;
    }

    public static float pixelsToPoints(int value)
    {
        // Fixed factor of 0.24 per pixel; 100 pixels give 24 points.
        return value * 0.24f;
    }

    public static float scaleToPoints(float value, int scale)
    {
        // Divides before multiplying, so value 150 at scale 300 gives 0.5 * 72 = 36; the int scale
        // is promoted to float, so a scale of 0 yields infinity or NaN rather than an exception.
        return 72 * (value / scale);
    }

    public static float charWidthFromSize(float cellWidth)
    {
        // Character advance used throughout for column positions; cell width 10 gives 6, the
        // figure used in the examples below.
        return 0.6f * cellWidth;
    }

    public static float ratioFromPoints(float value, float cellWidth)
    {
        // Computes 120 * value / (72 * cellWidth); value 72 with cell width 10 gives 12.
        return 2 * 60 * value / (72 * cellWidth);
    }

    public static float lineHeightFromSize(float cellHeight)
    {
        // Line advance used throughout for row positions; cell height 12 gives 18, the figure used
        // in the examples below.
        return 1.5f * cellHeight;
    }

    public static float lineSpan(float value, float cellHeight)
    {
        // Four lines at cell height 12 span 4 * 18 = 72.
        return value * lineHeightFromSize(cellHeight);
    }

    public static float charSpan(float value, float cellWidth)
    {
        // Four characters at cell width 10 span 4 * 6 = 24.
        return value * charWidthFromSize(cellWidth);
    }

    public static float sixthInchRatio(float value, float scale)
    {
        // Computes 48 * value / (72 * scale); measureLineCount passes a page extent as value and
        // the cell height as scale.
        return 8 * 6 * value / (72.0f * scale);
    }

    public static float dpiScale(int value)
    {
        // Computes 48 / value in float; 96 gives 0.5, and 0 gives infinity.
        return 48 * 1f / value;
    }

    public static float tenthsToPoints(float value)
    {
        // Value 125 gives 12.5.
        return value / 10;
    }

    public static float wholeTenthsToPoints(int value)
    {
        // The int widens to float before dividing, so 7 gives 0.7 rather than 0.
        return tenthsToPoints(value);
    }

    public static float twipsFromPoints(float value)
    {
        return value * 0.070866145f;
    }

    public static float inverseScale(float value)
    {
        // Computes 72 / value; 300 gives 0.24, and 0 gives infinity.
        return 72 * 1f / value;
    }

    public static float inverseIntScale(int value)
    {
        return inverseScale(value);
    }

    public static float fractionOf2048(int value, float scale)
    {
        // Multiplies before dividing by 2048, in float; 1024 at scale 12 gives 6.
        return value * scale / 2048;
    }

    // utility
    public static float screenScale()
    {
        // Screen DPI over 75, so 96 gives 1.28. Without a display there is no screen resolution,
        // and the common 96 DPI is taken.
        if (GraphicsEnvironment.isHeadless())
            return 96f / 75;
        // The headless check must come first because getScreenResolution throws HeadlessException
        // when there is no display.
        return (float)Toolkit.getDefaultToolkit().getScreenResolution() / 75;
    }

    public static void positionTextX(GridLayout layout)
    {
        // Any rotation above 90, so 180 and 270, adds the sum of the first and last column; the
        // others add only the first column. With origin 0, cell width 10, first 2 and last 80,
        // rotation 0 gives 12 and rotation 180 gives 82 * 6 = 492.
        if (layout.getRotation() > 90)
        {
            layout.getGridOrigin().x = layout.getOriginX() + (layout.getFirstColumn() + layout.getLastColumn()) * LayoutUtils.charWidthFromSize(layout.getCellWidth());
        }
        else
        {
            layout.getGridOrigin().x = layout.getOriginX() + layout.getFirstColumn() * LayoutUtils.charWidthFromSize(layout.getCellWidth());
        }
    }

    public static void positionTextY(GridLayout layout)
    {
        // Rotations 0 and 270 count rows down from originY; 90, 180 and any other value count them
        // back from the font's offsetY less its step. Cell height 12 and first row 3 at rotation 0
        // with originY 0 give y = 54.
        if (layout.getRotation() == 0 || layout.getRotation() == 270)
            layout.getGridOrigin().y = layout.getOriginY() + layout.getFirstRow() * LayoutUtils.lineHeightFromSize(layout.getCellHeight());
        else
            layout.getGridOrigin().y = (layout.getFont().getOffsetY() - layout.getFont().getStep()) - layout.getFirstRow() * LayoutUtils.lineHeightFromSize(layout.getCellHeight());
    }

    public static void sizeTextWidth(GridLayout layout)
    {
        // At 0 and 180 the width spans the columns; at 90 and 270 the axes swap, so the width
        // comes from the font height less the skipped rows and originY.
        if (layout.getRotation() == 0 || layout.getRotation() == 180)
        {
            layout.getGridBounds().width = (layout.getLastColumn() - layout.getFirstColumn()) * LayoutUtils.charWidthFromSize(layout.getCellWidth());
        }
        else
        {
            layout.getGridBounds().width = (layout.getFont().getHeight() - layout.getFirstRow() * LayoutUtils.lineHeightFromSize(layout.getCellHeight())) - layout.getOriginY();
        }
    }

    public static void sizeTextHeight(GridLayout layout)
    {
        // Mirror of sizeTextWidth: the column span becomes the height when the grid is turned.
        if (layout.getRotation() == 0 || layout.getRotation() == 180)
        {
            layout.getGridBounds().height = layout.getFont().getHeight() - layout.getFirstRow() * LayoutUtils.lineHeightFromSize(layout.getCellHeight());
        }
        else
        {
            layout.getGridBounds().height = (layout.getLastColumn() - layout.getFirstColumn()) * LayoutUtils.charWidthFromSize(layout.getCellWidth());
        }
    }

    public static int measureLineCount(GridLayout layout, PageFrame margins)
    {
        int count;

        if (layout.getRotation() == 0 || layout.getRotation() == 180)
        {
            // Takes 36 points (half of 72) off the page extent, converts with sixthInchRatio and
            // subtracts the first row. Extent 792, cell height 12, first row 3: 756 * 48 / 864 =
            // 42, so 39 lines.
            count = Math.round(LayoutUtils.sixthInchRatio(margins.getExtentY() - 0.5f * 72, layout.getCellHeight())) - layout.getFirstRow();
        }
        else
        {
            // Turned pages count how many lines fit in the column span: 80 columns, cell width 10
            // and cell height 12 give 480 / 18 = 26.7, rounded to 27.
            count = Math.round(LayoutUtils.charSpan(layout.getLastColumn() - layout.getFirstColumn(), layout.getCellWidth()) / LayoutUtils.lineHeightFromSize(layout.getCellHeight()));
        }

        return count;
    }

    public static void applyRotation(GridLayout layout, PageFrame margins)
    {
        // Stores the limit that fitsInPage tests; for 90 and 270 it is built from x values because
        // lines advance along x there, and other rotations keep the old bottomY. Rotation 0 with
        // originY 0, first row 2, 60 rows and cell height 12 gives 62 * 18 = 1116.
        switch (layout.getRotation())
        {
            case 0:
                layout.setBottomY(layout.getOriginY() + (layout.getFirstRow() + layout.getRowCount()) * LayoutUtils.lineHeightFromSize(layout.getCellHeight()));
                break;
            case 90:
                layout.setBottomY(layout.getOriginX() + layout.getFirstColumn() * LayoutUtils.charWidthFromSize(layout.getCellWidth()) + layout.getRowCount() * LayoutUtils.lineHeightFromSize(layout.getCellHeight()));
                break;
            case 180:
                layout.setBottomY(layout.getOriginY() + layout.getFirstRow() * LayoutUtils.lineHeightFromSize(layout.getCellHeight()));
                break;
            case 270:
                layout.setBottomY(layout.getOriginX() + layout.getFirstColumn() * LayoutUtils.charWidthFromSize(layout.getCellWidth()));
                break;
        }
    }

    public static void alignStartX(GridLayout layout)
    {
        // Only turned text moves off the grid origin, by three quarters of a line height (13.5 at
        // cell height 12), to opposite sides for 90 and 270; any other rotation value leaves the
        // text origin as it was.
        if (layout.getRotation() == 0 || layout.getRotation() == 180)
            layout.getTextOrigin().x = layout.getGridOrigin().x;
        else if (layout.getRotation() == 90)
            layout.getTextOrigin().x = layout.getGridOrigin().x + 3.0f / 4 * LayoutUtils.lineHeightFromSize(layout.getCellHeight());
        else if (layout.getRotation() == 270)
            layout.getTextOrigin().x = layout.getGridOrigin().x - 3.0f / 4 * LayoutUtils.lineHeightFromSize(layout.getCellHeight());
    }

    public static void alignStartY(GridLayout layout)
    {
        // Here 0 and 180 shift by the same 13.5 at cell height 12, down for 0 and up for 180,
        // while turned text keeps the grid y.
        if (layout.getRotation() == 0)
            layout.getTextOrigin().y = layout.getGridOrigin().y + 3.0f / 4 * LayoutUtils.lineHeightFromSize(layout.getCellHeight());
        else if (layout.getRotation() == 90 || layout.getRotation() == 270)
            layout.getTextOrigin().y = layout.getGridOrigin().y;
        else if (layout.getRotation() == 180)
            layout.getTextOrigin().y = layout.getGridOrigin().y - 3.0f / 4 * LayoutUtils.lineHeightFromSize(layout.getCellHeight());
    }

    public static boolean fitsInPage(GridLayout layout)
    {
        boolean fits = true;

        // Compares the current point with bottomY on the axis lines advance along, so
        // applyRotation must have set bottomY for the same rotation; 0 and 90 fail when past it,
        // 180 and 270 when before it, and any other rotation always fits.
        switch (layout.getRotation())
        {
            case 0:
                if (layout.getCurrentPoint().y > layout.getBottomY())
                    fits = false;
                break;
            case 90:
                if (layout.getCurrentPoint().x > layout.getBottomY())
                    fits = false;
                break;
            case 180:
                if (layout.getCurrentPoint().y < layout.getBottomY())
                    fits = false;
                break;
            case 270:
                if (layout.getCurrentPoint().x < layout.getBottomY())
                    fits = false;
                break;
        }

        return fits;
    }

    public static boolean hasRoomFor(RasterEncoder encoder, GridLayout layout)
    {
        boolean result = true;

        // Colour mode 0, or mode 3 with an invisible font, measures the encoder height; every
        // other case measures its width. That extent times the encoder scale is added to the
        // current point and compared with the font offset less step (0, 180) or less spacing (90,
        // 270): y 700 plus height 40 at scale 2 is 780, so a limit of 770 gives false.
        if (encoder.getColorMode() == 0 || (encoder.getColorMode() == 3 && !layout.getFont().isVisible()))
        {
            if (layout.getRotation() == 0 || layout.getRotation() == 180)
            {
                if (layout.getCurrentPoint().y + encoder.getHeight() * encoder.getScale() > layout.getFont().getOffsetY() - layout.getFont().getStep())
                    result = false;
            }
            else
            {
                if (layout.getCurrentPoint().x + encoder.getHeight() * encoder.getScale() > layout.getFont().getOffsetX() - layout.getFont().getSpacing())
                    result = false;
            }
        }
        else
        {
            if (layout.getRotation() == 0 || layout.getRotation() == 180)
            {
                if (layout.getCurrentPoint().y + encoder.getWidth() * encoder.getScale() > layout.getFont().getOffsetY() - layout.getFont().getStep())
                    result = false;
            }
            else
            {
                if (layout.getCurrentPoint().x + encoder.getWidth() * encoder.getScale() > layout.getFont().getOffsetX() - layout.getFont().getSpacing())
                    result = false;
            }
        }

        return result;
    }

    public static boolean fitsShape(DrawingTool vector, GridLayout layout)
    {
        // Adds the tool's rotation value to y and its scale to x and tests both against the same
        // limits as hasRoomFor; exceeding either gives false.
        if (vector.getPoint().y + vector.getRotation() > layout.getFont().getOffsetY() - layout.getFont().getStep() ||
                vector.getPoint().x + vector.getScale() > layout.getFont().getOffsetX() - layout.getFont().getSpacing())
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    public static void moveForward(GridLayout layout, float amount)
    {
        // Saves a clone rather than the live point, so the saved position stays fixed while the
        // current point changes below.
        layout.setSavedPoint((Point2D.Float)layout.getCurrentPoint().clone());

        // Advances across lines by amount, forward for 0 and 90 and backward for 180 and 270, and
        // returns the other coordinate to the grid origin to start the new line.
        switch (layout.getRotation())
        {
            case 0:
                layout.getCurrentPoint().y += amount;
                layout.getCurrentPoint().x = layout.getGridOrigin().x;
                break;
            case 90:
                layout.getCurrentPoint().x += amount;
                layout.getCurrentPoint().y = layout.getGridOrigin().y;
                break;
            case 180:
                layout.getCurrentPoint().y -= amount;
                layout.getCurrentPoint().x = layout.getGridOrigin().x;
                break;
            case 270:
                layout.getCurrentPoint().x -= amount;
                layout.getCurrentPoint().y = layout.getGridOrigin().y;
                break;
        }
    }

    public static void moveAlong(GridLayout layout, float amount)
    {
        layout.setSavedPoint((Point2D.Float)layout.getCurrentPoint().clone());

        // Same axis and direction as moveForward, but the position within the line is kept.
        switch (layout.getRotation())
        {
            case 0:
                layout.getCurrentPoint().y += amount;
                break;
            case 90:
                layout.getCurrentPoint().x += amount;
                break;
            case 180:
                layout.getCurrentPoint().y -= amount;
                break;
            case 270:
                layout.getCurrentPoint().x -= amount;
                break;
        }
    }

    public static void setBaseline(GridLayout layout)
    {
        layout.setSavedPoint((Point2D.Float)layout.getCurrentPoint().clone());

        // Returns to the grid origin within the line without changing which line the point is on.
        switch (layout.getRotation())
        {
            case 0:
                layout.getCurrentPoint().x = layout.getGridOrigin().x;
                break;
            case 90:
                layout.getCurrentPoint().y = layout.getGridOrigin().y;
                break;
            case 180:
                layout.getCurrentPoint().x = layout.getGridOrigin().x;
                break;
            case 270:
                layout.getCurrentPoint().y = layout.getGridOrigin().y;
                break;
        }
    }

    public static void advanceByChars(GridLayout layout, int count)
    {
        layout.setSavedPoint((Point2D.Float)layout.getCurrentPoint().clone());

        // Steps along the line: 0 and 180 move x by character widths, while 90 and 270 move y by
        // line heights. Three characters at cell width 10 move x by 18 at rotation 0; a negative
        // count moves back.
        switch (layout.getRotation())
        {
            case 0:
                layout.getCurrentPoint().x += count * LayoutUtils.charWidthFromSize(layout.getCellWidth());
                break;
            case 90:
                layout.getCurrentPoint().y -= count * LayoutUtils.lineHeightFromSize(layout.getCellHeight());
                break;
            case 180:
                layout.getCurrentPoint().x -= count * LayoutUtils.charWidthFromSize(layout.getCellWidth());
                break;
            case 270:
                layout.getCurrentPoint().y += count * LayoutUtils.lineHeightFromSize(layout.getCellHeight());
                break;
        }
    }

    public static void retreatChar(GridLayout layout)
    {
        layout.setSavedPoint((Point2D.Float)layout.getCurrentPoint().clone());

        // One step against the direction of advanceByChars, with the same per-rotation step sizes.
        switch (layout.getRotation())
        {
            case 0:
                layout.getCurrentPoint().x -= LayoutUtils.charWidthFromSize(layout.getCellWidth());
                break;
            case 90:
                layout.getCurrentPoint().y += LayoutUtils.lineHeightFromSize(layout.getCellHeight());
                break;
            case 180:
                layout.getCurrentPoint().x += LayoutUtils.charWidthFromSize(layout.getCellWidth());
                break;
            case 270:
                layout.getCurrentPoint().y -= LayoutUtils.lineHeightFromSize(layout.getCellHeight());
                break;
        }
    }

    public static void offsetForward(GridLayout layout, float amount)
    {
        layout.setSavedPoint((Point2D.Float)layout.getCurrentPoint().clone());

        // Moves along the line like advanceByChars, but by a raw amount in points.
        switch (layout.getRotation())
        {
            case 0:
                layout.getCurrentPoint().x += amount;
                break;
            case 90:
                layout.getCurrentPoint().y -= amount;
                break;
            case 180:
                layout.getCurrentPoint().x -= amount;
                break;
            case 270:
                layout.getCurrentPoint().y += amount;
                break;
        }
    }

    public static void setLineStart(GridLayout layout, float amount)
    {
        layout.setSavedPoint((Point2D.Float)layout.getCurrentPoint().clone());

        // Sets an absolute position within the line: from the font spacing at 0, back from the
        // font's far limits at 90 and 180, and the bare amount at 270.
        switch (layout.getRotation())
        {
            case 0:
                layout.getCurrentPoint().x = layout.getFont().getSpacing() + amount;
                break;
            case 90:
                layout.getCurrentPoint().y = (layout.getFont().getOffsetY() - layout.getFont().getStep()) - amount;
                break;
            case 180:
                layout.getCurrentPoint().x = (layout.getFont().getOffsetX() - layout.getFont().getSpacing()) - amount;
                break;
            case 270:
                layout.getCurrentPoint().y = amount;
                break;
        }
    }

    public static void moveAcross(GridLayout layout, float amount)
    {
        layout.setSavedPoint((Point2D.Float)layout.getCurrentPoint().clone());

        // Moves across lines exactly as moveAlong does.
        switch (layout.getRotation())
        {
            case 0:
                layout.getCurrentPoint().y += amount;
                break;
            case 90:
                layout.getCurrentPoint().x += amount;
                break;
            case 180:
                layout.getCurrentPoint().y -= amount;
                break;
            case 270:
                layout.getCurrentPoint().x -= amount;
                break;
        }
    }

    public static void setRowBaseline(GridLayout layout, float amount)
    {
        layout.setSavedPoint((Point2D.Float)layout.getCurrentPoint().clone());

        // Sets an absolute position across lines from the font step or spacing plus the first
        // rows; 180 adds rowCount rows and subtracts amount. Rotation 0 with step 10, first row 2,
        // cell height 12 and amount 5 gives y = 10 + 36 + 5 = 51.
        switch (layout.getRotation())
        {
            case 0:
                layout.getCurrentPoint().y = layout.getFont().getStep() + layout.getFirstRow() * LayoutUtils.lineHeightFromSize(layout.getCellHeight()) + amount;
                break;
            case 90:
                layout.getCurrentPoint().x = layout.getFont().getSpacing() + layout.getFirstRow() * LayoutUtils.lineHeightFromSize(layout.getCellHeight()) + amount;
                break;
            case 180:
                layout.getCurrentPoint().y = (layout.getFont().getStep() + (layout.getFirstRow() + layout.getRowCount()) * LayoutUtils.lineHeightFromSize(layout.getCellHeight()) - amount);
                break;
            case 270:
                layout.getCurrentPoint().x = (layout.getFont().getOffsetX() - (layout.getFont().getSpacing() + (layout.getFont().getSpacing() - layout.getOriginX()))) - amount;
                break;
        }
    }

    public static boolean touchesForwardEdge(GridLayout layout, Rectangle2D.Float r, Point2D.Float p, float height, float length)
    {
        int i = 0;
        // Works on a clone so the caller's rectangle is not changed; the clone's own fields remain
        // only when the rotation matches no case.
        Rectangle2D.Float touch = (Rectangle2D.Float)r.clone();

        float lineHeight = length + 1;
        // The strip reaches a tenth of a character width to each side of the edge: cell width 10
        // gives 0.6 each side, 1.2 in all.
        float touchWidth = 0.1f * LayoutUtils.charWidthFromSize(layout.getCellWidth());
        float lineWidth = height + 0.5f;

        switch (layout.getRotation())
        {
            case 0:
                // At 0 the strip straddles p.x + r.width, at 90 it straddles p.y, and at 180 it
                // straddles p.x.
                touch.x = p.x + r.width - touchWidth;
                touch.y = p.y;
                touch.width = 2 * touchWidth;
                touch.height = lineWidth;
                break;
            case 90:
                touch.x = p.x;
                touch.y = p.y - touchWidth;
                touch.width = lineWidth;
                touch.height = 2 * touchWidth;
                break;
            case 180:
                touch.x = p.x - touchWidth;
                touch.y = p.y;
                touch.width = 2 * touchWidth;
                touch.height = lineWidth;
                break;
            case 270:
                touch.x = p.x;
                // getBounds returns the enclosing integer rectangle, so a fractional width is
                // rounded out to whole units here.
                touch.y = p.y + r.getBounds().width - touchWidth;
                touch.width = lineWidth;
                touch.height = 2 * touchWidth;
                break;
        }

        // Rectangle2D.contains counts the left and top edges as inside and the right and bottom
        // edges as outside.
        if (touch.contains(layout.getCurrentPoint()))
            return true;

        return false;
    }

    public static boolean touchesBackEdge(GridLayout layout, Rectangle2D.Float r, Point2D.Float p, float height, float length)
    {
        int i = 0;
        Rectangle2D.Float touch = (Rectangle2D.Float)r.clone();

        float lineHeight = length + 1;
        float touchWidth = 0.1f * LayoutUtils.charWidthFromSize(layout.getCellWidth());
        // The band is height + 1 deep, against height + 0.5 in touchesForwardEdge.
        float lineWidth = height + 1;

        switch (layout.getRotation())
        {
            case 0:
                touch.x = p.x + r.width - touchWidth;
                touch.y = p.y;
                touch.width = 2 * touchWidth;
                touch.height = lineWidth;
                break;
            // At 90 and 180 the strip is set back by r.width from p; at 0 and 270 it is placed as
            // in touchesForwardEdge.
            case 90:
                touch.x = p.x;
                touch.y = p.y - r.width + touchWidth;
                touch.width = lineWidth;
                touch.height = 2 * touchWidth;
                break;
            case 180:
                touch.x = (p.x - r.width) - touchWidth;
                touch.y = p.y;
                touch.width = 2 * touchWidth;
                touch.height = lineWidth;
                break;
            case 270:
                touch.x = p.x;
                touch.y = p.y + r.getBounds().width - touchWidth;
                touch.width = lineWidth;
                touch.height = 2 * touchWidth;
                break;
        }

        if (touch.contains(layout.getCurrentPoint()))
            return true;

        return false;
    }

    public static Point2D.Float pointAtOffset(GridLayout layout, float offset, float lineHeight, float fontHeight)
    {
        Point2D.Float p = null;

        // Every case adds offset to y and only 90 also subtracts line and font height; a rotation
        // matching no case returns null.
        switch (layout.getRotation())
        {
            case 0:
                p = new Point2D.Float(layout.getCurrentPoint().x, layout.getCurrentPoint().y + offset);
                break;
            case 90:
                p = new Point2D.Float(layout.getCurrentPoint().x, layout.getCurrentPoint().y + offset - lineHeight - fontHeight);
                break;
            case 180:
                p = new Point2D.Float(layout.getCurrentPoint().x, layout.getCurrentPoint().y + offset);
                break;
            case 270:
                p = new Point2D.Float(layout.getCurrentPoint().x, layout.getCurrentPoint().y + offset);
                break;
        }

        return p;
    }

    public static Rectangle2D.Float makeRect(float x, float y, float width, float height)
    {
        return new Rectangle2D.Float(x, y, width, height);
    }

    public static float orientedWidth(GridLayout layout)
    {
        float text_width;

        // At 90, 270 and any rotation other than 0 or 180 the font height stands in for the width.
        if (layout.getRotation() == 0 || layout.getRotation() == 180)
        {
            text_width = layout.getFont().getWidth();
        }
        else
        {
            text_width = layout.getFont().getHeight();
        }

        return text_width;
    }

    public static float orientedHeight(GridLayout layout)
    {
        float text_height;

        // Mirror of orientedWidth: turned text takes the font width as its height.
        if (layout.getRotation() == 0 || layout.getRotation() == 180)
        {
            text_height = layout.getFont().getHeight();
        }
        else
        {
            text_height = layout.getFont().getWidth();
        }

        return text_height;
    }

    public static float remainingWidth(GridLayout layout, RasterEncoder encoder)
    {
        float rem_width;

        // Mode 0 subtracts the encoder origin x from the oriented width; any other mode swaps to
        // the oriented height and origin y when the font is visible, and otherwise keeps the mode
        // 0 result.
        if (encoder.getColorMode() == 0)
            rem_width = LayoutUtils.orientedWidth(layout) - encoder.getOrigin().x;
        else if (layout.getFont().isVisible())
            rem_width = LayoutUtils.orientedHeight(layout) - encoder.getOrigin().y;
        else
            rem_width = LayoutUtils.orientedWidth(layout) - encoder.getOrigin().x;

        return rem_width;
    }

    public static float remainingHeight(GridLayout layout, RasterEncoder encoder)
    {
        float rem_height;

        // Mirror of remainingWidth with width and height, x and y exchanged.
        if (encoder.getColorMode() == 0)
            rem_height = LayoutUtils.orientedHeight(layout) - encoder.getOrigin().y;
        else if (layout.getFont().isVisible())
            rem_height = LayoutUtils.orientedWidth(layout) - encoder.getOrigin().x;
        else
            rem_height = LayoutUtils.orientedHeight(layout) - encoder.getOrigin().y;

        return rem_height;
    }

    // utilities for trigonometric functions
    public static float distanceBetween(float x1, float x2, float y1, float y2)
    {
        // The arguments come as x1, x2, y1, y2; Math.hypot avoids overflow in the intermediate
        // squares.
        return hypotenuse(x2 - x1, y2 - y1);
    }

    public static float hypotenuse(float x, float y)
    {
        return (float)Math.hypot(x, y);
    }

    public static float angleBetween(float x1, float y1, float x2, float y2)
    {
        // Passes dx then dy, matching the h, w order of atanDegrees.
        return atanDegrees(x2 - x1, y2 - y1);
    }

    public static float atanDegrees(float h, float w)
    {
        // Uses atan of w / h, so results lie in -90..90 and the quadrant is lost: dx 1, dy 1 and
        // dx -1, dy -1 both give 45. h of 0 gives plus or minus 90, and both 0 give NaN, which
        // Math.round turns into 0.
        return Math.round((float)(Math.atan(w / h) * 180 / Math.PI));
    }

    public static float projectX(float angle, float value)
    {
        // The angle is in degrees and x uses sine while y uses cosine, so it is measured from the
        // y axis: 30 degrees and 10 give x 5 and y about 8.66.
        return (float)(value * Math.sin(angle * Math.PI / 180));
    }

    public static float projectY(float angle, float value)
    {
        return (float)(value * Math.cos(angle * Math.PI / 180));
    }

    public static float[] scaleArray(float[] array, float scale, boolean syms, float cellHeight1, float cellHeight2)
    {
        float ratio;
        // Fills a new array, leaving the input as it is; an empty input gives an empty result.
        float[] new_array = new float[array.length];

        // With syms, scale is a percentage of cellHeight1, otherwise it is taken as millimetres.
        // Scale 50 and cellHeight1 12 give ratio 6; an element of 100 with cellHeight2 12 then
        // becomes 100 * 6 / 100 / 12 = 0.5.
        if (syms)
            ratio = (scale * cellHeight1) / 100;
        else
            ratio = mmToPoints(scale);

        for (int i = 0; i < array.length; i++)
        {
            // A cellHeight2 of 0 yields infinity or NaN entries rather than an exception.
            new_array[i] = (array[i] * ratio) / 100 / cellHeight2;
        }

        return new_array;
    }
}
