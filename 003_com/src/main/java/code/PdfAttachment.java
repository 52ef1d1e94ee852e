/*
 * Copies files embedded in a PDF into an "Attachments" folder under a destination path, using the
 * Aspose PDF library. getattachment opens a Document, supplying the password only if the file
 * reports encryption, and stream-copies each embedded file by its cleaned-up name. Both
 * ExtractAttachments overloads bind a PdfExtractor and write every attachment at once; the
 * four-argument form puts them in a fresh per-source subfolder. Each method returns nothing and
 * prints failures instead of throwing.
 */
package code;

import com.aspose.pdf.Document;
import com.aspose.pdf.EmbeddedFileCollection;
import com.aspose.pdf.FileSpecification;
import com.aspose.pdf.facades.PdfExtractor;
import com.aspose.pdf.facades.PdfFileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PdfAttachment {
	public static void getattachment(String srcpath, String pswd, String desPath) {

		Document pdfDocument = null;
		// The encryption check decides which Document constructor runs, so pswd matters only for
		// encrypted files.
		PdfFileInfo fileInfo = new PdfFileInfo(srcpath);
		// checking file has password
		Boolean encrypted;

		encrypted = fileInfo.isEncrypted();
		if (encrypted) {
			try {
				pdfDocument = new Document(srcpath,pswd);
 			}

			catch (Exception e) {
				e.printStackTrace();
				// Returning on any failure means pdfDocument is non-null from here on.
				return;
			}catch(Error e) {
				e.printStackTrace();
				return;
			}
		} else {
			try {
				pdfDocument = new Document(srcpath);

			}

			catch (Exception e) {
				e.printStackTrace();
				return;
			}catch(Error e) {
				e.printStackTrace();
				return;
			}
		}

		// The finally disposes the document on every later path, including the early return when
		// there are no attachments.
		try {
		EmbeddedFileCollection embeddedFiles = pdfDocument.getEmbeddedFiles();
		if (embeddedFiles.size() > 0) {

			File f = new File(desPath + File.separator + "Attachments");
			if (!f.exists()) {
				f.mkdirs();
			}

			// The embedded-file collection is indexed from 1, so i runs 1 through size.
			for (int i = 1; i <= embeddedFiles.size(); i++) {
				FileSpecification fileSpecification = pdfDocument.getEmbeddedFiles().get_Item(i);
				try {

					// Embedded names pass through MainFrame's cleaner before they are joined onto
					// the folder path.
					String name = MainFrame.getRidOfIllegalFileNameCharacters(fileSpecification.getName());
					// An existing file of the same name is replaced rather than appended to.
					try (InputStream input = fileSpecification.getContents();
							FileOutputStream output = new FileOutputStream(f.getAbsolutePath() + File.separator + name,
									false)) {
					byte[] buffer = new byte[4096];
					int n = 0;
					// read returns -1 at end of stream, and only the n bytes actually read are
					// written.
					while (-1 != (n = input.read(buffer))) {
						output.write(buffer, 0, n);
					}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}catch(Error e) {
					e.printStackTrace();
				}

			}

		} else {

			System.err.println("Return no Embedded." + embeddedFiles.size());
			return;

		}
		} finally {
			pdfDocument.dispose();
		}
	}
	
	public static void ExtractAttachments(String srcPath,String pswd, String despath) {

		try {
			PdfExtractor pdfExtractor = new PdfExtractor();
			try {
		
			// "-" is treated as "no password", the same as null.
			if(pswd !=null && !"-".equals(pswd)) {
				pdfExtractor.bindPdf(srcPath,pswd);
			}else {
				pdfExtractor.bindPdf(srcPath);
			}
			
			pdfExtractor.extractAttachment();
			if(pdfExtractor.getAttachNames().size() > 0) {
				
				File des = new File(despath + File.separator + "Attachments");
				
				if (!des.exists()) {
					des.mkdirs();
				}
				pdfExtractor.getAttachment(des.getAbsolutePath());
			}
			} finally {
				// Closing in finally releases the bound PDF even when extraction throws.
				pdfExtractor.close();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}catch(Error e) {
			System.out.println("...Attachment......Large File......");
		}
	}
	
	public static void ExtractAttachments(String srcPath,String fname, String pswd, String despath) {

		try {
			PdfExtractor pdfExtractor = new PdfExtractor();
			try {
		
			if(pswd !=null && !"-".equals(pswd)) {
				pdfExtractor.bindPdf(srcPath,pswd);
			}else {
				pdfExtractor.bindPdf(srcPath);
			}
			
			pdfExtractor.extractAttachment();
			if(pdfExtractor.getAttachNames().size() > 0) {
				
				File des = new File(despath + File.separator + "Attachments");
				
				if (!des.exists()) {
					des.mkdirs();
				}
				
				 // Pick the first folder name that is not taken yet
				 int i = 1;
				 des=new File(despath + File.separator + "Attachments"+File.separator + fname);
			        while (des.exists()) {
			        	des=new File(despath + File.separator + "Attachments"+File.separator + fname + " ("+(i++)+")");
			        }
			        des.mkdirs();
				
				 pdfExtractor.getAttachment(des.getAbsolutePath());
			}
			} finally {
				pdfExtractor.close();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}catch(Error e) {
			System.out.println("...Attachment......Large File......");
		}
	}

}
