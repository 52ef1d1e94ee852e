/*
 * Keeps process-wide font data and turns the text style requests of the StyleSetter interface into
 * new FontSpec values for a DrawingContext. A static initializer runs once per class load. It
 * records every installed font family by name and indexes most of them by their ratio of width to
 * size. Each instance reads the active font through owner.resolveFont and hands the replacement to
 * owner.setFont, usually building a new FontSpec rather than editing the old one. Name lookups go
 * through findInstalledFont; soft fonts without an installed match go through substituteFont and
 * findFontByRatio.
 */
package aspose.pcl.render;

import aspose.pcl.document.FontSpec;
import aspose.pcl.font.SoftFontGlyph;
import aspose.pcl.font.SoftFontHeaderFormat;
import aspose.pcl.model.FontSettings;
import aspose.pcl.writer.DrawingContext;
import com.aspose.foundation.base.Aab;

import java.awt.GraphicsEnvironment;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/*
 * Font handling: StyleSetter implementation.
 */
public class FontManager implements StyleSetter {
	static int count = 0;
	/**
	 * When true, setContent keeps an unmatched soft font rather than substituting it: bitmap
	 * formats get size 0, and other formats take the current font's size.
	 */
	public static boolean fixedSize = false;
	// substituting font map
	protected static final Map<String, String> installedFonts = new HashMap<String, String>();

	// map of the fonts with keys of ratios of width to size of the fonts
	protected static final TreeMap<Float, FontSpec> fontsByRatio = new TreeMap<Float, FontSpec>();
	/**
	 * Hold the ratio and spec of the last listed family whose name contains "Courier", and
	 * likewise for "Times New Roman"; if no family matches, the ratio stays 0 and the spec null.
	 */
	protected static float courierRatio;
	protected static FontSpec courierFont;
	protected static float timesRatio;
	protected static FontSpec timesFont;
	// tolerance for search .
	protected static float ratioTolerance = 0.01f;

	DrawingContext owner;

	static {
		// Each family is stored in installedFonts, including the symbol families skipped below, so
		// those can still be found by name. The ratio is measured on a spec built at size 12 with
		// style 0.
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		String fontNames[] = ge.getAvailableFontFamilyNames();
		for (String name : fontNames) {
			installedFonts.put(name, name);
			FontSpec fs = new FontSpec(Aab.a(name, 12.0f, 0));
			Float ratio = new Float(fs.getWidth() / fs.getSize());
			if (name.contains("Symbol"))
				continue;
			if (name.contains("Wingdings"))
				continue;
			if (name.contains("Webdings"))
				continue;
			// Families with an equal ratio share one key, so the later family replaces the earlier
			// one in the index.
			fontsByRatio.put(ratio, fs);
			if (name.contains("Courier")) {
				courierRatio = ratio.floatValue();
				courierFont = fs;
			} else if (name.contains("Times New Roman")) {
				timesRatio = ratio.floatValue();
				timesFont = fs;
			}
		}
	}

	public FontManager(DrawingContext owner) {
		this.owner = owner;
	}

	@Override
	public void setTextStyle(String fontName, boolean bold, boolean italic, float fontSize,
			boolean ppcl) {
		// A negative size means keep the size of the current font.
		int style = getStyleFlags(bold, italic);
		// With isSoft false, the lookup never yields null, because it falls back to Times New
		// Roman.
		String name = findInstalledFont(fontName, false);
		if (fontSize < 0)
			fontSize = getFont(ppcl).getSize();
		applyFont(new FontSpec(Aab.a(name, fontSize, style)), ppcl);
	}

	@Override
	public void setTextFont(String font, boolean ppcl) {
		String s = findInstalledFont(font, false);
		FontSpec fs = getFont(ppcl);
		// Soft fonts are left untouched; only non-soft fonts are rebuilt under the new name.
		if (fs.isSoft()) {
			System.out.println("Changing Soft Font by name has requested. Do nothing.");
		} else {
			applyFont(new FontSpec(Aab.a(s, fs.getSize(), fs.getStyle())), ppcl);
		}
	}

	@Override
	public void setBorder(boolean italic, boolean bold, float width, boolean ppcl) {
		int style = getStyleFlags(bold, italic);
		FontSpec fs = getFont(ppcl);
		if (fs.isSoft()) {
			System.out.println("Changing Soft Font by style and size has requested. Do nothing.");
		} else {
			// The width argument becomes the size of the rebuilt font.
			applyFont(new FontSpec(Aab.a(fs.getName(), width, style)), ppcl);
		}
	}

