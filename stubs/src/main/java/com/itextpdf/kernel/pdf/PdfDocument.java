package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.exceptions.BadPasswordException;
import com.itextpdf.kernel.geom.PageSize;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

/**
 * Stand-in for iText's PdfDocument over a PDFBox 2 PDDocument. Opened on a PdfReader it reads the
 * PDF; opened on a PdfWriter it builds a new PDF that close() saves (with the writer's standard
 * encryption, if any) to the writer's stream.
 */
public class PdfDocument implements Closeable {
	private final PDDocument doc;
	private final PdfWriter writer;
	private final boolean fullPermission;
	private PageSize defaultPageSize = PageSize.A4;
	private final Map<COSDictionary, PdfPage> pages = new HashMap<>();
	private final List<Closeable> openStreams = new ArrayList<>();
	private final Map<String, PDComplexFileSpecification> attachments = new TreeMap<>();
	private boolean closed;

	public PdfDocument(PdfReader reader) throws IOException {
		this.writer = null;
		String password = reader.password == null ? "" : new String(reader.password);
		try {
			doc = PDDocument.load(reader.bytes, password);
		} catch (InvalidPasswordException e) {
			throw new BadPasswordException("Bad user password: " + e.getMessage());
		}
		// The reader's flag counts as it is when the document is opened.
		fullPermission = !doc.isEncrypted() || doc.getCurrentAccessPermission().isOwnerPermission()
				|| reader.unethicalReading;
	}

	public PdfDocument(PdfWriter writer) {
		this.writer = writer;
		this.doc = new PDDocument();
		this.fullPermission = true;
	}

	/** The PDFBox document behind this stand-in. */
	public PDDocument getPDDocument() {
		return doc;
	}

	/** Content streams of canvases are closed when the document is closed. */
	public void registerStream(Closeable stream) {
		openStreams.add(stream);
	}

	void checkFullPermission() {
		if (!fullPermission) {
			throw new BadPasswordException("PdfReader is not opened with owner password");
		}
	}

	public int getNumberOfPages() {
		return doc.getNumberOfPages();
	}

	/** The page with the 1-based number. */
	public PdfPage getPage(int pageNum) {
		return wrap(doc.getPage(pageNum - 1));
	}

	public PdfPage getLastPage() {
		return getPage(getNumberOfPages());
	}

	public boolean isClosed() {
		return closed;
	}

	public PdfPage addNewPage() {
		return addNewPage(defaultPageSize);
	}

	public PdfPage addNewPage(PageSize pageSize) {
		PDPage page = new PDPage(new PDRectangle(pageSize.getWidth(), pageSize.getHeight()));
		doc.addPage(page);
		return wrap(page);
	}

	private PdfPage wrap(PDPage page) {
		return pages.computeIfAbsent(page.getCOSObject(), k -> new PdfPage(this, page));
	}

	public void setDefaultPageSize(PageSize pageSize) {
		this.defaultPageSize = pageSize;
	}

	public PageSize getDefaultPageSize() {
		return defaultPageSize;
	}

	public PdfCatalog getCatalog() {
		return new PdfCatalog(new PdfDictionary(doc.getDocumentCatalog().getCOSObject()));
	}

	/** Adds the file specification to the document's EmbeddedFiles name tree under the key. */
	public void addFileAttachment(String key, com.itextpdf.kernel.pdf.filespec.PdfFileSpec fs) {
		attachments.put(key, fs.getPDFileSpecification());
	}

	@Override
	public void close() throws IOException {
		if (closed) {
			return;
		}
		closed = true;
		try {
			for (Closeable stream : openStreams) {
				stream.close();
			}
			if (writer == null) {
				return;
			}
			if (!attachments.isEmpty()) {
				PDEmbeddedFilesNameTreeNode tree = new PDEmbeddedFilesNameTreeNode();
				tree.setNames(attachments);
				PDDocumentNameDictionary names = doc.getDocumentCatalog().getNames();
				if (names == null) {
					names = new PDDocumentNameDictionary(doc.getDocumentCatalog());
				}
				names.setEmbeddedFiles(tree);
				doc.getDocumentCatalog().setNames(names);
			}
			WriterProperties props = writer.properties;
			if (props.encryptionAlgorithm >= 0) {
				AccessPermission permission = new AccessPermission(0);
				permission.setCanPrint((props.permissions & EncryptionConstants.ALLOW_PRINTING) != 0);
				String owner = props.ownerPassword == null ? "" : new String(props.ownerPassword);
				String user = props.userPassword == null ? "" : new String(props.userPassword);
				StandardProtectionPolicy policy = new StandardProtectionPolicy(owner, user, permission);
				policy.setEncryptionKeyLength(props.encryptionAlgorithm == EncryptionConstants.ENCRYPTION_AES_256 ? 256
						: props.encryptionAlgorithm == EncryptionConstants.STANDARD_ENCRYPTION_40 ? 40 : 128);
				policy.setPreferAES(props.encryptionAlgorithm >= EncryptionConstants.ENCRYPTION_AES_128);
				doc.protect(policy);
			}
			doc.save(writer.out);
			writer.out.flush();
		} finally {
			doc.close();
		}
	}
}
