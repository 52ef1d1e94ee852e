/*
 * Keeps the plotting state behind vector drawing: the frame given by position and size, the two
 * reference points startPoint and endPoint, page bounds, user-space scaling, pen weights and
 * colours, the current fill, line types and two font slots. updateLayout derives units, corners
 * and page bounds from position, size and source size, so position must be set first; resetState
 * and addSegmentsAt also need shading set, and setSelection needs anchor set. Moving the reference
 * points through addSegmentsAt rescales relative pen weights and pattern spacing by the ratio of
 * the new diagonal to the old. setPoint picks the current fill, and applyPaint turns it and the
 * selected pen into font fill, stroke and rendering mode.
 */
package aspose.pcl.vector;

import aspose.pcl.color.ColorModel;
import aspose.pcl.color.ColorSpec;
import aspose.pcl.document.Color;
import aspose.pcl.document.DocumentPage;
import aspose.pcl.document.FontSpec;
import aspose.pcl.document.Graph;
import aspose.pcl.document.PclRenderingMode;
import aspose.pcl.render.BitmapUtils;
import aspose.pcl.render.LayoutUtils;
import aspose.pcl.render.StyleSetter;
import aspose.pcl.writer.DrawingContext;
import com.aspose.foundation.base.FontFactory;

import java.awt.geom.Point2D;
import java.awt.geom.Point2D.Float;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the state used when drawing PCL vector graphics: fills, line weights, scaling and fonts.
 */
public abstract class VectorGraphics<G, S> implements DrawingTool {
    /**
     * Values above 1 flip the y axis: setOrientation sets unitY to -1 and updateLayout uses the
     * flipped layout from 2 on.
     */
    protected int orientation = 0;
    /**
     * User-space rectangle built from the scaling points by addScaledPath or setScaledPath; null
     * when no scaling is active.
     */
    protected Rectangle2D scaleBounds;

    /**
     * The boundaries of current input user space
     */
    protected Rectangle2D pageBounds;
    /**
     * The two reference points in frame units; getBounds, getDiagonal and the scaling methods all
     * derive from them, and several methods change their fields in place.
     */
    protected Float startPoint;
    protected Float endPoint;
    /**
     * Frame corners set by updateLayout from position and size, with bottomLeft at position.y +
     * height.
     */
    protected Float bottomLeft;
    protected Float topRight;
    /**
     * Set by setPoints as a rectangle inside pageBounds; resetState clears it to null.
     */
    protected Rectangle2D clipRect;

    /**
     * The property for graphic items access
     */
    protected G graph;

    /**
     * Storage of current scaling params
     */
    protected ScaleParams scaling;

    /**
     * Line weights and stroke colors
     */
    protected NodeWeights paintState;
    /**
     * Shared solid fill, used as the starting fill and as the fallback when a raster or user
     * pattern is missing or repeating.
     */
    protected SolidFill solidFill = new SolidFill();

