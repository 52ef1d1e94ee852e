package SK.gnome.morena;

import SK.gnome.twain.TwainException;
import SK.gnome.twain.TwainSource;

import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;

/**
 * Stand-in for the scanning library's image producer (SK.gnome.morena, not served by any
 * registry): one page taken from the source's feeder as an ImageProducer. The pixels are in
 * memory, so an Image made from it knows its size at once.
 */
public class MorenaImage extends MemoryImageSource {

    public MorenaImage(TwainSource source) throws TwainException {
        this(source.nextPage());
    }

    private MorenaImage(BufferedImage page) {
        super(page.getWidth(), page.getHeight(),
                page.getRGB(0, 0, page.getWidth(), page.getHeight(), null, 0, page.getWidth()), 0, page.getWidth());
    }
}
