/*
 * Builds a Page whose position comes from the layout's offsets and cell height, shifted according
 * to a rotation level of 90, 180 or 270, and fills it with one repeating rectangle in the given
 * color. The offset and cell setters must run before buildRotatedPath, because every field starts
 * at zero.
 */
package aspose.pcl.model;

import aspose.pcl.document.Color;
import aspose.pcl.document.FillRectangle;
import aspose.pcl.document.Page;

public class LabelLayout
{
    private float offsetX;
    private float offsetY;
    private float cellWidth;
    private float cellHeight;

    public Page buildRotatedPath(Color color, int level)
    {
        // Shift the origin according to the rotation angle
        float x = offsetX, y = offsetY + cellHeight;
        // Any level other than 90, 180 or 270 keeps the default (offsetX, offsetY + cellHeight).
        // For example, with offsets (10, 20) and cellHeight 5, level 90 gives (20, 15) and level
        // 180 gives (10, 5).
        switch (level)
        {
            case 90:
                x = offsetX + cellHeight * 2;
                y = offsetY - cellHeight;
                break;
            case 180:
                x = offsetX;
                y = offsetY - cellHeight * 3;
                break;
            case 270:
                x = offsetX - cellHeight * 2;
                y = offsetY - cellHeight;
                break;
        }

        Page page = new Page(cellWidth, cellHeight);
        page.setX(x);
        page.setY(y);
        // The rectangle takes its size from the cell's width and height, and its fill repeats.
        FillRectangle fill = new FillRectangle(0, cellHeight, cellWidth, cellHeight);
        fill.getFill().setColor(color);
        fill.getFill().setRepeating(true);
        page.getElements().add(fill);

        return page;
    }

    public void setOffsetX(float offsetX)
    {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY)
    {
        this.offsetY = offsetY;
    }

    public float getCellWidth()
    {
        return cellWidth;
    }

    public void setCellWidth(float cellWidth)
    {
        this.cellWidth = cellWidth;
    }

    public float getCellHeight()
    {
        return cellHeight;
    }

    public void setCellHeight(float cellHeight)
    {
        this.cellHeight = cellHeight;
    }
}
