package com.aspose.imaging.internal.imageprocessing;

import com.aspose.imaging.Rectangle;
import com.aspose.imaging.Size;
import com.aspose.imaging.internal.Exceptions.ArgumentNullException;
import com.aspose.imaging.internal.Exceptions.ArgumentOutOfRangeException;
import com.aspose.imaging.internal.conversion.CastHelper;
import com.aspose.imaging.internal.math.MathHelper;
import com.aspose.imaging.internal.colordata.PixelBlock;

/**
 * Per-pixel operations on Argb32 image data.
 */
public final class PixelOps {

    private PixelOps() { 
    	// utility class — prevent instantiation
    }

    // Alpha channel mask of an Argb32 pixel
    public static final int ALPHA_MASK = 0xFF000000;

    // Rec. ITU-R BT.709 perception-based luma coefficients
    public static final double RED_LUMA_WEIGHT = 0.2126;
    public static final float RED_LUMA_WEIGHT_F = (float) RED_LUMA_WEIGHT;
    public static final double GREEN_LUMA_WEIGHT = 0.7152;
    public static final float GREEN_LUMA_WEIGHT_F = (float) GREEN_LUMA_WEIGHT;
    public static final double BLUE_LUMA_WEIGHT = 0.0722;
    public static final float BLUE_LUMA_WEIGHT_F = (float) BLUE_LUMA_WEIGHT;

