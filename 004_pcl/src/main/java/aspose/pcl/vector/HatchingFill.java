/*
 * Turns hatching settings into a PCL pattern color. toPattern builds a new PclHatchingPattern from
 * the inherited spacing, line weight and density, copies the offset and scale onto it, and returns
 * it inside a Color set to the Pattern color space.
 */
package aspose.pcl.vector;

import aspose.pcl.document.Color;
import aspose.pcl.document.PclColorSpaceType;
import aspose.pcl.document.PclHatchingPattern;

public class HatchingFill extends PatternFill {
    public HatchingFill() {
        super(FillType.HATCHING);
    }

    public HatchingFill(float args, float weight, float scale) {
        super(FillType.HATCHING);
        this.spacing = args;
        this.lineWeight = weight;
        this.density = scale;
    }

    @Override
    public Color toPattern() {
        Color color = new Color();
        color.setColorSpace(PclColorSpaceType.Pattern);
        PclHatchingPattern pattern = new PclHatchingPattern(
                spacing, lineWeight, density
        );
        pattern.setOffsetX(offset.x);
        pattern.setOffsetY(offset.y);
        pattern.setPatternScale(this.scale);
        color.setPattern(pattern);
        return color;
    }
}