    /**
     * Current fill pattern.
     */
    protected Paint hatchFill = solidFill;
    protected Paint crossHatchFill = solidFill;
    /**
     * Together with strokeFlag, set by setSize; paintMode picks the case in applyPaint and a
     * nonzero strokeFlag adds a stroke.
     */
    protected int paintMode = 0;
    protected int strokeFlag = 0;
    /**
     * Raster fills by pattern id, written by setImagePattern and read by the raster case of
     * setPoint; a later pattern with the same id replaces the earlier one.
     */
    protected Map<Integer, ImageFill> rasterFills = new HashMap<>();
    /**
     * setPosition changes this object in place, and setPoint gives each new fill its own clone, so
     * a fill keeps the offset it was created with.
     */
    protected Float patternOffset = new Float(0f, 0f);
    /**
     * savedStroke holds a copy that a later line type with code 99 can restore in setSelection;
     * weight, point, scaling and lock changes set it to null, which stops that restore.
     */
    protected LineTypes stroke;
    protected LineTypes savedStroke;
    protected FillPattern pattern = new FillPattern();
    /**
     * The slot returned and replaced when createGroup or applyGroup gets true; fallbackFont is the
     * slot for false, and both start with the same settings.
     */
    protected FontSpec defaultFont = new FontSpec(
            FontFactory.create(
                    "Courier New",
                    11.5F,
                    0
            )
    );
    protected FontSpec fallbackFont = new FontSpec(
            FontFactory.create(
                    "Courier New",
                    11.5F,
                    0
            )
    );
    /**
     * True after flushText and false after switchToOuter; hasContent reports it and updateShading
     * passes it on to the style helper.
     */
    protected boolean enabled = true;
    protected char glyph;
    /**
     * setSelection compares anchor with lastAnchor and stores a clone of anchor in lastAnchor when
     * the line type is cleared.
     */
    protected Float anchor;
    protected Float lastAnchor;
    protected ShadingEffect<? extends VectorGraphics<? extends Graph, ? extends DocumentPage>> shading;
    protected Float position;
    /**
     * -1 marks a size not set yet; for sourceWidth and sourceHeight it makes updateLayout keep the
     * current unit on that axis.
     */
    protected float width = -1;
    protected float height = -1;
    protected float sourceWidth = -1;
    protected float sourceHeight = -1;
    protected int index;
    /**
     * Plotter units per user unit on each axis; pageBounds divides the frame size by them.
     */
    protected float unitX = 0.070866145F;
    protected float unitY = 0.070866145F;
    /**
     * Stay 1 until addScaledPath or setScaledPath sets them; setPoint uses their absolute values
     * because the PointFactor case can make zoomY negative.
     */
    protected float zoomX = 1;
    protected float zoomY = 1;
    protected boolean scaled = false;
    /**
     * clearPending sets inPath and clears pathEnded, groupPending sets pathEnded and flushPending
     * clears inPath.
     */
    protected boolean inPath = false;
    protected boolean pathEnded = false;
    protected boolean inText = false;
    protected boolean outlineOnly = false;
    protected boolean clipped = false;
    protected boolean shadowed = false;
    protected ColorSpec color;
    protected List<S> pathSegments = new ArrayList<>();

    /**
     * getElements hands out this list itself, so callers add to the same list.
     */
    protected List<G> elements = new ArrayList<>();

    public void addPathPoints(boolean b, float[] points) {
        clipped = b;
    }

    public void addPoints(float[] points) {

    }

    /**
     * Returns the stored slot itself, so changes made to the result change that slot.
     */
    public FontSpec createGroup(boolean modeFlag) {
        if (modeFlag) {
            return defaultFont;
        } else {
            return fallbackFont;
        }
    }

    public void applyGroup(FontSpec font, boolean modeFlag) {
        if (modeFlag) {
            defaultFont = font;
        } else {
            fallbackFont = font;
        }
    }

    public void flushText() {
        enabled = true;
    }

    public void switchToOuter() {
        enabled = false;
    }

    public boolean hasContent() {
        return enabled;
    }

    public abstract StyleSetter getHelper();

    /**
     * An orientation of 0 or 1 leaves unitY as it is; only updateLayout with a source height sets
     * it again.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        if (orientation > 1) {
            unitY = -1;
        }
    }

    /**
     * LineTypes.initialize runs on every construction, and paintState and the palette of color
     * share one ColorModel; shading, position and anchor are still null after this.
     */
    public VectorGraphics() {
        LineTypes.initialize();
        ColorModel model = new ColorModel();
        paintState = new NodeWeights(model);
        color = new ColorSpec(1);
        color.setPalette(model);
    }

    public List<G> getElements() {
        return elements;
    }

    /**
     * Starts a new path: earlier segments are dropped and the end mark is cleared.
     */
    public void clearPending() {
        pathSegments.clear();
        inPath = true;
        pathEnded = false;
    }

    public void groupPending() {
        pathEnded = true;
    }

    public void flushPending() {
        inPath = false;
    }

    /**
     * Only the latest glyph is kept; inText stays true until endLine.
     */
    public void addChar(char glyph) {
        inText = true;
        this.glyph = glyph;
    }

    public void endLine() {
        inText = false;
    }

    public void addFill(boolean b, FillMethod method) {

    }

    public void addRect(float x, float y, boolean b, boolean b1) {

    }

    public void addArc(float x, float y, float length, boolean b) {

    }

    public void addCircle(float x, float y) {

    }

    public void addArcSegment(float x, float y, float width, float height, boolean b) {

    }

    public void addQuadCurve(float x, float y, float x1, float y1, float weight, boolean b) {

    }

    public void addBezier(float[] points, boolean b) {

    }

