/*
 * Turns CDR fill and outline records into drawing brushes and pens, scaling document units by 96
 * into pixels and flipping the Y axis. createBrush picks a brush from the fill type: type 0 gives
 * no brush, type 2 a gradient brush, types 7 to 11 a texture brush, and any other type a solid
 * brush. The texture comes from the fill's document: a bitmap with its optional mask, a one-bit
 * pattern mapped to the fill's two colours, or a vector pattern rasterized in memory. Gradient and
 * texture brushes are placed by the bounds passed in. createGradientBrush normalizes negative
 * width or height on that same rectangle, so the caller's bounds object is changed.
 */
package com.aspose.imaging.internal.cdrfill;

import com.aspose.imaging.Image;
import com.aspose.imaging.PointF;
import com.aspose.imaging.RectangleF;
import com.aspose.imaging.VectorImage;
import com.aspose.imaging.fileformats.cdr.objects.CdrBmp;
import com.aspose.imaging.fileformats.cdr.objects.CdrDocument;
import com.aspose.imaging.fileformats.cdr.objects.CdrFill;
import com.aspose.imaging.fileformats.cdr.objects.CdrOutline;
import com.aspose.imaging.fileformats.cdr.objects.CdrPattern;
import com.aspose.imaging.fileformats.cdr.objects.CdrVectorPattern;
import com.aspose.imaging.fileformats.cdr.types.CdrColor;
import com.aspose.imaging.fileformats.cdr.types.CdrGradient;
import com.aspose.imaging.fileformats.cdr.types.CdrGradientStop;
import com.aspose.imaging.fileformats.cdr.types.CdrImageFill;
import com.aspose.imaging.fileformats.cdr.types.PointD;
import com.aspose.imaging.imageoptions.CmxRasterizationOptions;
import com.aspose.imaging.internal.arrays.ArrayFactory;
import com.aspose.imaging.internal.bitmaps.BitmapBuilder;
import com.aspose.imaging.internal.cdrbitmap.CdrBitmapOptions;
import com.aspose.imaging.internal.cdrbitmap.CdrBmpDecoder;
import com.aspose.imaging.internal.collections.FloatList;
import com.aspose.imaging.internal.conversion.DrawingConverter;
import com.aspose.imaging.internal.core.IntParser;
import com.aspose.imaging.internal.core.MathFunctions;
import com.aspose.imaging.internal.drawing.Brush;
import com.aspose.imaging.internal.drawing.Color;
import com.aspose.imaging.internal.drawing.ColorStop;
import com.aspose.imaging.internal.drawing.GradientBrush;
import com.aspose.imaging.internal.drawing.LinearGradientBrush;
import com.aspose.imaging.internal.drawing.Matrix;
import com.aspose.imaging.internal.drawing.PathGradientBrush;
import com.aspose.imaging.internal.drawing.Pen;
import com.aspose.imaging.internal.drawing.SolidBrush;
import com.aspose.imaging.internal.drawing.TextureBrush;
import com.aspose.imaging.internal.operators.Operators;
import com.aspose.imaging.internal.paths.Figure;
import com.aspose.imaging.internal.paths.GraphicsPath;
import com.aspose.imaging.internal.paths.RectangleShape;
import com.aspose.imaging.internal.rasterization.VectorRasterizer;
import com.aspose.imaging.system.collections.Generic.List;
import com.aspose.imaging.system.io.MemoryStream;
import com.aspose.imaging.system.io.Stream;

import java.util.Arrays;

public final class CdrFillConverter
{

    /**
     * Degrees in one radian, that is 180 divided by pi, for turning radian angles into degrees.
     */
    public static final double DEGREES_PER_RADIAN = 57.295779513082320876798154814105;

    private CdrFillConverter()
    {
    }

    /**
     * Scales by 96 pixels per unit, so 0.5 becomes 48.
     */
    public static float toPixels(double value)
    {
        return (float)(value * 96.0);
    }

    public static PointF toPointF(PointD point)
    {
        // The Y value is negated so that an axis pointing up becomes screen Y pointing down, for
        // example (1, 2) maps to (96, -192).
        return new PointF(toPixels(point.getX()), -toPixels(point.getY()));
    }

    /**
     * Converts each point with toPointF and keeps their order; an empty input gives an empty
     * array.
     */
    public static PointF[] toPointFArray(PointD[] points)
    {
        PointF[] result = new PointF[points.length];
        int index = 0;
        for (PointD point : points)
        {
            result[index++] = toPointF(point);
        }
        return result;
    }

