package com.aspose.pdf;

/** Stand-in for Aspose.PDF's TextFragment: one line of text, its position and text state. */
public class TextFragment {
	private final String text;
	private final TextFragmentState textState = new TextFragmentState();
	private Position position = new Position(0, 0);

	public TextFragment(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public TextFragmentState getTextState() {
		return textState;
	}

	public Position getPosition() {
		return position;
	}

	public void setPosition(Position position) {
		this.position = position;
	}
}