	@Override
	public void setFlags(boolean italic, boolean bold, boolean ppcl) {
		int style = getStyleFlags(bold, italic);
		FontSpec fs = getFont(ppcl);
		if (fs.isSoft()) {
			System.out.println("Changing Soft Font by style has requested. Do nothing.");
		} else {
			applyFont(new FontSpec(Aab.a(fs.getName(), fs.getSize(), style)), ppcl);
		}
	}

	@Override
	public void setVisibility(boolean visible, boolean ppcl) {
		int style;
		FontSpec fs = getFont(ppcl);
		if ( fs.isSoft()) {
			System.out.println("Changing Soft Font by style has requested. Do nothing.");
			return;
		}
		// The existing visible flag sets the value-1 bit and the argument sets the value-2 bit;
		// for example, the flag set with visible false gives style 1.
		if (fs.getStyleInfo().isVisibleFlag()) {
			style = (visible) ? 3 : 1;
		} else {
			style = (visible) ? 2 : 0;
		}
		applyFont(new FontSpec(Aab.a(fs.getName(), fs.getSize(), style)), ppcl);
	}

	@Override
	public void setLocked(boolean locked, boolean ppcl) {
		int style;
		FontSpec fs = getFont(ppcl);
		if (fs.isSoft()) {
			System.out.println("Changing Soft Font by style has requested. Do nothing.");
			return;
		}

		// The existing locked flag sets the value-2 bit and the argument sets the value-1 bit; for
		// example, the flag set with locked false gives 2.
		if (fs.getStyleInfo().isLockedFlag()) {
			style = (locked) ? 3 : 2;
		} else {
			style = (locked) ? 1 : 0;
		}
		applyFont(new FontSpec(Aab.a(fs.getName(), fs.getSize(), style)), ppcl);
	}

	@Override
	public void setOpaque(boolean opaque, boolean ppcl) {
		// Changes the current spec in place instead of applying a new one.
		getFont(ppcl).setOpaque(opaque);
	}

	@Override
	public void setWidth(float width, boolean ppcl) {
		FontSpec fs = getFont(ppcl);
		if ( !fs.isScalable())
			return;
		float xo = fs.getOffsetX(), yo = fs.getOffsetY(), zo = fs.getOffsetZ();
		float oldWidth = fs.getWidth();
		// The target width, after inverseScale, is divided by the current width to scale the size.
		// For example, width 6 becoming 9 gives 1.5, so size 10 becomes 15, truncated to an int.
		// The offsets are saved first and put back on the spec read after setSize applies the new
		// font.
		float widthRatio = LayoutUtils.inverseScale(width) / oldWidth;
		setSize((int) (fs.getSize() * widthRatio), ppcl);
		FontSpec fs2 = getFont(ppcl);
		fs2.setOffsetX(xo);
		fs2.setOffsetY(yo);
		fs2.setOffsetZ(zo);
	}

	/**
	 * Changes the size of the font.
	 * 
	 * <p>
	 * Non-soft fonts are recreated with the new size, TrueType Soft Fonts are
	 * copied and resized. Bitmap Soft Fonts keep their size. A negative size
	 * flips the font.
	 */
	@Override
	public void setSize(float fontSize, boolean ppcl) {
		FontSpec fs = getFont(ppcl);
		float size = Math.abs(fontSize);
		FontSpec fs2=fs;
		// For bitmap soft fonts fs2 stays the current object, so a negative size still flips it
		// and reapplies it.
		if ( fs.isSoft() ) {
			if (fs.getSoftFont().getHeader().getFormat()
					.equals(SoftFontHeaderFormat.TRUE_TYPE )) {
				fs2=fs.copy();
				fs2.setSize(size);
			} else if (fs.getSoftFont().getHeader().getFormat()
					.equals(SoftFontHeaderFormat.BITMAP)
					|| fs.getSoftFont().getHeader().getFormat()
							.equals(SoftFontHeaderFormat.BITMAP_WITH_RESOLUTION)) {
				System.out.println("Changing Bitmap Font has requested. Do nothing.");
			}
		} else
			fs2 = new FontSpec(Aab.a(fs.getName(), size, fs.getStyle()));
		if (fontSize < 0) {
			fs2.flip();
		}
		applyFont(fs2, ppcl);
	}

