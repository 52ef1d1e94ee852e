/*
 * Declares the drawing operations a vector picture builder must supply. These cover plotting path
 * points, adding rectangles, arcs, circles, curves and Bezier segments at the current point,
 * laying out text runs with a primary or alternate font, buffering polygon-mode shapes, and
 * reading or setting pen widths, line types, fills and scaling. The later default methods give
 * these operations the HP-GL/2 command names; each one except getUnits forwards its arguments
 * unchanged to a single abstract method, so an implementation only supplies the abstract set.
 * Polygon mode runs in order: clearPending, then groupPending for each subpolygon, then
 * flushPending, after which addFill can paint the result.
 */
package aspose.pcl.vector;

import aspose.pcl.color.ColorSpec;
import aspose.pcl.document.DocumentPage;
import aspose.pcl.document.FontSpec;
import aspose.pcl.document.Graph;
import aspose.pcl.render.StyleSetter;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public interface DrawingTool {
   /**
    * PathTool runs the superclass call with this flag and then plots the same coordinates through
    * addPoints, so a call here also draws lines.
    */
   void addPathPoints(boolean isAbsolute, float[] coords);

   /**
    * Coordinates are read as x,y pairs; in PathTool a null or empty array adds nothing beyond the
    * superclass call.
    */
   void addPoints(float[] coords);

   void addTextRun(String run);

   /**
    * Both offsets count characters and lines; in PathTool a call with both zero leaves all state
    * and the text layout untouched.
    */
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
    * PathTool casts its first pending item to PathGroup, so flushPending has to run after
    * clearPending and before this.
    */
   void addFill(boolean vertical, FillMethod method);

   /**
    * In PathTool a true filled flag makes rectX and rectY offsets from the current point, while
    * false makes them the opposite corner.
    */
   void addRect(float rectX, float rectY, boolean filled, boolean soft);

   void addArc(float start, float sweepAngle, float firstPoint, boolean squareOff);

   void addCircle(float diameter, float squareOff);

   void addArcSegment(float x, float control1, float angle, float filled, boolean isAbsolute);

   void addQuadCurve(float controlX, float controlY, float endX, float endY, float squareOff, boolean isAbsolute);

   /**
    * Controls come in groups of six values, two control points and an end point for each segment.
    */
   void addBezier(float[] controls, boolean isAbsolute);

   Rectangle2D getBounds();

   void addSegmentsAt(float[] coordinates, boolean filled);

   NodeWeights getWeights();

   void setWeights(NodeWeights weights);

   void setWeight(float weight, int index, boolean flag);

   void setPoint(int index, float x, float y);

   void setImagePattern(int kind, int width, int height, byte[] pixels);

   void setPosition(float x, float y);

   void setSize(int width, int height);

   LineTypes getModel();

   void setSelection(LineTypes lineTypes);

   FillPattern getState();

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

   ColorSpec getColor();

   // The names the HP-GL/2 commands use

   default void moveByCharacters(float chars, float lines) {
      moveTo(chars, lines);
   }

   default void newLine() {
      finishText();
   }

   default void useFont(FontSpec font, boolean primary) {
      applyGroup(font, primary);
   }

   default void drawLabel(String text) {
      addTextRun(text);
   }

   /**
    * PD (pen down, true) or PU (pen up, false), then moves through the points.
    */
   default void movePen(boolean penDown, float[] points) {
      addPathPoints(penDown, points);
   }

   default void plotPoints(float[] points) {
      addPoints(points);
   }

   /**
    * PR (true) or PA (false): whether plotted points are relative to the current point.
    */
   default void setRelativePlotting(boolean relative) {
      setFilled(relative);
   }

   default void enterPolygonMode() {
      // Empties PathTool's buffer of pending items before a new polygon is recorded.
      clearPending();
   }

   default void closeSubpolygon() {
      // Turns the segments drawn since the last call into closed composite paths.
      groupPending();
   }

   default void exitPolygonMode() {
      // Groups any leftover segments and then wraps every pending item into one PathGroup.
      flushPending();
   }

   default void setInputWindow(float[] window) {
      setPoints(window);
   }

   default void setScalingPoints(float[] points, boolean relative) {
      // PathTool reapplies its current scaling after the superclass stores these points.
      addSegmentsAt(points, relative);
   }

   default void setScalingEnabled(boolean enabled) {
      setVisible(enabled);
   }

   default void setIsotropic(ScaleParams scale) {
      setScaledPath(scale);
   }

   default void setAnisotropic(ScaleParams scale) {
      addScaledPath(scale);
   }

   default void setPenWidth(float width, int pen, boolean useDefault) {
      setWeight(width, pen, useDefault);
   }

   default void setRasterFill(int id, int width, int height, byte[] data) {
      setImagePattern(id, width, height, data);
   }

   default void setSymbolMode(char symbol) {
      addChar(symbol);
   }

   default void resetSymbolMode() {
      endLine();
   }

   default LineTypes getLineType() {
      return getModel();
   }

   default void setLineType(LineTypes lineType) {
      setSelection(lineType);
   }

   default ColorSpec getColorSpec() {
      return getColor();
   }

   default Rectangle2D getImageArea() {
      return getBounds();
   }

   default FillPattern getLineAttributes() {
      return getState();
   }

   /**
    * The label layout holds the label settings (DI, DR, DV, LO, SI, SR).
    */
   default ShadingEffect<? extends VectorGraphics<? extends Graph, ? extends DocumentPage>> getLabelSettings() {
      return getPendingGroup();
   }

   default ShadingEffect<? extends VectorGraphics<? extends Graph, ? extends DocumentPage>> getCharacterSize() {
      return getPendingGroup();
   }

   /**
    * Label sizes are handed over in points, the label layout's own unit.
    */
   default float getUnits() {
      return 1f;
   }
}