    /**
     * Returns null when the fill is null, its type is 0, or a gradient or image brush cannot be
     * built; transform is used only by the image types.
     */
    public static Brush createBrush(CdrFill fill, RectangleF bounds, Matrix transform)
    {
        if (fill == null)
        {
            return null;
        }
        switch (fill.getFillType())
        {
            case 0:
                return null;

            case 2:
                return createGradientBrush(fill, bounds);

            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                return createImageBrush(fill, bounds, transform);

            default:
                // A solid colour prefers color1 and falls back to color2; if both are null, no
                // brush is made.
                CdrColor color = (fill.getColor1() != null) ? fill.getColor1() : fill.getColor2();
                if (color == null)
                {
                    return null;
                }
                return new SolidBrush(toColor(color.getRgbColorValue()));
        }
    }

    /**
     * Line type 1 or a width of zero or less means no outline, so null is returned; otherwise the
     * outline's colour must be present because it is read without a check.
     */
    public static Pen createPen(CdrOutline outline, Matrix transform)
    {
        if (outline.getLineType() == 1 || (outline.getLineWidth() <= 0))
        {
            return null;
        }
        Pen pen = new Pen(toColor(outline.getColor().getRgbColorValue()), toPixels(outline.getLineWidth()));
        FloatList pattern = outline.getDashPattern();
        if (pattern != null && !pattern.isEmpty())
        {
            // Dash lengths are copied from the pattern unscaled, unlike the line width, which goes
            // through toPixels.
            int count = pattern.size();
            float[] dashes = new float[count];
            pen.setDashPattern(dashes);
            for (int i = 0; i < count; i++)
            {
                dashes[i] = pattern.get(i);
            }
        }
        return pen;
    }

    /**
     * The packed int, top byte included, is handed to Color.fromArgb; CdrFillTransparency stores
     * alpha in that top byte.
     */
    public static Color toColor(int rgb)
    {
        return Color.fromArgb(rgb);
    }

    /**
     * The one-element array acts as the out parameter for tryParse; if parsing fails, defaultValue
     * is returned instead.
     */
    public static int parseIntOrDefault(String str, int defaultValue)
    {
        int[] result = {0};
        if (!IntParser.tryParse(str, result))
        {
            result[0] = defaultValue;
        }

        return result[0];
    }

