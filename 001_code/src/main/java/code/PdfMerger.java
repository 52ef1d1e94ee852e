/*
 * Appends the pages of one source PDF per call to a single destination file, despath/fname.pdf,
 * and stamps that file with metadata. The constructor copies the demo flag, the stop flag and the
 * six metadata values from Main_Frame, and mergePdf fills any blank values with defaults. On the
 * first call of a job, an empty destination is saved. Each call then loads the source (with a
 * password when one is given), removes its security and writes it to tempPdf.pdf in the system
 * temp folder, watermarking that copy in demo mode. It then appends the copy's pages to the
 * destination, sets the metadata and saves. Because the temp file name is fixed, two calls must
 * not run at the same time.
 */
package code;

import Activation.All_Data;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;

public class PdfMerger {
	private Boolean demo = Main_Frame.demo;
	/**
	 * The stop flag is read once, here and in the constructor, so the page loops below see the
	 * value Main_Frame held when this instance was made.
	 */
	private Boolean stop = Main_Frame.stopConvert;
	private String Author = Main_Frame.Author;
	private Date CreationDate = Main_Frame.CreationDate;
	private String Keywords = Main_Frame.Keywords;
	private Date setModDate = Main_Frame.setModDate;
	private String Subject = Main_Frame.Subject;
	private String Title = Main_Frame.Title;
	/**
	 * Shared by all instances: only the first successful call of a merge job creates the empty
	 * destination file, and every later call appends to it. Main_Frame sets it back to true
	 * before each job.
	 */
	static Boolean first = true;
	

	public PdfMerger() {
		this.demo = Main_Frame.demo;
		this.stop = Main_Frame.stopConvert ;
		this.Author = Main_Frame.Author ;
		this.CreationDate = Main_Frame.CreationDate ;
		this.Keywords = Main_Frame.Keywords ;
		this.setModDate = Main_Frame.setModDate ;
		this.Subject = Main_Frame.Subject ;
		this.Title = Main_Frame.Title ;
		
	}
	/**
	 * Returns 0 while the destination file has not been created and 1 once it exists. The value
	 * does not report whether this source's pages were appended, because failures below are only
	 * printed. A password of null, "-" or an empty string means the source is opened without one.
	 */
	public int mergePdf(String srcpath, String despath, String fname, String pswd)  
    {
		File mergedPdf = null;
		PDDocument mergedoc = null;
		PDDocument tempdoc = null;
		/*-----------------Verifying Fields------------ */
		if (Author == null || Author.length() == 0) {
			// Blank author, subject and title default to All_Data.Brand, blank keywords become an
			// empty string, and missing dates become the current time.
			Author = All_Data.Brand;
		}
		if (CreationDate == null) {
			CreationDate = new Date();
		}
		if (Keywords == null || Keywords.length() == 0) {
			Keywords = "";
		}
		if (setModDate == null) {
			setModDate = new Date();
		}
		if (Subject == null || Subject.length() == 0) {
			Subject = All_Data.Brand;
		}
		if (Title == null || Title.length() == 0) {
			Title = All_Data.Brand;
		}
		/*-----------------Setting Creation Date------------ */
		Calendar createDate = Calendar.getInstance();
		createDate.setTime(CreationDate);
		/*-----------------Setting Modification Date------------ */
		Calendar modDate = Calendar.getInstance();
		modDate.setTime(setModDate);
		String temp_Path = System.getProperty("java.io.tmpdir");
		/*-----------------Create destination file------------ */
		if(first) {
			PDDocument newdoc = null;
			try {
				newdoc = new PDDocument();
				newdoc.save(despath + File.separator + fname + ".pdf");
				first = false;
				newdoc.close();
			}catch(Exception e) {
				e.printStackTrace();
				closeQuietly(newdoc);
			}
		}
		/*-----------------Remove PDF security and store in temp location----- */
		File srcfile = new File(srcpath);
		try {
			if (pswd != null && !"-".equals(pswd) && !"".equals(pswd)) {
				tempdoc =  PDDocument.load(srcfile, pswd, MemoryUsageSetting.setupTempFileOnly());
			}
			else {
				tempdoc =  PDDocument.load(srcfile, MemoryUsageSetting.setupTempFileOnly());
			}		
			// Removing security before saving lets the copy be reloaded below without the
			// password.
			tempdoc.setAllSecurityToBeRemoved(true);
			tempdoc.save(temp_Path + File.separator + "tempPdf.pdf");
			tempdoc.close();
			if(demo) {
			// Demo mode watermarks the temporary copy, never the source file.
			pdfWatermark.addWatermark(temp_Path + File.separator + "tempPdf.pdf");
			}
		}catch(Exception e) {
			e.printStackTrace();
			closeQuietly(tempdoc);
		}
		/*-----------------Appending pages in destination file from temp location----- */
		try {
			// Both documents are reloaded from disk: the source copy from the temp folder, and the
			// destination as earlier calls left it.
			tempdoc = PDDocument.load(new File(temp_Path + File.separator + "tempPdf.pdf"), MemoryUsageSetting.setupTempFileOnly());
			mergedoc = PDDocument.load(new File(despath + File.separator + fname + ".pdf"));
			/*-------------------Limited Export in demo-------------------*/
			if(demo) {
				// The demo export keeps pages at even indexes and puts a new blank page in place
				// of each odd one. A 5-page source adds pages 0, 2 and 4, with blanks in positions
				// 1 and 3, for 5 pages in all.
				for(int k = 0; k < tempdoc.getNumberOfPages() && !stop;k++) {
					PDPage pdpage = null;
					if(k % 2 == 0) {
						pdpage = tempdoc.getPage(k);
					}
					else {
						pdpage = new PDPage();
					}
					mergedoc.addPage(pdpage);
				}
			}
			/*-------------------Full Export in full version-------------------*/
			else {
				for(int k = 0; k < tempdoc.getNumberOfPages() && !stop;k++) {
					mergedoc.addPage(tempdoc.getPage(k));
				}
			}
			/*-----------------Adding metadata-----*/
			PDDocumentInformation pdd = mergedoc.getDocumentInformation();
			// The metadata is written on every call, so the saved file carries the values of the
			// most recent call.
			pdd.setAuthor(Author);
			pdd.setCreationDate(createDate);
			pdd.setKeywords(Keywords);
			pdd.setModificationDate(modDate);
			pdd.setSubject(Subject);
			pdd.setTitle(Title);
			/*-----------------Saving merged file-----*/
			mergedPdf = new File(despath + File.separator + fname + ".pdf");
			mergedoc.save(mergedPdf);
			mergedoc.close();
			tempdoc.close();
		}catch(Exception e) {
			e.printStackTrace();
			
		}catch(Error e) {
			// Errors such as running out of memory are caught here too and reported as a large
			// file, so the method still deletes the temp copy and returns.
			e.printStackTrace();
			System.out.println(".........Large File......");
		}finally {
			// Releases both documents when an exception skipped the closes above.
			closeQuietly(mergedoc);
			closeQuietly(tempdoc);
		}
		File trash = new File(temp_Path + File.separator + "tempPdf.pdf");
		// The temp copy is deleted at the end of every call, whether or not the merge succeeded.
		trash.delete();
		
		// first is still true only when no call of this job has yet created the destination file.
		if(first)
			return 0;
		else
			return 1;
    }

	/**
	 * Closes a document that may be null, printing any exception instead of throwing it, so
	 * cleanup in catch and finally blocks does not add a new exception.
	 */
	private static void closeQuietly(PDDocument doc) {
		if (doc != null) {
			try {
				doc.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
