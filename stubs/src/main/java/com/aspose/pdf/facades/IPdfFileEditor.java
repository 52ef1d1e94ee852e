package com.aspose.pdf.facades;

/** Stand-in for Aspose.PDF's IPdfFileEditor: the parameters of PdfFileEditor.resizeContents. */
public interface IPdfFileEditor {

	/** A length either in points or in percent of the page side. */
	class ContentsResizeValue {
		final double value;
		final boolean percent;

		private ContentsResizeValue(double value, boolean percent) {
			this.value = value;
			this.percent = percent;
		}

		public static ContentsResizeValue units(double value) {
			return new ContentsResizeValue(value, false);
		}

		public static ContentsResizeValue percents(double value) {
			return new ContentsResizeValue(value, true);
		}

		double toPoints(double side) {
			return percent ? side * value / 100.0 : value;
		}
	}

	/** Margins and contents size; a null contents size takes what the margins leave. */
	class ContentsResizeParameters {
		final ContentsResizeValue leftMargin;
		final ContentsResizeValue contentsWidth;
		final ContentsResizeValue rightMargin;
		final ContentsResizeValue topMargin;
		final ContentsResizeValue contentsHeight;
		final ContentsResizeValue bottomMargin;

		public ContentsResizeParameters(ContentsResizeValue leftMargin, ContentsResizeValue contentsWidth,
				ContentsResizeValue rightMargin, ContentsResizeValue topMargin, ContentsResizeValue contentsHeight,
				ContentsResizeValue bottomMargin) {
			this.leftMargin = leftMargin;
			this.contentsWidth = contentsWidth;
			this.rightMargin = rightMargin;
			this.topMargin = topMargin;
			this.contentsHeight = contentsHeight;
			this.bottomMargin = bottomMargin;
		}
	}
}
