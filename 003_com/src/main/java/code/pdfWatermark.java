/*
 * Stamps a semi-transparent image onto a PDF with Aspose's PdfFileStamp. addImageWatermark sizes
 * and places the stamp from the source's first page rectangle and writes the stamped copy to the
 * destination path, and addWatermark applies it in place through a temp file. The working objects
 * are static fields, so each call overwrites those left by the previous one.
 */
package code;

import com.aspose.pdf.Document;
import com.aspose.pdf.facades.PdfFileStamp;
import com.aspose.pdf.facades.Stamp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class pdfWatermark {
	private static String sourcePDFfile;
	private static String destPDFfile;
	private static InputStream is;
	
	private static float width;
	private static Document sourced;
	private static PdfFileStamp filestamp;
	private static Stamp stamp;

	public static void main(String[] args) {
		sourcePDFfile = "C:\\Users\\admin\\Desktop\\New folder (3)\\Output (1).pdf";
		destPDFfile = "C:\\Users\\admin\\Desktop\\New folder (3)\\added_1.pdf";
		is = MainFrame.class.getResourceAsStream("/valredex-750-300.png");

		addImageWatermark(is, sourcePDFfile, destPDFfile);
		
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		System.gc();

	}

	/**
	 * Stamps the demo watermark image over the PDF and saves it in place, the way
	 * addImageWatermark does (35% opacity, five sixths of the first page's size).
	 */
	static void addWatermark(String pdfFile) {
		InputStream stream = pdfWatermark.class.getResourceAsStream("/watermark.png");
		try {
			File temp = File.createTempFile("watermark", ".pdf");
			temp.deleteOnExit();
			// The stamped copy goes to a separate temp file, which then replaces the original.
			addImageWatermark(stream, pdfFile, temp.getPath());
			Files.move(temp.toPath(), Paths.get(pdfFile), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Places the stamp at x = page LLX + width/8, y = LLY/8, sized to five sixths of the page: a
	 * 595×842 page at 0,0 gives origin (74.4, 0) and size 495.8×701.7.
	 */
	static void addImageWatermark(InputStream stream, String sourcePDFfile,
			String destPDFfile) {
		filestamp = null;
		sourced = null;
		stamp = null;
		try {
			System.out.println("Image");

			filestamp = new PdfFileStamp(sourcePDFfile, destPDFfile);
			sourced = new Document(sourcePDFfile);
			
			 width = (float) sourced.getPages().get_Item(1).getPageRect(true)
					.getWidth();
			float height = (float) sourced.getPages().get_Item(1)
					.getPageRect(true).getHeight();

			stamp = new Stamp();
			stamp.setOrigin((float) sourced.getPages().get_Item(1)
					.getPageRect(true).getLLX()
					+ width / 8, (float) sourced.getPages().get_Item(1)
					.getPageRect(true).getLLY()
					/ 8);
			stamp.setImageSize(width * 5 / 6, height * 5 / 6);
			stamp.setOpacity(0.35F);
			stamp.bindImage(stream);

			filestamp.addStamp(stamp);

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (Error ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			if (filestamp != null)
				filestamp.close();
			if (stamp != null)
				stamp.close();
			if (sourced != null)
				sourced.close();
		}

	}

}
