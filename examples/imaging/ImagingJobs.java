package imaging;

import com.aspose.imaging.Image;
import com.aspose.imaging.RasterImage;
import com.aspose.imaging.Rectangle;
import com.aspose.imaging.Size;
import com.aspose.imaging.internal.colordata.PixelBlock;
import com.aspose.imaging.internal.deskew.SkewDetector;
import com.aspose.imaging.internal.imageprocessing.AutoCropProcessor;
import com.aspose.imaging.internal.imageprocessing.ImageShiftProcessor;
import com.aspose.imaging.internal.imageprocessing.PixelOps;
import com.aspose.imaging.internal.pixelprocessing.RectangleProcessing;
import com.aspose.imaging.system.io.MemoryStream;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Example for the 003 imaging internals: loads a PNG (by default the skewed page beside this
 * file), then prints its auto-crop bounds, its skew angle, the results of the pixel operations on
 * the cropped area, and the bounds after shifting the content to the top-left corner.
 */
public class ImagingJobs {

    public static void main(String[] args) throws Exception {
        String path = args.length > 0 ? args[0] : "examples/imaging/skewed-page.png";
        RasterImage image = (RasterImage) Image.loadFromStream(new MemoryStream(Files.readAllBytes(Paths.get(path))));
        System.out.println("image: " + path + " " + image.getBounds());

        // Auto-crop: the top-left pixel is taken as the background colour.
        int background = image.loadArgb32Pixels(new Rectangle(0, 0, 1, 1))[0];
        Rectangle crop = autoCrop(image, background);
        System.out.println("auto-crop bounds: " + crop);
        if (crop.isEmpty()) {
            System.out.println("the image holds only background");
            return;
        }

        // Deskew angle: the Hough vote over the dark-to-light edges of the cropped area.
        SkewDetector detector = new SkewDetector(image, crop);
        detector.process();
        System.out.printf("skew angle: %.2f degrees%n", detector.getSkewAngle());

        // Pixel operations on the cropped area.
        int[] pixels = image.loadArgb32Pixels(crop);
        int[][] rows = new int[crop.getHeight()][];
        for (int y = 0; y < rows.length; y++) {
            rows[y] = java.util.Arrays.copyOfRange(pixels, y * crop.getWidth(), (y + 1) * crop.getWidth());
        }
        System.out.println("Otsu threshold: " + (PixelOps.computeOtsuThreshold(rows) & 0xff));
        int[] brightened = pixels.clone();
        PixelOps.applyGamma(brightened, 2.2f, 2.2f, 2.2f);
        PixelOps.adjustBrightness(brightened, 20);
        PixelOps.adjustContrast(brightened, 30);
        PixelOps.toGrayscale(brightened);
        System.out.printf("mean grey: %.1f, after gamma 2.2, brightness +20, contrast +30: %.1f%n",
                meanGrey(pixels), meanGrey(brightened));
        PixelBlock block = new PixelBlock();
        block.setPixelsWithBounds(pixels, new Rectangle(0, 0, crop.getWidth(), crop.getHeight()));
        PixelOps.applyAdaptiveThreshold(new PixelBlock[] {block}, new Size(crop.getWidth(), crop.getHeight()), 0.15, -1);
        int black = 0;
        for (int pixel : block.getPixels()) {
            if ((pixel & 0xffffff) == 0) {
                black++;
            }
        }
        System.out.println("adaptive threshold: " + black + " of " + pixels.length + " pixels black");

        // Shift and fill: the content moves to the top-left corner, the uncovered strips take the
        // background colour.
        Rectangle source = new Rectangle(crop.getX(), crop.getY(),
                image.getBounds().getWidth() - crop.getX(), image.getBounds().getHeight() - crop.getY());
        RectangleProcessing.process(source, new ImageShiftProcessor(image, background, crop.getY(), crop.getX()), image);
        System.out.println("after shift by (" + crop.getX() + ", " + crop.getY() + "): auto-crop bounds "
                + autoCrop(image, background));
    }

    private static Rectangle autoCrop(RasterImage image, int background) {
        AutoCropProcessor processor = new AutoCropProcessor(image, background);
        RectangleProcessing.process(image.getBounds(), processor, image);
        if (!processor.hasBounds()) {
            return Rectangle.getEmpty();
        }
        return Rectangle.fromLeftTopRightBottom(processor.getLeft(), processor.getTop(),
                processor.getRight(), processor.getBottom());
    }

    private static double meanGrey(int[] pixels) {
        int[] grey = pixels.clone();
        PixelOps.toGrayscale(grey);
        double sum = 0;
        for (int pixel : grey) {
            sum += pixel & 0xff;
        }
        return sum / grey.length;
    }
}
