/*
 * Adds a page number to the pages of one PDF using Aspose.Pdf, and can also add a date, a
 * confidential label and a half-transparent background image. Every setting is read from static
 * widgets on MainFrame. The constructor does the whole job in order: it can encrypt the input in
 * place with the form password, opens the file, can decrypt it, can shrink the content to make
 * room for margins, stamps each page from the start page to the last, and saves under the input's
 * name in MainFrame.Destinationpath. Each text fragment gets a fixed Position from
 * getPageNoPostion, getDatePostion or getConPostion, computed from MainFrame.absolutePage, the
 * chosen corner and the font size. In series mode the running number lives in
 * MainFrame.seriesNumber, so it carries across files processed one after another, and getPageSize
 * maps a page-size choice to an Aspose PageSize.
 */
package code;

import Activation.AllData;

import com.aspose.pdf.Color;
import com.aspose.pdf.Document;
import com.aspose.pdf.FontRepository;
import com.aspose.pdf.ImageStamp;
import com.aspose.pdf.Page;
import com.aspose.pdf.PageSize;
import com.aspose.pdf.Position;
import com.aspose.pdf.TextBuilder;
import com.aspose.pdf.TextFragment;
import com.aspose.pdf.facades.DocumentPrivilege;
import com.aspose.pdf.facades.IPdfFileEditor;
import com.aspose.pdf.facades.PdfFileEditor;
import com.aspose.pdf.facades.PdfFileSecurity;
import com.aspose.words.ConvertUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/*
 * asposePdf main intilization class contains relevant function and variabls 
 * 
 */

public class asposePdfMain {
	
