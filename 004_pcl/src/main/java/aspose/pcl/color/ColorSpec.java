/*
 * Holds the color state of one color specification: a palette, its color space, per-component
 * ranges and the raw settings that ColorSpecFactory decodes into it. In direct mode the palette is
 * used as it is. Otherwise components are staged through the pending setters and written into a
 * palette slot by commitColor, clamped to the min/max ranges. getColor reads the slot chosen by
 * colorIndex and tags it with the color space. setPalette decides direct mode from the palette's
 * class, and while direct mode is on, equals and hashCode compare only color space and palette.
 */
package aspose.pcl.color;

import aspose.pcl.document.Color;
import aspose.pcl.document.PclColorSpaceType;
import aspose.pcl.model.DefaultPalette;
import aspose.pcl.model.Palette;

import java.util.Arrays;

public class ColorSpec {

    /**
     * Drives two behaviors: when true, commitColor does nothing and equality looks only at color
     * space, palette and this flag. setPalette overwrites it on every call.
     */
    boolean directMode = true;

    /**
     * Set by readTreatment's selector 4 and compared with != in equals.
     */
    ColorTreatment treatment;

    /**
     * Starts as the default palette; ColorSpecFactory swaps it through setPalette.
     */
    Palette palette = new DefaultPalette();
    PclColorSpaceType colorSpace = PclColorSpaceType.RGB;

    /**
     * Lower and upper bounds for the X, Y and Z components. commitColor clamps pending values into
     * them, and ColorSpecFactory loads them according to the color space, for example 0 to 100 on
     * X for CIE Lab.
     */
    float minX = 0.0f;
    float maxX = 255.0f;

    float minY = 0.0f;
    float maxY = 255.0f;

    float minZ = 0.0f;
    float maxZ = 255.0f;

    int bitsPerComponent = 1;
    int componentCount = 1;

    PixelEncodingMode encodingMode = PixelEncodingMode.INDEXED_BY_PLANE;

    float offset = 0.0f;

    float[] primaryX;
    float[] primaryY;

    float[] transformMatrix;

    float rangeA;
    float rangeB;

    float[] gammaX;
    float[] gammaY;

    ColorLookupTable colorTable;

    RenderAlgorithm renderAlgorithm;

    PixelPlane[] planes;

    /**
     * Start and end indexes are set by readTreatment selectors 1 and 0, and both feed equals and
     * hashCode.
     */
    int startIndex = 0;

    int endIndex = 0;

    ScalingAlgorithm scalingAlgorithm;

    /**
     * Components staged for the next commitColor. They start at -1, which the default minimum of 0
     * clamps up, and are reset to 0 after each commit.
     */
    float pendingX = -1.0f;
    float pendingY = -1.0f;
    float pendingZ = -1.0f;

    FinishMode finishMode = FinishMode.MATTE;

    boolean enabled = false;

    /**
     * Palette slot read by getColor; copySettingsTo and the two-argument constructor carry it
     * over.
     */
    int colorIndex = 0;

    /**
     * When the palette entry equals this color, getColor returns this instance instead of the
     * palette's entry.
     */
    Color cachedColor;

    // ESC &b#M: 1 prints the page in monochrome
    boolean orientation;

    // ESC *t#I: gamma correction
    float resolution;

    /**
     * Any field a constructor does not set keeps its initializer, so a new spec starts with the
     * default palette, RGB space and 0 to 255 ranges.
     */
    public ColorSpec(boolean directMode) {
        this.directMode = directMode;
    }

