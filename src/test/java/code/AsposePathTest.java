package code;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.Timer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Aspose.PDF path: pageSetter then asposePdfMain, attachments and the image watermark. */
class AsposePathTest {
	@TempDir
	File dir;
	File out;

	@BeforeEach
	void options() {
		out = new File(dir, "out");
		out.mkdirs();
		MainFrame.Destinationpath = out.getPath();
		MainFrame.seriesNumber = 0;
		MainFrame.samePage = false;
		MainFrame.textField_1.setText("");
		MainFrame.textField_2.setText("");
		MainFrame.comboBox_2.setSelectedItem("NA");
		MainFrame.NODcomboBox.setSelectedIndex(2);
		MainFrame.startpageField.setText("1");
		MainFrame.StartNoFeild.setText("1");
		MainFrame.comboBox_1.setSelectedIndex(0);
		MainFrame.seriesckbox.setSelected(false);
		MainFrame.timeStamp.setSelected(false);
		MainFrame.confidentialckbox.setSelected(false);
		MainFrame.backgroundImg.setSelected(false);
		MainFrame.margins.setSelected(false);
		MainFrame.PotraitRad.setSelected(true);
		MainFrame.comboBox_8.setSelectedIndex(0);
		MainFrame.AutoMaticRad.setSelected(true);
		MainFrame.encnunRad.setSelected(true);
		MainFrame.noAttRad.setSelected(true);
	}

	@Test
	void numbersPagesInSeriesWithTheDate() throws Exception {
		File in = Pdfs.make(new File(dir, "deed.pdf"), 3, "Deed");
		MainFrame.seriesckbox.setSelected(true);
		MainFrame.timeStamp.setSelected(true);
		MainFrame.comboBox_3.setSelectedItem("DD-YYYY-MM");
		MainFrame.numberFile(in.getPath(), "");
		String today = new SimpleDateFormat("dd-yyyy-MM").format(new Date());
		try (PDDocument doc = PDDocument.load(new File(out, "deed.pdf"))) {
			assertEquals(3, doc.getNumberOfPages());
			assertTrue(Pdfs.text(doc, 1).contains("001"));
			assertTrue(Pdfs.text(doc, 2).contains("002"));
			assertTrue(Pdfs.text(doc, 3).contains("003"), Pdfs.text(doc, 3));
			assertTrue(Pdfs.text(doc, 3).contains(today), Pdfs.text(doc, 3));
		}
	}

	@Test
	void protectedInputIsSavedWithTheChosenProtection() throws Exception {
		File in = Pdfs.encrypt(Pdfs.make(new File(dir, "plain.pdf"), 2, "Locked"), new File(dir, "locked.pdf"), "in-pass", "in-owner");
		File result = new File(out, "locked.pdf");
		MainFrame.numberFile(in.getPath(), "in-pass");
		try (PDDocument doc = PDDocument.load(result)) {
			assertFalse(doc.isEncrypted());
			assertTrue(Pdfs.text(doc, 2).contains("002"), Pdfs.text(doc, 2));
		}

		MainFrame.enc2Rad.setSelected(true);
		MainFrame.numberFile(in.getPath(), "in-pass");
		assertThrows(InvalidPasswordException.class, () -> PDDocument.load(result).close());
		// The user password opens the kept output with the input's restrictions, not as its owner.
		try (PDDocument doc = PDDocument.load(result, "in-pass"); PDDocument input = PDDocument.load(in, "in-pass")) {
			assertTrue(Pdfs.text(doc, 2).contains("002"), Pdfs.text(doc, 2));
			assertEquals(input.getCurrentAccessPermission().getPermissionBytes(), doc.getCurrentAccessPermission().getPermissionBytes());
		}

		MainFrame.enc3Rad.setSelected(true);
		MainFrame.passwordField.setText("new-pass");
		MainFrame.numberFile(in.getPath(), "in-pass");
		assertThrows(InvalidPasswordException.class, () -> PDDocument.load(result, "in-pass").close());
		try (PDDocument doc = PDDocument.load(result, "new-pass")) {
			assertTrue(Pdfs.text(doc, 2).contains("002"), Pdfs.text(doc, 2));
		}
	}

	@Test
	void pageSetterResizesOrFindsTheSameSize() throws Exception {
		new pageSetter(Pdfs.make(new File(dir, "a4.pdf"), 1, "A4").getPath(), "-");
		assertTrue(MainFrame.samePage);

		MainFrame.samePage = false;
		new pageSetter(Pdfs.make(new File(dir, "letter.pdf"), 1, "Letter", new PDRectangle(612, 792)).getPath(), "-");
		assertFalse(MainFrame.samePage);
		try (PDDocument doc = PDDocument.load(new File(MainFrame.filePathEditor))) {
			assertEquals(595, doc.getPage(0).getMediaBox().getWidth(), 0.5);
			assertEquals(842, doc.getPage(0).getMediaBox().getHeight(), 0.5);
		}
	}

	@Test
	void extractsAttachments() throws Exception {
		byte[] data = "exhibit A".getBytes(StandardCharsets.UTF_8);
		File in = Pdfs.attach(Pdfs.make(new File(dir, "p.pdf"), 1, "P"), new File(dir, "with.pdf"), "exhibit.txt", data);
		PdfAttachment.ExtractAttachments(in.getPath(), "-", out.getPath());
		assertArrayEquals(data, Files.readAllBytes(new File(out, "Attachments/exhibit.txt").toPath()));
		// Save attachments separately, on the Aspose path: a folder per numbered file.
		MainFrame.simple_save_Att_Seperate.setSelected(true);
		assertTrue(MainFrame.numberFile(in.getPath(), ""));
		assertArrayEquals(data, Files.readAllBytes(new File(out, "Attachments/with/exhibit.txt").toPath()));
		// A file skipped for an empty new password (its warning closed) leaves no attachment folder.
		File skipped = Files.copy(in.toPath(), new File(dir, "skipped.pdf").toPath()).toFile();
		MainFrame.enc3Rad.setSelected(true);
		MainFrame.passwordField.setText("");
		Timer ok = new Timer(200, e -> Arrays.stream(Window.getWindows()).filter(JDialog.class::isInstance).forEach(Window::dispose));
		ok.start();
		assertFalse(MainFrame.numberFile(skipped.getPath(), ""));
		ok.stop();
		assertFalse(new File(out, "Attachments/skipped").exists());
	}

	@Test
	void watermarksInPlace() throws Exception {
		File in = Pdfs.make(new File(dir, "w.pdf"), 2, "W");
		pdfWatermark.addWatermark(in.getPath());
		try (PDDocument doc = PDDocument.load(in)) {
			assertEquals(2, doc.getNumberOfPages());
			assertEquals(1, Pdfs.images(doc, 1));
			assertEquals(1, Pdfs.images(doc, 2));
			assertTrue(Pdfs.text(doc, 2).contains("W page 2"));
		}
	}
}