    private static Brush createGradientBrush(CdrFill fill, RectangleF bounds)
    {
        CdrGradient gradient = fill.getGradient();
        if (gradient == null)
        {
            return null;
        }
        double angle = gradient.getAngle();
        // A negative width is flipped by moving the left edge; for example left 10 and width -4
        // become left 6 and width 4. Height is handled the same way below.
        if (bounds.getWidth() < 0)
        {
            float w = bounds.getWidth();
            bounds.setLeft(bounds.getLeft() + w);
            bounds.setWidth(MathFunctions.abs(w));
        }
        if (bounds.getHeight() < 0)
        {
            float h = bounds.getHeight();
            bounds.setTop(bounds.getTop() + h);
            bounds.setHeight(MathFunctions.abs(h));
        }

        // The centre lies at the midpoint fraction along each axis; for bounds (0, 0, 100, 50) and
        // midpoint 0.5 it is (50, 25). Only gradient type 4 uses it.
        float centerX = (float) (bounds.getX() + bounds.getWidth() * gradient.getMidPoint());
        float centerY = (float) (bounds.getY() + bounds.getHeight() * gradient.getMidPoint());
        PointF center = new PointF(centerX, centerY);

        GradientBrush brush;
        switch (gradient.getType())
        {
            case 1:
                // Type 1 is a linear gradient over the bounds, with the stored angle passed on
                // unchanged.
                brush = new LinearGradientBrush(DrawingConverter.toRectangle(bounds), angle, false);
                break;

            case 2:
            case 3:
                // Types 2 and 3 widen the rectangle to the bounds' diagonal and keep its aspect
                // ratio, centred on the bounds, so the gradient reaches the corners. For example,
                // 30 by 40 bounds give k 0.75, size 50, a 50 by 66.67 rectangle, and an origin
                // shifted by -10 and -13.33.
                float k = bounds.getWidth() / bounds.getHeight();
                float size = (float) MathFunctions.sqrt(bounds.getWidth() * bounds.getWidth() + bounds.getHeight() * bounds.getHeight());
                float width = size;
                float height = size / k;
                float x = bounds.getX() - (width - bounds.getWidth()) / 2f;
                float y = bounds.getY() - (height - bounds.getHeight()) / 2f;
                RectangleF rect = new RectangleF(x, y, width, height);
                float fta = (float) (rect.getX() + rect.getWidth() * gradient.getMidPoint());
                float ftb = (float) (rect.getY() + rect.getHeight() * gradient.getMidPoint());
                PointF ce = new PointF(fta, ftb);
                brush = new PathGradientBrush(createRectangleFrame(rect), DrawingConverter.toPoint(ce));
                brush.setWrapMode(DrawingConverter.toWrapMode(4));
                break;

            case 4:
                // Type 4 uses the bounds rectangle itself as the path, centred on the midpoint
                // centre computed above.
                brush = new PathGradientBrush(GraphicsPath.fromRectangle(DrawingConverter.toRectangle(bounds), null), DrawingConverter.toPoint(center));
                brush.setWrapMode(DrawingConverter.toWrapMode(4));
                break;

            default:
                return null;
        }

        // Stops keep their order and offsets; at least one stop is needed, because the last
        // element is read afterwards.
        List<CdrGradientStop> stops = gradient.getStops();
        ColorStop[] array = new ColorStop[stops.size()];
        for (int i = 0; i < array.length; i++)
        {
            CdrGradientStop stop = stops.get_Item(i);
            array[i] = new ColorStop(toColor(stop.getColor().getRgbColorValue()), (float) (stop.getOffset()));
        }
        // The last stop is forced to position 1 so the gradient runs to the far edge; a last
        // offset of 0.9 becomes 1.
        if (array[array.length - 1].getPosition() != 1f)
        {
            array[array.length - 1].setPosition(1f);
        }
        brush.setColorStops(array);
        return brush;
    }

