/*
 * Turns plotter drawing calls into document objects: lines, arcs, circles, Bézier curves,
 * rectangles and text. Each one starts from the pen point held in anchor and is added to the
 * current Page in graph, which also sits in elements. While a path is open, segments collect in
 * pathSegments. groupPending splits them into closed paths and circles, flushPending wraps those
 * in one PathGroup, and addFill styles that group and places it on the page; outside a path, each
 * shape is styled and placed at once. Text is laid out in page units (plotter units times unit and
 * zoom), and syncPosition maps the result back into anchor.
 */
package aspose.pcl.vector;

import aspose.pcl.command.layout.PageFormatCommand;
import aspose.pcl.writer.DrawingContext;
import aspose.pcl.writer.PclWriter;
import aspose.pcl.document.Arc;
import aspose.pcl.document.Bezier;
import aspose.pcl.document.Circle;
import aspose.pcl.document.Color;
import aspose.pcl.document.CompositePath;
import aspose.pcl.document.FillRectangle;
import aspose.pcl.document.FontSpec;
import aspose.pcl.document.LinePath;
import aspose.pcl.document.PathGroup;
import aspose.pcl.document.PathItem;
import aspose.pcl.document.Segment;
import aspose.pcl.document.TextElement;
import aspose.pcl.document.VectorObject;
import aspose.pcl.render.LayoutUtils;
import aspose.pcl.render.StyleSetter;
import aspose.pcl.render.VectorPageRenderer;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

public class PathTool extends VectorGraphics<aspose.pcl.document.Page, VectorObject> {
   protected PclWriter context;
   protected VectorPageRenderer painter;
   /**
    * groupPending fills this list with closed composite paths and circles. flushPending then
    * replaces them with a single PathGroup at index 0, which addFill reads, so addFill needs
    * flushPending to have run first.
    */
   protected List<PathItem> pendingItems = new ArrayList<>();

   public PathTool(PclWriter context) {
      this.context = context;
      this.painter = new VectorPageRenderer(context, this);
      this.shading = new ShadingEffect<>(this);
   }

   @Override
   public StyleSetter getHelper() {
      return this.painter;
   }

   @Override
   public void addPathPoints(boolean isAbsolute, float[] coords) {
      super.addPathPoints(isAbsolute, coords);
      // Passes the same coordinates to addPoints below, which builds the line shapes and the
      // symbol text.
      this.addPoints(coords);
   }

   @Override
   public void addPoints(float[] coords) {
      super.addPoints(coords);
      if (coords != null && coords.length != 0) {
         // From here on, the array returned by trimToPairs is used and read as x,y pairs.
         coords = this.trimToPairs(coords);
         float[] coordsWithCurrent;
         // At the start of a new subpath the given points stand alone. Otherwise the anchor is
         // prepended as the first point, so the line continues from the pen position.
         if (this.inPath && this.pathEnded) {
            coordsWithCurrent = new float[coords.length];
            // With shadowed set, each pair is an offset from the previous point. For example,
            // anchor (10,10) with [5,0,0,5] gives the points (15,10) and (15,15), and leaves the
            // anchor at (15,15).
            if (this.shadowed) {
               for(int i = 0; i < coords.length; i += 2) {
                  coordsWithCurrent[i] = this.anchor.x + coords[i];
                  coordsWithCurrent[i + 1] = this.anchor.y + coords[i + 1];
                  this.anchor.x = coordsWithCurrent[i];
                  this.anchor.y = coordsWithCurrent[i + 1];
               }
            } else {
               // Absolute pairs are copied as given, and the anchor jumps to the last pair.
               System.arraycopy(coords, 0, coordsWithCurrent, 0, coords.length);
               this.anchor.x = coords[coords.length - 2];
               this.anchor.y = coords[coords.length - 1];
            }

            this.pathEnded = false;
         } else {
            coordsWithCurrent = new float[coords.length + 2];
            coordsWithCurrent[0] = this.anchor.x;
            coordsWithCurrent[1] = this.anchor.y;
            if (this.shadowed) {
               for(int i = 0; i < coords.length; i += 2) {
                  coordsWithCurrent[i + 2] = this.anchor.x + coords[i];
                  coordsWithCurrent[i + 2 + 1] = this.anchor.y + coords[i + 1];
                  this.anchor.x = coordsWithCurrent[i + 2];
                  this.anchor.y = coordsWithCurrent[i + 2 + 1];
               }
            } else {
               System.arraycopy(coords, 0, coordsWithCurrent, 2, coords.length);
               this.anchor.x = coords[coords.length - 2];
               this.anchor.y = coords[coords.length - 1];
            }
         }

         // Line geometry is built only while clipped is set. Inside a path it waits for grouping;
         // outside a path it is stroked and placed at once.
         if (this.clipped) {
            LinePath linePath = new LinePath(coordsWithCurrent);
            if (this.inPath) {
               this.pathSegments.add(linePath);
            } else {
               this.applyStyle(linePath, false, (FillMethod)null);
               this.graph.getShapes().add(linePath);
            }
         }

         // In text mode with a printable glyph, the glyph is drawn at every given point but not at
         // the prepended anchor. Positions are scaled to page units by unit times zoom.
         if (this.inText && this.glyph > ' ') {
            String textValue = String.valueOf(this.glyph);
            FontSpec fontSpec = this.defaultFont;
            if (!this.enabled) {
               fontSpec = this.fallbackFont;
            }

            FontSpec runFontSpec = fontSpec.copy();
            this.applyPaint(runFontSpec);

            for(int i = 0; i < coords.length; i += 2) {
               TextElement text = this.shading.layoutText(textValue, coords[i] * this.unitX * this.zoomX, coords[i + 1] * this.unitY * this.zoomY, runFontSpec).get(0);
               this.graph.getTexts().add(text);
            }
         }

      }
   }

