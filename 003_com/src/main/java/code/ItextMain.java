package code;

import Activation.AllData;
import Activation.StartingFrame;

import com.aspose.pdf.facades.PdfFileInfo;
import com.itextpdf.io.font.constants.StandardFonts;
import com.itextpdf.io.image.ImageData;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.colors.Color;
import com.itextpdf.kernel.colors.DeviceGray;
import com.itextpdf.kernel.exceptions.PdfException;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.geom.AffineTransform;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.EncryptionConstants;
import com.itextpdf.kernel.pdf.PdfArray;
import com.itextpdf.kernel.pdf.PdfDictionary;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfName;
import com.itextpdf.kernel.pdf.PdfPage;
import com.itextpdf.kernel.pdf.PdfReader;
import com.itextpdf.kernel.pdf.PdfStream;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.kernel.pdf.ReaderProperties;
import com.itextpdf.kernel.pdf.WriterProperties;
import com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import com.itextpdf.kernel.pdf.filespec.PdfFileSpec;
import com.itextpdf.kernel.pdf.xobject.PdfFormXObject;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.element.Image;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ItextMain {
	/**
	 * Shared by every call of the constructor and replaced on each one.
	 */
	static PdfWriter writer=null;
	static PdfReader reader=null;
	static PdfDocument destpdf=null;
	static PdfDocument srcPdf=null;
	static String FileName="";
	static PdfFont font;
	public static File softFiles =null;
	static {
		// Working folder for extracted attachments; pdfExtractor and AttachmentNumberer create it on demand.
		softFiles= new File(System.getProperty("java.io.tmpdir")+File.separator+"Software bates");

	}
	PageSize pageSize=null;
	/**
	 * Stamps one input PDF into MainFrame.Destinationpath under the same file name, reading every
	 * option from MainFrame's static controls. All work happens in the constructor and the PDF
	 * objects live in static fields, so only one conversion may run at a time. Fpass opens the
	 * input.
	 */
	@SuppressWarnings("resource")
	public ItextMain(String Fpath, String Fpass) throws IOException{
		// A path that is not an existing regular file is ignored, and nothing is written.
		if(!new File(Fpath).isFile())return;
		// pdfExtractor names its attachment folder from this static, so it must be set before
		// extraction runs.
		FileName=new File(Fpath).getName();
		String pswd="";
		if (MainFrame.enc3Rad.isSelected()) {
			for( char c : MainFrame.passwordField.getPassword() ) {
				pswd = pswd+c; 
			} 
			if(pswd=="" || pswd==null) {
				JOptionPane.showMessageDialog(null,
						"Password can't be Empty.",
						AllData.messageboxtitle, JOptionPane.CANCEL_OPTION,
						new ImageIcon(MainFrame.class.getResource("/information.png")));
				return;
			}}
		if(Fpass.isEmpty())
			reader = new PdfReader(Fpath);
		else {
			if(Fpass.equals("")) reader = new PdfReader(Fpath);
			else			reader = new PdfReader(Fpath,new ReaderProperties().setPassword(Fpass.getBytes()));}


		// There are three output modes. encnun writes unencrypted output. enc2 reuses the input
		// password, or writes unencrypted when there is none. Any other mode uses the password
		// field. Encrypted output uses the same bytes for the user and owner password, AES 128,
		// and allows printing only.
		if (MainFrame.encnunRad.isSelected()) {
			writer = new PdfWriter(MainFrame.Destinationpath+File.separator+FileName);
		} else if (MainFrame.enc2Rad.isSelected()) {
			if (Fpass.equals("")) {
				writer = new PdfWriter(MainFrame.Destinationpath+File.separator+FileName);
			} else {
				FileOutputStream outputStream = new FileOutputStream(new File(MainFrame.Destinationpath+File.separator+FileName));
				WriterProperties writerProperties = new WriterProperties();
				writerProperties.setStandardEncryption(Fpass.getBytes(), Fpass.getBytes(), EncryptionConstants.ALLOW_PRINTING,
						EncryptionConstants.ENCRYPTION_AES_128);
				writer = new PdfWriter(outputStream, writerProperties);
			}
		}else {
			FileOutputStream outputStream = new FileOutputStream(new File(MainFrame.Destinationpath+File.separator+FileName));
			WriterProperties writerProperties = new WriterProperties();
			writerProperties.setStandardEncryption(pswd.getBytes(), pswd.getBytes(), EncryptionConstants.ALLOW_PRINTING,
					EncryptionConstants.ENCRYPTION_AES_128);
			writer = new PdfWriter(outputStream, writerProperties);
		}
		destpdf = new PdfDocument(writer);
		// Ignore owner-password permission restrictions; it must be set before the document is
		// opened on the reader.
		reader.setUnethicalReading(true);
		srcPdf=new PdfDocument(reader);
		boolean rotated=false;

		// Landscape uses the rotated size and turns on the extra shrink and shift for rotated
		// output.
		if(MainFrame.PotraitRad.isSelected()) {
			destpdf.setDefaultPageSize(getPageSize());
			pageSize=getPageSize();
		}else  {
			destpdf.setDefaultPageSize(getPageSize().rotate());
			rotated=true;
			pageSize=getPageSize().rotate();
		}

		// Spinner values are multiplied by this factor before they are used as page-space margins.
		Float Scalingfactor=Float.valueOf(0.54f);
		Float leftMargin=Float.valueOf(0f);
		Float rightMargin = Float.valueOf(0f);
		Float topMargin=Float.valueOf(0f);
		Float bottomMargin=Float.valueOf(0f);
		if(MainFrame.margins.isSelected()) {
			// The spinners must hold Integer values for this cast. A spinner at 50 gives a margin
			// of 27 after the 0.54 factor.
			leftMargin=Float.valueOf((int)MainFrame.spinnerleft.getValue())*Scalingfactor;
			rightMargin=Float.valueOf((int)MainFrame.spinnerrig.getValue())*Scalingfactor;
			topMargin=Float.valueOf((int)MainFrame.spinnertop.getValue())*Scalingfactor;
			bottomMargin=Float.valueOf((int)MainFrame.spinnerbtm.getValue())*Scalingfactor;
		}
		// Stays empty when the combo text matches none of the six patterns, and the timestamp then
		// prints nothing.
		String dstr="";
		String combox_selected=MainFrame.comboBox_3.getSelectedItem().toString();
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		// Day and month are padded to two digits, so day 5 becomes 05. The year is used as is.
		DecimalFormat formatter = new DecimalFormat("00");
		int date = cal.get(Calendar.DATE);
		String dateformate = formatter.format(date);

		int month = cal.get(Calendar.MONTH);
		// Calendar.MONTH is zero-based, with January as 0.
		month=month+1;
		String monthformate = formatter.format(month);
		int year = cal.get(Calendar.YEAR);
		// contains is used rather than equals, so the combo item may carry extra text around the
		// pattern.
		if( combox_selected.contains("DD-MM-YYYY")) {
			dstr= dateformate+"-"+monthformate+"-"+year;
		} else if( combox_selected.contains("MM-DD-YYYY")) {
			dstr= monthformate+"-"+dateformate+"-"+year;
		} else if( combox_selected.contains("YYYY-MM-DD")) {
			dstr= year+"-"+monthformate+"-"+dateformate;
		} else if( combox_selected.contains("YYYY-DD-MM")) {
			dstr= year+"-"+dateformate+"-"+monthformate;
		} else if( combox_selected.contains("MM-YYYY-DD")) {
			dstr= monthformate+"-"+year+"-"+dateformate;
		} else if( combox_selected.contains("DD-YYYY-MM")) {
			dstr= dateformate+"-"+year+"-"+monthformate;

		}
		// The combo items must be numeric strings. The position helpers compare the same item
		// against 8, 10, 12, 14, 16, 18, 20 and 24, and any other size falls back to their
		// defaults.
		Float fontSize = Float.parseFloat((String) MainFrame.comboBox_6.getSelectedItem());
		// Swing colour components run from 0 to 255; 128 becomes about 0.502 below.
		float red=MainFrame.color.getRed();
		float green=MainFrame.color.getGreen();
		float blue=MainFrame.color.getBlue();
		//convert it to PDF color 0-1
		blue =(float)(blue/255.0);
		green=(float)(green/255.0);	
		red=(float)(red/255.0);
		// Index 0 means one digit, that is, no padding.
		int decimals=MainFrame.NODcomboBox.getSelectedIndex()+1;
		int startPage=1;
		// Values of 1 or less keep page 1. A non-numeric entry throws NumberFormatException before
		// any page is stamped.
		if(Integer.parseInt(MainFrame.startpageField.getText().toString()) > 1) {
			startPage = Integer.parseInt(MainFrame.startpageField.getText().toString()) ;

		}
		int startNo=1;
		// Same rule for the first number, so numbering never starts below 1.
		if(Integer.parseInt(MainFrame.StartNoFeild.getText()) > 1) {
			startNo = Integer.parseInt(MainFrame.StartNoFeild.getText()) ;

		}
		int incr=1;
		// The n-th entry of comboBox_1 means a step of n.
		if(MainFrame.comboBox_1.getSelectedIndex()+1 > 1) {
			incr = MainFrame.comboBox_1.getSelectedIndex()+1;

		}
		String prefix=MainFrame.textField_1.getText();
		String suffix=MainFrame.textField_2.getText();
		String seprator=MainFrame.comboBox_2.getSelectedItem().toString();
		// NA in any case means no separator between prefix, number and suffix.
		if(seprator.equalsIgnoreCase("NA")) seprator="";
		// Offset added to startNo, 0 for the first page.
		int pagenumberIcr=0;
		int linearFactor=1;
		font = fontReturner();

		int totalPages=0;
		// Demo mode stamps at most the first 50 pages of each file.
		if(MainFrame.isDemo) {
			if(srcPdf.getNumberOfPages()>50) totalPages=50;
				else 	totalPages=srcPdf.getNumberOfPages();
		}else 	totalPages=srcPdf.getNumberOfPages();
		
		
		// i is zero-based while getPage is one-based. stopConvert is checked before each page;
		// once it is set, the pages done so far are still saved by the close calls below.
		for (int i = (startPage-1); i <totalPages && !MainFrame.stopConvert; i++) {
			PdfPage origPage = srcPdf.getPage(i + 1);
			// Size with the page's /Rotate applied, so scaling uses the width and height as
			// displayed.
			Rectangle orig = origPage.getPageSizeWithRotation();
			PdfPage page =destpdf.addNewPage();
			MainFrame.lblNewLabel_3.setText("File Processed : "+FileName+" Page No. :"+i);
			String formattedNumber="";
			// Series mode adds MainFrame.seriesNumber, so numbering continues across files
			// converted in the same run. Otherwise every file starts again at startNo.
			if(MainFrame.seriesckbox.isSelected()) {
				if(prefix.isEmpty() && suffix.isEmpty()) {
					// The number is zero-padded to decimals digits: decimals 4 and value 7 give
					// 0007. A wider value such as 12345 is printed in full and never cut. The
					// separator goes only next to a prefix or suffix that is present, so an empty
					// prefix never leaves a stray leading separator.
					formattedNumber = String.format("%0"+decimals+"d", MainFrame.seriesNumber+startNo+pagenumberIcr);
				}else 	if(prefix.isEmpty() && !suffix.isEmpty()) {
					formattedNumber = String.format("%0"+decimals+"d", MainFrame.seriesNumber+startNo+pagenumberIcr)+seprator+suffix;
				}else 	if(!prefix.isEmpty() && suffix.isEmpty()) {
					formattedNumber = prefix+seprator+ String.format("%0"+decimals+"d", MainFrame.seriesNumber+startNo+pagenumberIcr);
				}else {
					formattedNumber = prefix+seprator+ String.format("%0"+decimals+"d", MainFrame.seriesNumber+startNo+pagenumberIcr)+seprator+suffix;
				}
				// Sets the offset for the next page. After k pages it is incr * k, so with startNo
				// 1 and incr 2 the pages read 1, 3, 5, 7. The first page uses the initial offset
				// of 0.
				pagenumberIcr=incr*linearFactor;
			}else {
				if(prefix.isEmpty() && suffix.isEmpty()) {
					formattedNumber = String.format("%0"+decimals+"d", startNo+pagenumberIcr);
				}else 	if(prefix.isEmpty() && !suffix.isEmpty()) {
					formattedNumber = String.format("%0"+decimals+"d", startNo+pagenumberIcr)+seprator+suffix;
				}else 	if(!prefix.isEmpty() && suffix.isEmpty()) {
					formattedNumber = prefix+seprator+ String.format("%0"+decimals+"d", startNo+pagenumberIcr);
				}else {
					formattedNumber = prefix+seprator+ String.format("%0"+decimals+"d", startNo+pagenumberIcr)+seprator+suffix;
				}
				pagenumberIcr=incr*linearFactor;
			}
			// Must come after the offset update. Moved above it, the second page would already get
			// incr * 2 and one step would be skipped.
			linearFactor++;
			float rotateWidthFactor=(float) 0;
			float rotateHeightFactor=(float) 0;
			float leftPostion=(float) 0;
			float btmPostion=(float) 0;
			// Only rotated output is shrunk and shifted. Portrait keeps factors of 0 and offsets
			// of 0, so the later multiplications by (1 - factor) leave it unchanged.
			if(rotated) {
				rotateWidthFactor=(float) 0.3;
				rotateHeightFactor=(float) 0.1;
				// For A4 landscape (842 x 595) this gives a left shift of 126.3 and a bottom shift
				// of 41.65.
				float[] Shifter=leftExtraPostionCalc(pageSize);
				leftPostion=Shifter[0];
				btmPostion=Shifter[1];
			}
			PdfCanvas canvas=null;
			// Background text is drawn before the source page copy, so the page content is painted
			// over it. It is only drawn when the box is ticked and the text is not blank after
			// trimming.
			if(MainFrame.backText.isSelected() && !MainFrame.textField.getText().trim().isEmpty()) {
				PdfFont font2;
				// Always Helvetica Bold, whatever font is chosen for the stamps.
				font2 = PdfFontFactory.createFont(StandardFonts.HELVETICA_BOLD);
				String watermarkText = MainFrame.textField.getText().trim();
                Color lightGray = new DeviceGray(0.75f);

                // Calculate the required width and height based on the watermark text length
                float textWidth = font2.getWidth(watermarkText, 72);
                // The form is a square whose side is the text width at size 72, which leaves room
                // for the text after the 45 degree turn. Example: text 400 wide gives a 400 by 400
                // box.
                PdfFormXObject watermarkXObject = new PdfFormXObject(new Rectangle(0, 0, textWidth, textWidth));
                PdfCanvas canvas2 = new PdfCanvas(watermarkXObject, destpdf);
                canvas2.saveState();
                canvas2.setFillColor(lightGray);
                canvas2.setStrokeColor(lightGray);

                // Create a Affine transformation matrix for rotation by 45 degrees
                canvas2.concatMatrix(Math.cos(Math.PI / 4), -Math.sin(Math.PI / 4), Math.sin(Math.PI / 4), Math.cos(Math.PI / 4), 0, 0);

                // Calculate the width and height for the rotated watermark
                float legAInPoints = (float) Math.sqrt(Math.pow(textWidth, 2.0) / 2.0);
                float textHeight = 72;
                // The matrix above has b = -sin and c = sin, which in PDF turns the text 45
                // degrees clockwise. legAInPoints is the width divided by the square root of 2.
                // With width 400 it is about 282.8, xOffset = 282.8 - 400 - 35 = -152.2 and
                // yOffset = 282.8 - 72 + 35 = 245.8. The box was sized for size 72 but the text is
                // shown at 60, so the drawn text is shorter than the box.
                float xOffset = legAInPoints - textWidth - 35;
                float yOffset = legAInPoints - textHeight + 35;

                // Begin watermark text
                canvas2.beginText().setFontAndSize(font2, 60).setTextMatrix(xOffset, yOffset).showText(watermarkText).endText();
                canvas2.restoreState();

                // Add the watermark to every page
                page = destpdf.getLastPage();
                canvas = new PdfCanvas(page);

                // Calculate the center position of the page
                float pageWidth = destpdf.getDefaultPageSize().getWidth();
                float pageHeight = destpdf.getDefaultPageSize().getHeight();

                // Calculate the center position of the watermark
                float watermarkWidth = watermarkXObject.getWidth();
                float watermarkHeight = watermarkXObject.getHeight();
                // Centring uses the default page size, which is also the size addNewPage gave this
                // page. Example: A4 portrait 595 x 842 with a 400 box places it at (97.5, 221).
                float centerX = (pageWidth - watermarkWidth) / 2.0f;
                float centerY = (pageHeight - watermarkHeight) / 2.0f;

                // Add the watermark to the page
                canvas.addXObjectAt(watermarkXObject, centerX, centerY);

			} else {	        page = destpdf.getLastPage();
			canvas = new PdfCanvas(page);}
			int width=(int) pageSize.getWidth();
			int height=(int) pageSize.getHeight();

			// Fill colour for all stamp text on this page, set before any of it is drawn.
			canvas.setFillColorRgb(red, green, blue);
			// Exactly one of the four branches below assigns this, so the stamp code after them
			// never sees null.
			AffineTransform transformationMatrix = null;
			if (MainFrame.margins.isSelected()) {
				if(MainFrame.PotraitRad.isSelected()) {
					// Portrait with margins shrinks the source page to fit inside the margins.
					// Example: an A4 output 595 wide with left and right spinners at 20 gets
					// margins of 10.8 each. A 612-wide source then gives sx = (595 - 21.6) / 612,
					// about 0.937.
					transformationMatrix=AffineTransform.getScaleInstance(
							((page.getPageSize().getWidth() - (leftMargin + rightMargin)) / orig.getWidth()) *(float)1,
							((page.getPageSize().getHeight() - (bottomMargin + topMargin)) / orig.getHeight()) *(float)1);

					// From here on, everything drawn on this canvas is scaled by this matrix: the
					// page copy, the stamps and the demo image. Coordinates meant as positions on
					// the output page are therefore divided by the scale factors before use.
					canvas.concatMatrix(transformationMatrix);
					PdfFormXObject pageCopy = origPage.copyAsFormXObject(destpdf);

					float origX = 1;
					float origY = 1;
					float[] transformedPoint = new float[2];
					transformationMatrix.transform(new float[] { origX,origY},0,transformedPoint, 0,1);
					float transformedX =  transformedPoint[0];
					float transformedY = transformedPoint[1];
					float copyLeftMar=leftMargin;
					float copybtmMar=bottomMargin;
					// Dividing by the scale makes the copy start exactly leftMargin and
					// bottomMargin from the page edges once the matrix applies. For example, 10.8
					// / 0.937 is about 11.5 in scaled space, which renders at 10.8.
					copyLeftMar=copyLeftMar/transformedX;
					copybtmMar=copybtmMar/transformedY;
					canvas.addXObjectAt(pageCopy,copyLeftMar,copybtmMar);
				}else  {
					// Landscape with margins ignores the left and right margins for the width.
					// Both axes are then shrunk further by the rotated factors, to 70 percent of
					// the fitted width and 90 percent of the fitted height.
					transformationMatrix=AffineTransform.getScaleInstance(
							(page.getPageSize().getWidth() / orig.getWidth()) *(1-rotateWidthFactor),
							((page.getPageSize().getHeight() - (bottomMargin + topMargin)) / orig.getHeight()) *(1-rotateHeightFactor));
					canvas.concatMatrix(transformationMatrix);
					PdfFormXObject pageCopy = origPage.copyAsFormXObject(destpdf);
					float origX = 1;
					float origY = 1;
					float[] transformedPoint = new float[2];
					transformationMatrix.transform(new float[] { origX,origY},0,transformedPoint, 0,1);
					float transformedX =  transformedPoint[0];
					float transformedY = transformedPoint[1];
					float copyLeftPos=leftPostion;
					float copybtmPos=btmPostion;
					float copybtmMar=bottomMargin;

					copybtmMar=copybtmMar/transformedY;
					copyLeftPos=copyLeftPos/transformedX;
					copybtmPos=copybtmPos/transformedY;
					// The copy is offset by the landscape shift plus the bottom margin, each
					// converted into scaled space.
					canvas.addXObjectAt(pageCopy,copyLeftPos,copybtmPos+copybtmMar);
				}

			}
			else {
				if(MainFrame.PotraitRad.isSelected()) {
					// Portrait without margins stretches the source page independently on each
					// axis to fill the output page. When the two sizes differ in shape, the aspect
					// ratio is not kept.
					transformationMatrix=AffineTransform.getScaleInstance(
							(page.getPageSize().getWidth() / orig.getWidth()) *(float)1,
							(page.getPageSize().getHeight()/ orig.getHeight() )*(float)1);
					canvas.concatMatrix(transformationMatrix);
					PdfFormXObject pageCopy = origPage.copyAsFormXObject(destpdf);
					// No shift is needed here: the scaled copy starts at the page origin.
					canvas.addXObjectAt(pageCopy,0,0);
				} else  {
					// Landscape without margins fills the page, then shrinks to 70 percent width
					// and 90 percent height. This leaves room for the shift from
					// leftExtraPostionCalc.
					transformationMatrix=AffineTransform.getScaleInstance(
							(page.getPageSize().getWidth() /orig.getWidth()) *(1-rotateWidthFactor),
							(page.getPageSize().getHeight()/ orig.getHeight() ) *(1-rotateHeightFactor));
					canvas.concatMatrix(transformationMatrix);
					PdfFormXObject pageCopy = origPage.copyAsFormXObject(destpdf);
					float origX = 1;
					float origY = 1;
					float[] transformedPoint = new float[2];
					transformationMatrix.transform(new float[] { origX,origY},0,transformedPoint, 0,1);
					float transformedX =  transformedPoint[0];
					float transformedY = transformedPoint[1];
					float copyLeftPos=leftPostion;
					float copybtmPos=btmPostion;
					copyLeftPos=copyLeftPos/transformedX;
					copybtmPos=copybtmPos/transformedY;
					canvas.addXObjectAt(pageCopy,copyLeftPos,copybtmPos);
				}
			}
			float origX = 1;
			float origY =1;
			float[] transformedPoint = new float[2];
			// Transforming the point (1,1) by a pure scale gives (sx, sy), the two scale factors.
			// Dividing a target position by them cancels the scale, so text lands at that spot on
			// the output page. Example: output width 595, source width 612, no margins: sx is
			// about 0.972, and a target x of 300 becomes about 308.6 in scaled space, which
			// renders at 300. The font size is not divided, so stamped text appears at fontSize
			// times the scale.
			transformationMatrix.transform(new float[] { origX,origY},0,transformedPoint, 0,1);
			// Positions are computed from the output page size chosen above, truncated to whole
			// units, not from the source page. The length is a character count, not a measured
			// glyph width.
			int [] pageNoXY=	getPageNoPostion(width,height,formattedNumber.length());
			float transformedX =  transformedPoint[0];
			float transformedY = transformedPoint[1];
			float copyXPos=pageNoXY[0];
			float copyYPos=pageNoXY[1];
			copyXPos=copyXPos/transformedX;
			copyYPos=copyYPos/transformedY;
			canvas.beginText().setFontAndSize(font, fontSize).moveText(copyXPos, copyYPos).showText(formattedNumber).endText();
			if(MainFrame.timeStamp.isSelected()) {
				int[] timeStamp= getTimePostion(width,height,dstr.length());
				copyXPos=timeStamp[0];
				copyYPos=timeStamp[1];
				copyXPos=copyXPos/transformedX;
				copyYPos=copyYPos/transformedY;
				canvas.beginText().setFontAndSize(font, fontSize).moveText(copyXPos, copyYPos).showText(dstr).endText();
			}
			if(MainFrame.confidentialckbox.isSelected()) {
				int[] conText=getConPostion(width,height,MainFrame.textField_3.getText().trim().length());
				copyXPos=conText[0];
				copyYPos=conText[1];
				copyXPos=copyXPos/transformedX;
				copyYPos=copyYPos/transformedY;
				canvas.beginText().setFontAndSize(font, fontSize).moveText(copyXPos, copyYPos).showText(MainFrame.textField_3.getText()).endText();
			}
			// In demo mode the watermark image is drawn over everything else on every page. Its
			// natural size is used for centring, then the position is divided by the scale like
			// the stamps. The image itself is still scaled by the page matrix.
			if(MainFrame.isDemo) {
					URL watermarkImageUrl = MainFrame.class.getResource("/watermark.png");
	                ImageData watermarkImage = ImageDataFactory.create(watermarkImageUrl);
	                Image watermarkImage2 = new Image(watermarkImage);
	                // Get the dimensions of the page
	                float pageWidth = page.getPageSize().getWidth();
	                float pageHeight = page.getPageSize().getHeight();

	                // Calculate the center position for the image
	                float xPosition = (pageWidth - watermarkImage2.getImageScaledWidth()) / 2;
	                float yPosition = (pageHeight - watermarkImage2.getImageScaledHeight()) / 2;
	                xPosition=xPosition/transformedX;
					yPosition=yPosition/transformedY;
					canvas.addImageAt(watermarkImage, xPosition, yPosition, false);
				}
			}
		// Advances the shared series counter by the offset the stamped pages took (incr per page).
		// With incr 1 and startNo 100, ten pages stamp 100 to 109 and pagenumberIcr ends at 10,
		// so the next file begins at 110. If no page was processed, the counter is unchanged.
		if(MainFrame.seriesckbox.isSelected()) MainFrame.seriesNumber+=pagenumberIcr;
		ArrayList<String> pathsTobeDel=new ArrayList<>();
		// Must run while destpdf is still open, since it adds attachments to it, and before srcPdf
		// is closed, since it reads srcPdf's catalog.
		if(MainFrame.simple_save_Att_Seperate.isSelected() || MainFrame.save_Att_Seperate_with_Bates.isSelected() || MainFrame.Att_within_bates.isSelected()) {pdfExtractor(srcPdf,destpdf,pathsTobeDel);}
		
		// Closing the layout Document also closes destpdf, which finishes writing the output.
		Document doc = new Document(destpdf);
		doc.close();
		srcPdf.close();
		destpdf.close();
		reader.close();
		writer.close();
		// Temporary attachment copies are removed only after the output is closed, so embedding
		// has finished with them.
		delete(pathsTobeDel);
	}


	/**
	 * Writes each embedded file of the source PDF to disk. Depending on the three attachment
	 * options, it also stamps attached PDFs and embeds the results into the output. Paths of
	 * temporary copies are appended to pathsTobeDel for removal after the output is closed. If the
	 * Names, EmbeddedFiles or Names array level is missing, the method ends before touching
	 * anything.
	 */
	public static void pdfExtractor(PdfDocument parentReadDoc,
			PdfDocument parentWriteDoc,
			ArrayList<String> pathsTobeDel) {
		//has embedded file
		PdfDictionary root = parentReadDoc.getCatalog().getPdfObject();

		PdfDictionary names = root.getAsDictionary(PdfName.Names);
		if(names == null) return;

		PdfDictionary embeddedFiles = names.getAsDictionary(PdfName.EmbeddedFiles);
		if(embeddedFiles == null) return;

		PdfArray namesArray = embeddedFiles.getAsArray(PdfName.Names);
		if(namesArray == null) return;

		// The Names array alternates a name string and a file specification dictionary.
		// getAsDictionary returns null for the strings, so only the dictionaries are handled, and
		// i is the index in the whole array.
		for(int i = 0;i<namesArray.size();i++) {
			PdfDictionary properties = namesArray.getAsDictionary(i);
			if(properties != null) {
				PdfDictionary refs = properties.getAsDictionary(PdfName.EF);
				if(refs != null) {
					// One pass per stream under /EF. The file name is read from the file
					// specification under the same key.
					for(PdfName key : refs.keySet()) {
						PdfStream stream = refs.getAsStream(key);
						//fecting name of attachment
						String name=properties.getAsString(key).toString();
						// Non-ASCII characters are dropped, so a name like "résumé.pdf" becomes
						// "rsum.pdf".
						name=name.replaceAll("[^\\x00-\\x7F]", "").trim();
						System.out.println(name);
						// Only the part after the last slash or backslash is kept. The result
						// always starts with File.separator, so it can be appended straight to a
						// folder path.
						int lastSep=Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
						if(lastSep!=-1) {
							name=File.separator+name.substring(lastSep+1,name.length()) ;
						}else {
							name=File.separator+name;
						}
						System.out.println(name+" first name of att");
						byte[] b;
						try{
							// getBytes applies the stream's filters; getBytes(false) returns the
							// stored bytes unchanged.
							b = stream.getBytes();
						}catch (PdfException exc){

							b = stream.getBytes(false);
						}
						//Output path
						String dest2="";
						// Attached PDFs that are going to be stamped are first copied to the temp
						// folder and queued for deletion.
						if(!MainFrame.simple_save_Att_Seperate.isSelected() && name.endsWith(".pdf") ) {
							dest2=System.getProperty("java.io.tmpdir")+name;
							pathsTobeDel.add(dest2);
						}else{
							//if the user not save att separately
							if(!MainFrame.simple_save_Att_Seperate.isSelected() && !MainFrame.save_Att_Seperate_with_Bates.isSelected()	){
								softFiles.mkdirs();
								if(new File(softFiles.getAbsolutePath()+name).exists()) {
									dest2=softFiles.getAbsolutePath()+File.separator+i+name.substring(1);
								}else dest2=softFiles.getAbsolutePath()+name;
							}else {
								//if user want to save all attachments belongs to this parent seperate then create a folder for them
								dest2=MainFrame.Destinationpath+File.separator+FileName;
								// The folder is named after the output file without its extension,
								// so report.pdf gives a folder named report beside it. FileName
								// must contain a dot, or substring throws.
								dest2=dest2.substring(0, dest2.lastIndexOf('.'));
								new File(dest2).mkdirs();
								dest2=dest2+name;
								//if name is repeated
								if(new File(dest2).exists()){
									// On a clash, the index and a space go in front: index 3 turns
									// a.txt into "3 a.txt" in the same folder. Pattern.quote makes
									// characters such as the dot in the name match literally.
									dest2= dest2.replaceAll(Pattern.quote(name), "")+File.separator+ i+" "+name.substring(1);
								}
							}
						}
						System.out.println(dest2+" dest2--644");

						FileOutputStream fos=null;
						try {
							// An attachment whose destination cannot be opened is skipped, and
							// nothing is added to the output for it.
							fos = new FileOutputStream(dest2);
						} catch (FileNotFoundException e) {
							continue;
						} catch (Exception e) {
							continue;
						}
						try {
							// A failed write is only logged. The partly written file stays and is
							// still processed below.
							fos.write(b);
						} catch (IOException e) {
							e.printStackTrace();
						}

						try {
							fos.close();
							fos=null;
						} catch (IOException e) {
							e.printStackTrace();
						}
						System.out.println(dest2);
						// In the plain separate mode only the first stream of each file
						// specification is written, and no stamping or embedding happens.
						if(MainFrame.simple_save_Att_Seperate.isSelected()) break;
						// Only PDF attachments are stamped. Other files in the within mode are
						// embedded unchanged by the else branch below.
						if((MainFrame.save_Att_Seperate_with_Bates.isSelected() || MainFrame.Att_within_bates.isSelected()) && dest2.endsWith(".pdf")) {
							//check encrypted Attachments
							boolean encrypted=false;
							try {
								// The encryption check opens the copy with Aspose. A file it
								// cannot read is treated as corrupted and skipped after the
								// dialog.
								PdfFileInfo fileInfo = new PdfFileInfo(dest2);
								if(fileInfo.isEncrypted()) {
									// Only a user (open) password needs asking. An owner-only file
									// is stamped with an empty password.
									if(fileInfo.hasOpenPassword()) {
										System.out.println("The PDF file is User password protected.");
										encrypted=true;
									}else {
										System.out.println("The PDF file is Owner password protected.");
										encrypted=false;
									}
								}
								fileInfo.dispose();
							} catch (Exception e) {
								//If its a corrupted file
								System.out.println(e.getMessage());
								JLabel lb = new JLabel("<html><b>Your File is Corrupted !<br/><h4> You need to use : <u>"
										+ "<html><b style=\"color:red;\">"
										+ AllData.Brand +" PDF Recovery Tool</u></h4>"
										+ "<html><b> Either Contact Support !</html>"
										+ "<b>"
										);
								lb.setToolTipText("click here to go "+AllData.Brand +" PDF Recovery Tool");
								lb.addMouseListener(new MouseAdapter() {
									public void mouseClicked(MouseEvent e) {
										MainFrame.openBrowser(AllData.pdfrecovery);
									}
								});

								String[] buttons = { "Support", "Home" };
								int response = JOptionPane.showOptionDialog(null, lb, AllData.messageboxtitle,
										JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE,
										new ImageIcon(MainFrame.class.getResource("/information.png")), buttons,
										buttons[0]);
								// Button 0 (Support) opens the help page and button 1 (Home) the
								// recovery page; closing the dialog does neither.
								if (response == 0) {
									System.out.println("No button clicked");
									MainFrame.openBrowser(AllData.helpuri);

								} else if (response == 1) {
									MainFrame.openBrowser(AllData.pdfrecovery);
								}

								continue;
							}
							String pass = "";
							if (encrypted) {

									JPanel panel619 = new JPanel();
									panel619.setLayout(new BoxLayout(panel619, BoxLayout.Y_AXIS));
									JLabel headerLabel = new JLabel("Enter Owner/User Password for File - " + new File(dest2).getName());

									panel619.add(headerLabel);
									// Cancelling the dialog returns null, so pass can be null
									// here.
									pass = (String) JOptionPane.showInputDialog(null, panel619, "Enter Password - ",
											JOptionPane.PLAIN_MESSAGE,
											new ImageIcon(StartingFrame.class.getResource("/48x48.png")), null,
											null);

							}
							//calling att numberer
							try {
								// An IOException while stamping skips the embedding without any
								// message.
								AttachmentNumberer.attNumberer(dest2,pass);
								// The path embedded and queued for deletion is softFiles plus
								// "writer " plus the attachment's file name, for example
								// softFiles/writer a.pdf for a.pdf.
								if(MainFrame.Att_within_bates.isSelected()) {manipulatePdf(parentWriteDoc,softFiles.getAbsolutePath()+File.separator+"writer "+dest2.substring(dest2.lastIndexOf(File.separator)+1, dest2.length())); pathsTobeDel.add(softFiles.getAbsolutePath()+File.separator+"writer "+dest2.substring(dest2.lastIndexOf(File.separator)+1, dest2.length()));}
							} catch (IOException e) {

							}
						}else {if(MainFrame.Att_within_bates.isSelected() ) manipulatePdf(parentWriteDoc,dest2);}
					}
					// Empties this file specification in the source document once it has been
					// handled.
					refs.clear();
					properties.clear();
				}

			}
		}
		namesArray.clear();
		embeddedFiles.clear();
		names.clear();
		// Empties the whole source catalog, so this method must be the last reader of srcPdf
		// before it is closed.
		root.clear();
	}

	/**
	 * Deletes each path and prints whether it worked. A failure is only logged, and the remaining
	 * paths are still tried.
	 */
	private static void delete(ArrayList<String> paths) {
		for(int i=0;i<paths.size();i++) {
			System.out.println(new File(paths.get(i)).delete()+" "+i+" "+paths.get(i));
		}
	}

	/**
	 * Embeds the file at dest2 into the output as an attachment described as Attachment. The shown
	 * name drops every "writer" in the file name, so "writer a.pdf" shows as " a.pdf" with a
	 * leading space. The name-tree key is embedded_file plus the full path, so different paths get
	 * different keys.
	 */
	private static void manipulatePdf(PdfDocument parentWriteDoc,String dest2) {
		
		String embeddedFileName = new File(dest2).getName().replaceAll("writer", "");
        String embeddedFileDescription = "Attachment";

        PdfFileSpec spec = null;
		try {
			spec = PdfFileSpec.createEmbeddedFileSpec(parentWriteDoc,  dest2,embeddedFileDescription, embeddedFileName, null, null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
        parentWriteDoc.addFileAttachment("embedded_file"+dest2, spec);
        spec.flush();
        spec=null;
	}

	/**
	 * Maps the paper combo index to a size. -1 (no selection) or any other unlisted index gives
	 * A4.
	 */
	public static PageSize getPageSize() {


		switch (MainFrame.comboBox_8.getSelectedIndex()) {
		case 0:
			return PageSize.A4;
		case 1:
			return PageSize.A3;
		case 2:
			return PageSize.A5;
		case 3:
			return PageSize.LETTER;
		case 4:
			return PageSize.B5;
		case 5:
			return PageSize.LEGAL;
		default:
			return PageSize.A4;
		}
	}
	/**
	 * comboBox_5 picks the family: 0 Courier, 1 Times, anything else Helvetica. comboBox_7 picks
	 * the style: 0 regular, 1 bold, 2 italic or oblique, anything else bold italic. Only the
	 * standard 14 fonts are used.
	 */
	public static PdfFont fontReturner() throws IOException {
		int fontStyle=MainFrame.comboBox_7.getSelectedIndex();
		if(MainFrame.comboBox_5.getSelectedIndex()==0) {
			if(fontStyle==0) {
				return PdfFontFactory.createFont(StandardFonts.COURIER);
			}	else if(fontStyle==1) {
				return PdfFontFactory.createFont(StandardFonts.COURIER_BOLD);
			}	else if(fontStyle==2) {
				return PdfFontFactory.createFont(StandardFonts.COURIER_OBLIQUE);
			}	else {
				return PdfFontFactory.createFont(StandardFonts.COURIER_BOLDOBLIQUE);
			}
		}	else if(MainFrame.comboBox_5.getSelectedIndex()==1) {
			if(fontStyle==0) {
				return PdfFontFactory.createFont(StandardFonts.TIMES_ROMAN);
			}	else if(fontStyle==1) {
				return PdfFontFactory.createFont(StandardFonts.TIMES_BOLD);
			}	else if(fontStyle==2) {
				return PdfFontFactory.createFont(StandardFonts.TIMES_ITALIC);
			}	else {
				return PdfFontFactory.createFont(StandardFonts.TIMES_BOLDITALIC);
			}
		}	else{
			if(fontStyle==0) {
				return PdfFontFactory.createFont(StandardFonts.HELVETICA);
			}	else if(fontStyle==1) {
				return PdfFontFactory.createFont(StandardFonts.HELVETICA_BOLD);
			}	else if(fontStyle==2) {
				return PdfFontFactory.createFont(StandardFonts.HELVETICA_OBLIQUE);
			}	else {
				return PdfFontFactory.createFont(StandardFonts.HELVETICA_BOLDOBLIQUE);
			}
		}
	}
	///Return alignment adjustment for rotated pdf
	public static float[] leftExtraPostionCalc(PageSize pageSize) {
		// Both branches return the same thing: 15 percent of the width as the left shift and 7
		// percent of the height as the bottom shift. A5 landscape (595 x 420) gives 89.25 and
		// 29.4.
		float left=(float) 0;
		float top=(float)0;
		if(pageSize==PageSize.A4.rotate() ||  pageSize==PageSize.A5.rotate() || pageSize==PageSize.B5.rotate() || pageSize==PageSize.LETTER.rotate()) {
			left=pageSize.getWidth()*15/100;
			top=pageSize.getHeight()*7/100;
			return new float[] {left,top};
		} else {
			left=pageSize.getWidth()*15/100;
			top=pageSize.getHeight()*7/100;
			return new float[] {left,top};
		}

	}

	/**
	 * Returns the baseline start {x, y} of the Bates number for positionBox and the size in
	 * comboBox_6. Top rows sit at height minus an offset that grows with the font size: 8 for size
	 * 8, 13 for 14, 18 for 24. Bottom rows sit at y 5. Centre is width/2 minus length times a
	 * per-size factor. Right is width minus length times a larger factor, minus 10. Example for
	 * size 12, width 595 and a 6-character number: centre x = 297 - 24.6, truncated to 272; right
	 * x = 595 - 41.82 - 10, truncated to 543. An unlisted position or size gives {5, 5}.
	 */
	public static int[] getPageNoPostion(int width,int height,int length) {
		if(MainFrame.positionBox.getSelectedItem().equals("Top-Left")) {
			if(MainFrame.comboBox_6.getSelectedItem().equals("8")) {
				return new int[] {5,height-8};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("10")) {
				return new int[] {5,height-10};

			} else if(MainFrame.comboBox_6.getSelectedItem().equals("12")) {
				return new int[] {5,height-12};

			} else if(MainFrame.comboBox_6.getSelectedItem().equals("14")) {
				return new int[] {5,height-13};

			} else if(MainFrame.comboBox_6.getSelectedItem().equals("16")) {
				return new int[] {5,height-14};

			} else if(MainFrame.comboBox_6.getSelectedItem().equals("18")) {
				return new int[] {5,height-15};

			} else if(MainFrame.comboBox_6.getSelectedItem().equals("20")) {
				return new int[] {5,height-16};

			} else if(MainFrame.comboBox_6.getSelectedItem().equals("24")) {
				return new int[] {5,height-18};

			}
		} else if(MainFrame.positionBox.getSelectedItem().equals("Top-Center")) {
			if(MainFrame.comboBox_6.getSelectedItem().equals("8")) {
				// width / 2 is integer division, so an odd width loses half a unit. The cast
				// truncates toward zero, and the result can go negative for long text on a narrow
				// page.
				int l=(int)(width/2-length*2.8f);
				return new int[] {l,height-8};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("10")) {
				int l=(int)(width/2-length*3.7f);
				return new int[] {l,height-10};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("12")) {
				int l=(int)(width/2-length*4.1f);
				return new int[] {l,height-12};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("14")) {
				int l=(int)(width/2-length*4.5f);
				return new int[] {l,height-13};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("16")) {
				int l=(int)(width/2-length*4.9f);
				return new int[] {l,height-14};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("18")) {
				int l=(int)(width/2-length*5.3f);
				return new int[] {l,height-15};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("20")) {
				int l=(int)(width/2-length*5.9f);
				return new int[] {l,height-16};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("24")) {	
				int l=(int)(width/2-length*7.2f);
				return new int[] {l,height-18};
			}






		}else if(MainFrame.positionBox.getSelectedItem().equals("Top-Right")) {
			if(MainFrame.comboBox_6.getSelectedItem().equals("8")) {
				int l=(int)(width-length*2.8f*1.6f-10); 
				return new int[] {l,height-8};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("10")) {
				int l=(int)(width-length*3.7f*1.6f-10);
				return new int[] {l,height-10};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("12")) {
				int l=(int) (width-length*4.1f*1.7-10);
				return new int[] {l,height-12};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("14")) {
				int l=(int)(width-length*4.5f*1.8-10);
				return new int[] {l,height-13};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("16")) {
				int l=(int)(width-length*4.9f*1.9f-10);
				return new int[] {l,height-14};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("18")) {
				int l=(int)(width-length*5.4f*1.9f-10);
				return new int[] {l,height-15};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("20")) {
				int l=(int)(width-length*6.0f*1.9f-10);
				return new int[] {l,height-16};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("24")) {
				int l=(int)(width-length*7.2f*1.9f-10);
				return new int[] {l,height-18};
			}


		}else if(MainFrame.positionBox.getSelectedItem().equals("Bottom-Left")) {
			if(MainFrame.comboBox_6.getSelectedItem().equals("8")) {
				return new int[] {5,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("10")) {
				return new int[] {5,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("12")) {
				return new int[] {5,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("14")) {
				return new int[] {5,5};

			} else if(MainFrame.comboBox_6.getSelectedItem().equals("16")) {
				return new int[] {5,5};

			} else if(MainFrame.comboBox_6.getSelectedItem().equals("18")) {
				return new int[] {5,5};

			} else if(MainFrame.comboBox_6.getSelectedItem().equals("20")) {
				return new int[] {5,5};

			} else if(MainFrame.comboBox_6.getSelectedItem().equals("24")) {
				return new int[] {5,5};

			}

		}else if(MainFrame.positionBox.getSelectedItem().equals("Bottom-Center")) {
			if(MainFrame.comboBox_6.getSelectedItem().equals("8")) {
				int l=(int)(width/2-length*2.8f);
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("10")) {
				int l=(int) (width/2-length*3.7f);
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("12")) {
				int l=(int)(width/2-length*4.1f);
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("14")) {
				int l=(int)(width/2-length*4.5f);
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("16")) {
				int l=(int)(width/2-length*4.9f);
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("18")) {
				int l=(int)(width/2-length*5.3f);
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("20")) {
				int l=(int)(width/2-length*5.9f);
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("24")) {
				int l=(int)(width/2-length*7.2f);
				return new int[] {l,5};
			}

		}else if(MainFrame.positionBox.getSelectedItem().equals("Bottom-Right")) {
			if(MainFrame.comboBox_6.getSelectedItem().equals("8")) {
				int l=(int)(width-length*2.8f*1.6f-10);
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("10")) {
				int l=(int)( width-length*3.7f*1.6f-10);
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("12")) {
				int l=(int)(width-length*4.1f*1.7-10);
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("14")) {
				int l=(int) (width-length*4.5f*1.8-10);
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("16")) {
				int l=(int)(width-length*4.9f*1.9f-10);
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("18")) {
				int l=(int)(width-length*5.4f*1.9f-10);
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("20")) {
				int l=(int)(width-length*6.0f*1.9f-10);
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("24")) {
				int l=(int)(width-length*7.2f*1.9f-10);
				return new int[] {l,5};	
			}
		}
		return new int[] {5,5};
	}
	//	conPositionBox
	public static int[] getConPostion(int width,int height,int length) {
		// Returns {x, y} for the confidential text. The six corner positions follow the same
		// pattern as the Bates number. Both Just- entries give identical coordinates, one line
		// further from the page edge than the Bates number. For a top Bates number, y drops by the
		// font size (height - 12 - 12 at size 12). For a bottom one, y rises from 5 to about 5
		// plus the size (17 at size 12). An unlisted position or size gives {0, 0}.
		if(MainFrame.conPositionBox.getSelectedItem().equals("Top-Left")) {
			if(MainFrame.comboBox_6.getSelectedItem().equals("8")) {				
				return new int[] {5,height-8};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("10")) {
				return new int[] {5,height-10};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("12")) {
				return new int[] {5,height-12};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("14")) {
				return new int[] {5,height-12};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("16")) {
				return new int[] {5,height-14};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("18")) {
				return new int[] {5,height-15};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("20")) {
				return new int[] {5,height-16};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("24")) {
				return new int[] {5,height-18};
			}

		} else if(MainFrame.conPositionBox.getSelectedItem().equals("Top-Center")) {
			if(MainFrame.comboBox_6.getSelectedItem().equals("8")) {
				int l=(int)(width/2-length*2.8f);
				return new int[] {l,height-8};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("10")) {
				int l=(int)(width/2-length*3.7f);
				return new int[] {l,height-10};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("12")) {
				int l=(int)(width/2-length*4.1f);
				return new int[] {l,height-12};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("14")) {
				int l=(int)(width/2-length*4.5f);
				return new int[] {l,height-13};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("16")) {
				int l=(int)(width/2-length*4.9f);
				return new int[] {l,height-14};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("18")) {
				int l=(int)(width/2-length*5.3f);
				return new int[] {l,height-15};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("20")) {
				int l=(int)(width/2-length*5.9f);
				return new int[] {l,height-16};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("24")) {
				int l=(int)(width/2-length*7.2f);
				return new int[] {l,height-18};
			}
		}else if(MainFrame.conPositionBox.getSelectedItem().equals("Top-Right")) {
			if(MainFrame.comboBox_6.getSelectedItem().equals("8")) {
				int l=(int)(width-length*2.8f*1.6f-10);
				return new int[] {l,height-8};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("10")) {
				int l=(int)(width-length*3.7f*1.6f-10);
				return new int[] {l,height-10};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("12")) {
				int l=(int)(width-length*4.1f*1.7-10);
				return new int[] {l,height-12};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("14")) {
				int l=(int)(width-length*4.5f*1.8-10);
				return new int[] {l,height-13};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("16")) {
				int l=(int)(width-length*4.9f*1.9f-10);
				return new int[] {l,height-14};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("18")) {
				int l=(int)(width-length*5.4f*1.9f-10);
				return new int[] {l,height-15};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("20")) {
				int l=(int)(width-length*6.0f*1.9f-10);
				return new int[] {l,height-16};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("24")) {
				int l=(int)(width-length*7.2f*1.9f-10);
				return new int[] {l,height-18};
			}
		}else if(MainFrame.conPositionBox.getSelectedItem().equals("Bottom-Left")) {
			if(MainFrame.comboBox_6.getSelectedItem().equals("8")) {
				return new int[] {5,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("10")) {
				return new int[] {5,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("12")) {
				return new int[] {5,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("14")) {
				return new int[] {5,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("16")) {
				return new int[] {5,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("18")) {
				return new int[] {5,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("20")) {
				return new int[] {5,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("24")) {
				return new int[] {5,5};
			}

		}else if(MainFrame.conPositionBox.getSelectedItem().equals("Bottom-Center")) {
			if(MainFrame.comboBox_6.getSelectedItem().equals("8")) {
				int l=(int)(width/2-length*2.8f);
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("10")) {
				int l=(int)(width/2-length*3.7f);
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("12")) {
				int l=(int)(width/2-length*4.1f);
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("14")) {
				int l=(int) (width/2-length*4.5f);
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("16")) {
				int l=(int)(width/2-length*4.9f);
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("18")) {
				int l=(int)(width/2-length*5.3f);
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("20")) {
				int l=(int)(width/2-length*5.9f);
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("24")) {
				int l=(int)(width/2-length*7.2f);
				return new int[] {l,5};
			}
		}else if(MainFrame.conPositionBox.getSelectedItem().equals("Bottom-Right")) {
			if(MainFrame.comboBox_6.getSelectedItem().equals("8")) {
				int l=(int)(width-length*2.8f*1.6f-10);
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("10")) {
				int l=(int)( width-length*3.7f*1.6f-10);
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("12")) {
				int l=(int) (width-length*4.1f*1.7-10);
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("14")) {
				int l=(int) (width-length*4.5f*1.8-10);
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("16")) {
				int l=(int) (width-length*4.9f*1.9f-10);
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("18")) {
				int l=(int)(width-length*5.4f*1.9f-10);
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("20")) {
				int l=(int)(width-length*6.0f*1.9f-10);
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("24")) {
				int l=(int)(width-length*7.2f*1.9f-10);
				return new int[] {l,5};	
			}
		}else if(MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")) {
			// Both Just- entries are resolved against positionBox, the Bates number's position,
			// not against conPositionBox.
			if(MainFrame.positionBox.getSelectedItem().equals("Top-Left")) {
				if(MainFrame.comboBox_6.getSelectedItem().equals("8")) {				
					return new int[] {5,height-8-8};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("10")) {
					return new int[] {5,height-10-10};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("12")) {
					return new int[] {5,height-12-12};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("14")) {
					return new int[] {5,height-13-13};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("16")) {
					return new int[] {5,height-14-16};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("18")) {
					return new int[] {5,height-15-18};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("20")) {
					return new int[] {5,height-16-20};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("24")) {
					return new int[] {5,height-18-24};
				}

			} else if(MainFrame.positionBox.getSelectedItem().equals("Top-Center")) {
				if(MainFrame.comboBox_6.getSelectedItem().equals("8")) {
					int l=(int)(width/2-length*2.8f);
					return new int[] {l,height-8-8};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("10")) {
					int l=(int)(width/2-length*3.7f);
					return new int[] {l,height-10-10};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("12")) {
					int l=(int)(width/2-length*4.1f);
					return new int[] {l,height-12-12};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("14")) {
					int l=(int)(width/2-length*4.5f);
					return new int[] {l,height-13-13};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("16")) {
					int l=(int)(width/2-length*4.9f);
					return new int[] {l,height-14-16};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("18")) {
					int l=(int)(width/2-length*5.3f);
					return new int[] {l,height-15-18};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("20")) {
					int l=(int)(width/2-length*5.9f);
					return new int[] {l,height-16-20};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("24")) {
					int l=(int)(width/2-length*7.2f);
					return new int[] {l,height-18-24};
				}
			}else if(MainFrame.positionBox.getSelectedItem().equals("Top-Right")) {
				if(MainFrame.comboBox_6.getSelectedItem().equals("8")) {
					int l=(int)(width-length*2.8f*1.6f-10);
					return new int[] {l,height-8-8};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("10")) {
					int l=(int)(width-length*3.7f*1.6f-10);
					return new int[] {l,height-10-10};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("12")) {
					int l=(int)(width-length*4.1f*1.7-10);
					return new int[] {l,height-12-12};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("14")) {
					int l=(int)(width-length*4.5f*1.8-10);
					return new int[] {l,height-13-14};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("16")) {
					int l=(int)(width-length*4.9f*1.9f-10);
					return new int[] {l,height-14-16};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("18")) {
					int l=(int)(width-length*5.4f*1.9f-10);
					return new int[] {l,height-15-18};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("20")) {
					int l=(int)(width-length*6.0f*1.9f-10);
					return new int[] {l,height-16-20};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("24")) {
					int l=(int)(width-length*7.2f*1.9f-10);
					return new int[] {l,height-18-24};
				}
			}else if(MainFrame.positionBox.getSelectedItem().equals("Bottom-Left")) {
				if(MainFrame.comboBox_6.getSelectedItem().equals("8")) {
					return new int[] {5,13};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("10")) {
					return new int[] {5,15};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("12")) {
					return new int[] {5,17};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("14")) {
					return new int[] {5,18};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("16")) {
					return new int[] {5,21};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("18")) {
					return new int[] {5,23};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("20")) {
					return new int[] {5,25};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("24")) {
					return new int[] {5,29};
				}

			}else if(MainFrame.positionBox.getSelectedItem().equals("Bottom-Center")) {
				if(MainFrame.comboBox_6.getSelectedItem().equals("8")) {
					int l=(int)(width/2-length*2.8f);
					return new int[] {l,13};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("10")) {
					int l=(int)(width/2-length*3.7f);
					return new int[] {l,15};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("12")) {
					int l=(int)(width/2-length*4.1f);
					return new int[] {l,17};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("14")) {
					int l=(int)(width/2-length*4.5f);
					return new int[] {l,18};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("16")) {
					int l=(int)(width/2-length*4.9f);
					return new int[] {l,21};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("18")) {
					int l=(int)(width/2-length*5.3f);
					return new int[] {l,23};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("20")) {
					int l=(int)(width/2-length*5.9f);
					return new int[] {l,25};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("24")) {
					int l=(int)(width/2-length*7.2f);
					return new int[] {l,29};
				}

			}else if(MainFrame.positionBox.getSelectedItem().equals("Bottom-Right")) {
				if(MainFrame.comboBox_6.getSelectedItem().equals("8")) {
					int l=(int)(width-length*2.8f*1.6f-10);
					return new int[] {l,13};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("10")) {
					int l=(int)( width-length*3.7f*1.6f-10);
					return new int[] {l,15};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("12")) {
					int l=(int)(width-length*4.1f*1.7-10);
					return new int[] {l,17};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("14")) {
					int l=(int) (width-length*4.5f*1.8-10);
					return new int[] {l,19};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("16")) {
					int l=(int)(width-length*4.9f*1.9f-10);
					return new int[] {l,21};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("18")) {
					int l=(int)(width-length*5.4f*1.9f-10);
					return new int[] {l,23};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("20")) {
					int l=(int)(width-length*6.0f*1.9f-10);
					return new int[] {l,25};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("24")) {
					int l=(int)(width-length*7.2f*1.9f-10);
					return new int[] {l,29};	
				}
			}



		}
		return new int[] {0,0};

	}

	//	timePostion
	public static int[] getTimePostion(int width,int height,int length) {
		// Returns {x, y} for the date stamp, with the same pattern. When the confidential box is
		// ticked and placed at the same spot, the date moves one more line inward. Top rows drop
		// by the font size (height - 10 - 10 at size 10 instead of height - 10), and bottom rows
		// rise from 5 to about 5 plus the size (15 at size 10). Unlisted cases give {0, 0}.
		if(MainFrame.timePostion.getSelectedItem().equals("Top-Left")) {
			if(MainFrame.comboBox_6.getSelectedItem().equals("8")) {
				// Only the confidential box's tick and position are compared, not its text, so an
				// empty confidential text still pushes the date.
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Top-Left"))
					return new int[] {5,height-8-8};
				return new int[] {5,height-8};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("10")) {
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Top-Left"))
					return new int[] {5,height-10-10};
				return new int[] {5,height-10};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("12")) {
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Top-Left"))
					return new int[] {5,height-12-12};
				return new int[] {5,height-12};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("14")) {
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Top-Left"))
					return new int[] {5,height-13-14};
				return new int[] {5,height-13};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("16")) {
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Top-Left"))
					return new int[] {5,height-14-16};
				return new int[] {5,height-14};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("18")) {
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Top-Left"))
					return new int[] {5,height-15-18};
				return new int[] {5,height-15};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("20")) {
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Top-Left"))
					return new int[] {5,height-16-20};
				return new int[] {5,height-16};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("24")) {
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Top-Left"))
					return new int[] {5,height-16-24};
				return new int[] {5,height-16};
			}

		} else if(MainFrame.timePostion.getSelectedItem().equals("Top-Center")) {
			if(MainFrame.comboBox_6.getSelectedItem().equals("8")) {
				int l=(int)(width/2-length*2.8f);
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Top-Center"))
					return new int[] {l,height-8-8};
				return new int[] {l,height-8};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("10")) {
				int l=(int)(width/2-length*3.7f);
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Top-Center"))
					return new int[] {l,height-10-10};
				return new int[] {l,height-10};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("12")) {
				int l=(int)(width/2-length*4.1f);
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Top-Center"))
					return new int[] {l,height-12-12};
				return new int[] {l,height-12};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("14")) {
				int l=(int)(width/2-length*4.5f);
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Top-Center"))
					return new int[] {l,height-13-14};
				return new int[] {l,height-13};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("16")) {
				int l=(int)(width/2-length*4.9f);
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Top-Center"))
					return new int[] {l,height-14-16};
				return new int[] {l,height-14};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("18")) {
				int l=(int)(width/2-length*5.3f);
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Top-Center"))
					return new int[] {l,height-15-18};
				return new int[] {l,height-15};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("20")) {
				int l=(int)(width/2-length*5.9f);
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Top-Center"))
					return new int[] {l,height-16-20};
				return new int[] {l,height-16};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("24")) {
				int l=(int)(width/2-length*7.2f);
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Top-Center"))
					return new int[] {l,height-18-24};
				return new int[] {l,height-18};
			}
		}else if(MainFrame.timePostion.getSelectedItem().equals("Top-Right")) {
			if(MainFrame.comboBox_6.getSelectedItem().equals("8")) {
				int l=(int)(width-length*2.8f*1.6f-10);
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Top-Right"))
					return new int[] {l,height-8-8};
				return new int[] {l,height-8};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("10")) {
				int l=(int)(width-length*3.7f*1.6f-10);
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Top-Right"))
					return new int[] {l,height-10-10};
				return new int[] {l,height-10};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("12")) {
				int l=(int)(width-length*4.1f*1.7-10);
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Top-Right"))
					return new int[] {l,height-12-12};
				return new int[] {l,height-12};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("14")) {
				int l=(int)(width-length*4.5f*1.8-10);
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Top-Right"))
					return new int[] {l,height-13-14};
				return new int[] {l,height-13};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("16")) {
				int l=(int)(width-length*4.9f*1.9f-10);
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Top-Right"))
					return new int[] {l,height-14-16};
				return new int[] {l,height-14};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("18")) {
				int l=(int)(width-length*5.4f*1.9f-10);
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Top-Right"))
					return new int[] {l,height-15-18};
				return new int[] {l,height-15};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("20")) {
				int l=(int)(width-length*6.0f*1.9f-10);
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Top-Right"))
					return new int[] {l,height-16-20};
				return new int[] {l,height-16};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("24")) {
				int l=(int)(width-length*7.2f*1.9f-10);
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Top-Right"))
					return new int[] {l,height-18-24};
				return new int[] {l,height-18};
			}
		}else if(MainFrame.timePostion.getSelectedItem().equals("Bottom-Left")) {
			if(MainFrame.comboBox_6.getSelectedItem().equals("8")) {
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Bottom-Left"))
					return new int[] {5,13};
				return new int[] {5,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("10")) {
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Bottom-Left"))
					return new int[] {5,15};
				return new int[] {5,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("12")) {
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Bottom-Left"))
					return new int[] {5,17};
				return new int[] {5,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("14")) {
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Bottom-Left"))
					return new int[] {5,19};
				return new int[] {5,5};
			}else if(MainFrame.comboBox_6.getSelectedItem().equals("16")) {
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Bottom-Left"))
					return new int[] {5,21};
				return new int[] {5,5};
			}else if(MainFrame.comboBox_6.getSelectedItem().equals("18")) {
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Bottom-Left"))
					return new int[] {5,23};
				return new int[] {5,5};
			}else if(MainFrame.comboBox_6.getSelectedItem().equals("20")) {
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Bottom-Left"))
					return new int[] {5,25};
				return new int[] {5,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("24")) {
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Bottom-Left"))
					return new int[] {5,29};
				return new int[] {5,5};
			}

		}else if(MainFrame.timePostion.getSelectedItem().equals("Bottom-Center")) {
			if(MainFrame.comboBox_6.getSelectedItem().equals("8")) {
				int l=(int)(width/2-length*2.8f);
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Bottom-Center"))
					return new int[] {l,13};
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("10")) {
				int l=(int)(width/2-length*3.7f);
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Bottom-Center"))
					return new int[] {l,15};
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("12")) {
				int l=(int)(width/2-length*4.1f);
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Bottom-Center"))
					return new int[] {l,17};
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("14")) {
				int l=(int) (width/2-length*4.5f);
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Bottom-Center"))
					return new int[] {l,19};
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("16")) {
				int l=(int)(width/2-length*4.9f);
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Bottom-Center"))
					return new int[] {l,21};
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("18")) {
				int l=(int)(width/2-length*5.3f);
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Bottom-Center"))
					return new int[] {l,23};
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("20")) {
				int l=(int)(width/2-length*5.9f);
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Bottom-Center"))
					return new int[] {l,25};
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("24")) {
				int l=(int)(width/2-length*7.2f);
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Bottom-Center"))
					return new int[] {l,29};
				return new int[] {l,5};
			} 
		}else if(MainFrame.timePostion.getSelectedItem().equals("Bottom-Right")) {
			if(MainFrame.comboBox_6.getSelectedItem().equals("8")) {
				int l=(int)(width-length*2.8f*1.6f-10);
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Bottom-Right"))
					return new int[] {l,13};
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("10")) {
				int l=(int)( width-length*3.7f*1.6f-10);
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Bottom-Right"))
					return new int[] {l,15};
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("12")) {
				int l=(int)(width-length*4.1f*1.7-10);
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Bottom-Right"))
					return new int[] {l,17};
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("14")) {
				int l=(int)(width-length*4.5f*1.8-10);
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Bottom-Right"))
					return new int[] {l,19};
				return new int[] {l,5};
			}else if(MainFrame.comboBox_6.getSelectedItem().equals("16")) {
				int l=(int)(width-length*4.9f*1.9f-10);
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Bottom-Right"))
					return new int[] {l,21};
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("18")) {
				int l=(int)(width-length*5.4f*1.9f-10);
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Bottom-Right"))
					return new int[] {l,23};
				return new int[] {l,5};
			}else if(MainFrame.comboBox_6.getSelectedItem().equals("20")) {
				int l=(int)(width-length*6.0f*1.9f-10);
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Bottom-Right"))
					return new int[] {l,25};
				return new int[] {l,5};
			} else if(MainFrame.comboBox_6.getSelectedItem().equals("24")) {
				int l=(int)(width-length*7.2f*1.9f-10);
				if(MainFrame.confidentialckbox.isSelected() && MainFrame.conPositionBox.getSelectedItem().equals("Bottom-Right"))
					return new int[] {l,29};
				return new int[] {l,5};	
			}
		}else if(MainFrame.timePostion.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.timePostion.getSelectedItem().equals("Just-Above-Bate(Page No)")) {
			// With both texts set to Just-, the date sits two lines from the Bates number. For
			// example, at size 8 with a bottom Bates number, y is 21 instead of 13.
			if(MainFrame.positionBox.getSelectedItem().equals("Top-Left")) {
				if(MainFrame.comboBox_6.getSelectedItem().equals("8")) {			
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {5,height-8-8-8};
					return new int[] {5,height-8-8};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("10")) {
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {5,height-10-10-10};
					return new int[] {5,height-10-10};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("12")) {
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {5,height-12-12-12};
					return new int[] {5,height-12-12};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("14")) {
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {5,height-13-14-14};
					return new int[] {5,height-13-14};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("16")) {
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {5,height-14-16-16};
					return new int[] {5,height-14-16};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("18")) {
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {5,height-15-18-18};
					return new int[] {5,height-15-18};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("20")) {
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {5,height-16-20-20};
					return new int[] {5,height-16-20};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("24")) {
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {5,height-18-24-24};
					return new int[] {5,height-18-24};
				}

			} else if(MainFrame.positionBox.getSelectedItem().equals("Top-Center")) {
				if(MainFrame.comboBox_6.getSelectedItem().equals("8")) {
					int l=(int)(width/2-length*2.8f);
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {l,height-8-8-8};
					return new int[] {l,height-8-8};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("10")) {
					int l=(int)(width/2-length*3.7f);
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {l,height-10-10-10};
					return new int[] {l,height-10-10};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("12")) {
					int l=(int)(width/2-length*4.1f);
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {l,height-12-12-12};
					return new int[] {l,height-12-12};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("14")) {
					int l=(int)(width/2-length*4.5f);
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {l,height-13-14-14};
					return new int[] {l,height-13-14};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("16")) {
					int l=(int)(width/2-length*4.9f);
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {l,height-14-16-16};
					return new int[] {l,height-14-16};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("18")) {
					int l=(int)(width/2-length*5.3f);
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {l,height-15-18-18};
					return new int[] {l,height-15-18};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("20")) {
					int l=(int)(width/2-length*5.9f);
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {l,height-16-20-20};
					return new int[] {l,height-16-20};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("24")) {
					int l=(int)(width/2-length*7.2f);
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {l,height-18-24-24};
					return new int[] {l,height-18-24};
				}
			}else if(MainFrame.positionBox.getSelectedItem().equals("Top-Right")) {			
				if(MainFrame.comboBox_6.getSelectedItem().equals("8")) {
					int l=(int)(width-length*2.8f*1.6f-10);
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {l,height-8-8-8};
					return new int[] {l,height-8-8};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("10")) {
					int l=(int)(width-length*3.7f*1.6f-10);
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {l,height-10-10-10};
					return new int[] {l,height-10-10};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("12")) {	
					int l=(int)(width-length*4.1f*1.7f-10);
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {l,height-12-12-12};
					return new int[] {l,height-12-12};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("14")) {
					int l=(int)(width-length*4.5f*1.8-10);
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {l,height-13-14-14};
					return new int[] {l,height-13-14};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("16")) {
					int l=(int)(width-length*4.9f*1.9f-10);
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {l,height-14-16-16};
					return new int[] {l,height-14-16};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("18")) {
					int l=(int)(width-length*5.4f*1.9f-10);
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {l,height-15-18-18};
					return new int[] {l,height-15-18};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("20")) {
					int l=(int)(width-length*6.0f*1.9f-10);
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {l,height-16-20-20};
					return new int[] {l,height-16-20};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("24")) {
					int l=(int)(	width-length*7.2f*1.9f-10);
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {l,height-18-24-24};
					return new int[] {l,height-18-24};
				}
			}else if(MainFrame.positionBox.getSelectedItem().equals("Bottom-Left")) {
				if(MainFrame.comboBox_6.getSelectedItem().equals("8")) {
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {5,21};
					return new int[] {5,13};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("10")) {
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {5,25};
					return new int[] {5,15};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("12")) {
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {5,29};
					return new int[] {5,17};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("14")) {
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {5,33};
					return new int[] {5,19};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("16")) {
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {5,37};
					return new int[] {5,21};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("18")) {
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {5,41};
					return new int[] {5,23};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("20")) {
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {5,45};
					return new int[] {5,25};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("24")) {
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {5,53};
					return new int[] {5,29};
				}

			}else if(MainFrame.positionBox.getSelectedItem().equals("Bottom-Center")) {
				if(MainFrame.comboBox_6.getSelectedItem().equals("8")) {
					int l=(int)(width/2-length*2.8f);
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {l,21};
					return new int[] {l,13};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("10")) {
					int l=(int)(width/2-length*3.7f);
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {l,25};
					return new int[] {l,15};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("12")) {
					int l=(int)(width/2-length*4.1f);
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {l,29};
					return new int[] {l,17};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("14")) {
					int l=(int) (width/2-length*4.5f);
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {l,33};
					return new int[] {l,19};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("16")) {
					int l=(int)(width/2-length*4.9f);
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {l,37};
					return new int[] {l,21};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("18")) {
					int l=(int)(width/2-length*5.3f);
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {l,41};
					return new int[] {l,23};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("20")) {
					int l=(int)(width/2-length*5.9f);
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {l,45};
					return new int[] {l,25};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("24")) {
					int l=(int)(width/2-length*7.2f);
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {l,53};
					return new int[] {l,29};
				}

			}else if(MainFrame.positionBox.getSelectedItem().equals("Bottom-Right")) {
				if(MainFrame.comboBox_6.getSelectedItem().equals("8")) {
					int l=(int)(width-length*2.8f*1.6f-10);
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {l,21};
					return new int[] {l,13};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("10")) {
					int l=(int)( width-length*3.7f*1.6f-10);
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {l,25};
					return new int[] {l,15};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("12")) {
					int l=(int)(width-length*4.1f*1.7-10);
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {l,29};
					return new int[] {l,17};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("14")) {
					int l=(int)(width-length*4.5f*1.8-10);
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {l,33};
					return new int[] {l,19};
				}else if(MainFrame.comboBox_6.getSelectedItem().equals("16")) {
					int l=(int)(width-length*4.9f*1.9f-10);
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {l,37};
					return new int[] {l,21};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("18")) {
					int l=(int)(width-length*5.4f*1.9f-10);
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {l,41};
					return new int[] {l,23};
				}else if(MainFrame.comboBox_6.getSelectedItem().equals("20")) {
					int l=(int)(width-length*6.0f*1.9f-10);
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {l,45};
					return new int[] {l,25};
				} else if(MainFrame.comboBox_6.getSelectedItem().equals("24")) {
					int l=(int)(width-length*7.2f*1.9f-10);
					if(MainFrame.confidentialckbox.isSelected() && (MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)")|| MainFrame.conPositionBox.getSelectedItem().equals("Just-Above-Bate(Page No)")))
						return new int[] {l,53};
					return new int[] {l,29};
				}
			}
		}
		return new int[] {0,0};

	}
}
