package aspose.pcl.vector;

import aspose.pcl.document.Color;

import java.awt.geom.Point2D;

/**
 * Something shapes and labels are filled with: a solid colour, a hatching, a shading or a
 * raster pattern.
 */
public interface Paint {
   boolean isAutoSized();

   void setAutoSized(boolean autoSized);

   boolean isScaled();

   void setScaled(boolean scaled);

   void setOffset(Point2D.Float offset);

   /**
    * The colour a shape is painted with, carrying the pattern where there is one.
    */
   Color toPattern();
}
