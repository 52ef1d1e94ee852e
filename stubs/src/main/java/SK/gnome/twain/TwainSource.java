package SK.gnome.twain;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Stand-in for one TWAIN data source (SK.gnome.twain, not served by any registry). A scanner is a
 * device, so this is a plain stand-in: its feeder holds the images of the folder named by the
 * system property {@code twain.pages} (every file ImageIO reads, in name order), or, when that is
 * not set, two plain generated A4 pages at the set resolution (150 dpi unless set; landscape for
 * orientation 3). Pixel type 0 gives black and white pages. The other settings are only kept.
 */
public class TwainSource {

    private final String name;
    private boolean visible = true;
    private boolean feederEnabled;
    private boolean autoFeed;
    private int bitDepthReduction;
    private int compression;
    private int pixelType = 2;
    private int orientation;
    private double resolution = 150.0;
    private List<File> pages;
    private int next;

    TwainSource(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setFeederEnabled(boolean feederEnabled) {
        this.feederEnabled = feederEnabled;
    }

    public void setAutoFeed(boolean autoFeed) {
        this.autoFeed = autoFeed;
    }

    public void setBitDepthReduction(int bitDepthReduction) {
        this.bitDepthReduction = bitDepthReduction;
    }

    public void setCompression(int compression) {
        this.compression = compression;
    }

    public void setPixelType(int pixelType) {
        this.pixelType = pixelType;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setResolution(double resolution) {
        this.resolution = resolution;
    }

    /** A feeder gives pages until it is empty; without a feeder one page is scanned at a time. */
    public boolean hasMoreImages() throws TwainException {
        return feederEnabled && autoFeed && next < pageCount();
    }

    /** Takes the next page from the feeder; used by MorenaImage. */
    public BufferedImage nextPage() throws TwainException {
        if (next >= pageCount()) {
            throw new TwainException("No page in the feeder of " + name);
        }
        BufferedImage page;
        if (pages == null) {
            page = generatedPage(next + 1);
        } else {
            try {
                page = ImageIO.read(pages.get(next));
            } catch (IOException e) {
                throw new TwainException("Cannot read " + pages.get(next) + ": " + e.getMessage());
            }
        }
        next++;
        if (pixelType == 0) {
            BufferedImage bw = new BufferedImage(page.getWidth(), page.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
            bw.createGraphics().drawImage(page, 0, 0, null);
            page = bw;
        }
        return page;
    }

    private int pageCount() throws TwainException {
        String folder = System.getProperty("twain.pages");
        if (folder == null) {
            return 2;
        }
        if (pages == null) {
            File[] files = new File(folder).listFiles();
            if (files == null) {
                throw new TwainException("No such folder of pages: " + folder);
            }
            List<String> suffixes = Arrays.asList(ImageIO.getReaderFileSuffixes());
            pages = new ArrayList<>();
            for (File file : files) {
                String fileName = file.getName();
                String suffix = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
                if (file.isFile() && suffixes.contains(suffix)) {
                    pages.add(file);
                }
            }
            pages.sort(null);
        }
        return pages.size();
    }

    private BufferedImage generatedPage(int number) {
        int width = (int) Math.round(8.27 * resolution);
        int height = (int) Math.round(11.69 * resolution);
        if (orientation == 3) {
            int swap = width;
            width = height;
            height = swap;
        }
        BufferedImage page = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, (int) (resolution / 4)));
        g.drawString(name + " - page " + number, (int) resolution, (int) resolution);
        g.drawRect((int) (resolution / 2), (int) (resolution / 2), width - (int) resolution, height - (int) resolution);
        g.dispose();
        return page;
    }
}