	/**
	 * Holds the date fragment of the page stamped last; a fresh fragment is built on each page
	 * while MainFrame.timeStamp is ticked.
	 */
	TextFragment dateStamp;
	/**
	 * Created once before the page loop, only when MainFrame.backgroundImg is ticked; the loop
	 * then adds this same object to each page under the same check.
	 */
	ImageStamp imageStamp;
	/**
	 * Rebuilt on each page while MainFrame.confidentialckbox is ticked, from the text in
	 * MainFrame.textField_3.
	 */
	TextFragment confidentialText;
	/**
	 * Static, so all instances share it: each constructor that gets past the file check overwrites
	 * it with the input's last path element, and that name is reused for the output file.
	 */
	static String FileName="";
	
	
	/**
	 * Fpath is the input PDF and Fpass its open password, where an empty string means none; Fpass
	 * must not be null because isEmpty is called on it. No exception is caught anywhere in this
	 * constructor, so failures from Aspose or from parsing the form fields reach the caller.
	 */
	public asposePdfMain(String Fpath,String Fpass) {
	
		// A missing path or a directory makes the constructor return at once, without a message
		// and without writing anything.
		if(!new File(Fpath).isFile())
		{
			return;
		}
		FileName=new File(Fpath).getName();
		
		
		String pswd="";
		
	
		// With this option the input file itself is rewritten encrypted before any stamping, and
		// the password typed in the form then replaces the one passed in.
		if(MainFrame.enc3Rad.isSelected())
		{
			// getPassword returns a char array, and this loop appends it one char at a time into a
			// String.
			for (char c : MainFrame.passwordField.getPassword())
			{
				pswd+=c;
			}
			if(pswd==""||pswd==null)
			{
				// This branch deletes the file at Fpath before showing the warning, so the input
				// is gone when the constructor returns.
				new File(Fpath).delete();
				
				JOptionPane.showMessageDialog(null, "Password can't be Empty.",AllData.messageboxtitle, JOptionPane.WARNING_MESSAGE,new ImageIcon(MainFrame.class.getResource("/information.png")));
				return;
			}
		  PdfFileSecurity fileSecurity;
		  fileSecurity=new PdfFileSecurity();
		  // An input that already has a password must be bound with it, so the emptiness of Fpass
		  // picks between the two bindPdf overloads.
		  if((Fpass.isEmpty()))
		  {
		  fileSecurity.bindPdf(Fpath);
		  }
		  else
		  {
			  fileSecurity.bindPdf(Fpath, Fpass);  
		  }
		  // The same form password is passed as both user and owner password, together with the
		  // print privilege from DocumentPrivilege.getPrint().
		  fileSecurity.encryptFile(pswd, pswd, DocumentPrivilege.getPrint(), 2, 1);
		  // Saving to Fpath overwrites the input, which is why the Document opened below reads the
		  // encrypted copy.
		  fileSecurity.save(Fpath);
		  fileSecurity.close();
		  
		  // Without this the Document below would be opened with the old password, or with none,
		  // and could not read the file just encrypted.
		  Fpass=pswd;
		 
		 System.gc();
		}
		
		// Logs only whether a password is in use, as "****" or nothing, and never the password
		// itself.
		System.out.println((Fpass.isEmpty() ? "" : "****")+"  Fpass");
		Document doc=null;
		if(Fpass.isEmpty())
		{
			doc=new Document(Fpath);
		}
		else
		{
		 doc=new Document(Fpath, Fpass);
		}
		// The finally block closes doc whether stamping succeeds or throws; errors still propagate
		// to the caller after the close.
		try {
		// decrypt removes the encryption from the loaded document, so the copy saved at the end is
		// not protected. This runs only when the no-encryption option is chosen and enc2Rad is
		// not.
		if(!MainFrame.enc2Rad.isSelected() && MainFrame.encnunRad.isSelected())
		{
			  doc.decrypt();
		}
		
		  // Margins take priority over the automatic option, and the else-if keeps the two resize
		  // paths apart, so at most one resize runs.
		  if(MainFrame.margins.isSelected())
		    {
		    	PdfFileEditor fileEditor=new PdfFileEditor();
		    	// The spinner values are millimetres cast to Integer, so the spinner models must
		    	// hold Integer values. Each value is converted to points, e.g. 10 mm gives 10 × 72
		    	// / 25.4 ≈ 28.35 pt. Width and height are passed as null so the content size
		    	// follows from the page size minus these margins.
		    	IPdfFileEditor.ContentsResizeParameters parameters=new IPdfFileEditor.ContentsResizeParameters(
		    				IPdfFileEditor.ContentsResizeValue.units(ConvertUtil.millimeterToPoint(Double.valueOf((Integer)MainFrame.spinnerleft.getValue()))),  //Left Margin
		    				null,  //Contents width
		    				IPdfFileEditor.ContentsResizeValue.units(ConvertUtil.millimeterToPoint(Double.valueOf((Integer)MainFrame.spinnerrig.getValue()))),		    //Right Margin
		    				IPdfFileEditor.ContentsResizeValue.units(ConvertUtil.millimeterToPoint(Double.valueOf((Integer)MainFrame.spinnertop.getValue()))),   //Top Margin  
		    				null,   //Contents height
		    				IPdfFileEditor.ContentsResizeValue.units(ConvertUtil.millimeterToPoint(Double.valueOf((Integer)MainFrame.spinnerbtm.getValue()))));//Bottom Margin
	
			
				// The resize happens before any text is added, so the stamps are placed into the
				// freed border afterwards rather than being shrunk with the content.
				fileEditor.resizeContents(doc, parameters);	
		    	
		    }
		    else if(MainFrame.AutoMaticRad.isSelected() && MainFrame.samePage )   
		    {
		    	// Used only when margins is not ticked, AutoMaticRad is selected and
		    	// MainFrame.samePage is true; each side is then set to 10 percent of the page.
		    	PdfFileEditor fileEditor=new PdfFileEditor();
		    	IPdfFileEditor.ContentsResizeParameters parameters=new IPdfFileEditor.ContentsResizeParameters(
		    				IPdfFileEditor.ContentsResizeValue.percents(10),  //Left Margin
		    				null,  //Contents width
		    				IPdfFileEditor.ContentsResizeValue.percents(10),		    //Right Margin
		    				IPdfFileEditor.ContentsResizeValue.percents(10),   //Top Margin  
		    				null,   //Contents height
		    				IPdfFileEditor.ContentsResizeValue.percents(10));//Bottom Margin
		        fileEditor.resizeContents(doc, parameters);
		    }
		    
		    // Positions are computed from MainFrame.absolutePage rather than from each page's own
		    // size, so every page gets the same coordinates even when the PDF mixes page sizes.
		    Double basePageHeight=Double.valueOf(MainFrame.absolutePage.getHeight());
			Double basePageWidth=Double.valueOf(MainFrame.absolutePage.getWidth());
			
			// The combo items are strings such as "12". The position helpers compare the same item
			// by exact string match, so a size outside their lists makes them return their
			// fallback Position.
			Float fontSize=Float.parseFloat((String)MainFrame.comboBox_6.getSelectedItem());
			
			
			// Swing colour channels run from 0 to 255, while Color.fromRgb takes values from 0 to
			// 1, hence the divisions below; 255 becomes 1.0 and 128 becomes about 0.502.
			Double red=Double.valueOf(MainFrame.color.getRed());
			Double green=Double.valueOf(MainFrame.color.getGreen());
			Double blue=Double.valueOf(MainFrame.color.getBlue());
			
			blue=blue /255.0;
			green=green /255.0;
			red=red /255.0;
			
	
			Color fontColor=Color.fromRgb(red, green, blue);
			
			// The selected index is handed to setFontStyle unchanged, so the combo's item order
			// has to match the font style numbers that Aspose uses.
			int style=MainFrame.comboBox_7.getSelectedIndex();//font style
			String font=(String)MainFrame.comboBox_5.getSelectedItem();//font family
			String dstr="";
			// The label is matched with contains, in the order of the checks below. If no pattern
			// matches, dstr stays empty, and an empty date fragment is still added when the
			// timestamp box is ticked.
			String combox_selected=MainFrame.comboBox_3.getSelectedItem().toString();
			
			Calendar cal = Calendar.getInstance();    
			cal.setTime(cal.getTime());
			// Pads the day and month to two digits, so day 7 prints as "07"; the year is
			// concatenated without padding.
			DecimalFormat formatter = new DecimalFormat("00");
			int date=cal.get(Calendar.DATE);    
			String dateformate = (formatter.format(date));
			int month=cal.get(Calendar.MONTH);
			// Calendar.MONTH counts from 0, so the third month reads 2 and becomes "03" after this
			// increment.
			month++;
			String monthformate = (formatter.format(month));
			int year=cal.get(Calendar.YEAR);

			
			// With day 7 and month 3, DD-MM-YYYY yields "07-03-" followed by the year, and
			// YYYY-MM-DD yields the year followed by "-03-07". The string is built once, so every
			// page of this file gets the same date.
			if(combox_selected.contains("DD-MM-YYYY"))
			{dstr=dateformate+"-"+monthformate+"-"+year;}
			
			else if(combox_selected.contains("MM-DD-YYYY"))
			{dstr=monthformate+"-"+dateformate+"-"+year;}
			
			else if(combox_selected.contains("YYYY-MM-DD"))
			{dstr=year+"-"+monthformate+"-"+dateformate;}
			
			else if(combox_selected.contains("YYYY-DD-MM"))
			{dstr=year+"-"+dateformate+"-"+monthformate;}
			
			else if(combox_selected.contains("MM-YYYY-DD"))
			{dstr=monthformate+"-"+year+"-"+dateformate;}
			
			else if(combox_selected.contains("DD-YYYY-MM"))
			{dstr=dateformate+"-"+year+"-"+monthformate;}
			// The image stamp is made once from MainFrame.bcgImg and added to each page later.
			// setBackground places it behind the page content, and an opacity of 0.5 lets that
			// content show through.
			if(MainFrame.backgroundImg.isSelected())
			{
			 imageStamp=new ImageStamp(MainFrame.bcgImg.getAbsolutePath());
			imageStamp.setBackground(true);
			imageStamp.setXIndent(0.0);
			imageStamp.setYIndent(0.0);
			imageStamp.setOpacity(0.5);
			imageStamp.setHorizontalAlignment(2);
			imageStamp.setVerticalAlignment(2);
			}
			// The index plus one is the zero-pad width: index 2 gives "%03d", so 7 prints as
			// "007". Wider numbers are not cut, so 1234 still prints as "1234".
			int decimals=MainFrame.NODcomboBox.getSelectedIndex()+1; 
			int startPage=1;
			// Values of 1 or less, including 0 and negatives, keep the default of 1. Text that is
			// not an integer throws NumberFormatException out of the constructor, after the
			// finally block has closed doc.
			if((Integer.parseInt(MainFrame.startpageField.getText().toString()))>1)
			{
				startPage=Integer.parseInt(MainFrame.startpageField.getText().toString());
			}
			int startNo=1;
			// Same rule as for the start page: the first number is at least 1, and non-numeric
			// text throws.
			if((Integer.parseInt(MainFrame.StartNoFeild.getText()))>1)
			{
				startNo=Integer.parseInt(MainFrame.StartNoFeild.getText());
			}
			int incr=1;
			// The step is the combo index plus one, so index 0 counts by 1 and index 2 counts by
			// 3.
			if((MainFrame.comboBox_1.getSelectedIndex()+1)>1)
			{
				incr=MainFrame.comboBox_1.getSelectedIndex()+1;
			}
			
			 String prefix= MainFrame.textField_1.getText();
			 String suffix= MainFrame.textField_2.getText();
			 
			 String seprator= MainFrame.comboBox_2.getSelectedItem().toString();
			 // NA in any case means no separator, as on the iText path.
			 if(seprator.equalsIgnoreCase("NA")) seprator="";
			 
			 
			// i is a 1-based page index, as get_Item expects, and pages before startPage get
			// nothing. If startPage is past the last page the loop is skipped and the file is
			// saved with only the resize applied.
			int i = startPage;
			// pagenumberIcr is the offset added to startNo in normal mode, and linearFactor counts
			// the pages stamped so far, starting at 1; after page k the offset is incr × k.
			int pagenumberIcr=0;
			int linearFactor = 1;
			
			while(i<=doc.getPages().size()){
				String formattedNumber="";
			// The four branches put the separator only next to a non-empty prefix or suffix. With
			// prefix "ABC", separator "-", an empty suffix, width 3 and number 7 the result is
			// "ABC-007"; with a suffix too it becomes "ABC-007-" followed by the suffix.
			if(MainFrame.seriesckbox.isSelected())
			{	
				if(prefix.isEmpty() && suffix.isEmpty()){
				// Series mode prints MainFrame.seriesNumber + startNo. With seriesNumber at 0,
				// startNo 1 and incr 1 the pages read 1, 2, 3, and the next file continues at 4.
				formattedNumber = String.format("%0"+decimals+"d", MainFrame.seriesNumber+startNo);
				}else if(prefix.isEmpty() && !suffix.isEmpty()){
					formattedNumber = String.format("%0"+decimals+"d", MainFrame.seriesNumber+startNo)+seprator+suffix;
				}else if(!prefix.isEmpty() && suffix.isEmpty()){
					formattedNumber =prefix+seprator+String.format("%0"+decimals+"d", MainFrame.seriesNumber+startNo);
				}else{
					formattedNumber =prefix+seprator+String.format("%0"+decimals+"d", MainFrame.seriesNumber+startNo)+seprator+suffix;
				}
				
				// In series mode the counter is the static MainFrame.seriesNumber, so numbering
				// carries on into the next file processed in the same run instead of restarting.
				// After each page it grows by incr, so the numbers rise by incr as on the iText path.
				pagenumberIcr=incr * linearFactor;
				MainFrame.seriesNumber+=incr;
			}else{
				
				// Normal mode restarts for each file. With startNo 5 and incr 2 the first page
				// shows 5, the offset then becomes 2, 4 and so on, so the pages read 5, 7, 9.
				if(prefix.isEmpty() && suffix.isEmpty()){
					formattedNumber = String.format("%0"+decimals+"d", (startNo+pagenumberIcr));
					}else if(prefix.isEmpty() && !suffix.isEmpty()){
						formattedNumber = String.format("%0"+decimals+"d", (startNo+pagenumberIcr))+seprator+suffix;
					}else if(!prefix.isEmpty() && suffix.isEmpty()){
						formattedNumber =prefix+seprator+String.format("%0"+decimals+"d", (startNo+pagenumberIcr));
					}else{
						formattedNumber =prefix+seprator+String.format("%0"+decimals+"d", (startNo+pagenumberIcr))+seprator+suffix;
					}
				
				
				
				pagenumberIcr=incr * linearFactor;
			}
			
			// Incremented on every page in both modes, which keeps the offset equal to incr times
			// the number of pages already stamped.
			linearFactor++;
			
			
			// Each page gets a new fragment, and its position comes from the same base size each
			// time, so the number sits at the same spot on every page.
			TextFragment PageStamp =new TextFragment(formattedNumber);
			PageStamp.setPosition(getPageNoPostion(basePageWidth,basePageHeight));
		
			PageStamp.getTextState().setFontSize(fontSize);
			PageStamp.getTextState().setFontStyle(style);
			PageStamp.getTextState().setForegroundColor(fontColor);
			
			// FontRepository.findFont looks up the font family by the name shown in the combo box.
			PageStamp.getTextState().setFont(FontRepository.findFont(font));
			
			
			// TextBuilder.appendText draws the fragment at its Position in page space, where y
			// grows upward from the bottom edge as in PDF. This is why the helpers subtract from
			// the height for top placements.
			Page page=doc.getPages().get_Item(i);
			TextBuilder textBuilder = new TextBuilder(page);
			 textBuilder.appendText(PageStamp);
			
			// The date fragment reuses the number's font, size, style and colour, so all stamps on
			// a page look alike.
			if(MainFrame.timeStamp.isSelected())
			{
			dateStamp = new TextFragment(dstr);
			dateStamp.setPosition(getDatePostion(basePageWidth,basePageHeight));
			
			dateStamp.getTextState().setFontSize(fontSize);
			dateStamp.getTextState().setFontStyle(style);
			dateStamp.getTextState().setForegroundColor(fontColor);
			
			dateStamp.getTextState().setFont(FontRepository.findFont(font));	
			
			System.out.println("dateStamp-set");
			
			textBuilder.appendText(dateStamp);
			}	
			
			
			// add confidential text stamp on this page
			
			if(MainFrame.confidentialckbox.isSelected())
			{
				// The label comes from textField_3, and its length also shifts the x position of
				// centred and right-aligned stamps in all three position helpers.
				confidentialText = new TextFragment(MainFrame.textField_3.getText());
			confidentialText.setPosition(getConPostion(basePageWidth,basePageHeight));
			
			confidentialText.getTextState().setFontSize(fontSize);
			confidentialText.getTextState().setFontStyle(style);
			confidentialText.getTextState().setForegroundColor(fontColor);
			
			confidentialText.getTextState().setFont(FontRepository.findFont(font));	
			textBuilder.appendText(confidentialText);
			}
			
			//add background image
			
			if(MainFrame.backgroundImg.isSelected())
			{	
			//add image stamp
			page.addStamp(imageStamp);
			}
			i++;
		}

		
		//save update file
		doc.save(MainFrame.Destinationpath+File.separator+FileName);
		} finally {
			// Runs after the save or after any exception thrown inside the try block, releasing
			// the loaded document.
			doc.close();
		}
		
		
		// Printed only when the save finished without an exception.
		System.out.println("success");
		
	}

	
/**
 * Maps comboBox_8 indexes 0 to 5 onto A4, A3, A5, Letter, B5 and Legal. Any other index, including
 * -1 when nothing is selected, falls to the default and gives A4.
 */
public static PageSize getPageSize()
	{
		switch(MainFrame.comboBox_8.getSelectedIndex())
		{
		default : return PageSize.getA4();
		case 0:
		{ return PageSize.getA4(); }
		case 1:
		{ return PageSize.getA3(); }
		case 2:
		{ return PageSize.getA5(); }
		case 3:
		{return PageSize.getPageLetter(); }
		case 4:
		{ return PageSize.getB5(); }
		case 5:
		{ return PageSize.getPageLegal(); }

		}
		
		
	}

	

/**
 * Returns the point where the confidential label starts, chosen by the corner in
 * MainFrame.conPositionBox and the font size string in comboBox_6. Each corner branch holds one
 * case per listed size (8, 10, 11, 12, 14, 16, 18, 20, 24), and x and y are derived from the width
 * and height passed in. Any combination not in these tables returns the fallback at the end.
 */
static Position getConPostion(Double width,Double height)
{

// first detect drop-dowained value 
Double extraWidth=0.0;
// Selections are compared with equals on the selected item, so a combo with nothing selected
// yields null here and throws NullPointerException.
if(MainFrame.conPositionBox.getSelectedItem().equals("Top-Left"))
 {
	// Top-Left puts x at 5 and moves down by a gap that grows with the font, from 10 points at
	// size 8 to 36 points at size 24.
	if(MainFrame.comboBox_6.getSelectedItem().equals("8"))
	{ height=height-10;
	// When the date also sits top-left, the label drops one more gap so it lands below the date.
	// With height 842 and size 12 the date is at 826 (842 - 16) and the label at 810.
	if((MainFrame.timePostion.getSelectedItem()).equals("Top-Left"))
	{ return new Position(5, height-10);}
	
	else {return new Position(5, height);}}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("10"))
	{ height=height-12;
	if((MainFrame.timePostion.getSelectedItem()).equals("Top-Left"))
	{ return new Position(5, height-12);}
	
	else {return new Position(5, height);}}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("11"))
	{ height=height-14;
	if((MainFrame.timePostion.getSelectedItem()).equals("Top-Left"))
	{ return new Position(5, height-14);}
	
	else {return new Position(5, height);}}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("12"))
	{ height=height-16;
	if((MainFrame.timePostion.getSelectedItem()).equals("Top-Left"))
	{ return new Position(5, height-16);}
	
	else {return new Position(5, height);}}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("14"))
	{ height=height-20;
	if((MainFrame.timePostion.getSelectedItem()).equals("Top-Left"))
	{ return new Position(5, height-20);}
	
	else {return new Position(5, height);}}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("16"))
	{ height=height-24;
	if((MainFrame.timePostion.getSelectedItem()).equals("Top-Left"))
	{ return new Position(5, height-24);}
	
	else {return new Position(5, height);}}
	
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("18"))
	{ height=height-28;
	if((MainFrame.timePostion.getSelectedItem()).equals("Top-Left"))
	{ return new Position(5, height-28);}
	
	else {return new Position(5, height);}}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("20"))
	{ height=height-32;
	if((MainFrame.timePostion.getSelectedItem()).equals("Top-Left"))
	{ return new Position(5, height-32);}
	
	else {return new Position(5, height);}}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("24"))
	{ height=height-36;
	if((MainFrame.timePostion.getSelectedItem()).equals("Top-Left"))
	{ return new Position(5, height-36);}
	
	else {return new Position(5, height);}}
	
}


