package code;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.JOptionPane;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Bates numbering on the iText path (ItextMain), as MainFrame's Start runs it. */
class ItextMainTest {
	@TempDir
	File dir;
	File out;

	@BeforeEach
	void options() {
		out = new File(dir, "out");
		out.mkdirs();
		MainFrame.Destinationpath = out.getPath();
		MainFrame.isDemo = false;
		MainFrame.stopConvert = false;
		MainFrame.seriesNumber = 0;
		MainFrame.textField_1.setText("ABC");
		MainFrame.textField_2.setText("");
		MainFrame.comboBox_2.setSelectedItem("-");
		MainFrame.NODcomboBox.setSelectedIndex(3);
		MainFrame.startpageField.setText("1");
		MainFrame.StartNoFeild.setText("1");
		MainFrame.comboBox_1.setSelectedIndex(0);
		MainFrame.seriesckbox.setSelected(false);
		MainFrame.timeStamp.setSelected(false);
		MainFrame.confidentialckbox.setSelected(false);
		MainFrame.backText.setSelected(false);
		MainFrame.margins.setSelected(false);
		MainFrame.PotraitRad.setSelected(true);
		MainFrame.stretchRad.setSelected(true);
		MainFrame.noAttRad.setSelected(true);
		MainFrame.encnunRad.setSelected(true);
		MainFrame.passwordField.setText("");
	}

	@Test
	void numbersEveryPage() throws Exception {
		File in = Pdfs.make(new File(dir, "case.pdf"), 3, "Case");
		MainFrame.confidentialckbox.setSelected(true);
		MainFrame.textField_3.setText("CONFIDENTIAL");
		assertTrue(MainFrame.numberFile(in.getPath(), ""));
		try (PDDocument doc = PDDocument.load(new File(out, "case.pdf"))) {
			assertEquals(3, doc.getNumberOfPages());
			for (int p = 1; p <= 3; p++) {
				String text = Pdfs.text(doc, p);
				assertTrue(text.contains("Case page " + p), text);
				assertTrue(text.contains("ABC-000" + p), text);
				assertTrue(text.contains("CONFIDENTIAL"), text);
				assertEquals(0, Pdfs.images(doc, p));
			}
		}
		// A file that is gone is skipped: the output of the earlier run is not counted as written.
		assertTrue(in.delete());
		assertFalse(MainFrame.numberFile(in.getPath(), ""));
	}

	@Test
	void demoStampsAtMost50PagesWithTheWatermark() throws Exception {
		MainFrame.isDemo = true;
		File in = Pdfs.make(new File(dir, "long.pdf"), 55, "Long");
		new ItextMain(in.getPath(), "");
		try (PDDocument doc = PDDocument.load(new File(out, "long.pdf"))) {
			assertEquals(50, doc.getNumberOfPages());
			assertTrue(Pdfs.text(doc, 50).contains("ABC-0050"));
			assertEquals(1, Pdfs.images(doc, 1));
			assertEquals(1, Pdfs.images(doc, 50));
		}
	}

	@Test
	void seriesContinuesIntoTheNextFile() throws Exception {
		MainFrame.seriesckbox.setSelected(true);
		MainFrame.comboBox_2.setSelectedItem("NA");
		MainFrame.StartNoFeild.setText("100");
		new ItextMain(Pdfs.make(new File(dir, "a.pdf"), 2, "A").getPath(), "");
		new ItextMain(Pdfs.make(new File(dir, "b.pdf"), 2, "B").getPath(), "");
		try (PDDocument a = PDDocument.load(new File(out, "a.pdf")); PDDocument b = PDDocument.load(new File(out, "b.pdf"))) {
			assertTrue(Pdfs.text(a, 1).contains("ABC0100"));
			assertTrue(Pdfs.text(a, 2).contains("ABC0101"));
			assertTrue(Pdfs.text(b, 1).contains("ABC0102"), Pdfs.text(b, 1));
			assertTrue(Pdfs.text(b, 2).contains("ABC0103"));
		}
	}

