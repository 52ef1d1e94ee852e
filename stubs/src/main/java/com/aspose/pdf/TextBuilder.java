package com.aspose.pdf;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

/** Stand-in for Aspose.PDF's TextBuilder: draws text fragments onto a page's existing content. */
public class TextBuilder {
	private final Page page;

	public TextBuilder(Page page) {
		this.page = page;
	}

	/** Draws the fragment at its position, over the page content. */
	public void appendText(TextFragment fragment) {
		TextFragmentState state = fragment.getTextState();
		float[] rgb = state.foregroundColor.toRgb();
		try (PDPageContentStream cs = new PDPageContentStream(page.getPDDocument(), page.getPDPage(),
				PDPageContentStream.AppendMode.APPEND, true, true)) {
			cs.setNonStrokingColor(rgb[0], rgb[1], rgb[2]);
			cs.beginText();
			cs.setFont(state.font.toPDFont(state.fontStyle), state.fontSize);
			cs.newLineAtOffset((float) fragment.getPosition().getXIndent(), (float) fragment.getPosition().getYIndent());
			cs.showText(fragment.getText());
			cs.endText();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