else if(MainFrame.conPositionBox.getSelectedItem().equals("Top-Center"))
{
	
	
	// Top-Center subtracts from the width a font-based constant (40 at size 8 up to 90 at size 24)
	// and the label length times 1, 2 or 3, then halves the result. For width 595, size 12 and a
	// 12-character label: 595 - 60 - 12 = 523, so x = 261.5.
	if(MainFrame.comboBox_6.getSelectedItem().equals("8"))
	{ height=height-10;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
		width=width-40.0-extraWidth;
	// As in the top-left case, the label moves down one more gap when the date is also centred at
	// the top.
	if((MainFrame.timePostion.getSelectedItem()).equals("Top-Center"))
	{ return new Position(width/2, height-10);}
	
	else {return new Position(width/2, height);}}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("10"))
	{ height=height-12;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
		width=width-45.0-extraWidth;
	if((MainFrame.timePostion.getSelectedItem()).equals("Top-Center"))
	{ return new Position(width/2, height-12);}
	
	else {return new Position(width/2, height);}}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("11"))
	{ height=height-14;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
		width=width-50.0-extraWidth;
	if((MainFrame.timePostion.getSelectedItem()).equals("Top-Center"))
	{ return new Position(width/2, height-14);}
	
	else {return new Position(width/2, height);}}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("12"))
	{ height=height-16;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
		width=width-60.0-extraWidth;
	if((MainFrame.timePostion.getSelectedItem()).equals("Top-Center"))
	{ return new Position(width/2, height-16);}
	
	else {return new Position(width/2, height);}}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("14"))
	{ height=height-20;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
		width=width-65.0-extraWidth;
	if((MainFrame.timePostion.getSelectedItem()).equals("Top-Center"))
	{ return new Position(width/2, height-20);}
	
	else {return new Position(width/2, height);}}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("16"))
	{ height=height-24;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
		width=width-70.0-extraWidth;
	if((MainFrame.timePostion.getSelectedItem()).equals("Top-Center"))
	{ return new Position(width/2, height-24);}
	
	else {return new Position(width/2, height);}}
	
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("18"))
	{ height=height-28;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
		width=width-80.0-extraWidth;
	if((MainFrame.timePostion.getSelectedItem()).equals("Top-Center"))
	{ return new Position(width/2, height-28);}
	
	else {return new Position(width/2, height);}}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("20"))
	{ height=height-32;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*3);
		width=width-85.0-extraWidth;
	if((MainFrame.timePostion.getSelectedItem()).equals("Top-Center"))
	{ return new Position(width/2, height-32);}
	
	else {return new Position(width/2, height);}}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("24"))
	{ height=height-36;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*3);
		width=width-90.0-extraWidth;
	if((MainFrame.timePostion.getSelectedItem()).equals("Top-Center"))
	{ return new Position(width/2, height-36);}
	
	else {return new Position(width/2, height);}}
	
}