   public void addTextRun(String run) {
      FontSpec fontSpec = this.defaultFont;
      if (!this.enabled) {
         fontSpec = this.fallbackFont;
      }

      // The run starts at the anchor converted to page units. The anchor is updated afterwards
      // only if layoutText returned elements.
      float originX = this.anchor.x * this.unitX * this.zoomX;
      float originY = this.anchor.y * this.unitY * this.zoomY;
      FontSpec runFontSpec = fontSpec.copy();
      this.applyPaint(runFontSpec);
      List texts = this.shading.layoutText(run, originX, originY, runFontSpec);
      if (texts.size() > 0) {
         for(TextElement text : (List<TextElement>)texts) {
            this.graph.getTexts().add(text);
         }

         this.syncPosition();
      }

   }

   public void moveTo(float charSpace, float lineSpace) {
      if (charSpace == 0.0F && lineSpace == 0.0F) {
         return;
      }

      this.addTextRun((String)null);
      this.shading.advance(charSpace, lineSpace);
      this.syncPosition();
   }

   public void finishText() {
      if (this.shading.getPosition() == null) {
         this.addTextRun((String)null);
      }

      this.shading.finish();
      this.syncPosition();
   }

   @Override
   public void applyGroup(FontSpec spec, boolean flag) {
      super.applyGroup(spec, flag);
      // Fonts are switched only once text layout has a position. A flag of true selects the
      // default font and false selects the fallback font.
      if (this.shading.getPosition() != null) {
         if (flag) {
            this.shading.setFont(this.defaultFont);
         } else {
            this.shading.setFont(this.fallbackFont);
         }
      }

   }

   @Override
   public void flushText() {
      super.flushText();
      if (this.shading.getPosition() != null) {
         this.shading.setFont(this.defaultFont);
      }

   }

   @Override
   public void switchToOuter() {
      super.switchToOuter();
      if (this.shading.getPosition() != null) {
         this.shading.setFont(this.fallbackFont);
      }

   }

   @Override
   public void setOrientation(int value) {
      super.setOrientation(value);
      if (value == 0 || this.anchor == null) {
         this.anchor = new Point2D.Float(0.0F, 0.0F);
      }

      if (this.position == null) {
         this.position = new Point2D.Float(this.context.getPageState().getOriginX(), this.context.getPageState().getOriginY() + this.context.getPageState().getMarginTop());
      }

      // A width of -1 means unset. It becomes the oriented page width minus the x position.
      if (this.width == -1.0F) {
         this.setScale(LayoutUtils.orientedWidth(this.context.getPageState()) - this.position.x);
      }

      if (this.height == -1.0F) {
         // The expression reduces to the bottom margin minus the y position, for example 750 - 36
         // = 714.
         this.setRotation(this.context.getPageState().getPageSize().getHeight() - this.position.y - (this.context.getPageState().getPageSize().getHeight() - this.context.getPageState().getMarginBottom()));
      }

      // All earlier pages are dropped, and a fresh page is opened with the new settings.
      this.resetState();
      this.elements.clear();
      this.beginPage();
   }

