/*
 * Tests SkewDetector on made-up pages: ten black bars on white, rotated about the page centre,
 * saved as PNG and loaded as a RasterImage. The detected angle must match the drawing angle within
 * 0.3 degrees, for a positive angle and for a negative one.
 */
package com.aspose.imaging.internal.deskew;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.aspose.imaging.Image;
import com.aspose.imaging.RasterImage;
import com.aspose.imaging.system.io.MemoryStream;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class SkewDetectorTest {

    /** Dark horizontal bars on white, turned by the angle (clockwise on screen for positive). */
    private static RasterImage skewedLines(double degrees) throws Exception {
        BufferedImage picture = new BufferedImage(500, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 500, 400);
        g.setColor(Color.BLACK);
        // Rotating about (250, 200), the centre of the 500 by 400 page, keeps every bar on the
        // page at these angles.
        g.rotate(Math.toRadians(degrees), 250, 200);
        for (int y = 80; y < 320; y += 24) {
            g.fillRect(90, y, 320, 5);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        return (RasterImage) Image.loadFromStream(new MemoryStream(png.toByteArray()));
    }

    @Test
    void detectsTheSkewAngleOfLines() throws Exception {
        for (double degrees : new double[] {6, -3}) {
            SkewDetector detector = new SkewDetector(skewedLines(degrees));
            // A new detector is made for each image, and process() runs before the angle is read.
            detector.process();
            assertEquals(degrees, detector.getSkewAngle(), 0.3);
        }
    }
}