    /**
     * -1 means no source size. The unit is the plotter unit (0.070866145, or -1 in y above
     * orientation 1) times the size ratio, so calling again gives the same unit. Example: width
     * 200 over sourceWidth 100 gives 0.14173229.
     */
    protected void updateLayout() {
        if (sourceWidth != -1) {
            unitX = 0.070866145F * (width / sourceWidth);
        }
        if (sourceHeight != -1) {
            unitY = (orientation > 1 ? -1 : 0.070866145F) * (height / sourceHeight);
        }
        // Needs position to be set; with a frame at (10, 20) of size 100 by 50, bottomLeft is (10,
        // 70) and topRight is (110, 20).
        bottomLeft = new Float(position.x, position.y + height);
        topRight = new Float(position.x + width, position.y);
        // Orientations from 2 on flip y: start sits at the bottom and pageBounds starts at
        // y = height / unitY.
        if (orientation < 2) {
            startPoint = new Float(0, 0);
            endPoint = new Float(width, height);
            // Example: width 100 with unitX 0.070866145 gives a page width of about 1411.1 user
            // units.
            pageBounds = new Rectangle2D.Float(0, 0, width / unitX, height / unitY);
        } else {
            startPoint = new Float(0, height);
            endPoint = new Float(width, 0);
            // unitY is negative here, so height / unitY is negative; with height 100 and unitY -1
            // the rectangle starts at y = -100 with height 100.
            pageBounds = new Rectangle2D.Float(0, height / unitY, width / unitX, -height / unitY);
        }
    }

    /**
     * Back to the default plot state of a new picture: no scaling and no clip window, with P1, P2
     * and the page bounds taken from the current position and size.
     */
    protected void resetState() {
        // Needs shading and position to be set, since updateLayout and shading.reset both use
        // them.
        scaling = null;
        scaleBounds = null;
        scaled = false;
        zoomX = 1f;
        zoomY = 1f;
        clipRect = null;
        updateLayout();
        shading.reset();
    }

    public void addSegmentsAt(float[] points, boolean flag) {
        if (this.orientation < -1) {
            return;
        }
        // The old diagonal and bounds are taken before the points move, so updateShading can scale
        // by the ratio of new to old.
        float diagonal = getDiagonal();
        Rectangle2D bounds = getBounds();
        // Null points reset both reference points to the whole frame; a single value leaves
        // everything as it was and skips the steps after.
        if (points == null) {
            startPoint = new Float(0, 0);
            endPoint = new Float(width, height);
        } else if (points.length < 2) {
            return;
        } else {
            float dx = endPoint.x - startPoint.x;
            float dy = endPoint.y - startPoint.y;
            // When flag is true the values are percentages of the frame: width 200 and points[0]
            // 25 give startPoint.x 50. When it is false they are points turned into twips.
            if (flag) {
                startPoint.x = width * points[0] / 100;
                startPoint.y = height * points[1] / 100;
                if (points.length > 3) {
                    endPoint.x = width * points[2] / 100;
                    endPoint.y = height * points[3] / 100;
                } else {
                    // With fewer than four values the end keeps the previous extent relative to
                    // the new start.
                    endPoint.x = startPoint.x + dx;
                    endPoint.y = startPoint.y + dy;
                }
            } else {
                startPoint.x = LayoutUtils.twipsFromPoints(points[0]);
                startPoint.y = LayoutUtils.twipsFromPoints(points[1]);
                if (points.length > 3) {
                    endPoint.x = LayoutUtils.twipsFromPoints(points[2]);
                    endPoint.y = LayoutUtils.twipsFromPoints(points[3]);
                } else {
                    endPoint.x = startPoint.x + dx;
                    endPoint.y = startPoint.y + dy;
                }
            }
        }
        // The flag is also kept as the filled state that isFilled reports.
        setFilled(flag);
        savedStroke = null;
        updateShading(diagonal, bounds);
    }

    /**
     * Gets the rectangle spanned by the start and end points.
     *
     * @return the current bounds
     */
    public Rectangle2D getBounds() {
        // Width and height are end minus start, so they come out negative when the end point lies
        // left of or above the start.
        return new Rectangle2D.Float(startPoint.x, startPoint.y,
                endPoint.x - startPoint.x, endPoint.y - startPoint.y);
    }