    /**
     * Applies gamma correction to ARGB32 pixels in-place.
     * Builds three 256-entry look-up tables (one per channel) and remaps
     * every pixel's RGB bytes through them.
     *
     * @param pixels raw ARGB32 pixel data to modify
     * @param rGamma red channel gamma
     * @param gGamma green channel gamma
     * @param bGamma blue channel gamma
     */
    public static void applyGamma(int[] pixels, float rGamma, float gGamma, float bGamma) {
        // Exponent is 1 / gamma: gamma above 1 brightens mid-tones. Example: gamma 2.2 maps 128 to
        // about 186. The min caps each entry at 255 before the byte narrowing.
        byte[] rLut = new byte[256];
        byte[] gLut = new byte[256];
        byte[] bLut = new byte[256];

        for (int i = 0; i < 256; i++) {
            rLut[i] = (byte)MathHelper.min(255, CastHelper.castToInt(
                    255.0 * MathHelper.pow(i / 255D, 1.0 / rGamma) + 0.5));
            gLut[i] = (byte)MathHelper.min(255, CastHelper.castToInt(
                    255.0 * MathHelper.pow(i / 255D, 1.0 / gGamma) + 0.5));
            bLut[i] = (byte)MathHelper.min(255, CastHelper.castToInt(
                    255.0 * MathHelper.pow(i / 255D, 1.0 / bGamma) + 0.5));
        }

        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            // Alpha is kept. The & 0xff undoes sign extension of the byte table entries above 127.
            pixels[i] = (pixel & ALPHA_MASK)
                    | ((int)rLut[(pixel >> 16) & 0xff] & 0xff) << 16
                    | ((int)gLut[(pixel >> 8) & 0xff] & 0xff) << 8
                    | (int)bLut[pixel & 0xff] & 0xff;
        }
    }

    /**
     * Adjusts color brightness, modifies source image data
     *
     * @param pixels
     * 				Array of signed Argb32 pixels for modification
     * @param brightness
     *              The brightness change value. Should be between -255 (to decrease to minimum) and 255 (to increase to maximum)
     */
    public static void adjustBrightness(int[] pixels, int brightness)
    {
        // checking parameter correctness
        if (brightness < -255)
            brightness = -255;
        else if (brightness > 255)
            brightness = 255;

        // looping through pixels and changing brightness
        for (int x = 0; x < pixels.length; x++)
        {
            int pixel = pixels[x];

            // Each channel moves by the same amount and is clamped to 0..255. Example: 200 + 100
            // gives 255, 30 - 100 gives 0.
            int r = ((pixel >> 16) & 0xff) + brightness;
            if (r < 0)
                r = 0;
            else if (r > 255)
                r = 255; 

            int g = ((pixel >> 8) & 0xff) + brightness;
            if (g < 0)
                g = 0;
            else if (g > 255)
                g = 255; 
            
            int b = (pixel & 0xff) + brightness;
            if (b < 0)
                b = 0;
            else if (b > 255)
                b = 255; 
            
            // Alpha is left unchanged.
            pixels[x] = (pixel & ALPHA_MASK) | ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff);
        }
    }

    /**
     * Adjusts color contrast, modifies source image data
     * 
     * @param pixels
     * 				Array of signed Argb32 pixels data for modification
     * @param contrast
     *              The contrast change value. Should be between -100 (to decrease to minimum) and 100 (to increase to maximum)
     */
    public static void adjustContrast(int[] pixels, float contrast) {
        // checking parameter correctness
        if (contrast < -100.0f)
            contrast = -100.0f;
        else if (contrast > 100.0f)
            contrast = 100.0f;

        // Maps -100..100 to a factor 0..2, then squares it to 0..4. Example: 50 gives 1.5, then
        // 2.25; 0 gives 1, which leaves pixels unchanged.
        contrast = (100.0f + contrast) / 100.0f;
        contrast *= contrast;
		
		for(int x = 0; x < pixels.length; x++) {
			int pixel = pixels[x];
			
			float r = (((pixel >> 16) & 0xff) / 255.0f);
			float g = (((pixel >> 8) & 0xff) / 255.0f);
			float b = ((pixel & 0xff) / 255.0f);

			// Stretches each channel around mid-grey 0.5. A factor of 0 turns every channel into
			// 127.5.
			float rr = (r - 0.5f) * contrast + 0.5f;
			rr = rr * 255.0f;
			float rg = (g - 0.5f) * contrast + 0.5f;
			rg = rg * 255.0f;
			float rb = (b - 0.5f) * contrast + 0.5f;
			rb = rb * 255.0f;
			
            // Clamp before castToByte so every value fits 0..255.
            if (rr < 0.0f) rr = 0.0f; else if (rr > 255.0f) rr = 255.0f;
            if (rg < 0.0f) rg = 0.0f; else if (rg > 255.0f) rg = 255.0f;
            if (rb < 0.0f) rb = 0.0f; else if (rb > 255.0f) rb = 255.0f;
			
            pixels[x] = (pixel & ALPHA_MASK) | 
            		((CastHelper.castToByte(rr) & 0xff) << 16) |
            		((CastHelper.castToByte(rg) & 0xff) << 8) |
            		((CastHelper.castToByte(rb) & 0xff));
        }
    }

    /**
     * Computes the threshold by Otsu's method.
     * @param data image data as 2D array of Argb32 representations
     * @return
     *      returns the optimal threshold by otsu method.
     */
    public static byte computeOtsuThreshold(int[][] data) {
        int[] pixelHistogram = new int[256];
        int size = 0;
        for (int[] row : data) {
            for (int pixel : row) {
                // The weights sum to 1, so luma stays within 0..255, the histogram's index range.
                int c = CastHelper.castToInt(RED_LUMA_WEIGHT * ((pixel >> 16) & 0xff) +
                        GREEN_LUMA_WEIGHT * ((pixel >> 8) & 0xff) +
                        BLUE_LUMA_WEIGHT * (pixel & 0xff));
                pixelHistogram[c]++;
            }
            // Counts each row's own length, so rows may differ in length.
            size += row.length;
        }
        return findOtsuThreshold(pixelHistogram, size);
    }

    /**
     * Computes the threshold by Otsu's method.
     * @param hist pixels histogram in form of array of integer numbers from 0 to 255.
     * @param size total number of pixels in the histogram
     * @return
     *      returns the optimal threshold by otsu method.
     */
    public static byte findOtsuThreshold(int[] hist, int size) {
        // The total intensity, so the foreground mean can be found as (sum - sumB) / wF without a
        // second pass.
        float sum = 0;
        for (int t = 0; t < hist.length; t++) {
            sum += t * hist[t];
        }
        float sumB = 0;
        int wB = 0;
        float threshold = 0;
        float maxVariance = 0;
        // For each t, the background is bins 0..t and the foreground is the rest. The t that
        // maximises wB * wF * (mB - mF)^2 is kept.
        for (int t = 0; t < hist.length; t++) {
            wB += hist[t];

            // Skips leading empty bins; mB would otherwise divide by zero.
            if (wB == 0) {
                continue;
            }

            int wF = size - wB;
            // Once every pixel is in the background, no later t can split the image.
            if (wF == 0) {
                break;
            }
            sumB += (float)(t * hist[t]);

            float mB = sumB / wB;
            float mF = (sum - sumB) / wF;
            float betweenClassVariance = (float) wB * wF * (mB - mF) * (mB - mF);

            // Strict > keeps the lowest t on ties. An image with a single grey level never beats
            // 0, so it returns 0.
            if (betweenClassVariance > maxVariance) {
                maxVariance = betweenClassVariance;
                threshold = t;
            }
        }
        // Values above 127 come back negative; callers read them with & 0xff.
        return (byte) threshold;
    }

    /**
     * Converts signed Argb32 pixels to grayscale representation
     * @param pixels pixels to be transformed to grayscale
     */
    public static void toGrayscale(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int argb32 = pixels[i];
            // modify by pixel value
            byte c = CastHelper.castToByte(RED_LUMA_WEIGHT * ((argb32 >> 16) & 0xFF) + GREEN_LUMA_WEIGHT * ((argb32 >> 8) & 0xFF) +
                    BLUE_LUMA_WEIGHT * (argb32 & 0xFF));

            // The grey value goes into all three channels and alpha is kept. Later code reads the
            // grey from the low byte.
            pixels[i] = (argb32 & ALPHA_MASK)
                    | ((c & 0xFF) << 16)
                    | ((c & 0xFF) << 8)
                    |  (c & 0xFF);
        }
    }

	/**
	 * Applies Bradley adaptive thresholding to the given pixel blocks in-place,
	 * turning every pixel black or white.
	 */
	public static void applyAdaptiveThreshold(PixelBlock[] colors
		   , Size imageAreaSize , double t, int windowSize) {
		// Rejects a null block array before any pixels are touched.
		if (colors == null) {
			throw new ArgumentNullException("colors");
		}
		
		// checking rectangles correctness
        Rectangle imageRect = Rectangle.getEmpty();
        // Blocks must arrive as row-major tiles. A block at left 0 starts a new row at the current
        // union's bottom; any other block must end on that same bottom. Example: (0,0,100,10) then
        // (100,0,50,10) passes.
        for (PixelBlock rawData : colors)
        {
        	Rectangle rect = rawData.getBounds();
            if (rect.getLeft() == 0 && rect.getTop() != imageRect.getBottom() ||
                    rect.getLeft() > 0 && rect.getBottom() != imageRect.getBottom())
            {
                throw new ArgumentOutOfRangeException("colors", "Next rectangle is not adjacent to previous one.");
            }
            // The union grows to the total area the blocks cover.
            Rectangle.union(imageRect, rect).CloneTo(imageRect);
        }

        // checking whether the image area size is within the bounds of the image.
        if (imageAreaSize.getWidth() > imageRect.getWidth() || imageAreaSize.getHeight() > imageRect.getHeight()
                || imageAreaSize.getWidth() <= 0 || imageAreaSize.getHeight() <= 0)
        {
            throw new ArgumentOutOfRangeException("imageAreaSize", "Parameter is incorrect due to too big or too small area size.");
        }
        // -1 asks for the default window. Any other value must be above 1 and no larger than
        // either image dimension.
        if ((windowSize <= 1 && windowSize != -1) || ((windowSize > imageRect.getWidth()) || (windowSize > imageRect.getHeight())))
      
        {
            throw new ArgumentOutOfRangeException("windowSize", "Parameter is incorrect due to too big value or is negative.");
        }

        // A t outside 0..1 is quietly replaced by 0.15.
        if(t < 0.0 || t > 1.0) t = 0.15;//set default t if value is incorrect
        int w = imageAreaSize.getWidth();
        int h = imageAreaSize.getHeight();
        // default window size
        int s = windowSize;
        // s is the distance from the centre to the window edge. Default: width / 8 forced odd, at
        // least 3, then halved. Example: width 100 gives 13, so s = 6; width 16 gives 3, so s = 1.
        if(windowSize == -1) s = MathHelper.max(3, (imageAreaSize.getWidth() / 8) | 1) / 2;

        // bradley adaptive thresholding algorithm preparation
        int area = 0;
        for (PixelBlock rawData : colors)
        {
            int[] colorsDatum = rawData.getPixels();
            // Converts each block in place, so the low byte holds the grey value read below.
            PixelOps.toGrayscale(colorsDatum);
            area += colorsDatum.length;
        }
        // Each block's pixels are placed at their image coordinates within the area, so later
        // lookups can use y * w + x.
        int[] pixels = new int[area];//gray values of the whole image
        for (PixelBlock rawData : colors)
        {
            int[] colorsDatum = rawData.getPixels();

            Rectangle bounds = rawData.getBounds();
            for (int i = 0; i < colorsDatum.length; i++)
            {
                int px = bounds.getLeft() + i % bounds.getWidth();
                int py = bounds.getTop() + i / bounds.getWidth();
                if (px < w && py < h)
                    pixels[py * w + px] = colorsDatum[i] & 0xff;
            }
        }

        // Integral image: sums[j * w + i] is the total of columns 0..i over rows 0..j. A running
        // column sum is added to the entry on the left. Example: for [1,2;3,4] the entries are 1,
        // 3, 4, 10.
        int[] sums = new int[area];
        for (int i = 0; i < w; i++) {
            int sum = 0;
            for (int j = 0; j < h; j++) {
                int index = j * w + i; // 2D coordinates to 1D array index
                sum += pixels[index];//saving sum of the column
                sums[index] = (i == 0) ? sum : sums[index - 1] + sum;
            }
        }
        int z;
        // applying the threshold
        for (PixelBlock item_rawData : colors)
        {
        	int leftBound = MathHelper.max(item_rawData.getBounds().getLeft(), 0);
        	int rightBound = MathHelper.min(item_rawData.getBounds().getRight(), w);
            int topBound = MathHelper.max(item_rawData.getBounds().getTop (),0);
            int bottomBound = MathHelper.min(item_rawData.getBounds().getBottom(), h);
        
            // z walks each block's own array, row-major within its bounds clipped to w and h.
            z = 0;
            int[] colors2 = item_rawData.getPixels();
            for (int y = topBound; y < bottomBound; y++) {
                z = (y - item_rawData.getBounds().getTop()) * item_rawData.getBounds().getWidth()
                        + leftBound - item_rawData.getBounds().getLeft();
                for (int x = leftBound; x < rightBound; x++) {
                    // The window is clamped to the image. x0 and y0 sit one before its edges for
                    // the inclusion-exclusion lookup and stop at 0.
                    int x1 = x - s < 0 ? 0 : x - s;
                    int x2 = x + s >= w ? w - 1 : x + s;
                    int x0 = x1 - 1 < 0 ? 0 : x1 - 1;
                    int index = y * w + x;
                    int y1 = y - s < 0 ? 0 : y - s;
                    int y2 = y + s >= h ? h - 1 : y + s;
                    int y0 = y1 - 1 < 0 ? 0 : y1 - 1;
                    int count = (x2 - x1) * (y2 - y1);
                    int sum = sums[y2 * w + x2] - sums[y0 * w + x2] - sums[y2 * w + x0] + sums[y0 * w + x0];//getting region sum
                    // A pixel goes black when it is at most (1 - t) times the window mean.
                    // Example: t = 0.15 and mean 100 make 85 or darker black.
                    int pixelValue = count * pixels[index] <= CastHelper.convertToInt(sum * (1.0 - t)) ? 0 : 255;
                    // Alpha is kept and every channel is set to 0 or 255.
                    colors2[z] = (colors2[z] >> 24 & 0xFF) << 24 | pixelValue << 16
                            | pixelValue << 8
                            | pixelValue;
                    z++;
                }
            }
        }

	}

}
