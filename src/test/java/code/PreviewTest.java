/*
 * Runs itextPreview on a two-page A4 PDF. It checks that the run leaves Preview.pdf and
 * preview.jpeg in the system temp directory, with the image at A4 size for 96 dpi.
 */
package code;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Preview: itextPreview writes Preview.pdf and its first page as preview.jpeg for the viewers. */
class PreviewTest {
	@TempDir
	File dir;

	@Test
	void writesThePreviewImage() throws Exception {
		File tmp = new File(System.getProperty("java.io.tmpdir"));
		File jpeg = new File(tmp, "preview.jpeg");
		// Deleting the old image first makes sure the one read below was written by this run.
		jpeg.delete();
		MainFrame.PotraitRad.setSelected(true);
		MainFrame.margins.setSelected(false);
		MainFrame.comboBox_8.setSelectedIndex(0);
		MainFrame.startpageField.setText("1");
		MainFrame.StartNoFeild.setText("1");
		new itextPreview(Pdfs.make(new File(dir, "p.pdf"), 2, "P").getPath(), "-");
		assertTrue(new File(tmp, "Preview.pdf").isFile());
		// 595 * 96 / 72 ≈ 793.3 and 842 * 96 / 72 ≈ 1122.7, hence 793 and 1123 with a 2-pixel
		// tolerance.
		BufferedImage image = ImageIO.read(jpeg);
		// A4 at 96 dpi.
		assertEquals(793, image.getWidth(), 2);
		assertEquals(1123, image.getHeight(), 2);
	}
}