    /**
     * Null clips to a clone of the whole page bounds; otherwise the first four values are read as
     * x1, y1, x2, y2 and the rectangle is cut to the page bounds.
     */
    public void setPoints(float[] points) {
        if (points == null) {
            clipRect = (Rectangle2D.Float) pageBounds.clone();
        } else {
            clipRect = new Rectangle2D.Float(points[0], points[1],
                    points[2] - points[0], points[3] - points[1]);
            clipRect = clipRect.createIntersection(pageBounds);
        }

    }

    public NodeWeights getWeights() {
        return paintState;
    }

    public void setWeights(NodeWeights weights) {
        this.paintState = weights;
    }

    /**
     * With relative weights enabled, arg is a percentage of the diagonal (diagonal 1000 and arg
     * 0.5 give 5); otherwise it is millimetres turned into points. A true flag chooses the
     * default: 0.1% of the diagonal, or DEFAULT_LIMIT.
     */
    public void setWeight(float arg, int state, boolean flag) {
        float newArg;
        if (!flag) {
            if (paintState.isEnabled()) {
                newArg = arg * getDiagonal() / 100;
            } else {
                newArg = LayoutUtils.mmToPoints(arg);
            }
        } else {

            if (paintState.isEnabled()) {
                newArg = 1f * 0.1F * getDiagonal() / 100;
            } else {
                newArg = NodeWeights.DEFAULT_LIMIT;
            }
        }

        // State -1 sets every pen; any other state sets that pen only, and every state but 0 also
        // sets the line weight of a pattern fill.
        if (state == -1) {
            paintState.fillValues(newArg);
        } else {
            paintState.setValue(newArg, state);
        }
        if (this.hatchFill instanceof PatternFill && state != 0) {
            ((PatternFill) this.hatchFill).setLineWeight(newArg);
        }
        this.savedStroke = null;
    }

    public void setPoint(int gsModeFlag, float arg, float side) {
        // Flags below 3 get a new SolidFill rather than the shared one; a flag matching no case
        // keeps the current fill but still gets a new offset.
        if (gsModeFlag < 3) {
            this.hatchFill = new SolidFill();

        } else if (gsModeFlag == FillType.HATCHING.getValue()) {
            boolean auto = false;
            float result;

            // An arg of zero or less means auto size, 1% of the diagonal, which updateShading
            // later rescales; otherwise arg 10 with unitX 0.070866145 and zoom 1 gives a spacing
            // of about 0.709.
            if (arg < 0 || arg == 0) {
                result = getDiagonal() / 100;
                auto = true;
            } else {
                result = arg * unitX * Math.abs(zoomX);
            }
            // The line weight is the selected pen's weight divided by the zoom, so at zoom 2 a pen
            // of 0.5 draws 0.25.
            this.hatchFill = new HatchingFill(result,
                    side,
                    this.paintState.getValue(this.paintState.getSelectedIndex()) / Math.abs(zoomX));
            hatchFill.setAutoSized(auto);
            hatchFill.setScaled(this.scaled);
        } else if (gsModeFlag == FillType.CROSS_HATCH.getValue()) {
            boolean auto = false;
            float result;

            if (arg < 0 || arg == 0) {
                result = getDiagonal() / 100;
                auto = true;
            } else {
                result = arg * unitX * Math.abs(zoomX);
            }
            this.hatchFill = new CrossHatchFill(result,
                    side,
                    this.paintState.getValue(this.paintState.getSelectedIndex()) / Math.abs(zoomX));
            hatchFill.setAutoSized(auto);
            hatchFill.setScaled(this.scaled);
        } else if (gsModeFlag == FillType.SHADING.getValue()) {
            this.hatchFill = ShadingFactory.create((int) arg);
        } else if (gsModeFlag == FillType.RASTER.getValue()) {
            // A repeating fill or an unknown id falls back to the shared solid fill.
            ImageFill fill = rasterFills.get((int) arg);
            if (fill != null) {
                if (fill.isRepeating()) {
                    this.hatchFill = solidFill;
                } else {
                    this.hatchFill = fill;
                }
            } else {
                this.hatchFill = solidFill;
            }
        } else if (gsModeFlag == FillType.PCL_CROSS_HATCH_PATTERN.getValue()) {
            this.hatchFill = CrossHatchPattern.create((int) arg);
        } else if (gsModeFlag == FillType.PCL_USER_DEFINED.getValue()) {
            ImageFill fill = getGraphicsState().getResources().getUserPattern(((int) arg));
            if (fill != null) {
                this.hatchFill = fill;
            } else {
                this.hatchFill = solidFill;
            }
        }
        // Every fill chosen above gets its own copy of the offset.
        hatchFill.setOffset((Float) patternOffset.clone());
    }