else if(MainFrame.conPositionBox.getSelectedItem().equals("Top-Right"))
{
	// Top-Right uses the same width arithmetic without halving, so x is the reduced width itself.
	// The drop from the top is 10 points at size 8 and 65 to 100 points for the larger sizes. For
	// width 595, height 842, size 14 and a 12-character label: x = 595 - 65 - 24 = 506 and y = 842
	// - 80 = 762.
	if(MainFrame.comboBox_6.getSelectedItem().equals("8"))
	{ height=height-10;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
		width=width-40.0-extraWidth;
	
	 return new Position(width, height);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("10"))
	{ height=height-65;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
	width=width-45.0-extraWidth;
	 return new Position(width,height);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("11"))
	{ height=height-70;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
	width=width-50.0-extraWidth;
	 return new Position(width,height);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("12"))
	{ height=height-75;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
	width=width-60.0-extraWidth;
	 return new Position(width,height);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("14"))
	{ height=height-80;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
	width=width-65.0-extraWidth;
	 return new Position(width,height);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("16"))
	{ height=height-95;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
	width=width-70.0-extraWidth;
	 return new Position(width,height);
	
	}
	
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("18"))
	{ height=height-85;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
	width=width-80.0-extraWidth;
	 return new Position(width,height);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("20"))
	{ height=height-90;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*3);
	width=width-85.0-extraWidth;
	 return new Position(width,height);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("24"))
	{ height=height-100;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*3);
	width=width-90.0-extraWidth;
	 return new Position(width,height);
	
	}
	
}

