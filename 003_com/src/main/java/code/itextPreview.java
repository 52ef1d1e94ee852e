/*
 * Builds a one-page preview of the numbering settings. It opens the source PDF, with a password if
 * one is given, and copies its first page, scaled, onto a new page of Preview.pdf in the temp
 * directory. It then draws the formatted page number, an optional date stamp and optional
 * confidential text, and renders the page to preview.jpeg with PDFBox. Every setting is read from
 * static MainFrame widgets, and page size, font and text positions come from static ItextMain
 * helpers. The reader, writer and both PdfDocuments are static, so each construction replaces the
 * previous ones; nothing happens unless the path names an existing file.
 */
package code;

import com.itextpdf.kernel.colors.Color;
import com.itextpdf.kernel.colors.DeviceGray;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.geom.AffineTransform;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfPage;
import com.itextpdf.kernel.pdf.PdfReader;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.kernel.pdf.ReaderProperties;
import com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import com.itextpdf.kernel.pdf.xobject.PdfFormXObject;
import com.itextpdf.layout.Document;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

public class itextPreview {
	/**
	 * Destination page size after the orientation choice; it is used for the default page size and
	 * for the text position helpers.
	 */
	PageSize pageSize = null;
	static PdfWriter writer = null;
	static PdfReader reader = null;
	static PdfDocument destpdf = null;
	static PdfDocument srcPdf = null;

