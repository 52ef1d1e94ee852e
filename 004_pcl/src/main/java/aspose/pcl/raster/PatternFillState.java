/*
 * Keeps pattern-fill state: the selected pattern id, user-defined bitmap patterns keyed by id, an
 * inversion flag, the last chosen pattern type and the fill built from it. defineUserPattern
 * parses a bitmap and stores it under the selected id. setPatternType or createPattern turn the id
 * and a type into an ImageFill, and applyPattern runs colours through the current fill. Most
 * methods act on patternId, so setPatternId must come before defining, removing, flagging or
 * creating a pattern.
 */
package aspose.pcl.raster;

import aspose.pcl.document.Color;
import aspose.pcl.model.PatternType;
import aspose.pcl.render.BitmapUtils;
import aspose.pcl.vector.CrossHatchPattern;
import aspose.pcl.vector.ImageFill;
import aspose.pcl.vector.ImagePattern;
import aspose.pcl.vector.ShadingFactory;
import aspose.pcl.vector.SolidFill;
import com.aspose.foundation.base.ByteReader;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PatternFillState
{
    /**
     * Spacing used when the header has no spacing fields; only format 20 patterns reach the
     * scaling step.
     */
    private int resolution = 300;
    private int patternId;
    /**
     * Applied as the mirrored flag only when a non-solid fill is created; changing it leaves the
     * existing current fill as it is.
     */
    private boolean inverted = false;
    private Map<Integer, ImagePattern> userPatterns = new HashMap<>();
    private ImageFill currentPattern = new SolidFill();
    /**
     * Never holds CURRENT, since setPatternType filters it out, so the CURRENT branch of
     * createPattern recurses only one level.
     */
    private PatternType patternType = PatternType.SOLID_BLACK;

    public void defineUserPattern(byte[] pattern)
    {
        if (pattern == null)
            return;
        ByteReader reader = new ByteReader(pattern);
        int format = reader.readByte() & 0xFF;
        // skip the remaining header bytes
        reader.readByte();
        reader.readByte();
        reader.readByte();
        int height = reader.readShort();
        int width = reader.readShort();
        // The header is eight bytes: format, three skipped bytes, height and width; format 20 adds
        // two spacing shorts, making twelve.
        int offset = 8;
        int spacingX = resolution, spacingY = resolution;
        if (format == 20)
        {
            spacingX = reader.readShort();
            spacingY = reader.readShort();
            offset += 4;
        }
        byte[] bitmap = reader.readBytes(pattern.length - offset);
        // Width is rounded up to whole bytes: width 10 gives paddedWidth 16.
        int paddedWidth = width / 8;
        if (paddedWidth * 8 < width)
            paddedWidth++;
        paddedWidth *= 8;
        //Padding
        if (bitmap.length < paddedWidth * height / 8)
            bitmap = Arrays.copyOf(bitmap, paddedWidth * height / 8);

        // The scaled bitmap has rows of (int) (paddedWidth * rx) pixels, padded to whole bytes, and
        // (int) (height * ry) rows; when it cannot be scaled the same array comes back.
        if (format == 20 && (spacingX != 300 || spacingY != 300))
        {
            byte[] scaled = BitmapUtils.scaleBits(bitmap, paddedWidth, height, 300f / spacingX, 300f / spacingY);
            if (scaled != bitmap)
            {
                // Spacing 600 gives scale 0.5, turning paddedWidth 24 into 12, rounded up to 16;
                // spacingY 150 doubles height 16 to 32.
                paddedWidth = ((int) (paddedWidth * (300f / spacingX)) + 7) / 8 * 8;
                height = (int) (height * (300f / spacingY));
            }
            bitmap = scaled;
        }

        ImagePattern patternDesc = new ImagePattern(patternId, paddedWidth, height, bitmap);
        // Replaces any pattern already stored under this id; the current fill is not rebuilt here.
        userPatterns.put(patternId, patternDesc);
        patternType = PatternType.USER_DEFINED;
    }

    public void setPatternOrigin(float x, float y)
    {
        if (currentPattern != null)
            currentPattern.setOrigin(new Point2D.Float(x, y));
    }

    public void setPatternRotation(int rotation)
    {
        if (currentPattern != null)
            currentPattern.setRotation(rotation);
    }

    public void setInverted(boolean isInverted)
    {
        inverted = isInverted;
    }

    public void clearPatterns()
    {
        userPatterns.clear();
        // With no current fill, the origin and rotation setters do nothing and applyPattern passes
        // colours through unchanged.
        currentPattern = null;
    }

    public void removeEmptyPatterns()
    {
        // Removing through the iterator avoids ConcurrentModificationException while walking the
        // keys; patterns flagged smooth are dropped.
        Iterator<Integer> it = userPatterns.keySet().iterator();

        while (it.hasNext())
        {
            int patternID = it.next();
            if (userPatterns.get(patternID).isSmooth())
                it.remove();
        }
        if (currentPattern != null && currentPattern.isSmooth())
            currentPattern = null;
    }

    public void removeUserPattern()
    {
        userPatterns.remove(patternId);
        if (currentPattern != null && currentPattern.getKind() == patternId)
            currentPattern = null;
    }

    public void setPatternFlag(boolean isSmooth)
    {
        // Only the user pattern under the selected id is flagged; the current fill changes too
        // only when it is that same object.
        ImageFill patternDesc = userPatterns.get(patternId);
        if (patternDesc != null)
            patternDesc.setSmooth(isSmooth);
    }

    public void setPatternId(int newValue)
    {
        patternId = newValue;
    }

    public ImageFill getUserPattern(int id)
    {
        return userPatterns.get(id);
    }

    public ImageFill getCurrentPattern()
    {
        return currentPattern;
    }

    public void setPatternType(PatternType newValue)
    {
        if (newValue != PatternType.CURRENT)
            patternType = newValue;
        currentPattern = createPattern(newValue);
    }

    public ImageFill createPattern(PatternType type)
    {
        ImageFill pattern = null;
        if (type.equals(PatternType.SOLID_BLACK))
            pattern = new SolidFill();
        else if (type.equals(PatternType.SOLID_WHITE))
            pattern = new SolidFill(true);
        else
        {
            switch (type)
            {
                case CROSS_HATCH:
                    pattern = CrossHatchPattern.create(patternId);
                    break;
                case SHADING:
                    pattern = ShadingFactory.create(patternId);
                    break;
                case USER_DEFINED:
                    // The stored object itself is returned, so later setMirrored, setColor or
                    // setOrigin calls change the pattern kept in the map.
                    pattern = userPatterns.get(patternId);
                    break;
                case CURRENT:
                    // Rebuilds the fill from the last non-CURRENT type and, as a side effect,
                    // makes it the current fill.
                    currentPattern = createPattern(patternType);
                    pattern = currentPattern;
                    break;
            }
            // An unknown id, or a type with no case, falls back to the same solid fill that
            // SOLID_BLACK gives.
            if (pattern == null)
                pattern = new SolidFill();
            else
                pattern.setMirrored(inverted);
        }

        return pattern;
    }

    public Color applyPattern(Color color)
    {
        // With no current pattern (all patterns deleted) the colour is used as it is.
        if (currentPattern == null)
            return color;
        currentPattern.setColor(color);
        return currentPattern.getColor();
    }
}