    public ColorSpec(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public ColorSpec(boolean directMode, int colorIndex) {
        this.directMode = directMode;
        this.colorIndex = colorIndex;
    }

    /**
     * Copies only the finish mode, enabled flag, color index and cached color. The target's
     * palette, ranges and decoded settings are untouched, and both specs then share the same
     * cachedColor object.
     */
    public void copySettingsTo(ColorSpec other) {
        other.finishMode = this.finishMode;
        other.enabled = this.enabled;
        other.colorIndex = this.colorIndex;
        other.cachedColor = this.cachedColor;
    }

    /**
     * Example with 0 to 255 ranges: pending (300, -5, 12.7) is clamped to (255, 0, 12.7) and
     * stored as Color(255, 0, 12), because the int cast truncates. The pending values are then
     * zeroed, so a second commit with no new setters writes (0, 0, 0) into the slot.
     */
    public void commitColor(int colorIndex) {
        // In direct mode the pending values are left exactly as they are.
        if (this.directMode) {
            return;
        }
        if (this.pendingX < this.minX) {
            this.pendingX = this.minX;
        } else if (this.pendingX > this.maxX) {
            this.pendingX = this.maxX;
        }

        if (this.pendingY < this.minY) {
            this.pendingY = this.minY;
        } else if (this.pendingY > this.maxY) {
            this.pendingY = this.maxY;
        }

        if (this.pendingZ < this.minZ) {
            this.pendingZ = this.minZ;
        } else if (this.pendingZ > this.maxZ) {
            this.pendingZ = this.maxZ;
        }

        this.palette.setColor(new Color((int) this.pendingX, (int) this.pendingY, (int) this.pendingZ), colorIndex);

        this.pendingX = 0;
        this.pendingY = 0;
        this.pendingZ = 0;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    /**
     * The palette's getColor resolves colorIndex. When the entry differs from cachedColor, this
     * spec's color space is written onto the object the palette returned before handing it out.
     */
    public Color getColor() {
        Color color = this.palette.getColor(colorIndex);

        if (this.cachedColor != null && color.equals(this.cachedColor)) {
            return this.cachedColor;
        }

        color.setColorSpace(this.colorSpace);
        return color;
    }

    public void setTreatment(ColorTreatment treatment) {
        this.treatment = treatment;
    }

    public Palette getPalette() {
        return this.palette;
    }

    /**
     * A null argument or an equal palette keeps the current instance, but directMode is still
     * recomputed. Indexed, red-green and ColorModel palettes switch it off; anything else,
     * including null, switches it on.
     */
    public void setPalette(Palette palette) {
        if (palette != null && !palette.equals(this.palette)) {
            this.palette = palette;
        }

        if (palette instanceof IndexedPalette || palette instanceof RedGreenPalette || palette instanceof ColorModel) {
            this.directMode = false;
        } else {
            this.directMode = true;
        }
    }

    public PclColorSpaceType getColorSpace() {
        return this.colorSpace;
    }

    public void setColorSpace(PclColorSpaceType colorSpace) {
        this.colorSpace = colorSpace;
    }

    public float getMinX() {
        return this.minX;
    }

    public void setMinX(float minX) {
        this.minX = minX;
    }

    public float getMaxX() {
        return this.maxX;
    }

    public void setMaxX(float maxX) {
        this.maxX = maxX;
    }

    public float getMinY() {
        return this.minY;
    }

    public void setMinY(float minY) {
        this.minY = minY;
    }

    public float getMaxY() {
        return this.maxY;
    }

    public void setMaxY(float maxY) {
        this.maxY = maxY;
    }

    public float getMinZ() {
        return this.minZ;
    }

    public void setMinZ(float minZ) {
        this.minZ = minZ;
    }

    public float getMaxZ() {
        return this.maxZ;
    }

    public void setMaxZ(float maxZ) {
        this.maxZ = maxZ;
    }


    public int getBitsPerComponent() {
        return this.bitsPerComponent;
    }

    public void setBitsPerComponent(int bitsPerComponent) {
        this.bitsPerComponent = bitsPerComponent;
    }

    public int getComponentCount() {
        return this.componentCount;
    }

    public void setComponentCount(int componentCount) {
        this.componentCount = componentCount;
    }


    public PixelEncodingMode getEncodingMode() {
        return this.encodingMode;
    }

    public void setEncodingMode(PixelEncodingMode encodingMode) {
        this.encodingMode = encodingMode;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }


    public void setRangeA(float rangeA) {
        this.rangeA = rangeA;
    }

    public void setRangeB(float rangeB) {
        this.rangeB = rangeB;
    }

    public void setColorTable(ColorLookupTable colorTable) {
        this.colorTable = colorTable;
    }

    public void setRenderAlgorithm(RenderAlgorithm renderAlgorithm) {
        this.renderAlgorithm = renderAlgorithm;
    }

    public void setPlanes(PixelPlane[] planes) {
        this.planes = planes;
    }

    public void setPendingX(float pendingX) {
        this.pendingX = pendingX;
    }

    public void setPendingY(float pendingY) {
        this.pendingY = pendingY;
    }

    public void setPendingZ(float pendingZ) {
        this.pendingZ = pendingZ;
    }

    public void setOrientation(boolean orientation) {
        this.orientation = orientation;
    }

    public void setResolution(float resolution) {
        this.resolution = resolution;
    }

    public void setFinishMode(FinishMode finishMode) {
        this.finishMode = finishMode;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public void setScalingAlgorithm(ScalingAlgorithm scalingAlgorithm) {
        this.scalingAlgorithm = scalingAlgorithm;
    }

    public void setPrimaryX(float[] primaryX) {
        this.primaryX = primaryX;
    }

    public void setPrimaryY(float[] primaryY) {
        this.primaryY = primaryY;
    }

    public void setGammaX(float[] gammaX) {
        this.gammaX = gammaX;
    }

    public void setGammaY(float[] gammaY) {
        this.gammaY = gammaY;
    }

    public void setTransformMatrix(float[] transformMatrix) {
        this.transformMatrix = transformMatrix;
    }

    /**
     * Deep-copies the palette, the float arrays, the color table, the planes and the cached color,
     * so the copy can be edited independently. Treatment, render and scaling algorithms are
     * assigned by reference. orientation and resolution are not copied and stay at false and 0 in
     * the copy.
     */
    @Override
    public Object clone() {
        ColorSpec spec = new ColorSpec(this.directMode, this.colorIndex);
        spec.treatment = this.treatment;
        spec.palette = (Palette) this.palette.clone();
        spec.minX = this.minX;
        spec.maxX = this.maxX;

        spec.minY = this.minY;
        spec.maxY = this.maxY;

        spec.minZ = this.minZ;
        spec.maxZ = this.maxZ;

        spec.colorSpace = this.colorSpace;

        spec.bitsPerComponent = this.bitsPerComponent;
        spec.componentCount = this.componentCount;

        spec.encodingMode = this.encodingMode;

        spec.offset = this.offset;

        if (this.primaryX != null) {
            spec.primaryX = Arrays.copyOf(this.primaryX, this.primaryX.length);
        }
        if (this.primaryY != null) {
            spec.primaryY = Arrays.copyOf(this.primaryY, this.primaryY.length);
        }

        if (this.transformMatrix != null) {
            spec.transformMatrix = Arrays.copyOf(this.transformMatrix, this.transformMatrix.length);
        }

        spec.rangeA = this.rangeA;
        spec.rangeB = this.rangeB;

        if (this.gammaX != null) {
            spec.gammaX = Arrays.copyOf(this.gammaX, this.gammaX.length);
        }

        if (this.gammaY != null) {
            spec.gammaY = Arrays.copyOf(this.gammaY, this.gammaY.length);
        }

        if (this.colorTable != null) {
            spec.colorTable = (ColorLookupTable) this.colorTable.clone();
        }

        spec.renderAlgorithm = this.renderAlgorithm;

        // An empty planes array is not copied, so the copy's planes stay null.
        if (this.planes != null && this.planes.length > 0) {
            spec.planes = new PixelPlane[this.planes.length];
            int idx = 0;
            for (PixelPlane plane : this.planes) {
                spec.planes[idx++] = (PixelPlane) plane.clone();
            }
        }
        spec.startIndex = this.startIndex;
        spec.endIndex = this.endIndex;
        spec.scalingAlgorithm = this.scalingAlgorithm;
        spec.pendingX = this.pendingX;
        spec.pendingY = this.pendingY;
        spec.pendingZ = this.pendingZ;
        spec.finishMode = this.finishMode;
        spec.enabled = this.enabled;
        if (this.cachedColor != null) {
            spec.cachedColor = (Color) this.cachedColor.clone();
        }
        return spec;
    }

    /**
     * Mirrors equals: in direct mode only color space and palette feed the hash, so specs that are
     * equal there hash alike. The 1231/1237 pair matches what Boolean.hashCode gives for true and
     * false.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        result = prime * result + ((this.colorSpace == null) ? 0 : this.colorSpace.hashCode());
        result = prime * result + ((this.palette == null) ? 0 : this.palette.hashCode());
        if (this.directMode) {
            return result;
        }


        result = prime * result + this.componentCount;
        result = prime * result + this.bitsPerComponent;
        result = prime * result + ((this.colorTable == null) ? 0 : this.colorTable.hashCode());
        result = prime * result + ((this.colorSpace == null) ? 0 : this.colorSpace.hashCode());
        result = prime * result + ((this.treatment == null) ? 0 : this.treatment.hashCode());
        result = prime * result + Arrays.hashCode(this.planes);
        result = prime * result + Float.floatToIntBits(this.offset);
        result = prime * result + this.endIndex;
        result = prime * result + Float.floatToIntBits(this.maxX);
        result = prime * result + Float.floatToIntBits(this.maxY);
        result = prime * result + Float.floatToIntBits(this.maxZ);
        result = prime * result + Float.floatToIntBits(this.minX);
        result = prime * result + Float.floatToIntBits(this.minY);
        result = prime * result + Float.floatToIntBits(this.minZ);
        result = prime * result
                + ((this.palette == null) ? 0 : this.palette.hashCode());
        result = prime * result + (this.encodingMode == null ? 0 : this.encodingMode.hashCode());
        result = prime * result + (this.renderAlgorithm == null ? 0 : this.renderAlgorithm.hashCode());
        result = prime * result + this.startIndex;
        result = prime * result + (this.directMode ? 1231 : 1237);
        result = prime * result + Float.floatToIntBits(this.rangeA);
        result = prime * result + Float.floatToIntBits(this.rangeB);

        return result;
    }

    /**
     * Fields outside the checks below do not affect equality: colorIndex, pending components,
     * finish mode, enabled flag, cached color, gamma, primaries and transform matrix. Specs that
     * point at different palette slots can therefore still be equal. Color space and treatment are
     * compared with !=.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        ColorSpec other = (ColorSpec) o;
        if (this.colorSpace != other.colorSpace) {
            return false;
        }

        if (this.palette == null ? other.palette != null : !this.palette.equals(other.palette)) {
            return false;
        }

        if (this.directMode != other.directMode) {
            return false;
        }

        if (this.directMode) {
            return true;
        }

        if (this.componentCount != other.componentCount) {
            return false;
        }

        if (this.bitsPerComponent != other.bitsPerComponent) {
            return false;
        }

        if (this.colorTable == null ? other.colorTable != null : !this.colorTable.equals(other.colorTable)) {
            return false;
        }

        if (this.treatment != other.treatment) {
            return false;
        }

        // Arrays.equals compares planes element by element with PixelPlane.equals and treats two
        // null arrays as equal.
        if (!Arrays.equals(this.planes, other.planes)) {
            return false;
        }

        if (Float.floatToIntBits(this.offset) != Float.floatToIntBits(other.offset)) {
            return false;
        }

        if (this.endIndex != other.endIndex) {
            return false;
        }

        if (this.maxX != other.maxX) {
            return false;
        }

        if (this.maxY != other.maxY) {
            return false;
        }

        if (this.maxZ != other.maxZ) {
            return false;
        }

        if (this.minX != other.minX) {
            return false;
        }

        if (this.minY != other.minY) {
            return false;
        }

        if (this.minZ != other.minZ) {
            return false;
        }

        if (this.palette == null) {
            if (other.palette != null) {
                return false;
            }
        } else if (!this.palette.equals(other.palette)) {
            return false;
        }
        if (this.encodingMode != other.encodingMode) {
            return false;
        }
        if (this.renderAlgorithm != other.renderAlgorithm) {
            return false;
        }
        if (this.startIndex != other.startIndex) {
            return false;
        }
        if (Float.floatToIntBits(this.rangeA) != Float.floatToIntBits(other.rangeA)) {
            return false;
        }
        if (Float.floatToIntBits(this.rangeB) != Float.floatToIntBits(other.rangeB)) {
            return false;
        }

        return true;
    }

}