	public itextPreview(String Fpath, String Fpass) throws IOException {
		File ext = null;
		ext = new File(Fpath);
		if (ext.isFile()) {
			String temp_Path = null;
			System.out.println(Fpass + " fpass");
			// An empty password or "-" opens the file without one; any other value is passed to
			// ReaderProperties as the password bytes.
			if (Fpass.isEmpty() || Fpass == "") {
				reader = new PdfReader(Fpath);
			} else {
				if (Fpass.equals("-")) {
					reader = new PdfReader(Fpath);
				} else {
					reader = new PdfReader(Fpath,
							new ReaderProperties().setPassword(Fpass.getBytes()));
				}
			}
			temp_Path = System.getProperty("java.io.tmpdir");
			// The preview always goes to the same Preview.pdf in the temp directory, replacing the
			// previous one.
			writer = new PdfWriter(temp_Path + File.separator + "Preview.pdf");
			try {
			destpdf = new PdfDocument(writer);
			srcPdf = new PdfDocument(reader);
			boolean rotated = false;
			// In landscape mode the copied page is shrunk by multiplying the scale by 1 minus
			// these factors: 30% narrower and 10% shorter.
			float horiRotateFacotr = 0.3F;
			float verRotateFactor = 0.1F;
			if (MainFrame.PotraitRad.isSelected()) {
				destpdf.setDefaultPageSize(ItextMain.getPageSize());
				pageSize = ItextMain.getPageSize();

			} else {
				// Landscape is the selected size with width and height swapped.
				destpdf.setDefaultPageSize(ItextMain.getPageSize().rotate());
				rotated = true;
				pageSize = ItextMain.getPageSize().rotate();

			}

			// Spinner margins are whole numbers multiplied by 0.54 before use as points, so a
			// spinner value of 10 becomes 5.4.
			Float Scalingfactor = 0.54F;
			Float leftMargin = 0.0F;
			Float rightMargin = 0.0F;
			Float topMargin = 0.0F;
			Float bottomMargin = 0.0F;
			if (MainFrame.margins.isSelected()) {
				leftMargin = Float.valueOf(((Integer) MainFrame.spinnerleft
						.getValue()).intValue()) * Scalingfactor;
				rightMargin = Float.valueOf(((Integer) MainFrame.spinnerrig
						.getValue()).intValue()) * Scalingfactor;
				topMargin = Float.valueOf(((Integer) MainFrame.spinnertop
						.getValue()).intValue()) * Scalingfactor;
				bottomMargin = Float.valueOf(((Integer) MainFrame.spinnerbtm
						.getValue()).intValue()) * Scalingfactor;
			}
			// Work for a time stamp
			String dstr = "";
			String combox_selected = MainFrame.comboBox_3.getSelectedItem()
					.toString();
			// Setting the calendar to its own time leaves it at the current moment.
			Calendar cal = Calendar.getInstance();
			cal.setTime(cal.getTime());
			DecimalFormat formatter = new DecimalFormat("00");

			int date = cal.get(Calendar.DATE);
			String dateformate = formatter.format(date);

			// Calendar field 2 is MONTH, which counts from 0, hence the increment below; field 1
			// is YEAR. For example, month index 2 becomes 3, formatted "03".
			int month = cal.get(2);

			month++;

			String monthformate = formatter.format(month);

			int year = cal.get(1);
			// The first pattern the combo text contains wins; if none matches, dstr stays empty
			// and an empty stamp is drawn.
			if (combox_selected.contains("DD-MM-YYYY")) {
				dstr = dateformate + "-" + monthformate + "-" + year;

			} else if (combox_selected.contains("MM-DD-YYYY")) {
				dstr = monthformate + "-" + dateformate + "-" + year;
			} else if (combox_selected.contains("YYYY-MM-DD")) {
				dstr = year + "-" + monthformate + "-" + dateformate;

			} else if (combox_selected.contains("YYYY-DD-MM")) {
				dstr = year + "-" + dateformate + "-" + monthformate;

			} else if (combox_selected.contains("MM-YYYY-DD")) {
				dstr = monthformate + "-" + year + "-" + dateformate;

			} else if (combox_selected.contains("DD-YYYY-MM")) {
				dstr = dateformate + "-" + year + "-" + monthformate;

			}

			// The selected item must parse as a float, or NumberFormatException ends the preview.
			Float fontSize = Float
					.parseFloat((String) MainFrame.comboBox_6.getSelectedItem());
			float red = (float) MainFrame.color.getRed();
			float green = (float) MainFrame.color.getGreen();
			float blue = (float) MainFrame.color.getBlue();
			// setFillColorRgb takes components from 0 to 1, so the 0–255 values are divided by
			// 255: 255 gives 1.0 and 128 about 0.502.
			blue = blue / 255;
			green = green / 255;
			red = red / 255;

			int decimals = MainFrame.NODcomboBox.getSelectedIndex() + 1; // Number
																			// of
																			// decimals
																			// (e.g.,
																			// 2
																			// for
																			// "01")
			int startPage = 1;
			// Values of 1 or less keep the default of 1; non-numeric text throws
			// NumberFormatException.
			if (Integer.parseInt(MainFrame.startpageField.getText()
					.toString()) > 1) {
				startPage = Integer.parseInt(MainFrame.startpageField.getText()
						.toString()); // Starting page number
			}
			int startNo = 1;
			if (Integer.parseInt(MainFrame.StartNoFeild.getText()) > 1) {
				startNo = Integer.parseInt(MainFrame.StartNoFeild.getText());
			}
			int incr = 1;
			// The increment is the combo index plus one, so the first entry means 1.
			if (MainFrame.comboBox_1.getSelectedIndex() + 1 > 1) {
				incr = MainFrame.comboBox_1.getSelectedIndex() + 1;
			}
			String prefix = MainFrame.textField_1.getText();
			String suffix = MainFrame.textField_2.getText();
			String seprator = MainFrame.comboBox_2.getSelectedItem().toString();

			// "NA" means no separator between the number and the prefix or suffix.
			if (seprator.equalsIgnoreCase("NA")) {
				seprator = "";
			}
			// Only one page is previewed, so the number is formatted while this is still 0 and
			// shows the start number itself.
			int pagenumberIcr = 0;
			String formattedNumber = "";
			int linearfactor = 1;
			PdfFont font = ItextMain.fontReturner();
			// Only the first source page is copied; its rotation-aware size is the base for the
			// scale factors below.
			PdfPage origPage = srcPdf.getPage(1);
			Rectangle orig = origPage.getPageSizeWithRotation();
			PdfPage page = destpdf.addNewPage();
			// Series mode adds MainFrame.seriesNumber to the start number. A separator is placed
			// only next to a non-empty prefix or suffix: prefix "A", separator "-", width 3 and
			// number 1 give "A-001".
			if (MainFrame.seriesckbox.isSelected()) {
				if (prefix.isEmpty() && suffix.isEmpty()) {
					formattedNumber = String.format("%0" + decimals + "d",
							MainFrame.seriesNumber + startNo + pagenumberIcr);
				} else if (prefix.isEmpty() && !suffix.isEmpty()) {
					formattedNumber = String.format("%0" + decimals + "d",
							MainFrame.seriesNumber + startNo + pagenumberIcr) // padding
							+ seprator + suffix;
				} else if (!prefix.isEmpty() && suffix.isEmpty()) {
					formattedNumber = prefix + seprator
							+ String.format("%0" + decimals + "d",
									MainFrame.seriesNumber + startNo
											+ pagenumberIcr);
				} else {
					formattedNumber = prefix + seprator
							+ String.format("%0" + decimals + "d",
									MainFrame.seriesNumber + startNo
											+ pagenumberIcr) + seprator
							+ suffix;
				}
				pagenumberIcr = incr * linearfactor;

			} else {
				if (prefix.isEmpty() && suffix.isEmpty()) {
					formattedNumber = String.format("%0" + decimals + "d",
							startNo + pagenumberIcr);
				} else if (prefix.isEmpty() && !suffix.isEmpty()) {
					formattedNumber = String.format("%0" + decimals + "d",
							startNo + pagenumberIcr) + seprator + suffix;
				} else if (!prefix.isEmpty() && suffix.isEmpty()) {
					formattedNumber = prefix
							+ seprator
							+ String.format("%0" + decimals + "d", startNo
									+ pagenumberIcr);
				} else {
					formattedNumber = prefix
							+ seprator
							+ String.format("%0" + decimals + "d", startNo
									+ pagenumberIcr) + seprator + suffix;
				}
				pagenumberIcr = incr * linearfactor;

			}
			linearfactor++;
			float rotateWidthFactor = 0f;
			float rotateHeightFactor = 0f;
			float leftPostion = 0f;
			float btmPostion = 0f;
			if (rotated) {

				rotateWidthFactor = horiRotateFacotr;
				rotateHeightFactor = verRotateFactor;
				float[] Shifter = ItextMain.leftExtraPostionCalc(pageSize);
				leftPostion = Shifter[0];
				btmPostion = Shifter[1];
			}

			PdfCanvas canvas = null;

			// The watermark path draws rotated gray text into a form XObject and places it before
			// the page copy, so the copied page is drawn over it.
			if (MainFrame.backText.isSelected()) {
				if (!MainFrame.textField.getText().trim().isEmpty()) {
					
					PdfFont font2 = PdfFontFactory.createFont("Helvetica-Bold");
					String watermarkText = MainFrame.textField.getText().trim();
					Color lightGray = new DeviceGray(0.75f); // 0 (black) to 1 (white)

					// Calculate the size required for the text
					float textWidth = font2.getWidth(watermarkText, 72f);

					// Create a PdfFormXObject for the watermark text
					PdfFormXObject watermarkXObject = new PdfFormXObject(new Rectangle(0, 0, textWidth, textWidth));
					// The XObject is a square whose side is the text width measured at 72 pt,
					// though the text itself is drawn at 60 pt.
					PdfCanvas canvas2 = new PdfCanvas(watermarkXObject, destpdf);
					canvas2.saveState();

					// Set the fill and stroke colors
					canvas2.setFillColor(lightGray);
					canvas2.setStrokeColor(lightGray);

					// Set the transformation matrix for rotation at 45 degrees
					canvas2.concatMatrix(Math.cos(Math.PI / 4), -Math.sin(Math.PI / 4), Math.sin(Math.PI / 4), Math.cos(Math.PI / 4), 0, 0);

					// Calculate the origin point for the text
					float legAInPoints = (float) Math.sqrt(Math.pow(textWidth, 2) / 2); // x=y=a
					float textHeight = 72f;
					// legAInPoints is textWidth/√2. For textWidth 400 it is about 282.8, giving
					// xOffset -152.2 and yOffset 245.8 in the rotated space.
					float xOffset = legAInPoints - textWidth - 35;
					float yOffset = legAInPoints - textHeight + 35;

					// Begin text
					canvas2.beginText()
							.setFontAndSize(font2, 60) // 60 is the font size
							.setTextMatrix(xOffset, yOffset) // Adjusted text position
							.showText(watermarkText)
							.endText();

					// Restoring here keeps the rotation and gray colour inside the XObject's own
					// content.
					canvas2.restoreState();

					// Add the watermark form XObject to the first page, centered
					page = destpdf.getPage(1);
					canvas = new PdfCanvas(page);
					float pageWidth = destpdf.getDefaultPageSize().getWidth();
					float pageHeight = destpdf.getDefaultPageSize().getHeight();

					float watermarkWidth = watermarkXObject.getWidth();
					float watermarkHeight = watermarkXObject.getHeight();
					float centerX = (pageWidth - watermarkWidth) / 2;
					float centerY = (pageHeight - watermarkHeight) / 2;

					// Centering uses unscaled page points, because the scaling matrix is
					// concatenated only afterwards.
					canvas.addXObjectAt(watermarkXObject, centerX, centerY);
					
					
				}else {
					
					page = destpdf.getPage(1);
					canvas = new PdfCanvas(page);
				}
			
			} else {
				page = destpdf.getPage(1);
				canvas = new PdfCanvas(page);
			}
			// Sizes are truncated to ints for the ItextMain position helpers.
			int width = (int) pageSize.getWidth(); // 595 for A4
			int height = (int) pageSize.getHeight(); // 842 for A4
			// First, copy the existing page content onto the new page
			AffineTransform transformationMatrix = null;
			// Each of the four margin and orientation cases concatenates a scale that maps the
			// source page onto the destination page and then draws the copy. Offsets passed
			// afterwards are in scaled units, so each is divided by the scale, taken as the image
			// of (1,1).
			if (MainFrame.margins.isSelected()) {
				
				if (MainFrame.PotraitRad.isSelected()) {
					// Portrait with margins: a 595-wide page with 5.4 + 5.4 margins and a 595-wide
					// source gives an x scale of 584.2/595 ≈ 0.982.
					transformationMatrix = AffineTransform
							.getScaleInstance((((page.getPageSize().getWidth()
									- (leftMargin + rightMargin)))
									/ orig.getWidth() * (1 - rotateWidthFactor)),
									(page.getPageSize().getHeight()
											- (bottomMargin + topMargin))
											/ orig.getHeight()
											* (1 - rotateHeightFactor));
					canvas.concatMatrix(transformationMatrix);

					PdfFormXObject pageCopy = origPage.copyAsFormXObject(destpdf);
					// Scale factor used to convert the left and bottom margins
					float origX = 1f;
					float origY = 1f;

					float[] transformedPoint = new float[2];
					transformationMatrix.transform(new float[] { origX, origY }, 0,
							transformedPoint, 0, 1);

					float transformedX = transformedPoint[0];
					float transformedY = transformedPoint[1];

					// Convert the margins into the scaled coordinate space
					leftMargin = leftMargin / transformedX;
					// With an x scale of 0.5, a 5.4 pt margin becomes 10.8 scaled units, which
					// lands 5.4 pt in on the page.
					bottomMargin = bottomMargin / transformedY;
					// Draw the transformed page onto the new page with the
					// specified margins
					canvas.addXObjectAt(pageCopy, leftMargin, bottomMargin);
				} else {
					// Landscape with margins takes only top and bottom from the height. The width
					// ignores the side margins, and the copy is offset by the landscape shift plus
					// the bottom margin.
					transformationMatrix = AffineTransform.getScaleInstance(
							(page.getPageSize().getWidth() / orig.getWidth() * (1 - rotateWidthFactor)),
							(page.getPageSize().getHeight()
									- (bottomMargin + topMargin))
									/ orig.getHeight()
									* (1 - rotateHeightFactor));
					canvas.concatMatrix(transformationMatrix);

					PdfFormXObject pageCopy = origPage.copyAsFormXObject(destpdf);
					// Changing left and bottom
					float origX = 1f;
					float origY = 1f;

					float[] transformedPoint = new float[2];
					transformationMatrix.transform(new float[] { origX, origY }, 0,
							transformedPoint, 0, 1);

					float transformedX = transformedPoint[0];
					float transformedY = transformedPoint[1];

					bottomMargin = bottomMargin / transformedY;
					leftPostion = leftPostion / transformedX;
					btmPostion = btmPostion / transformedY;
					canvas.addXObjectAt(pageCopy, leftPostion,
							btmPostion + bottomMargin);

				}

			} else {
				if (MainFrame.PotraitRad.isSelected()) {

					// Portrait without margins stretches the source to fill the page exactly, so
					// no offset is needed.
					transformationMatrix = AffineTransform
							.getScaleInstance(
									(page.getPageSize().getWidth()
											/ orig.getWidth() * 1f),
									(page.getPageSize().getHeight()
											/ orig.getHeight() * 1f));
					canvas.concatMatrix(transformationMatrix);

					PdfFormXObject pageCopy = origPage.copyAsFormXObject(destpdf);
					// Draw the transformed page onto the new page with no
					// margins
					canvas.addXObjectAt(pageCopy, 0, 0);
				} else {

					transformationMatrix = AffineTransform
							.getScaleInstance(
									(page.getPageSize().getWidth()
											/ orig.getWidth() * (1 - rotateWidthFactor)),
									(page.getPageSize().getHeight()
											/ orig.getHeight() * (1 - rotateHeightFactor)));
					canvas.concatMatrix(transformationMatrix);

					PdfFormXObject pageCopy = origPage.copyAsFormXObject(destpdf);
					// changing left and bottom
					float origX = 1f;
					float origY = 1f;

					float[] transformedPoint = new float[2];
					transformationMatrix.transform(new float[] { origX, origY }, 0,
							transformedPoint, 0, 1);

					float transformedX = transformedPoint[0];
					float transformedY = transformedPoint[1];
					leftPostion = leftPostion / transformedX;
					btmPostion = btmPostion / transformedY;
					// Draw the transformed page onto the new page with no
					// margins
					canvas.addXObjectAt(pageCopy, leftPostion, btmPostion);

				}

			}

			// Text colour and text are drawn on the same already-scaled canvas, so glyph sizes are
			// scaled too.
			canvas.setFillColorRgb(red, green, blue);

			// Every branch above sets transformationMatrix, so it is non-null here; helper
			// positions in page points are divided by the scale as for the margins.
			int[] copy_pageNoXY = ItextMain.getPageNoPostion(width, height,
					formattedNumber.length());

			float origX = 1f;
			float origY = 1f;

			float[] transformedPoint = new float[2];
			transformationMatrix.transform(new float[] { origX, origY }, 0,
					transformedPoint, 0, 1);

			float transformedX = transformedPoint[0];
			float transformedY = transformedPoint[1];
			float copyXPos = (float) copy_pageNoXY[0];
			float copyYPos = (float) copy_pageNoXY[1];
			copyXPos = copyXPos / transformedX;
			copyYPos = copyYPos / transformedY;
			canvas.beginText().setFontAndSize(font, fontSize).moveText(copyXPos, copyYPos)
					.showText(formattedNumber).endText();
			if (MainFrame.timeStamp.isSelected()) {
				int[] timeStamp = ItextMain.getTimePostion(width, height,
						dstr.length());

				copyXPos = (float) timeStamp[0];
				copyYPos = (float) timeStamp[1];
				copyXPos = copyXPos / transformedX;
				copyYPos = copyYPos / transformedY;
				canvas.beginText().setFontAndSize(font, fontSize)
						.moveText(copyXPos, copyYPos)
						.showText(dstr).endText();
			}
			// The position is computed from the trimmed text length, but the untrimmed text is
			// drawn.
			if (MainFrame.confidentialckbox.isSelected()) {
				int[] conText = ItextMain.getConPostion(width, height,
						MainFrame.textField_3.getText().trim().length());
				copyXPos = (float) conText[0];
				copyYPos = (float) conText[1];
				copyXPos = copyXPos / transformedX;
				copyYPos = copyYPos / transformedY;
				canvas.beginText().setFontAndSize(font, fontSize)
						.moveText(copyXPos, copyYPos)
						.showText(MainFrame.textField_3.getText()).endText();
			}
			// Closing the layout Document closes destpdf, which finishes Preview.pdf before it is
			// rendered below.
			Document doc = new Document(destpdf);
			doc.close();
			srcPdf.close();
			} finally {
				writer.close();
			}
			// The preview viewers show preview.jpeg: page 1 of Preview.pdf drawn at 96 dpi.
			try (PDDocument preview = PDDocument.load(new File(temp_Path + File.separator + "Preview.pdf"))) {
				// At 96 dpi an A4 page of 595×842 pt renders at about 793×1123 pixels.
				ImageIO.write(new PDFRenderer(preview).renderImageWithDPI(0, 96, ImageType.RGB), "jpeg",
						new File(temp_Path + File.separator + "preview.jpeg"));
			}

		}

	}
}