	@Override
	public void setContent(FontSpec npfont, boolean ppcl) {
		// Without a soft font, the request is ignored.
		if (npfont.getSoftFont() == null) {
			System.out.println("Font has not changed by Soft Font because Soft Font is null.");
			return;
		}
		// Bitmap soft fonts with glyphs get an average width before the name match; the non-empty
		// check keeps the later division away from zero glyphs.
		if ((npfont.getSoftFont().getHeader().getFormat().equals(SoftFontHeaderFormat.BITMAP) || npfont
				.getSoftFont().getHeader().getFormat()
				.equals(SoftFontHeaderFormat.BITMAP_WITH_RESOLUTION))
				&& (npfont.getSoftFont().getGlyphs().size() > 0)) {
			applyAverageWidth(npfont, npfont.getSoftFont().getGlyphs());
		}
		// Passing isSoft true yields null when nothing installed matches, which selects the
		// substitution branch.
		String fontName = findInstalledFont(npfont.getSoftFont().getHeader().getFamilyName(), true);
		if (fontName != null) {
			// An installed match takes the current size for TrueType and other soft formats, but a
			// bitmap font keeps its own size.
			float size = getFont(ppcl).getSize();
			if (npfont.getSoftFont().getHeader().getFormat().equals(SoftFontHeaderFormat.BITMAP)
					|| npfont.getSoftFont().getHeader().getFormat()
							.equals(SoftFontHeaderFormat.BITMAP_WITH_RESOLUTION)) {
				size = npfont.getSize();
			}
			FontSpec fs = new FontSpec(Aab.a(fontName, size, npfont.getStyle()));
			fs.setSoftFont(npfont.getSoftFont());
			// The spec is cached under the soft font's key before it is applied.
			owner.getFontCache().putFont(npfont.getSoftFont().getKey(), fs);
			applyFont(fs, ppcl);
		} else {
			if (fixedSize) {
				if ((npfont.getSoftFont().getHeader().getFormat().equals(SoftFontHeaderFormat.BITMAP) || npfont
						.getSoftFont().getHeader().getFormat()
						.equals(SoftFontHeaderFormat.BITMAP_WITH_RESOLUTION))) {
						npfont.setSize(0); 
				} else
					npfont.setSize(getFont(ppcl).getSize());
			} else {
				// The substitute is chosen by ratio and gets the soft font attached, so its glyph
				// data goes with the replacement.
				FontSpec fs = substituteFont(npfont);
				System.out.println("Substituting font: " + fs.getName());
				fs.setSoftFont(npfont.getSoftFont());
				npfont = fs;
			}
			if (npfont.getSize() == 0)
				System.out.println();
			applyFont(npfont, ppcl);
		}
	}

	@Override
	public void setHidden(boolean hide) {
		// Acts on the current font or the saved font, as the owner chooses, and only when the
		// hidden state would change. Soft fonts are copied. Other fonts are rebuilt, with opacity
		// taken from whether the old spec is scalable.
		if (owner.usesCurrentFont()) {
			if (owner.getCurrentFont().isHidden() != hide) {
				FontSpec fs1 = owner.getCurrentFont();
				FontSpec fs2 = null;
				if (fs1.isSoft())
					fs2 = fs1.copy();
				else {
					fs2 = new FontSpec(
							Aab.a(fs1.getName(), fs1.getSize(), fs1
									.getStyle()));
					fs2.setOpaque(owner.getCurrentFont().isScalable());
				}
				fs2.setHidden(hide);
				owner.setCurrentFont(fs2);
			}
		} else if (owner.getSavedFont().isHidden() != hide) {
			FontSpec fs1 = owner.getSavedFont();
			FontSpec fs2 = null;
			if (fs1.isSoft())
				fs2 = fs1.copy();
			else {
				fs2 = new FontSpec(Aab.a(fs1.getName(), fs1.getSize(),
						fs1.getStyle()));
				fs2.setOpaque(fs1.isScalable());
			}
			fs2.setHidden(hide);
			owner.setSavedFont(fs2);
		}
	}

	@Override
	public void setIndex(int sizeIndex, boolean ppcl) {
		// the looked up value is not applied
		FontSettings.getSize(sizeIndex).floatValue();
	}

	@Override
	public void setOffset(Float offsetX, boolean ppcl) {
		// not implemented
	}

	// 1: bold, 2: italic
	private int getStyleFlags(boolean bold, boolean italic) {
		// Bold adds 1 and italic adds 2, so bold italic gives 3.
		int flags = 0;
		if (italic)
			flags = 2;
		if (bold)
			flags |= 1;
		return flags;
	}