else if(MainFrame.conPositionBox.getSelectedItem().equals("Bottom-Left"))
{
	// Bottom-Left returns (5, 5) for each listed size, so only whether the size appears in the
	// list matters.
	if(MainFrame.comboBox_6.getSelectedItem().equals("8"))
	{ height=height-60;
	
	 return new Position(5, 5);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("10"))
	{ height=height-65;
	 return new Position(5,5);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("11"))
	{ height=height-70;
	 return new Position(5,5);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("12"))
	{ height=height-75;
	 return new Position(5,5);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("14"))
	{ height=height-80;
	 return new Position(5,5);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("16"))
	{ height=height-85;
	 return new Position(5,5);
	
	}
	
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("18"))
	{ height=height-90;
	 return new Position(5,5);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("20"))
	{ height=height-95;
	 return new Position(5,5);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("24"))
	{ height=height-100;
	 return new  Position(5,5);
	
	}
	
}

else if(MainFrame.conPositionBox.getSelectedItem().equals("Bottom-Center"))
{
	// Bottom-Center keeps the centred x formula and fixes y at 10 points above the bottom edge.
	// With width 595, size 10 and an empty label, x = (595 - 45) / 2 = 275.
	if(MainFrame.comboBox_6.getSelectedItem().equals("8"))
	{ height=height-60;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
		width=width-40.0-extraWidth;
	
	 return new Position(width/2,10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("10"))
	{ height=height-65;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
	width=width-45.0-extraWidth;
	 return new Position(width/2,10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("11"))
	{ height=height-70;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
	width=width-50.0-extraWidth;
	 return new Position(width/2,10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("12"))
	{ height=height-75;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
	width=width-60.0-extraWidth;
	return new Position(width/2,10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("14"))
	{ height=height-80;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
	width=width-65.0-extraWidth;
	 return new Position(width/2,10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("16"))
	{ height=height-95;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
	width=width-70.0-extraWidth;
	 return new Position(width/2,10);
	
	}
	
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("18"))
	{ height=height-85;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
	width=width-80.0-extraWidth;
	 return new Position(width/2,10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("20"))
	{ height=height-90;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*3);
	width=width-85.0-extraWidth;
	 return new Position(width/2,10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("24"))
	{ height=height-100;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*3);
	width=width-90.0-extraWidth;
	 return new  Position(width/2,10);
	
	}
	
}

else if(MainFrame.conPositionBox.getSelectedItem().equals("Bottom-Right"))
{
	// Bottom-Right takes x as the reduced width, as in Top-Right, with y fixed at 10.
	if(MainFrame.comboBox_6.getSelectedItem().equals("8"))
	{ height=height-60;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
		width=width-40.0-extraWidth;
	
	 return new Position(width, 10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("10"))
	{ height=height-65;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
	width=width-45.0-extraWidth;
	 return new Position(width, 10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("11"))
	{ height=height-70;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
	width=width-50.0-extraWidth;
	 return new Position(width, 10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("12"))
	{ height=height-75;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
	width=width-60.0-extraWidth;
	 return new Position(width, 10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("14"))
	{ height=height-80;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
	width=width-65.0-extraWidth;
	 return new Position(width, 10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("16"))
	{ height=height-95;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
	width=width-70.0-extraWidth;
	 return new Position(width, 10);
	
	}
	
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("18"))
	{ height=height-85;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
	width=width-80.0-extraWidth;
	 return new Position(width, 10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("20"))
	{ height=height-90;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*3);
	width=width-85.0-extraWidth;
	 return new Position(width, 10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("24"))
	{ height=height-100;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*3);
	width=width-90.0-extraWidth;
	 return new  Position(width, 10);
	
	}
	
}

else if(MainFrame.conPositionBox.getSelectedItem().equals("Just-Below-Bate(Page No)"))
{

}

	// Fallback for a corner or size not found in the tables, including the "Just-Below-Bate(Page
	// No)" choice whose branch is empty; for example, a font size of "9" lands here at (80, 700).
	return new Position(80,700);
}


/**
 * Returns the start point of the date string for the corner in MainFrame.timePostion, using the
 * same size tables as the other helpers. Its x offsets use the length of the confidential label in
 * textField_3, not the length of the date string, so editing that label moves the date too.
 */
static Position getDatePostion(Double width,Double height)
{

// first detect drop-dowained value 
Double extraWidth=0.0;
if(MainFrame.timePostion.getSelectedItem().equals("Top-Left"))
 {
	// Top-Left uses the same small gaps as the confidential label, from 10 points at size 8 up to
	// 36 points at size 24, which lets getConPostion stack the label exactly one gap lower.
	if(MainFrame.comboBox_6.getSelectedItem().equals("8"))
	{ height=height-10;
	return new Position(5, height);}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("10"))
	{ height=height-12;
	return new Position(5, height);}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("11"))
	{ height=height-14;
	return new Position(5, height);}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("12"))
	{ height=height-16;
	return new Position(5, height);}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("14"))
	{ height=height-20;
	 return new Position(5, height);}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("16"))
	{ height=height-24;
	return new Position(5, height);}
	
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("18"))
	{ height=height-28;
	return new Position(5, height);}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("20"))
	{ height=height-32;
	return new Position(5, height);}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("24"))
	{ height=height-36;
	return new Position(5, height);}
	
}