   @Override
   public List<aspose.pcl.document.Page> getElements() {
      // A current page with no shapes and no text is removed before the list is returned.
      this.discardEmptyPage();
      return super.getElements();
   }

   @Override
   public void clearPending() {
      super.clearPending();
      this.pendingItems.clear();
   }

   @Override
   public void groupPending() {
      super.groupPending();
      // Segments build up one composite path. A circle closes that path if it has segments, and
      // the circle itself is added as a separate item, so the order is kept. For example, [line,
      // curve, circle, line] gives composite(line, curve), circle, composite(line). Objects that
      // are neither Segment nor Circle are not carried over.
      if (this.pathSegments.size() >= 1) {
         CompositePath compositePath = new CompositePath();

         for(VectorObject o : this.pathSegments) {
            if (o instanceof Segment) {
               compositePath.getSegments().add((Segment)o);
            } else if (o instanceof Circle) {
               if (compositePath.getSegments().size() > 0) {
                  compositePath.close();
                  this.pendingItems.add(compositePath);
                  compositePath = new CompositePath();
               }

               this.pendingItems.add((Circle)o);
            }
         }

         if (compositePath.getSegments().size() > 0) {
            compositePath.close();
            this.pendingItems.add(compositePath);
         }

         this.pathSegments.clear();
      }
   }

   @Override
   public void flushPending() {
      super.flushPending();
      this.groupPending();
      // Every pending item ends up in one PathGroup, which replaces the list. If nothing was
      // pending, the list stays empty.
      PathGroup pathGroup = new PathGroup();

      for(PathItem pendingItem : this.pendingItems) {
         pathGroup.getItems().add(pendingItem);
      }

      this.pendingItems.clear();
      if (pathGroup.getItems().size() > 0) {
         this.pendingItems.add(pathGroup);
      }

   }

   @Override
   public void addChar(char value) {
      super.addChar(value);
      this.shading.setState(5);
   }

   @Override
   public void endLine() {
      super.endLine();
      this.shading.setState(1);
   }

   @Override
   public void addFill(boolean vertical, FillMethod method) {
      // With nothing pending, no shape is added.
      if (this.pendingItems.size() >= 1) {
         PathGroup pathGroup = (PathGroup)this.pendingItems.get(0);
         this.applyStyle(pathGroup, vertical, method);
         this.graph.getShapes().add(pathGroup);
      }
   }

   @Override
   public void addRect(float rectX, float rectY, boolean filled, boolean soft) {
      super.addRect(rectX, rectY, filled, soft);
      // An open path is flushed first. The rectangle itself never joins a path.
      if (this.inPath) {
         this.flushPending();
      }

      FillRectangle rect;
      if (filled) {
         // Here rectX and rectY are signed extents from the anchor, and min keeps the origin at
         // the lower corner. For example, anchor (10,10) with (-4,6) gives origin (6,10) and size
         // 4 by 6.
         float originX = Math.min(this.anchor.x, this.anchor.x + rectX);
         float originY = Math.min(this.anchor.y, this.anchor.y + rectY);
         rect = new FillRectangle(originX, originY, Math.abs(rectX), Math.abs(rectY));
      } else {
         // Here rectX and rectY are the opposite corner. For example, anchor (10,10) with corner
         // (4,16) gives origin (4,10) and size 6 by 6.
         float originX = Math.min(this.anchor.x, rectX);
         float originY = Math.min(this.anchor.y, rectY);
         float maxX = Math.abs(rectX - this.anchor.x);
         float maxY = Math.abs(rectY - this.anchor.y);
         rect = new FillRectangle(originX, originY, maxX, maxY);
      }

      this.applyStyle(rect, soft, (FillMethod)null);
      this.graph.getShapes().add(rect);
   }