    /**
     * The image is looked up by id in the document collection that matches the fill type, and null
     * is returned when that id is missing. Only the bitmap and vector branches change
     * currentTransform, and only the pattern branch sets a colour map.
     */
    private static TextureBrush createImageBrush(CdrFill fill, RectangleF bounds, Matrix transform)
    {
        CdrImageFill image = fill.getImageFill();
        if (image == null)
        {
            return null;
        }
        int imageId = image.getId();
        byte[] data = null;
        Color[] colors = null;
        Matrix currentTransform = new Matrix();
        short imageType = fill.getFillType();
        CdrDocument document = fill.getDocument();

        if (imageType == 9 || imageType == 11)
        {
            if (document.getBmps().contains(imageId))
            {
                CdrBmp bitmap = (CdrBmp) document.getBmps().get(imageId);
                CdrBmp mask = document.getBmpMasks().contains(imageId)
                        ? (CdrBmp) document.getBmpMasks().get(imageId)
                        : null;
                // A scale of 1 means no uniform mask is built, so only a stored mask affects
                // alpha.
                data = getBitmapData(bitmap, mask, document.getBitmapOptions(), 1);

                // Shifts the texture vertically by the bounds height minus the bitmap height; 100
                // and 20 give a shift of 80.
                currentTransform.translate(0, bounds.getHeight() - bitmap.getHeight(), 1);
            }
            else
            {
                return null;
            }
        }
        else if (imageType == 7 || imageType == 8)
        {
            if (document.getPatterns().contains(imageId))
            {
                CdrPattern pattern = (CdrPattern) document.getPatterns().get(imageId);
                data = getPatternData(pattern);
                // Palette entries 0 and 1 of the one-bit pattern are mapped to color1 and color2,
                // so both fill colours must be set.
                colors = new Color[]
                        {
                                Color.paletteColor0, toColor(fill.getColor1().getRgbColorValue()),
                                Color.paletteColor1, toColor(fill.getColor2().getRgbColorValue())
                        };
            }
            else
            {
                return null;
            }
        }
        else if (imageType == 10)
        {
            if (document.getVectorPatterns().contains(imageId))
            {
                CdrVectorPattern vectorPattern = (CdrVectorPattern) document.getVectorPatterns().get(imageId);
                // The stream and the loaded image are both closed when this block exits, even if
                // rasterizing fails.
                try
                (
                        Stream stream = new MemoryStream(vectorPattern.getData());
                        Image image2 = Image.loadFromStream(stream)
                )
                {
                    CmxRasterizationOptions options = new CmxRasterizationOptions();
                    try
                    {
                        options.setPositioning(2);
                        options.setSmoothingMode(4);
                        // The image data is cached before it is rasterized, unless it is cached
                        // already.
                        if (!image2.isCached())
                        {
                            image2.cacheData();
                        }
                        MemoryStream outStream = new MemoryStream();
                        try
                        {
                            VectorRasterizer.rasterize((VectorImage) image2, options, outStream);
                            data = outStream.toArray();
                        }
                        finally
                        {
                            outStream.dispose();
                        }
                        // This branch alone starts from a copy of the supplied transform, so
                        // transform must not be null for vector patterns; the same vertical shift
                        // is then applied using the image height.
                        currentTransform = new Matrix(
                                transform.getM11(),
                                transform.getM12(),
                                transform.getM21(),
                                transform.getM22(),
                                transform.getOffsetX(),
                                transform.getOffsetY());

                        currentTransform.translate(0, bounds.getHeight() - image2.getHeight(), 1);
                    }
                    finally
                    {
                        options.close();
                    }
                }
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }

        // colors is still null for bitmap and vector textures, so they get no colour remapping.
        TextureBrush brush = new TextureBrush(data, DrawingConverter.toWrapMode(0));
        brush.setTransform(currentTransform);
        brush.setColorMap(colors);
        return brush;
    }

    /**
     * Builds a path holding one figure with one rectangle shape; the type 2 and 3 path gradients
     * use it as their boundary.
     */
    public static GraphicsPath createRectangleFrame(RectangleF rect)
    {
        RectangleShape framed = new RectangleShape(DrawingConverter.toRectangle(rect));
        Figure path = new Figure();
        path.addShape(framed);
        GraphicsPath frame = new GraphicsPath(null);
        frame.addFigure(path);
        return frame;
    }

    public static byte[] getPatternData(CdrPattern pattern)
    {
        // The pattern is encoded as a 1-bit bitmap, with width and height narrowed to short.
        return BitmapBuilder.create((short) pattern.getWidth(), (short) pattern.getHeight(), 1, null, pattern.getData());
    }

    /**
     * Mask choice: a supplied mask that has data wins; otherwise a scale below 1 builds a uniform
     * 8-bit mask filled with 255 times scale, so 0.2 gives 51. Colour model 1 without a mask is
     * wrapped raw at its own bit depth, and every other case is decoded and then built as 32-bit
     * data.
     */
    public static byte[] getBitmapData(CdrBmp bitmap, CdrBmp mask, CdrBitmapOptions options, float scale)
    {
        CdrBmp imageMask = null;

        if (mask != null && mask.getData() != null)
        {
            imageMask = mask;
        }
        else if (scale < 1)
        {
            imageMask = new CdrBmp();
            imageMask.setColorModel(99);
            imageMask.setBpp(8);
            imageMask.setWidth(bitmap.getWidth());
            imageMask.setHeight(bitmap.getHeight());
            imageMask.setBytesPerLine(bitmap.getWidth());

            // The pixel count is computed as a long so that width times height cannot overflow an
            // int before the array is created.
            long[] mult = {
                (long) bitmap.getWidth() * (long) bitmap.getHeight()
            };
            byte[] maskData = (byte[]) (ArrayFactory.getInstance(1).createArray(byte.class, mult[0]));
            imageMask.setData(maskData);
            java.util.Arrays.fill(maskData, Operators.toByte(255 * scale));
        }

        if (bitmap.getColorModel() == 1 && imageMask == null)
        {
            return BitmapBuilder.create((short) bitmap.getWidth(), (short) bitmap.getHeight(), bitmap.getBpp(),
                    null, bitmap.getData());
        }
        else
        {
            byte[] data = CdrBmpDecoder.decode(bitmap, options);
            // If apply reports that the mask was used, the data is built with alpha; otherwise it
            // is built as a plain 32-bit bitmap.
            if (BitmapMask.apply(data, imageMask))
            {
                return BitmapBuilder.createWithAlpha(bitmap.getWidth(), bitmap.getHeight(), data);
            }
            else
            {
                return BitmapBuilder.create((short) bitmap.getWidth(), (short) bitmap.getHeight(), 32, null, data);
            }
        }
    }
}