	/**
	 * Searches for installed font.
	 * 
	 * If not found returns Times New Roman, or null for a soft font.
	 * 
	 * @param candidateFontName
	 *            (Soft) font name.
	 * @param isSoft
	 *            whether the name comes from a soft font
	 * @return found or default Java font family name
	 */
	public static String findInstalledFont(String candidateFontName, boolean isSoft) {
		// Tries an exact key first. After that, the first installed name that contains the
		// candidate, or is contained in it, wins; for example, "Courier" may return "Courier New".
		// HashMap order decides which of several matches comes first.
		String name = installedFonts.get(candidateFontName);
		if (name == null) {
			Set<String> installedNames = installedFonts.keySet();
			for (String s : installedNames) {
				String str = installedFonts.get(s);
				if (str.contains(candidateFontName)) {
					name = str;
					System.out.println("Font: " + name + " is selected instead of " + candidateFontName);
					return name;
				}
				if ( candidateFontName.contains(str)) {
					name = str;
					System.out.println("Font: " + name + " is selected instead of " + candidateFontName);
					return name;
				}
			}
			System.out.println("Font: " + candidateFontName + " is not installed.");
			if (!isSoft)
				name = "Times New Roman"; // default substitute font				
		}
		return name;
	}

	/**
	 * Substitutes a font. Seeks for font with nearest matching ratio of char
	 * width to size
	 * 
	 * @param fs
	 *            FontSpec to substitute
	 * @return substituted FontSpec
	 */
	public static FontSpec substituteFont(FontSpec fs) {
		// TrueType soft fonts are set to size 12 so their ratio is measured at the same size as
		// the index.
		if (fs.getSoftFont().getHeader().getFormat().equals(SoftFontHeaderFormat.TRUE_TYPE )) {
			fs.setSize(12f);
		}
		if (fs.getSoftFont().getHeader().getFormat().equals(SoftFontHeaderFormat.BITMAP)
				|| fs.getSoftFont().getHeader().getFormat()
						.equals(SoftFontHeaderFormat.BITMAP_WITH_RESOLUTION)) {
			// Bitmap soft fonts map straight to Times New Roman, keeping their size and style.
			return new FontSpec(Aab.a("Times New Roman", fs.getSize(),
					fs.getStyle()));
		}
		Float ratio = new Float(fs.getWidth() / fs.getSize());
		FontSpec fs2 = findFontByRatio(ratio);
		if (fs.getSoftFont().getHeader().getFormat().equals(SoftFontHeaderFormat.BITMAP)
				|| fs.getSoftFont().getHeader().getFormat()
						.equals(SoftFontHeaderFormat.BITMAP_WITH_RESOLUTION)) {
			if (fs.getSize() != fs2.getSize()) {
				return new FontSpec(Aab.a(fs2.getName(), fs.getSize(),
						fs2.getStyle()));
			}
		}
		return fs2;
	}

	public static FontSpec findFontByRatio(Float ratio) {
		// Courier and then Times are tried within plus or minus ratioTolerance; for example, a
		// ratio of 0.60 matches a Courier ratio between 0.59 and 0.61. Every result is a copy, so
		// callers may change it without touching the static index.
		if (courierRatio >= ratio - ratioTolerance && courierRatio <= ratio + ratioTolerance) {
			return courierFont.copy();
		} else if (timesRatio >= ratio - ratioTolerance
				&& timesRatio <= ratio + ratioTolerance) {
			return timesFont.copy();
		}
		// ceilingEntry gives the smallest indexed ratio not below the request, or the largest
		// indexed ratio when none is above it. That spec is returned as a copy.
		Map.Entry<Float, FontSpec> entry = fontsByRatio.ceilingEntry(ratio);
		if (entry == null)
			entry = fontsByRatio.lastEntry();
		return entry.getValue().copy();
	}

	/**
	 * The flag is passed through to the owner, which chooses which font is active.
	 */
	protected FontSpec getFont(boolean isPjl) {
		return owner.resolveFont(isPjl);
	}

	protected void applyFont(FontSpec fi, boolean ppcl) {
		owner.setFont(fi, ppcl);
	}

	/**
	 * Only soft fonts are affected. The advance of the glyph with code 32 is used when it exists.
	 * Otherwise the summed advances are divided by 4 and then by the glyph count; for example,
	 * advances 8 and 12 give 20 / 4 / 2 = 2.5.
	 */
	protected void applyAverageWidth(FontSpec npfont, List<SoftFontGlyph> glyphs2) {
		if(!npfont.isSoft()) {
			return;
		}
		if (npfont.getSoftFont().getGlyph(32) != null) {
			npfont.setAverageWidth(((SoftFontGlyph) npfont.getSoftFont()
					.getGlyph(32)).getAdvance());
		} else {
			float sum = 0;
			for (SoftFontGlyph glyph : glyphs2) {
				sum += glyph.getAdvance();
			}
			npfont.setAverageWidth((sum / 4.0f) / glyphs2.size());
		}
	}
}