   @Override
   public void addArc(float start, float sweepAngle, float firstPoint, boolean squareOff) {
      super.addArc(start, sweepAngle, firstPoint, squareOff);
      if (this.inPath) {
         this.flushPending();
      }

      // Sweeps of 360 or more are reduced modulo 360, so 450 becomes 90.
      if (sweepAngle >= 360.0F) {
         sweepAngle %= 360.0F;
      }

      float endX = this.anchor.x + LayoutUtils.projectY(sweepAngle, start);
      float endY = this.anchor.y + LayoutUtils.projectX(sweepAngle, start);
      // The 180-degree turn for a negative value comes after the first line's end point is
      // computed. It therefore changes only the arc and the closing line.
      if (start < 0.0F) {
         sweepAngle += 180.0F;
      }

      // The magnitude of `start` is the radius. The shape is a wedge: a line out from the anchor,
      // the arc, then a line from the arc end back to the anchor.
      Arc arc = new Arc(this.anchor.x, this.anchor.y, Math.abs(start), sweepAngle, sweepAngle + firstPoint);
      CompositePath compositePath = new CompositePath();
      LinePath linePath = new LinePath(new float[]{this.anchor.x, this.anchor.y, endX, endY});
      compositePath.getSegments().add(linePath);
      compositePath.getSegments().add(arc);
      float arcEndX = this.anchor.x + LayoutUtils.projectY(sweepAngle + firstPoint, Math.abs(start));
      float arcEndY = this.anchor.y + LayoutUtils.projectX(sweepAngle + firstPoint, Math.abs(start));
      linePath = new LinePath(new float[]{arcEndX, arcEndY, this.anchor.x, this.anchor.y});
      compositePath.getSegments().add(linePath);
      // squareOff chooses fill or stroke. The wedge goes straight onto the page even while a path
      // is open.
      this.applyStyle(compositePath, squareOff, (FillMethod)null);
      this.graph.getShapes().add(compositePath);
   }

   @Override
   public void addCircle(float diameter, float squareOff) {
      super.addCircle(diameter, squareOff);
      // The anchor does not move. Inside a path, groupPending later turns the circle into its own
      // pending item.
      Circle c = new Circle(this.anchor.x, this.anchor.y, diameter);
      if (this.inPath) {
         this.pathSegments.add(c);
      } else {
         this.applyStyle(c, false, (FillMethod)null);
         this.graph.getShapes().add(c);
      }

   }

   @Override
   public void addArcSegment(float x, float control1, float angle, float filled, boolean isAbsolute) {
      super.addArcSegment(x, control1, angle, filled, isAbsolute);
      Arc seg;
      float radius;
      Point2D.Float center;
      float endAngle;
      // When isAbsolute is true, the two values are offsets of the centre from the anchor, and the
      // radius is their length. Otherwise they are the centre itself, and the radius is its
      // distance to the anchor.
      if (isAbsolute) {
         radius = LayoutUtils.hypotenuse(x, control1);
         center = new Point2D.Float(this.anchor.x + x, this.anchor.y + control1);
         float start = this.computeAngle(center, this.anchor);
         start += Math.abs(LayoutUtils.angleBetween(center.x, center.y, this.anchor.x, this.anchor.y));
         endAngle = start + angle;
         seg = new Arc(center.x, center.y, radius, start, endAngle);
      } else {
         radius = LayoutUtils.distanceBetween(x, this.anchor.x, control1, this.anchor.y);
         center = new Point2D.Float(x, control1);
         float start = this.computeAngle(center, this.anchor);
         start += Math.abs(LayoutUtils.angleBetween(center.x, center.y, this.anchor.x, this.anchor.y));
         endAngle = start + angle;
         seg = new Arc(center.x, center.y, radius, start, endAngle);
      }

      if (this.inPath) {
         this.pathSegments.add(seg);
      } else {
         this.applyStyle(seg, false, (FillMethod)null);
         this.graph.getShapes().add(seg);
      }

      // The pen moves to the point at endAngle on the same circle.
      this.anchor.x = center.x + LayoutUtils.projectY(endAngle, radius);
      this.anchor.y = center.y + LayoutUtils.projectX(endAngle, radius);
   }

