package aspose.pcl.model;

import aspose.pcl.command.layout.PageFormatCommand;
import aspose.pcl.render.LayoutUtils;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * The PCL page state, in points: the page frame, the margins (in columns and lines), the
 * character cell given by the motion indexes (HMI in 1/120 inch, VMI in 1/48 inch), the print
 * direction and the cursor. The derived text area is recomputed by update().
 */
public class GridLayout
{
    private static final int DEFAULT_HMI = 12;
    private static final int DEFAULT_VMI = 8;
    private static final int DEFAULT_UNITS = 300;

    private PageFrame frame;

    private float cellWidth = DEFAULT_HMI;
    private float cellHeight = DEFAULT_VMI;
    private int firstColumn;
    private int lastColumn;
    private int firstRow;
    private int rowCount;
    private int rotation;
    private int resolution = DEFAULT_UNITS;
    private float horizontalOffset;
    private float verticalOffset;
    private boolean perforationSkip = true;

    private float bottomY;
    private final Point2D.Float gridOrigin = new Point2D.Float();
    private final Rectangle2D.Float gridBounds = new Rectangle2D.Float();
    private final Point2D.Float textOrigin = new Point2D.Float();
    private Point2D.Float currentPoint = new Point2D.Float();
    private Point2D.Float savedPoint = new Point2D.Float();

    public GridLayout(PageFrame frame)
    {
        this.frame = frame;
        resetMargins();
        update();
        resetPoints();
    }

    /**
     * The default margins of the page: no left margin, the right margin at the last whole column
     * of the logical page, a half-inch top margin and the text length down to half an inch above
     * the bottom.
     */
    private void resetMargins()
    {
        firstColumn = 0;
        lastColumn = defaultLastColumn();
        firstRow = Math.round(36 / LayoutUtils.lineHeightFromSize(cellHeight));
        rowCount = LayoutUtils.measureLineCount(this, frame);
    }

    private int defaultLastColumn()
    {
        return (int) (frame.getWidth() / LayoutUtils.charWidthFromSize(cellWidth));
    }

    /**
     * Recomputes the text area, the bottom limit and the text start from the margins.
     */
    public void update()
    {
        LayoutUtils.positionTextX(this);
        LayoutUtils.positionTextY(this);
        LayoutUtils.sizeTextWidth(this);
        LayoutUtils.sizeTextHeight(this);
        LayoutUtils.applyRotation(this, frame);
        LayoutUtils.alignStartX(this);
        LayoutUtils.alignStartY(this);
    }

    /**
     * Moves the cursor to the start of the text area (the first line below the top margin).
     */
    public void resetPoints()
    {
        currentPoint = (Point2D.Float) textOrigin.clone();
        savedPoint = (Point2D.Float) textOrigin.clone();
    }

    /**
     * Moves the cursor back to where the last move started.
     */
    public void restorePoint()
    {
        currentPoint = (Point2D.Float) savedPoint.clone();
    }

    /**
     * Sets the page frame. A frame of another paper size or orientation brings the default
     * margins back; the cursor returns to the start of the text area in either case.
     */
    public void setFont(PageFrame frame)
    {
        boolean changed = this.frame.getId() != frame.getId() || this.frame.getOrientation() != frame.getOrientation();
        this.frame = frame.getResolution() == resolution ? frame : frame.scale(resolution);
        if (changed)
            resetMargins();
        update();
        resetPoints();
    }

    public PageFrame getFont()
    {
        return frame;
    }

    /**
     * Applies the combined ESC&l parameters that concern the page state: e top margin, f text
     * length, c VMI, d lines per inch, l perforation skip. After a change of page size or
     * orientation the default margins are restored first and true is returned, so the caller
     * resets the cursor.
     */
    public boolean applyAttributes(PageFormatCommand attributes, boolean pageUpdate)
    {
        if (pageUpdate)
        {
            if (attributes.getOrientation() >= 0 && attributes.getOrientation() != frame.getOrientation())
            {
                frame = PaperTrayFactory.createPageFormat(frame.getId(), attributes.getOrientation()).scale(resolution);
            }
            resetMargins();
        }
        if (attributes.getIndentColumn() > 0)
        {
            cellHeight = 48f / attributes.getIndentColumn();
        }
        if (attributes.getCharPitch() >= 0)
        {
            cellHeight = attributes.getCharPitch();
        }
        if (attributes.getLineSpacing() >= 0)
        {
            setTopMargin((int) attributes.getLineSpacing());
        }
        if (attributes.getCharSpacing() >= 0)
        {
            rowCount = (int) attributes.getCharSpacing();
        }
        if (attributes.getLinesPerPage() >= 0)
        {
            perforationSkip = attributes.getLinesPerPage() == 1;
        }
        update();
        return pageUpdate;
    }

    /**
     * Sets the line spacing from lines per inch (ESC&l#D); only 1, 2, 3, 4, 6, 8, 12, 16, 24 and
     * 48 are valid, and 0 leaves it. The font metrics passed with it are not needed.
     */
    public void setRotation(int linesPerInch, int height, int ascent, int descent, float lineHeight)
    {
        if (linesPerInch > 0 && 48 % linesPerInch == 0)
        {
            cellHeight = 48f / linesPerInch;
            update();
        }
    }

    // margins and motion indexes

    /** ESC&a#L: the left margin at the left edge of a column. */
    public void setLeftMargin(int column)
    {
        if (column < lastColumn)
        {
            firstColumn = column;
            update();
        }
    }

