package code;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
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

	/**
	 * Presses Stop, gives the answer to the confirmation (null closes it) and returns the flag seen
	 * while it was open.
	 */
	static boolean answerStop(JButton stop, Object answer, BooleanSupplier flag) throws Exception {
		SwingUtilities.invokeLater(stop::doClick);
		JDialog dialog = null;
		for (int tries = 0; dialog == null && tries < 100; tries++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
					dialog = (JDialog) w;
				}
			}
		}
		// The pane resets its value once it has been shown, so the answer waits for that.
		Thread.sleep(200);
		SwingUtilities.invokeAndWait(() -> { });
		boolean asking = flag.getAsBoolean();
		JOptionPane question = (JOptionPane) dialog.getContentPane().getComponent(0);
		JDialog shown = dialog;
		SwingUtilities.invokeAndWait(() -> {
			if (answer == null) {
				shown.dispatchEvent(new WindowEvent(shown, WindowEvent.WINDOW_CLOSING));
			} else {
				question.setValue(answer);
			}
		});
		// The question is disposed just before the Stop handler goes on.
		while (dialog.isDisplayable()) {
			Thread.sleep(20);
		}
		SwingUtilities.invokeAndWait(() -> { });
		return asking;
	}

	@Test
	void stopEndsTheMergeOnlyWhenTheUserAnswersYes() throws Exception {
		File a = Pdfs.make(new File(dir, "a.pdf"), 2, "A");
		LoadingDialog_1 loading = new LoadingDialog_1(null, true);
		assertFalse(answerStop(loading.btnNewButton, JOptionPane.NO_OPTION, () -> Main_Frame.tablestop));
		assertFalse(Main_Frame.tablestop);
		assertTrue(loading.btnNewButton.isVisible());
		assertEquals(1, Main_Frame.mergeAll(Arrays.<String[]>asList(new String[] { a.getPath(), "" }), dir.getPath(), "kept", new JLabel()));

		assertFalse(answerStop(loading.btnNewButton, JOptionPane.YES_OPTION, () -> Main_Frame.tablestop));
		assertTrue(Main_Frame.tablestop);
		assertFalse(loading.btnNewButton.isVisible());
		assertEquals(0, Main_Frame.mergeAll(Arrays.<String[]>asList(new String[] { a.getPath(), "" }), dir.getPath(), "stopped", new JLabel()));
		assertFalse(new File(dir, "stopped.pdf").exists());
		loading.dispose();
	}
}