else if(MainFrame.timePostion.getSelectedItem().equals("Top-Center"))
{
	
	
	// Top-Center drops 60 to 100 points from the top depending on the size. With height 842, width
	// 595, size 12 and an empty label this gives (267.5, 767).
	if(MainFrame.comboBox_6.getSelectedItem().equals("8"))
	{ height=height-60;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
		width=width-40.0-extraWidth;
	
	return new Position(width/2, height);}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("10"))
	{ height=height-65;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
		width=width-45.0-extraWidth;
	
	return new Position(width/2, height);}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("11"))
	{ height=height-70;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
		width=width-50.0-extraWidth;
	
	return new Position(width/2, height);}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("12"))
	{ height=height-75;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
		width=width-60.0-extraWidth;
	
	return new Position(width/2, height);}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("14"))
	{ height=height-80;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
		width=width-65.0-extraWidth;
	
	return new Position(width/2, height);}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("16"))
	{ height=height-95;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
		width=width-70.0-extraWidth;
	
	return new Position(width/2, height);}
	
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("18"))
	{ height=height-85;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
		width=width-80.0-extraWidth;
	
	return new Position(width/2, height);}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("20"))
	{ height=height-90;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*3);
		width=width-85.0-extraWidth;
	
	return new Position(width/2, height);}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("24"))
	{ height=height-100;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*3);
		width=width-90.0-extraWidth;
	
	return new Position(width/2, height);}
	
}

else if(MainFrame.timePostion.getSelectedItem().equals("Top-Right"))
{
	// Top-Right uses the same drops, with x as the reduced width; for example, size 20 and a
	// 10-character label on width 595 give 595 - 85 - 30 = 480.
	if(MainFrame.comboBox_6.getSelectedItem().equals("8"))
	{ height=height-60;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
		width=width-40.0-extraWidth;
	
	 return new Position(width, height);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("10"))
	{ height=height-65;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
	width=width-45.0-extraWidth;
	 return new Position(width,height);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("11"))
	{ height=height-70;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
	width=width-50.0-extraWidth;
	 return new Position(width,height);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("12"))
	{ height=height-75;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
	width=width-60.0-extraWidth;
	 return new Position(width,height);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("14"))
	{ height=height-80;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
	width=width-65.0-extraWidth;
	 return new Position(width,height);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("16"))
	{ height=height-95;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
	width=width-70.0-extraWidth;
	 return new Position(width,height);
	
	}
	
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("18"))
	{ height=height-85;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
	width=width-80.0-extraWidth;
	 return new Position(width,height);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("20"))
	{ height=height-90;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*3);
	width=width-85.0-extraWidth;
	 return new Position(width,height);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("24"))
	{ height=height-100;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*3);
	width=width-90.0-extraWidth;
	 return new Position(width,height);
	
	}
	
}