	@Test
	void outputEncryptionFollowsTheChoice() throws Exception {
		File plain = Pdfs.make(new File(dir, "plain.pdf"), 1, "Plain");
		File locked = Pdfs.encrypt(plain, new File(dir, "locked.pdf"), "in-pass", "in-owner");

		MainFrame.enc3Rad.setSelected(true);
		MainFrame.passwordField.setText("new-pass");
		new ItextMain(plain.getPath(), "");
		assertThrows(InvalidPasswordException.class, () -> PDDocument.load(new File(out, "plain.pdf")).close());
		try (PDDocument doc = PDDocument.load(new File(out, "plain.pdf"), "new-pass")) {
			assertTrue(doc.isEncrypted());
			assertTrue(Pdfs.text(doc, 1).contains("ABC-0001"));
		}

		MainFrame.enc2Rad.setSelected(true);
		new ItextMain(locked.getPath(), "in-pass");
		assertThrows(InvalidPasswordException.class, () -> PDDocument.load(new File(out, "locked.pdf")).close());
		PDDocument.load(new File(out, "locked.pdf"), "in-pass").close();

		MainFrame.encnunRad.setSelected(true);
		new ItextMain(locked.getPath(), "in-pass");
		try (PDDocument doc = PDDocument.load(new File(out, "locked.pdf"))) {
			assertFalse(doc.isEncrypted());
		}
	}

	@Test
	void numbersPdfAttachmentsAndEmbedsThemAgain() throws Exception {
		ItextMain.softFiles.delete();
		File child = Pdfs.make(new File(dir, "child.pdf"), 2, "Child");
		File parent = Pdfs.attach(Pdfs.make(new File(dir, "p.pdf"), 1, "Parent"), new File(dir, "parent.pdf"),
				"exhibit.pdf", java.nio.file.Files.readAllBytes(child.toPath()));
		MainFrame.Att_within_bates.setSelected(true);
		new ItextMain(parent.getPath(), "");
		try (PDDocument doc = PDDocument.load(new File(out, "parent.pdf"))) {
			java.util.Map<String, org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification> files = doc
					.getDocumentCatalog().getNames().getEmbeddedFiles().getNames();
			assertEquals(1, files.size());
			try (PDDocument embedded = PDDocument.load(files.values().iterator().next().getEmbeddedFile().toByteArray())) {
				assertTrue(Pdfs.text(embedded, 2).contains("ABC-0002"));
			}
		}
	}

	@Test
	void startPageBeyondOneNumbersTheFileAndItsAttachment() throws Exception {
		File child = Pdfs.make(new File(dir, "child.pdf"), 3, "Child");
		File parent = Pdfs.attach(Pdfs.make(new File(dir, "p.pdf"), 3, "Parent"), new File(dir, "parent.pdf"),
				"exhibit.pdf", java.nio.file.Files.readAllBytes(child.toPath()));
		MainFrame.Att_within_bates.setSelected(true);
		MainFrame.startpageField.setText("2");
		new ItextMain(parent.getPath(), "");
		try (PDDocument doc = PDDocument.load(new File(out, "parent.pdf"))) {
			assertEquals(2, doc.getNumberOfPages());
			assertTrue(Pdfs.text(doc, 1).contains("Parent page 2"));
			assertTrue(Pdfs.text(doc, 2).contains("ABC-0002"));
			try (PDDocument embedded = PDDocument.load(doc.getDocumentCatalog().getNames().getEmbeddedFiles().getNames()
					.values().iterator().next().getEmbeddedFile().toByteArray())) {
				assertEquals(2, embedded.getNumberOfPages());
				assertTrue(Pdfs.text(embedded, 2).contains("Child page 3"));
				assertTrue(Pdfs.text(embedded, 2).contains("ABC-0002"));
			}
		}
	}

	@Test
	void ownerPasswordOnlyInputIsNumbered() throws Exception {
		File plain = Pdfs.make(new File(dir, "plain.pdf"), 2, "Plain");
		File restricted = Pdfs.encrypt(plain, new File(dir, "restricted.pdf"), "", "owner-only");
		new ItextMain(restricted.getPath(), "");
		try (PDDocument doc = PDDocument.load(new File(out, "restricted.pdf"))) {
			assertEquals(2, doc.getNumberOfPages());
			assertTrue(Pdfs.text(doc, 2).contains("ABC-0002"));
		}
	}

	@Test
	void stopEndsTheRunOnlyWhenTheUserAnswersYes() throws Exception {
		MainFrame.tablestop = false;
		LoadingDialog loading = new LoadingDialog(null);
		assertFalse(PdfMergerTest.answerStop(loading.btnNewButton, JOptionPane.NO_OPTION, () -> MainFrame.tablestop));
		assertFalse(PdfMergerTest.answerStop(loading.btnNewButton, null, () -> MainFrame.tablestop));
		assertFalse(MainFrame.tablestop);
		assertTrue(loading.btnNewButton.isVisible());

		assertFalse(PdfMergerTest.answerStop(loading.btnNewButton, JOptionPane.YES_OPTION, () -> MainFrame.tablestop));
		assertTrue(MainFrame.tablestop);
		assertFalse(loading.btnNewButton.isVisible());
		loading.dispose();
		MainFrame.tablestop = false;
	}
}
