package aspose.pcl.vector;

import aspose.pcl.document.DocumentPage;
import aspose.pcl.document.FontSpec;
import aspose.pcl.document.Graph;
import aspose.pcl.document.TextElement;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Lays out HP-GL/2 labels in device units (points): the current label position and carriage
 * return point, the label direction (DI/DR), text path (DV), label origin (LO) and character size
 * (SI/SR).
 */
public class ShadingEffect<T extends VectorGraphics<? extends Graph, ? extends DocumentPage>> {
   private static final FontRenderContext RENDER_CONTEXT = new FontRenderContext(null, true, true);

   private final T tool;
   private Point2D.Float position;
   private Point2D.Float lineStart;
   private FontSpec font;
   private float scale = 1;
   private int state = 1;
   private float run = 1;
   private float rise = 0;
   private TextPath textPath = TextPath.RIGHT;
   private LineFeedDirection lineFeedDirection = LineFeedDirection.NORMAL;
   private int origin = 1;
   private boolean relativeSize = false;
   private float characterWidth = -1;
   private float characterHeight = -1;

   public ShadingEffect(T tool) {
      this.tool = tool;
   }

   /**
    * The vector page the labels are drawn on.
    */
   public Graph getPage() {
      return tool.graph;
   }

   public Point2D.Float getPosition() {
      return position;
   }

   /**
    * True once a label position exists.
    */
   public boolean isReady() {
      return position != null;
   }

   public float getScale() {
      return scale;
   }

   public void setScale(float scale) {
      this.scale = scale;
   }

   public void setFont(FontSpec font) {
      this.font = font;
   }

   /**
    * 5 while a symbol (SM) is plotted, 1 otherwise.
    */
   public void setState(int state) {
      this.state = state;
   }

   /**
    * The current point becomes the new carriage return point.
    */
   public void reset() {
      if (position != null) {
         lineStart = new Point2D.Float(position.x, position.y);
      }
   }

   /**
    * Places a label at (x, y), or at the current label position when (x, y) is where the last
    * label ended, and moves the position past it. Null text only sets the position.
    */
   public List<TextElement> layoutText(String text, float x, float y, FontSpec spec) {
      List<TextElement> texts = new ArrayList<TextElement>();
      if (position == null || Math.abs(position.x - x) > 0.01f || Math.abs(position.y - y) > 0.01f) {
         position = new Point2D.Float(x, y);
         lineStart = new Point2D.Float(x, y);
      }
      if (spec != null) {
         font = spec;
      }
      if (text == null || text.length() == 0 || font == null) {
         return texts;
      }
      // CR goes back to the carriage return point; LF moves the position and that point a line down.
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         if (c == '\r' || c == '\n') {
            texts.addAll(layoutText(text.substring(0, i), position.x, position.y, null));
            if (c == '\r') {
               position = new Point2D.Float(lineStart.x, lineStart.y);
            } else {
               Point2D.Float at = position, start = lineStart;
               finish();
               position = new Point2D.Float(at.x + lineStart.x - start.x, at.y + lineStart.y - start.y);
            }
            texts.addAll(layoutText(text.substring(i + 1), position.x, position.y, null));
            return texts;
         }
      }
      FontSpec labelFont = font;
      if (characterHeight > 0) {
         labelFont = font.copy();
         labelFont.setSize(characterHeight * scale);
      }
      float width = measure(text, labelFont);
      float height = labelFont.getSize();
      // LO: 1-3 left, 4-6 centred, 7-9 right; 1, 4, 7 on the baseline, 2, 5, 8 centred, 3, 6, 9
      // hanging below the point.
      int code = origin > 10 ? origin - 10 : origin;
      float dx = -width * ((code - 1) / 3) / 2f;
      float dy = height * ((code - 1) % 3) / 2f;
      TextElement element = new TextElement(text, position.x + dx, position.y - dy, labelFont);
      texts.add(element);
      advanceBy(width, 0);
      return texts;
   }

   /**
    * CP: moves by character cells and lines.
    */
   public void advance(float chars, float lines) {
      if (position == null) {
         return;
      }
      float cell = cellWidth();
      float line = lineHeight();
      advanceBy(chars * cell, 0);
      // Positive lines go up the page for a normal line feed direction.
      float sign = lineFeedDirection == LineFeedDirection.NORMAL ? 1 : -1;
      advanceBy(0, lines * line * sign);
   }

   /**
    * CP without arguments: a carriage return and line feed.
    */
   public void finish() {
      if (position == null) {
         return;
      }
      if (lineStart == null) {
         lineStart = new Point2D.Float(position.x, position.y);
      }
      float sign = lineFeedDirection == LineFeedDirection.NORMAL ? 1 : -1;
      position = new Point2D.Float(lineStart.x, lineStart.y);
      advanceBy(0, -lineHeight() * sign);
      lineStart = new Point2D.Float(position.x, position.y);
   }

   /**
    * Moves along the label direction (along) and across it (up), turned by the text path.
    */
   private void advanceBy(float along, float up) {
      float length = (float) Math.hypot(run, rise);
      float cos = length == 0 ? 1 : run / length;
      float sin = length == 0 ? 0 : rise / length;
      float ax = along, ay = up;
      switch (textPath) {
         case DOWN:
            ax = up;
            ay = -along;
            break;
         case LEFT:
            ax = -along;
            ay = -up;
            break;
         case UP:
            ax = -up;
            ay = along;
            break;
         default:
            break;
      }
      // device y grows upwards
      position.x += ax * cos - ay * sin;
      position.y += ax * sin + ay * cos;
   }

   private float measure(String text, FontSpec spec) {
      Font awtFont = spec.getAwtFont();
      if (characterWidth > 0) {
         return characterWidth * scale * text.length();
      }
      return (float) awtFont.getStringBounds(text, RENDER_CONTEXT).getWidth();
   }

   private float cellWidth() {
      if (characterWidth > 0) {
         return characterWidth * scale;
      }
      return font != null ? measure(" ", font) : 0;
   }

   private float lineHeight() {
      if (characterHeight > 0) {
         return characterHeight * scale * 2;
      }
      return font != null ? font.getSize() * 1.2f : 0;
   }

   // label settings

   public void setDirection(float run, float rise) {
      if (run != 0 || rise != 0) {
         this.run = run;
         this.rise = rise;
      }
   }

   public void setTextPath(TextPath textPath) {
      this.textPath = textPath;
   }

   public void setLineFeedDirection(LineFeedDirection lineFeedDirection) {
      this.lineFeedDirection = lineFeedDirection;
   }

   public void setOrigin(int origin) {
      this.origin = origin;
   }

   public void setRelativeSize(boolean relativeSize) {
      this.relativeSize = relativeSize;
   }

   public void setCharacterWidth(float characterWidth) {
      this.characterWidth = characterWidth;
   }

   /**
    * The character height, given in units of the given size in points.
    */
   public void setHeight(float height, float units) {
      this.characterHeight = height * units;
   }
}