else if(MainFrame.timePostion.getSelectedItem().equals("Bottom-Left"))
{
	// The bottom corners match getConPostion: left is (5, 5), while centre and right sit at y =
	// 10.
	if(MainFrame.comboBox_6.getSelectedItem().equals("8"))
	{ height=height-60;
	
	 return new Position(5, 5);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("10"))
	{ height=height-65;
	 return new Position(5,5);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("11"))
	{ height=height-70;
	 return new Position(5,5);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("12"))
	{ height=height-75;
	 return new Position(5,5);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("14"))
	{ height=height-80;
	 return new Position(5,5);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("16"))
	{ height=height-85;
	 return new Position(5,5);
	
	}
	
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("18"))
	{ height=height-90;
	 return new Position(5,5);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("20"))
	{ height=height-95;
	 return new Position(5,5);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("24"))
	{ height=height-100;
	 return new  Position(5,5);
	
	}
	
}

else if(MainFrame.timePostion.getSelectedItem().equals("Bottom-Center"))
{
	if(MainFrame.comboBox_6.getSelectedItem().equals("8"))
	{ height=height-60;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
		width=width-40.0-extraWidth;
	
	 return new Position(width/2,10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("10"))
	{ height=height-65;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
	width=width-45.0-extraWidth;
	 return new Position(width/2,10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("11"))
	{ height=height-70;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
	width=width-50.0-extraWidth;
	 return new Position(width/2,10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("12"))
	{ height=height-75;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
	width=width-60.0-extraWidth;
	 return new Position(width/2,10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("14"))
	{ height=height-80;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
	width=width-65.0-extraWidth;
	 return new Position(width/2,10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("16"))
	{ height=height-95;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
	width=width-70.0-extraWidth;
	 return new Position(width/2,10);
	
	}
	
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("18"))
	{ height=height-85;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
	width=width-80.0-extraWidth;
	 return new Position(width/2,10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("20"))
	{ height=height-90;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*3);
	width=width-85.0-extraWidth;
	 return new Position(width/2,10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("24"))
	{ height=height-100;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*3);
	width=width-90.0-extraWidth;
	 return new  Position(width/2,10);
	
	}
	
}

else if(MainFrame.timePostion.getSelectedItem().equals("Bottom-Right"))
{
	if(MainFrame.comboBox_6.getSelectedItem().equals("8"))
	{ height=height-60;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
		width=width-40.0-extraWidth;
	
	 return new Position(width, 10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("10"))
	{ height=height-65;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
	width=width-45.0-extraWidth;
	 return new Position(width, 10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("11"))
	{ height=height-70;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
	width=width-50.0-extraWidth;
	 return new Position(width, 10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("12"))
	{ height=height-75;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
	width=width-60.0-extraWidth;
	 return new Position(width, 10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("14"))
	{ height=height-80;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
	width=width-65.0-extraWidth;
	 return new Position(width, 10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("16"))
	{ height=height-95;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
	width=width-70.0-extraWidth;
	 return new Position(width, 10);
	
	}
	
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("18"))
	{ height=height-85;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
	width=width-80.0-extraWidth;
	 return new Position(width, 10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("20"))
	{ height=height-90;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*3);
	width=width-85.0-extraWidth;
	 return new Position(width, 10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("24"))
	{ height=height-100;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*3);
	width=width-90.0-extraWidth;
	 return new  Position(width, 10);
	
	}
	
}

else if(MainFrame.timePostion.getSelectedItem().equals("Just-Below-Bate(Page No)"))
{

}

	// Same fallback as in the other helpers, reached for an unlisted size or for the empty
	// "Just-Below-Bate(Page No)" branch.
	return new Position(80,700);
}

/**
 * Returns the start point of the page number for the corner in MainFrame.positionBox; the
 * constructor calls it once per page with the absolutePage size. The x shift again depends on the
 * length of the confidential label in textField_3.
 */
static Position getPageNoPostion(Double width,Double height)
{

// first detect drop-dowained value 
Double extraWidth=0.0;
// Logs the base size on each call, so one pair of lines is printed for each stamped page.
System.out.println(width+"   width");
System.out.println(height+" height");


if(MainFrame.positionBox.getSelectedItem().equals("Top-Left"))
 {
	// Top-Left drops 60 points at size 8 and up to 100 points at size 24, farther than the date's
	// top-left gaps; with height 842 and size 12 the number starts at (5, 767).
	if(MainFrame.comboBox_6.getSelectedItem().equals("8"))
	{ height=height-60;
	return new Position(5, height);}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("10"))
	{ height=height-65;
	return new Position(5, height);}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("11"))
	{ height=height-70;
	return new Position(5, height);}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("12"))
	{ height=height-75;
	return new Position(5, height);}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("14"))
	{ height=height-80;
	 return new Position(5, height);}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("16"))
	{ height=height-85;
	return new Position(5, height);}
	
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("18"))
	{ height=height-90;
	return new Position(5, height);}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("20"))
	{ height=height-95;
	return new Position(5, height);}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("24"))
	{ height=height-100;
	return new Position(5, height);}
	
}


