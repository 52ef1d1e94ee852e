/*
 * Builds test PDFs with PDFBox: numbered text pages, password-protected copies and copies with an
 * embedded file. It also reads back per-page text and image counts. Each builder saves to the
 * given file and returns it, so calls nest, as in attach(make(...), ...).
 */
package code;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.text.PDFTextStripper;

/** Makes and reads the test PDFs with PDFBox. */
final class Pdfs {
	private Pdfs() {
	}

	/** Pages of the size, each showing "<label> page <n>". */
	static File make(File file, int pages, String label, PDRectangle size) throws IOException {
		// try-with-resources closes the document after save. Each content stream is closed before
		// the next page is made, so its text is written.
		try (PDDocument doc = new PDDocument()) {
			for (int i = 1; i <= pages; i++) {
				PDPage page = new PDPage(size);
				doc.addPage(page);
				try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
					cs.beginText();
					cs.setFont(PDType1Font.HELVETICA, 14);
					// The text starts 72 points from the left edge, halfway up the page.
					cs.newLineAtOffset(72, size.getHeight() / 2);
					cs.showText(label + " page " + i);
					cs.endText();
				}
			}
			doc.save(file);
		}
		return file;
	}

	static File make(File file, int pages, String label) throws IOException {
		// 595 by 842 points is A4.
		return make(file, pages, label, new PDRectangle(595, 842));
	}

	/** A copy of the PDF encrypted with the user and owner passwords, printing only. */
	static File encrypt(File source, File target, String user, String owner) throws IOException {
		try (PDDocument doc = PDDocument.load(source)) {
			// Permission 0 starts with nothing allowed; only printing is then switched on.
			AccessPermission permission = new AccessPermission(0);
			permission.setCanPrint(true);
			// The constructor takes the owner password first, then the user password. An empty
			// user password lets anyone open the file while the owner password still applies.
			StandardProtectionPolicy policy = new StandardProtectionPolicy(owner, user, permission);
			policy.setEncryptionKeyLength(128);
			doc.protect(policy);
			doc.save(target);
		}
		return target;
	}

	/** A copy of the PDF with a file embedded under the name. */
	static File attach(File source, File target, String name, byte[] data) throws IOException {
		try (PDDocument doc = PDDocument.load(source)) {
			PDEmbeddedFile embedded = new PDEmbeddedFile(doc, new java.io.ByteArrayInputStream(data));
			PDComplexFileSpecification spec = new PDComplexFileSpecification();
			spec.setFile(name);
			// Both file name keys get the same name, so readers that use either key find it.
			spec.setFileUnicode(name);
			spec.setEmbeddedFile(embedded);
			PDEmbeddedFilesNameTreeNode tree = new PDEmbeddedFilesNameTreeNode();
			// The name tree holds just this one entry.
			tree.setNames(Collections.singletonMap(name, spec));
			PDDocumentNameDictionary names = new PDDocumentNameDictionary(doc.getDocumentCatalog());
			names.setEmbeddedFiles(tree);
			// This replaces the catalog's names dictionary, so any names entry in the source is
			// dropped.
			doc.getDocumentCatalog().setNames(names);
			doc.save(target);
		}
		return target;
	}

	/** The text of the 1-based page. */
	static String text(PDDocument doc, int page) throws IOException {
		PDFTextStripper stripper = new PDFTextStripper();
		// Setting start and end to the same page limits the text to that one page.
		stripper.setStartPage(page);
		stripper.setEndPage(page);
		return stripper.getText(doc);
	}

	/** How many image XObjects the 1-based page draws from its resources. */
	static int images(PDDocument doc, int page) throws IOException {
		int n = 0;
		// getPage is 0-based, hence page - 1. Only names in the page's own resources are counted,
		// so images inside form XObjects are not.
		for (org.apache.pdfbox.cos.COSName name : doc.getPage(page - 1).getResources().getXObjectNames()) {
			if (doc.getPage(page - 1).getResources().isImageXObject(name)) {
				n++;
			}
		}
		return n;
	}
}
