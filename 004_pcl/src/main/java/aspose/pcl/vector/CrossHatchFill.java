/*
 * Turns cross-hatch settings into a PCL pattern color. The constructor records spacing, line
 * weight and density, and toPattern builds a new PclCrossHatchPattern from them plus the inherited
 * offset and scale, inside a Color set to the Pattern color space.
 */
package aspose.pcl.vector;

import aspose.pcl.document.Color;
import aspose.pcl.document.PclColorSpaceType;
import aspose.pcl.document.PclCrossHatchPattern;

public class CrossHatchFill extends PatternFill {
    public CrossHatchFill() {
        super(FillType.CROSS_HATCH);
    }

    /**
     * The parameter named scale is stored as density, not as the scale field.
     */
    public CrossHatchFill(float args, float weight, float scale) {
        super(FillType.CROSS_HATCH);
        this.spacing = args;
        this.lineWeight = weight;
        this.density = scale;
    }

    @Override
    public Color toPattern() {
        Color color = new Color();
        color.setColorSpace(PclColorSpaceType.Pattern);
        PclCrossHatchPattern pattern = new PclCrossHatchPattern(
                spacing, lineWeight, density
        );
        pattern.setOffsetX(offset.x);
        pattern.setOffsetY(offset.y);
        pattern.setPatternScale(this.density);
        pattern.setPatternScale(this.scale);
        color.setPattern(pattern);
        return color;
    }
}