    public abstract DrawingContext getGraphicsState();

    /**
     * Id 1, a negative size or empty data only marks the entry for this id as repeating, creating
     * it if needed, which makes setPoint use the solid fill for it; other input is packed and
     * replaces any earlier entry.
     */
    public void setImagePattern(int id, int width, int height, byte[] data) {
        if (id == 1 || width < 0 || height < 0 || data == null || data.length == 0) {
            ImageFill fill = rasterFills.get(id);
            if (fill == null) {
                fill = new ImageFill(FillType.RASTER, id);
                rasterFills.put(id, fill);
            }
            fill.setRepeating(true);
        } else {
            data = BitmapUtils.packBits(data, width, height);
            ImageFill fill = new ImageFill(FillType.RASTER, id,
                    width, height, data);
            rasterFills.put(id, fill);
        }
    }

    public void setPosition(float x, float y) {
        this.patternOffset.x = x;
        this.patternOffset.y = y;
    }

    public void setSize(int mode, int idx) {
        this.paintMode = mode;
        this.strokeFlag = idx;
    }

    /**
     * Mode 0 and unknown modes fill with the pen colour whatever hatchFill is; mode 1 only
     * strokes, or makes text invisible when strokeFlag is 0; mode 2 fills and ignores strokeFlag.
     */
    protected void applyPaint(FontSpec newFont) {
        switch (paintMode) {
            case 1:
                if (strokeFlag != 0) {
                    newFont.setStrokeColor(createStrokePaint());
                    newFont.setRenderingMode(PclRenderingMode.STROKE);
                } else {
                    newFont.setRenderingMode(PclRenderingMode.INVISIBLE);
                }
                break;
            case 2:
                newFont.setFillColor(fillPaint(hatchFill));
                newFont.setRenderingMode(PclRenderingMode.FILL);
                break;
            case 3:
                newFont.setFillColor(fillPaint(hatchFill));
                if (strokeFlag != 0) {
                    newFont.setStrokeColor(createStrokePaint());
                    newFont.setRenderingMode(PclRenderingMode.FILL_STROKE);
                } else {
                    newFont.setRenderingMode(PclRenderingMode.FILL);
                }
                break;
            case 0:
            default:
                newFont.setFillColor(fillPaint(solidFill));
                if (strokeFlag != 0) {
                    newFont.setStrokeColor(createStrokePaint());
                    newFont.setRenderingMode(PclRenderingMode.FILL_STROKE);
                } else {
                    newFont.setRenderingMode(PclRenderingMode.FILL);
                }
                break;
        }
    }

    protected Color createStrokePaint() {
        return paintState.getColorAt(paintState.getSelectedIndex());
    }

    /**
     * The colour a fill paints with; a solid fill takes the selected pen's colour.
     */
    protected Color fillPaint(Paint fill) {
        // The SolidFill passed in is changed in place, so the shared solidFill takes the colour of
        // the pen selected at each call.
        if (fill instanceof SolidFill) {
            ((SolidFill) fill).setColor(createStrokePaint());
        }
        return fill.toPattern();
    }

    public LineTypes getModel() {
        return stroke;
    }

    /**
     * Example: with line type A set, a null call at anchor p saves a copy of A and stores p; a
     * code-99 call while anchor is still p brings that copy back. If the anchor has moved, the
     * code-99 object itself becomes the line type; if savedStroke was cleared in between, no line
     * type is set.
     */
    public void setSelection(LineTypes lines) {
        if (this.stroke != null) {
            savedStroke = (LineTypes) stroke.clone();
        } else if (lines == null || lines.getCode() != 99) {
            savedStroke = null;
        }
        if (lines != null) {
            if (lines.getCode() == 99 &&
                    this.stroke == null && anchor.equals(lastAnchor)) {
                if (savedStroke != null) {
                    this.stroke = (LineTypes) savedStroke.clone();
                } else {
                    this.stroke = null;
                }
            } else {
                this.stroke = lines;
                savedStroke = null;
            }
        } else {
            this.stroke = null;
            lastAnchor = (Float) anchor.clone();
        }
    }