    /** ESC&a#M: the right margin at the right edge of a column. */
    public void setRightMargin(int column)
    {
        int last = Math.min(column + 1, defaultLastColumn());
        if (last > firstColumn)
        {
            lastColumn = last;
            update();
        }
    }

    /** The left margin as set by the combined ESC&a sequence. */
    public void setLeftIndent(int column)
    {
        setLeftMargin(column);
    }

    /** The right margin as set by the combined ESC&a sequence. */
    public void setTopIndent(int column)
    {
        setRightMargin(column);
    }

    /** ESC&l#E: the top margin in lines; the text length follows it. */
    public void setTopMargin(int lines)
    {
        firstRow = lines;
        rowCount = Math.max(0, LayoutUtils.measureLineCount(this, frame));
        update();
    }

    /** ESC&l#F: the number of lines between the top and bottom margins. */
    public void setTextLength(int lines)
    {
        rowCount = lines;
        update();
    }

    /** ESC&k#H: the horizontal motion index in 1/120 inch. */
    public void setHorizontalMotionIndex(float hmi)
    {
        cellWidth = hmi;
        update();
    }

    /** ESC&l#C: the vertical motion index in 1/48 inch. */
    public void setVerticalMotionIndex(float vmi)
    {
        cellHeight = vmi;
        update();
    }

    /** ESC&u#D: PCL units per inch. */
    public void setUnitsPerInch(int units)
    {
        resolution = units;
        frame = frame.scale(units);
    }

    /** ESC&l#U: moves the logical page right by the given points. */
    public void setHorizontalOffset(float offset)
    {
        horizontalOffset = offset;
        update();
    }

    /** ESC&l#Z: moves the logical page down by the given points. */
    public void setVerticalOffset(float offset)
    {
        verticalOffset = offset;
        update();
    }

    /** ESC&l#L: with skip on, text that passes the bottom margin goes on to the next page. */
    public void skipPerforation(boolean skip)
    {
        perforationSkip = skip;
    }

    public boolean isPerforationSkip()
    {
        return perforationSkip;
    }

    /** ESC9: clears the left margin. */
    public void resetTextAreaOrigin()
    {
        firstColumn = 0;
        update();
    }

    /** ESC9: clears the right margin. */
    public void resetTextAreaWidth()
    {
        lastColumn = defaultLastColumn();
        update();
    }

    public float getDefaultTextAreaX()
    {
        return getOriginX();
    }

    public Point2D.Float getTextAreaOrigin()
    {
        return gridOrigin;
    }

    public Rectangle2D.Float getTextAreaSize()
    {
        return gridBounds;
    }

    /** ESC&a#P: the print direction in degrees. */
    public void setPrintDirection(int direction)
    {
        rotation = ((direction % 360) + 360) % 360;
        update();
    }

    public int getPrintDirection()
    {
        return rotation;
    }

    public int getRotation()
    {
        return rotation;
    }

    public int getOrientation()
    {
        return frame.getOrientation();
    }

    // the cursor

    public Point2D.Float getCurrentPoint()
    {
        return currentPoint;
    }

    public void setCurrentPoint(Point2D.Float point)
    {
        currentPoint = point;
    }

    public Point2D.Float getCursorPosition()
    {
        return currentPoint;
    }

    public void setSavedPoint(Point2D.Float point)
    {
        savedPoint = point;
    }

    // the grid

    public float getOriginX()
    {
        return frame.getSpacing() + horizontalOffset;
    }

    public float getOriginY()
    {
        return frame.getStep() + verticalOffset;
    }

    public float getCellWidth()
    {
        return cellWidth;
    }

    public float getCellHeight()
    {
        return cellHeight;
    }

    public float getCharWidth()
    {
        return cellWidth;
    }

    public float getLineHeight()
    {
        return cellHeight;
    }

    public int getFirstColumn()
    {
        return firstColumn;
    }

    public int getLastColumn()
    {
        return lastColumn;
    }

    public int getFirstRow()
    {
        return firstRow;
    }

    public int getRowCount()
    {
        return rowCount;
    }

    public Point2D.Float getGridOrigin()
    {
        return gridOrigin;
    }

    public Rectangle2D.Float getGridBounds()
    {
        return gridBounds;
    }

    public Point2D.Float getTextOrigin()
    {
        return textOrigin;
    }

    public float getBottomY()
    {
        return bottomY;
    }

    public void setBottomY(float bottomY)
    {
        this.bottomY = bottomY;
    }

    /** The distance of the top margin below the top of the logical page. */
    public float getMarginTop()
    {
        return firstRow * LayoutUtils.lineHeightFromSize(cellHeight);
    }

    /** Where the bottom margin lies on the page. */
    public float getMarginBottom()
    {
        return getOriginY() + (firstRow + rowCount) * LayoutUtils.lineHeightFromSize(cellHeight);
    }

    /** The page frame, whose height is the page height. */
    public PageFrame getPageSize()
    {
        return frame;
    }

    /** PCL units per inch. */
    public int getResolution()
    {
        return resolution;
    }

    /**
     * The unit resolution in the form LayoutUtils.ratioFromPoints divides by, so that a count of
     * PCL units converts to points: 120 / 72 steps per point for each 72 units per inch.
     */
    public float getUnitResolution()
    {
        return resolution * 120f / (72f * 72f);
    }
}
