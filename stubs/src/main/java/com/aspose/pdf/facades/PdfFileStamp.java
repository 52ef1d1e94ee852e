package com.aspose.pdf.facades;

import com.aspose.pdf.Document;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;

/**
 * Stand-in for Aspose.PDF's PdfFileStamp facade: close() draws every added image stamp over each
 * page of the input and saves the output (which may be the input file), with PDFBox.
 */
public class PdfFileStamp {
	private final Document document;
	private final String outputFile;
	private final List<PDImageXObject> images = new ArrayList<>();
	private final List<Stamp> stamps = new ArrayList<>();

	public PdfFileStamp(String inputFile, String outputFile) {
		this.document = new Document(inputFile);
		this.outputFile = outputFile;
	}

	public void addStamp(Stamp stamp) {
		try {
			images.add(PDImageXObject.createFromByteArray(document.getPDDocument(), stamp.image, "stamp"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		stamps.add(stamp);
	}

	public void close() {
		PDDocument doc = document.getPDDocument();
		try {
			for (PDPage page : doc.getPages()) {
				try (PDPageContentStream cs = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND, true, true)) {
					for (int i = 0; i < stamps.size(); i++) {
						Stamp stamp = stamps.get(i);
						PDImageXObject image = images.get(i);
						float w = stamp.width < 0 ? image.getWidth() : stamp.width;
						float h = stamp.height < 0 ? image.getHeight() : stamp.height;
						cs.saveGraphicsState();
						PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
						gs.setNonStrokingAlphaConstant(stamp.opacity);
						cs.setGraphicsStateParameters(gs);
						cs.drawImage(image, stamp.originX, stamp.originY, w, h);
						cs.restoreGraphicsState();
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		document.save(outputFile);
		document.close();
	}
}