   @Override
   public void addQuadCurve(float controlX, float controlY, float endX, float endY, float squareOff, boolean isAbsolute) {
      super.addQuadCurve(controlX, controlY, endX, endY, squareOff, isAbsolute);
      // When isAbsolute is true, the control point is an offset from the anchor and the end point
      // is an offset from the control point. For example, anchor (0,0) with (1,1) and (1,-1) gives
      // control (1,1) and end (2,0).
      if (isAbsolute) {
         controlX += this.anchor.x;
         controlY += this.anchor.y;
         endX += controlX;
         endY += controlY;
      }

      // centre of the circle through the current, control and end points
      float firstTrans = (controlY - this.anchor.y) / (controlX - this.anchor.x);
      // Worked case: anchor (0,0), control (1,1) and end (2,0) give slopes 1 and -1. So x0 = (0 -
      // 1 - 3)/(2*(-2)) = 1 and y0 = 1*(1 - 1.5) + 0.5 = 0, which is centre (1,0) with radius 1.
      float secondTrans = (endY - controlY) / (endX - controlX);
      float x0 = (firstTrans * secondTrans * (this.anchor.y - endY) + secondTrans * (this.anchor.x + controlX) - firstTrans * (controlX + endX)) / (2.0F * (secondTrans - firstTrans));
      float y0 = -(1.0F / secondTrans) * (x0 - (controlX + endX) / 2.0F) + (controlY + endY) / 2.0F;
      float start = LayoutUtils.angleBetween(x0, y0, this.anchor.x, this.anchor.y);
      float end = LayoutUtils.angleBetween(x0, y0, endX, endY);
      float r = LayoutUtils.distanceBetween(x0, this.anchor.x, y0, this.anchor.y);
      Arc seg = new Arc(x0, y0, r, start, end);
      // The pen moves to the end point only after the arc has been built from the old anchor.
      this.anchor.x = endX;
      this.anchor.y = endY;
      if (this.inPath) {
         this.pathSegments.add(seg);
      } else {
         this.applyStyle(seg, false, (FillMethod)null);
         this.graph.getShapes().add(seg);
      }

   }

   @Override
   public void addBezier(float[] controls, boolean isAbsolute) {
      super.addBezier(controls, isAbsolute);
      // Fewer than six values draw nothing. Each full group of six makes one cubic segment that
      // starts at the anchor, and leftover values are ignored.
      if (controls.length >= 6) {
         this.trimToPairs(controls);
         int segmentCount = controls.length / 6;

         for(int i = 0; i < segmentCount; ++i) {
            float[] pivots = new float[8];
            pivots[0] = this.anchor.x;
            pivots[1] = this.anchor.y;
            if (isAbsolute) {
               // Here all three points are offsets from the anchor at the start of the segment,
               // not from each other. For example, anchor (10,10) with [1,0,2,0,3,0] gives
               // (11,10), (12,10), (13,10), and the new anchor is (13,10).
               for(int ii = 0; ii < 6; ii += 2) {
                  pivots[ii + 2] = this.anchor.x + controls[i * 6 + ii];
                  pivots[ii + 2 + 1] = this.anchor.y + controls[i * 6 + ii + 1];
               }

               this.anchor.x = pivots[6];
               this.anchor.y = pivots[7];
            } else {
               System.arraycopy(controls, i * 6, pivots, 2, 6);
               this.anchor.x = controls[i * 6 + 4];
               this.anchor.y = controls[i * 6 + 5];
            }

            Bezier b = new Bezier(pivots);
            if (this.inPath) {
               this.pathSegments.add(b);
               if (this.pathEnded) {
                  this.pathEnded = false;
               }
            } else {
               this.applyStyle(b, false, (FillMethod)null);
               this.graph.getShapes().add(b);
            }
         }

      }
   }

   @Override
   public void addSegmentsAt(float[] coordinates, boolean filled) {
      super.addSegmentsAt(coordinates, filled);
      if (this.scaling != null) {
         // addScaledPath also starts a new page.
         this.addScaledPath(this.scaling);
      }

   }

   @Override
   public void setPoints(float[] coordinates) {
      super.setPoints(coordinates);
      // A changed mapping gets its own page. The current page is dropped first if it is still
      // empty, so blank pages do not build up.
      this.discardEmptyPage();
      this.beginPage();
   }

   @Override
   public void addScaledPath(ScaleParams scale) {
      super.addScaledPath(scale);
      this.discardEmptyPage();
      this.beginPage();
   }

   @Override
   public void setScaledPath(ScaleParams scale) {
      super.setScaledPath(scale);
      this.discardEmptyPage();
      this.beginPage();
   }

   @Override
   public void setVisible(boolean value) {
      super.setVisible(value);
      if (this.graph != null) {
         this.discardEmptyPage();
         this.beginPage();
      }

   }

   /**
    * The page settings the picture asks for on leaving HP-GL/2 mode. A picture changes none of
    * them, so every field is left unset.
    */
   public PageFormatCommand getPageFormatCommand() {
      return new PageFormatCommand();
   }

