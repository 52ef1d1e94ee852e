/*
 * Checks that Aspose can open a fixed PDF from a file stream, printing "success" if the Document
 * constructor returns; the stream is closed either way.
 */
package code;

import com.aspose.pdf.Document;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class test {

	public static void main(String[] args) throws FileNotFoundException {
	 
		FileInputStream fs = new FileInputStream(new File("E:\\test data msg\\Merged_Pdf.pdf"));
		
	     try {
	     Document mydoc = new Document(fs);
	     
	     System.out.println("success");
	     } finally {
	    	 try { fs.close(); } catch (IOException e) { e.printStackTrace(); }
	     }

	}

}