    public FillPattern getState() {
        return pattern;
    }

    public Float getAnchor() {
        return anchor;
    }

    public ShadingEffect<? extends VectorGraphics<? extends Graph, ? extends DocumentPage>> getPendingGroup() {
        return shading;
    }

    public Float getPoint() {
        return position;
    }

    /**
     * Stores a clone, so later changes to the argument don't move the frame.
     */
    public void setPoint(Float position) {
        this.position = (Float) position.clone();
    }

    /**
     * getScale and setScale read and write width, and getRotation and setRotation read and write
     * height; updateLayout uses both as the frame size.
     */
    public float getScale() {
        return width;
    }

    public void setScale(float width) {
        this.width = width;
    }

    public float getRotation() {
        return height;
    }

    public void setRotation(float height) {
        this.height = height;
    }

    /**
     * setSpacing sets sourceWidth and setWidth sets sourceHeight, the source sizes updateLayout
     * divides by.
     */
    public void setSpacing(float width) {
        this.sourceWidth = width;
    }

    public void setWidth(float height) {
        this.sourceHeight = height;
    }

    /**
     * The four values are read as x min, x max, y min, y max; any other count is ignored. A
     * scaling type matching neither case leaves the zoom as it is but still marks the state
     * scaled.
     */
    public void addScaledPath(ScaleParams params) {
        float[] values = params.getPoints();
        if (values == null || values.length != 4) {
            return;
        }
        if (params.getScaling().equals(ScalingType.Anisotropic)) {
            if (values[0] == values[1] || values[2] == values[3]) {
                return;
            }
            // Example: a reference span of 141.73 is 2000 plotter units, so a user span of 1000
            // gives a zoom of 2.
            float w = Math.abs(values[1] - values[0]);
            float h = Math.abs(values[3] - values[2]);
            this.zoomX = (endPoint.x - startPoint.x) / 0.070866145F / w;
            this.zoomY = (endPoint.y - startPoint.y) / 0.070866145F / h;
            this.scaleBounds = new Rectangle2D.Float(values[0], values[2],
                    w, h);
        } else if (params.getScaling().equals(ScalingType.PointFactor)) {
            // Here values[1] and values[3] are the divisors, and zoomY uses start minus end, so
            // its sign is the reverse of the Anisotropic case.
            this.zoomX = (endPoint.x - startPoint.x) / values[1];
            this.zoomY = (startPoint.y - endPoint.y) / values[3];
            float w = values[1];
            float h = values[3];
            this.scaleBounds = new Rectangle2D.Float(values[0], values[2] - h,
                    w, h);
        }
        this.scaling = (ScaleParams) params.clone();
        this.scaled = true;
        this.savedStroke = null;
    }

    /**
     * Both zooms are computed and the one of smaller magnitude is used on both axes; the other
     * axis is shortened to fit and placed by its percentage.
     */
    public void setScaledPath(ScaleParams params) {
        float[] values = params.getPoints();
        if (values == null || values.length != 4) {
            return;
        }
        if (values[0] == values[1] || values[2] == values[3]) {
            return;
        }
        float percentX = params.getWidthPercent();
        float percentY = params.getHeightPercent();
        float w = Math.abs(values[1] - values[0]);
        float h = Math.abs(values[3] - values[2]);
        this.zoomX = (endPoint.x - startPoint.x) / 0.070866145F / w;
        this.zoomY = (endPoint.y - startPoint.y) / 0.070866145F / h;
        if (Math.abs(zoomX) < Math.abs(zoomY)) {
            zoomY = zoomX;
            // Example: zoomX 2 and zoomY 4 with h 500 give deltaY of about 70.87; with a y span of
            // 141.73 and percentY 50, start moves by about 35.43.
            float deltaY = h * zoomY * 0.070866145F;
            float offset = (endPoint.y - startPoint.y - deltaY) *
                    (percentY / 100f);
            startPoint.y += offset;
            endPoint.y = startPoint.y + deltaY;
        } else {
            float tX = zoomY;
            this.zoomX = tX;
            float deltaX = w * zoomY * 0.070866145F;
            float offset = (endPoint.x - startPoint.x - deltaX) *
                    (percentX / 100f);
            startPoint.x += offset;
            endPoint.x = startPoint.x + deltaX;
        }
        this.scaleBounds = new Rectangle2D.Float(values[0], values[2],
                w, h);
        // The object passed in is kept, not a clone as in addScaledPath.
        this.scaling = params;
        this.scaled = true;
        this.savedStroke = null;
    }