   protected void beginPage() {
      // The new page replaces graph, so all later shapes and text land on it.
      this.graph = new aspose.pcl.document.Page(this.width, this.height);
      this.graph.setX(this.position.x);
      this.graph.setY(this.position.y);
      this.graph.setBottom(this.bottomLeft.y);
      this.graph.setLeft(this.bottomLeft.x);
      this.graph.getTransform().setStartX(this.startPoint.x);
      this.graph.getTransform().setStartY(this.startPoint.y);
      this.graph.getTransform().setRotation(this.index);
      if (this.scaleBounds != null) {
         // With scale bounds, a negative minimum shifts the start so that coordinate lands at the
         // page edge. For example, minX -100 with unitX*zoomX of 0.5 moves startX from 20 to 70.
         // Without scale bounds, negative starts are clamped to 0.
         if (this.scaleBounds.getMinX() < 0.0) {
            this.graph.getTransform().setStartX(this.graph.getTransform().getStartX() - (float)this.scaleBounds.getMinX() * this.unitX * this.zoomX);
         }

         if (this.scaleBounds.getMinY() < 0.0) {
            this.graph.getTransform().setStartY(this.graph.getTransform().getStartY() - (float)this.scaleBounds.getMinY() * this.unitY * this.zoomY);
         }
      } else {
         if (this.startPoint.x < 0.0F) {
            this.graph.getTransform().setStartX(0.0F);
         }

         if (this.startPoint.y < 0.0F) {
            this.graph.getTransform().setStartY(0.0F);
         }
      }

      if (this.clipRect != null) {
         FillRectangle rect = new FillRectangle((float)this.clipRect.getMinX(), (float)this.clipRect.getMinY(), (float)this.clipRect.getWidth(), (float)this.clipRect.getHeight());
         this.graph.setClip(rect);
      }

      // The page scale is unit times zoom, the same factor used for text positions and undone by
      // syncPosition.
      this.graph.getTransform().setScaleX(this.unitX * this.zoomX);
      this.graph.getTransform().setScaleY(this.unitY * this.zoomY);
      this.elements.add(this.graph);
   }

   private void discardEmptyPage() {
      // A null shape or text list counts as empty. graph still points at the removed page until
      // beginPage replaces it.
      if (this.graph != null && (this.graph.getShapes() == null || this.graph.getShapes().size() == 0) && (this.graph.getTexts() == null || this.graph.getTexts().size() == 0)) {
         this.elements.remove(this.graph);
      }

   }

   protected void applyStyle(VectorObject style, boolean method, FillMethod fillMethod) {
      // The width in points is divided by the X scale so it prints at that width once the page
      // scale is applied. For example, a zero width gives 0.24 points, which is stored as 0.48
      // when unitX*|zoomX| is 0.5. Only the X scale is used.
      style.getAttributes().setLineWidth(this.paintState.convert(this.paintState.getLineWidth()) / this.unitX / Math.abs(this.zoomX));
      style.getAttributes().setOffsetX(this.pattern.getOffsetX());
      style.getAttributes().setOffsetY(this.pattern.getOffsetY());
      style.getAttributes().setSpacing(this.pattern.getSpacing());
      if (this.stroke != null) {
         float[] dashes = this.stroke.scale(this.getDiagonal(), this.unitX * Math.abs(this.zoomX));
         if (this.stroke.getMode() < 0) {
            ;
         }

         style.getAttributes().setDashes(dashes);
      }

      // true makes the shape fill only, using the hatch fill colour and, if one is given, the name
      // of the fill method. false sets only a stroke colour.
      if (method) {
         style.getAttributes().setFilled(true);
         style.getAttributes().setStroked(false);
         Color paint = this.fillPaint(this.hatchFill);
         style.getAttributes().setFillColor(paint);
         if (fillMethod != null) {
            style.getAttributes().setFillMethod(fillMethod.name());
         }
      } else {
         style.getAttributes().setColor(this.createStrokePaint());
      }

   }

   protected void syncPosition() {
      // Reverses the page scaling of text positions. The shading helper must already have a
      // position.
      this.anchor.x = this.shading.getPosition().x / this.unitX / this.zoomX;
      this.anchor.y = this.shading.getPosition().y / this.unitY / this.zoomY;
   }

   @Override
   public DrawingContext getGraphicsState() {
      return this.context;
   }
}
