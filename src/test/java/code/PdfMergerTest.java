package code;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** 001's merge: Main_Frame runs PdfMerger.mergePdf per listed file. */
class PdfMergerTest {
	@TempDir
	File dir;

	@BeforeEach
	void metadata() {
		Main_Frame.demo = false;
		Main_Frame.tablestop = false;
		Main_Frame.stopConvert = false;
		Main_Frame.Author = "Jane Doe";
		Main_Frame.Title = "Bundle";
		Main_Frame.Subject = "Exhibits";
		Main_Frame.Keywords = "case";
		Main_Frame.CreationDate = new GregorianCalendar(2024, Calendar.MARCH, 5).getTime();
		Main_Frame.setModDate = new GregorianCalendar(2024, Calendar.MARCH, 6).getTime();
	}

	@Test
	void mergesThreeAndFivePagesWithTheMetadata() throws Exception {
		File a = Pdfs.make(new File(dir, "a.pdf"), 3, "A");
		File b = Pdfs.encrypt(Pdfs.make(new File(dir, "b.pdf"), 5, "B"), new File(dir, "b-locked.pdf"), "pw", "owner");
		JLabel shown = new JLabel();
		for (String name : new String[] { "first", "second" }) {
			Main_Frame.mergeAll(Arrays.asList(new String[] { a.getPath(), "" }, new String[] { b.getPath(), "pw" }), dir.getPath(), name, shown);
			SwingUtilities.invokeAndWait(() -> assertEquals("b-locked.pdf", shown.getText()));
			try (PDDocument doc = PDDocument.load(new File(dir, name + ".pdf"))) {
				assertEquals(8, doc.getNumberOfPages(), name);
				assertFalse(doc.isEncrypted());
				assertTrue(Pdfs.text(doc, 4).contains("B page 1"));
				assertEquals("Jane Doe", doc.getDocumentInformation().getAuthor());
				assertEquals("Bundle", doc.getDocumentInformation().getTitle());
				assertEquals("Exhibits", doc.getDocumentInformation().getSubject());
				assertEquals("case", doc.getDocumentInformation().getKeywords());
				assertEquals(5, doc.getDocumentInformation().getCreationDate().get(Calendar.DAY_OF_MONTH));
				assertEquals(0, Pdfs.images(doc, 1));
			}
		}
	}

	@Test
	void demoBlanksEverySecondPageAndWatermarks() throws Exception {
		Main_Frame.demo = true;
		File a = Pdfs.make(new File(dir, "a.pdf"), 3, "A");
		Main_Frame.mergeAll(Arrays.<String[]>asList(new String[] { a.getPath(), "" }), dir.getPath(), "demo", new JLabel());
		try (PDDocument doc = PDDocument.load(new File(dir, "demo.pdf"))) {
			assertEquals(3, doc.getNumberOfPages());
			assertTrue(Pdfs.text(doc, 1).contains("A page 1"));
			assertEquals("", Pdfs.text(doc, 2).trim());
			assertTrue(Pdfs.text(doc, 3).contains("A page 3"));
			assertEquals(1, Pdfs.images(doc, 1));
			assertEquals(1, Pdfs.images(doc, 3));
		}
	}

	@Test
	void metadataDialogStartsAtTheSavedDates() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Main_Frame frame = new Main_Frame();
			AuthLayer layer = new AuthLayer(frame);
			assertEquals(Main_Frame.CreationDate, layer.dateChooser.getDate());
			assertEquals(Main_Frame.setModDate, layer.dateChooser_1.getDate());
			// An emptied modification date leaves the creation date picker usable.
			layer.dateChooser_1.setDate(null);
			layer.setModal(false);
			layer.setVisible(true);
			layer.dateChooser.getCalendarButton().doClick();
			layer.dispose();
			frame.dispose();
		});
	}
}