else if(MainFrame.positionBox.getSelectedItem().equals("Top-Center"))
{
	
	
	// Top-Center: width 595, size 16 and a 5-character label give x = (595 - 70 - 10) / 2 = 257.5,
	// with y = height - 95.
	if(MainFrame.comboBox_6.getSelectedItem().equals("8"))
	{ height=height-60;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
		width=width-40.0-extraWidth;
	
	return new Position(width/2, height);}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("10"))
	{ height=height-65;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
		width=width-45.0-extraWidth;
	
	return new Position(width/2, height);}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("11"))
	{ height=height-70;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
		width=width-50.0-extraWidth;
	
	return new Position(width/2, height);}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("12"))
	{ height=height-75;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
		width=width-60.0-extraWidth;
	
	return new Position(width/2, height);}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("14"))
	{ height=height-80;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
		width=width-65.0-extraWidth;
	
	return new Position(width/2, height);}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("16"))
	{ height=height-95;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
		width=width-70.0-extraWidth;
	
	return new Position(width/2, height);}
	
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("18"))
	{ height=height-85;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
		width=width-80.0-extraWidth;
	
	return new Position(width/2, height);}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("20"))
	{ height=height-90;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*3);
		width=width-85.0-extraWidth;
	
	return new Position(width/2, height);}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("24"))
	{ height=height-100;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*3);
		width=width-90.0-extraWidth;
	
	return new Position(width/2, height);}
	
}

else if(MainFrame.positionBox.getSelectedItem().equals("Top-Right"))
{
	// Top-Right applies the same offsets as Top-Center without halving, so the same inputs give x
	// = 515.
	if(MainFrame.comboBox_6.getSelectedItem().equals("8"))
	{ height=height-60;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
		width=width-40.0-extraWidth;
	
	 return new Position(width, height);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("10"))
	{ height=height-65;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
	width=width-45.0-extraWidth;
	 return new Position(width,height);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("11"))
	{ height=height-70;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
	width=width-50.0-extraWidth;
	 return new Position(width,height);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("12"))
	{ height=height-75;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
	width=width-60.0-extraWidth;
	 return new Position(width,height);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("14"))
	{ height=height-80;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
	width=width-65.0-extraWidth;
	 return new Position(width,height);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("16"))
	{ height=height-95;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
	width=width-70.0-extraWidth;

	 return new Position(width,height);
	
	}
	
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("18"))
	{ height=height-85;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
	width=width-80.0-extraWidth;
	 return new Position(width,height);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("20"))
	{ height=height-90;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*3);
	width=width-85.0-extraWidth;
	 return new Position(width,height);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("24"))
	{ height=height-100;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*3);
	width=width-90.0-extraWidth;
	 return new Position(width,height);
	
	}
	
}

else if(MainFrame.positionBox.getSelectedItem().equals("Bottom-Left"))
{
	// Bottom-Left is (5, 5) for each listed size, whatever the width and height.
	if(MainFrame.comboBox_6.getSelectedItem().equals("8"))
	{ height=height-60;
	
	 return new Position(5, 5);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("10"))
	{ height=height-65;
	 return new Position(5,5);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("11"))
	{ height=height-70;
	 return new Position(5,5);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("12"))
	{ height=height-75;
	 return new Position(5,5);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("14"))
	{ height=height-80;
	 return new Position(5,5);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("16"))
	{ height=height-85;
	 return new Position(5,5);
	
	}
	
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("18"))
	{ height=height-90;
	 return new Position(5,5);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("20"))
	{ height=height-95;
	 return new Position(5,5);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("24"))
	{ height=height-100;
	 return new  Position(5,5);
	
	}
	
}

else if(MainFrame.positionBox.getSelectedItem().equals("Bottom-Center"))
{
	// Bottom-Center and Bottom-Right fix y at 10; x is halved only for the centre.
	if(MainFrame.comboBox_6.getSelectedItem().equals("8"))
	{ height=height-60;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
		width=width-40.0-extraWidth;
	
	 return new Position(width/2,10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("10"))
	{ height=height-65;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
	width=width-45.0-extraWidth;
	 return new Position(width/2,10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("11"))
	{ height=height-70;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
	width=width-50.0-extraWidth;
	 return new Position(width/2,10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("12"))
	{ height=height-75;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
	width=width-60.0-extraWidth;
	 return new Position(width/2,10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("14"))
	{ height=height-80;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
	width=width-65.0-extraWidth;
	 return new Position(width/2,10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("16"))
	{ height=height-95;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
	width=width-70.0-extraWidth;
	 return new Position(width/2,10);
	
	}
	
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("18"))
	{ height=height-85;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
	width=width-80.0-extraWidth;
	 return new Position(width/2,10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("20"))
	{ height=height-90;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*3);
	width=width-85.0-extraWidth;
	 return new Position(width/2,10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("24"))
	{ height=height-100;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*3);
	width=width-90.0-extraWidth;
	 return new  Position(width/2,10);
	
	}
	
}

else if(MainFrame.positionBox.getSelectedItem().equals("Bottom-Right"))
{
	// Bottom-Right: width 595, size 24 and an empty label give x = 595 - 90 = 505, with y = 10.
	if(MainFrame.comboBox_6.getSelectedItem().equals("8"))
	{ height=height-60;
	 extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
		width=width-40.0-extraWidth;
	
	 return new Position(width, 10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("10"))
	{ height=height-65;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
	width=width-45.0-extraWidth;
	 return new Position(width, 10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("11"))
	{ height=height-70;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
	width=width-50.0-extraWidth;
	 return new Position(width, 10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("12"))
	{ height=height-75;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*1);
	width=width-60.0-extraWidth;
	 return new Position(width, 10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("14"))
	{ height=height-80;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
	width=width-65.0-extraWidth;
	 return new Position(width, 10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("16"))
	{ height=height-95;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
	width=width-70.0-extraWidth;
	 return new Position(width, 10);
	
	}
	
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("18"))
	{ height=height-85;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*2);
	width=width-80.0-extraWidth;
	 return new Position(width, 10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("20"))
	{ height=height-90;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*3);
	width=width-85.0-extraWidth;
	 return new Position(width, 10);
	
	}
	
	else if(MainFrame.comboBox_6.getSelectedItem().equals("24"))
	{ height=height-100;
	extraWidth= Double.valueOf(MainFrame.textField_3.getText().length()*3);
	width=width-90.0-extraWidth;
	 return new  Position(width, 10);
	
	}
	
}



	// Fallback at (80, 700) when the corner or the font size matches no branch above.
	return new Position(80,700);
}

}
