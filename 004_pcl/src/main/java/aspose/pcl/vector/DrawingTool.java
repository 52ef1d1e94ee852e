package aspose.pcl.vector;

import aspose.pcl.color.ColorState;
import aspose.pcl.document.DocumentPage;
import aspose.pcl.document.FontSpec;
import aspose.pcl.document.Graph;
import aspose.pcl.render.StyleSetter;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Drawing operations issued to a vector backend. Coordinate arrays are flat x,y pairs.
 */
public interface DrawingTool {
   void addPathPoints(boolean isAbsolute, float[] coords);

   void addPoints(float[] coords);

   void addTextRun(String run);

   void moveTo(float charSpace, float lineSpace);

   FontSpec createGroup(boolean primary);

   void applyGroup(FontSpec spec, boolean flag);

   void flushText();

   void switchToOuter();

   boolean hasContent();

   StyleSetter getHelper();

   void finishText();

   void clearPending();

   void groupPending();

   void flushPending();

   void addChar(char value);

   void endLine();

   /**
    * Fills the path gathered by the preceding pending-path calls, using the given method.
    */
   void addFill(boolean vertical, FillMethod method);

   void addRect(float rectX, float rectY, boolean filled, boolean soft);

   void addArc(float start, float sweepAngle, float firstPoint, boolean squareOff);

   void addCircle(float diameter, float squareOff);

   void addArcSegment(float x, float control1, float angle, float filled, boolean isAbsolute);

   void addQuadCurve(float controlX, float controlY, float endX, float endY, float squareOff, boolean isAbsolute);

   void addBezier(float[] controls, boolean isAbsolute);

   Rectangle2D getBounds();

   void addSegmentsAt(float[] coordinates, boolean filled);

   NodeWeights getWeights();

   void setWeights(NodeWeights weights);

   void setWeight(float weight, int index, boolean flag);

   /**
    * Indexed form. The overload further down takes a whole point.
    */
   void setPoint(int index, float x, float y);

   void setImagePattern(int kind, int width, int height, byte[] pixels);

   void setPosition(float x, float y);

   void setSize(int width, int height);

   LineTypes getModel();

   void setSelection(LineTypes lineTypes);

   FillPattern getState();

   /**
    * Any VectorGraphics specialisation may be returned, so callers only see the wildcard bound.
    */
   ShadingEffect<? extends VectorGraphics<? extends Graph, ? extends DocumentPage>> getPendingGroup();

   Point2D.Float getPoint();

   void setPoint(Point2D.Float point);

   float getScale();

   void setScale(float scale);

   float getRotation();

   void setRotation(float rotation);

   void setSpacing(float spacing);

   void setWidth(float width);

   void setPoints(float[] coordinates);

   void addScaledPath(ScaleParams scale);

   void setScaledPath(ScaleParams scale);

   void setVisible(boolean value);

   void setLocked(boolean locked);

   boolean isFilled();

   void setFilled(boolean filled);

   ColorState getColor();
}
