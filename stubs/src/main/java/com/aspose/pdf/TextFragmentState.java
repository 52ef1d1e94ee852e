package com.aspose.pdf;

/** Stand-in for Aspose.PDF's text state of a TextFragment: size, style, colour and font. */
public class TextFragmentState {
	float fontSize = 12;
	int fontStyle;
	Color foregroundColor = Color.fromRgb(0, 0, 0);
	Font font = new Font("Helvetica");

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	/** 0 regular, 1 bold, 2 italic, 3 bold italic. */
	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	public void setForegroundColor(Color color) {
		this.foregroundColor = color;
	}

	public void setFont(Font font) {
		this.font = font;
	}
}