    /**
     * Used as the base for relative pen weights, auto hatch spacing and the resize factor in
     * updateShading.
     */
    protected float getDiagonal() {
        return LayoutUtils.distanceBetween(startPoint.x, endPoint.x,
                startPoint.y, endPoint.y
        );
    }

    /**
     * False drops the scaling and resets zoom to 1; true only sets the flag and keeps the current
     * zoom.
     */
    public void setVisible(boolean flag) {
        scaled = flag;
        if (!flag) {
            scaling = null;
            scaleBounds = null;
            zoomX = 1f;
            zoomY = 1f;
        }
    }

    public void setLocked(boolean b) {
        clipped = b;
        savedStroke = null;
    }

    public boolean isFilled() {
        return shadowed;
    }

    public void setFilled(boolean b) {
        shadowed = b;
    }

    public int getOrientation() {
        return orientation;
    }

    public ColorSpec getColor() {
        return color;
    }

    /**
     * A null spec or one equal to the current spec is ignored; otherwise the current spec's
     * copySettingsTo receives the new spec before it is replaced.
     */
    public void setColor(ColorSpec newContext) {
        if (newContext != null && !newContext.equals(this.color)) {
            this.color.copySettingsTo(newContext);
            this.color = newContext;
        }
    }

    /**
     * An odd trailing value is dropped (length 5 becomes 4); an even-length array is returned as
     * it is.
     */
    protected float[] trimToPairs(float[] values) {
        if (values.length % 2 > 0) {
            int len = (values.length / 2) * 2;
            float[] tmp = new float[len];
            System.arraycopy(values, 0, tmp, 0, len);
            values = tmp;
        }
        return values;
    }

    /**
     * Maps the direction from start to end onto 0, 90, 180 or 270; for example an end at (-1, 2)
     * from (0, 0) gives 90. Right-and-greater-y and equal points give 0.
     */
    protected float computeAngle(Float start, Float end) {
        float angle = 0.0f;
        if (end.x < start.x && end.y > start.y) {
            angle = 90.0f;
        } else if (end.x < start.x && end.y == start.y) {
            angle = 180f;
        } else if (end.x < start.x && end.y < start.y) {
            angle = 180f;
        } else if (end.x == start.x && end.y < start.y) {
            angle = 180f;
        } else if (end.x > start.x && end.y < start.y) {
            angle = 360f - 90f;
        } else if (end.x > start.x && end.y == start.y) {
            angle = 0f;
        } else if (end.x == start.x && end.y > start.y) {
            angle = 0f;
        } else if (end.x == start.x && end.y == start.y) {
            return angle;
        }
        return angle;
    }

    protected void updateShading(float diagonal, Rectangle2D bounds) {
        // Example: an old diagonal of 1000 and a new one of 500 give a factor of 0.5, halving
        // relative pen weights.
        float factor = getDiagonal() / diagonal;
        if (paintState.isEnabled()) {
            paintState.scaleValues(factor);
        }
        if (this.hatchFill instanceof PatternFill &&
                (this.hatchFill.isScaled() ||
                this.hatchFill.isAutoSized())) {
            // Only scaled or auto-sized patterns follow the resize; their spacing is multiplied
            // by factor.
            float spacing = ((PatternFill) this.hatchFill).spacing * factor;
            ((PatternFill) this.hatchFill).setSpacing(spacing);
        }
        // shading is reset on every call; its scale and page offset are updated only when it has a
        // page and is ready.
        shading.reset();
        if (shading.getPage() != null && shading.isReady()) {
            // bounds is the rectangle from before the move, so the scale follows the change in
            // width and the offset follows the change in height.
            float xf = (float) (getBounds().getWidth() / bounds.getWidth());
            float nSc = shading.getScale() * xf;
            shading.setScale(nSc);
            xf = (float) (getBounds().getHeight() / bounds.getHeight());
            float offY = shading.getPage().getHeight() * xf;
            getHelper().setOffset(offY, hasContent());
        }
    }
}
