/*
 * Holds one paragraph's formatting settings as plain fields, each with a getter and setter, and
 * the constructor fills them with fixed defaults. The three spacing arrays share one check, so
 * each must be non-null and hold exactly three entries. setProperty lets a caller set most fields
 * by name: it converts the boxed value to the needed type and routes it through the same setters,
 * so the spacing check applies there too. Copying from, and comparing with, another
 * ParagraphProperties is handed to ParagraphUtils.
 */
package com.aspose.imaging.internal.psdtext;

import com.aspose.imaging.coreexceptions.imageformats.PsdImageException;
import com.aspose.imaging.internal.exceptions.ArgumentException;
import com.aspose.imaging.internal.helpers.Operators;
import com.aspose.imaging.internal.helpers.StringSwitchMap;
import com.aspose.imaging.internal.runtime.StringHelper;

public class DefaultParagraphProperties implements ParagraphProperties
{
	@Override
	public final int getJustification()
	{
		return this.justificationValue;
	}

	@Override
	public final void setJustification(int value)
	{
		this.justificationValue = value;
	}

	@Override
	public final double getFirstLineIndent()
	{
		return this.firstLineIndent;
	}

	@Override
	public final void setFirstLineIndent(double value)
	{
		this.firstLineIndent = value;
	}

	@Override
	public final double getStartIndent()
	{
		return this.startIndent;
	}

	@Override
	public final void setStartIndent(double value)
	{
		this.startIndent = value;
	}

	@Override
	public final double getEndIndent()
	{
		return this.endIndent;
	}

	@Override
	public final void setEndIndent(double value)
	{
		this.endIndent = value;
	}

	@Override
	public final double getSpaceBefore()
	{
		return this.spaceBefore;
	}

	@Override
	public final void setSpaceBefore(double value)
	{
		this.spaceBefore = value;
	}

	@Override
	public final double getSpaceAfter()
	{
		return this.spaceAfter;
	}

	@Override
	public final void setSpaceAfter(double value)
	{
		this.spaceAfter = value;
	}

	@Override
	public final boolean isAutoHyphenate()
	{
		return this.autoHyphenate;
	}

	@Override
	public final void setAutoHyphenate(boolean value)
	{
		this.autoHyphenate = value;
	}

	@Override
	public final int getHyphenatedWordSize()
	{
		return this.hyphenatedWordSize;
	}

	@Override
	public final void setHyphenatedWordSize(int value)
	{
		this.hyphenatedWordSize = value;
	}

	@Override
	public final int getPreHyphen()
	{
		return this.preHyphen;
	}

	@Override
	public final void setPreHyphen(int value)
	{
		this.preHyphen = value;
	}

	@Override
	public final int getPostHyphen()
	{
		return this.postHyphen;
	}

	@Override
	public final void setPostHyphen(int value)
	{
		this.postHyphen = value;
	}

	@Override
	public final int getConsecutiveHyphens()
	{
		return this.consecutiveHyphens;
	}

	@Override
	public final void setConsecutiveHyphens(int value)
	{
		this.consecutiveHyphens = value;
	}

	@Override
	public final double getZone()
	{
		return this.zone;
	}

	@Override
	public final void setZone(double value)
	{
		this.zone = value;
	}

	//public介面
	@Override
	public final double[] getWordSpacing()
	{
		// Returns the stored array itself, not a copy, so writing into it changes this object's
		// word spacing directly; its length still cannot change.
		return this.wordSpacing;
	}

	@Override
	public final void setWordSpacing(double[] value)
	{
		// Validation runs before the assignment, so a null or wrong-length array throws and leaves
		// the previous array in place; an accepted array is kept by reference, not copied.
		validateSpacing(value, "WordSpacing");
		this.wordSpacing = value;
	}

	@Override
	public final double[] getLetterSpacing()
	{
		// Like word spacing, this hands out the live field array.
		return this.letterSpacing;
	}

	@Override
	public final void setLetterSpacing(double[] value)
	{
		validateSpacing(value, "LetterSpacing");
		this.letterSpacing = value;
	}

	@Override
	public final double[] getGlyphSpacing()
	{
		return this.glyphSpacing;
	}

	@Override
	public final void setGlyphSpacing(double[] value)
	{
		validateSpacing(value, "GlyphSpacing");
		this.glyphSpacing = value;
	}

	@Override
	public final double getHangingIndent()
	{
		return this.hangingIndent;
	}

	@Override
	public final void setHangingIndent(double value)
	{
		this.hangingIndent = value;
	}

	@Override
	public final int getHyphenationMode()
	{
		return this.hyphenationMode;
	}

	@Override
	public final void setHyphenationMode(int value)
	{
		this.hyphenationMode = value;
	}

	@Override
	public final boolean isHanging()
	{
		return this.hanging;
	}

	@Override
	public final void setHanging(boolean value)
	{
		this.hanging = value;
	}

	@Override
	public final boolean isHyphenateCapitalizedWords()
	{
		return this.hyphenateCapitalizedWords;
	}

	@Override
	public final void setHyphenateCapitalizedWords(boolean value)
	{
		this.hyphenateCapitalizedWords = value;
	}

	@Override
	public final int getTextDirection()
	{
		return this.textDirection;
	}

	@Override
	public final void setTextDirection(int value)
	{
		this.textDirection = value;
	}

	@Override
	public final boolean isEveryLineComposer()
	{
		return this.everyLineComposer;
	}

	@Override
	public final void setEveryLineComposer(boolean value)
	{
		this.everyLineComposer = value;
	}

	@Override
	public final void copyFrom(ParagraphProperties properties)
	{
		// Delegates to ParagraphUtils.copyParagraph, passing this object first and the argument
		// second; which fields move is decided there.
		ParagraphUtils.copyParagraph(this, properties);
	}

	@Override
	public final boolean isEqualTo(ParagraphProperties properties)
	{
		// Equality is whatever ParagraphUtils.paragraphsEqual decides for this object and the
		// argument, not reference identity.
		return ParagraphUtils.paragraphsEqual(this, properties);
	}

	public final void setProperty(String key, Object value)
	{
		// The position of the key in PROPERTY_NAMES selects the case, so the case numbers must
		// stay in step with that list's order: "Zone" sits at position 11 and lands in case 11,
		// "WordSpacing" at 13 lands in case 0x0d. The list has 18 names and no entry for
		// HangingIndent, HyphenationMode or TextDirection, so those three cannot be set through
		// this method.
		switch (PROPERTY_NAMES.indexOf(key))
		{
			case 0:
                // Operators.unbox turns the boxed argument into the primitive type the setter
                // takes.
                setJustification(Operators.unbox(value, int.class));
				break;
			case 1:
                setFirstLineIndent(Operators.unbox(value, double.class));
				break;
			case 2:
                setStartIndent(Operators.unbox(value, double.class));
				break;
			case 3:
                setEndIndent(Operators.unbox(value, double.class));
				break;
			case 4:
                setSpaceBefore(Operators.unbox(value, double.class));
				break;
			case 5:
                setSpaceAfter(Operators.unbox(value, double.class));
				break;
			case 6:
                setAutoHyphenate(Operators.unbox(value, boolean.class));
				break;
			case 7:
                setHyphenatedWordSize(Operators.unbox(value, int.class));
				break;
			case 8:
                setPreHyphen(Operators.unbox(value, int.class));
				break;
			case 9:
                setPostHyphen(Operators.unbox(value, int.class));
				break;
			case 10:
                setConsecutiveHyphens(Operators.unbox(value, int.class));
				break;
			case 11:
                setZone(Operators.unbox(value, double.class));
				break;
			case 0x0c:
                setHyphenateCapitalizedWords(Operators.unbox(value, boolean.class));
				break;
			case 0x0d:
                // Arrays are cast rather than unboxed, and the setter then applies the null and
                // three-element check, so a bad array passed by name still raises
                // ArgumentException.
                setWordSpacing(Operators.cast(value, double[].class));
				break;
			case 0x0e:
                setLetterSpacing(Operators.cast(value, double[].class));
				break;
			case 0x0f:
                setGlyphSpacing(Operators.cast(value, double[].class));
				break;
			case 0x10:
                setHanging(Operators.unbox(value, boolean.class));
				break;
			case 0x11:
                setEveryLineComposer(Operators.unbox(value, boolean.class));
				break;
			default:
				// Any index not covered by the cases above ends here as a PsdImageException, so an
				// unmatched key is reported rather than ignored.
				throw new PsdImageException("Unknown property name");
		}
	}

	/**
	 * Throws ArgumentException naming the property; null is tested first so it gets its own
	 * message instead of failing on value.length. A two-element array for WordSpacing yields
	 * "Length of WordSpacing property must be equal to 3".
	 */
	private static void validateSpacing(double[] value, String propertyName) 
	{
		if (value == null)
		{
			throw new ArgumentException(StringHelper.concat(new String[]{propertyName, " property can not be null"}));
		}

		if (value.length != 3)
		{
			throw new ArgumentException(
				StringHelper.concat(new String[]{"Length of ", propertyName, " property must be equal to 3"}));
		}
	}

	// 建構函式
	public DefaultParagraphProperties()
	{
		// Every default goes through its setter, so the spacing arrays pass validateSpacing here
		// too; textDirection is not set and keeps the int field default of 0.
		setJustification(0);
		setFirstLineIndent(0.0);
		setStartIndent(0.0);
		setEndIndent(0.0);
		setSpaceBefore(0.0);
		setSpaceAfter(0.0);
		setAutoHyphenate(false);
		setHyphenatedWordSize(6);
		setPreHyphen(0);
		setPostHyphen(0);
		setConsecutiveHyphens(0);
		setZone(36.0);
		// A new array is built for each instance, so objects created here do not start out sharing
		// spacing arrays.
		this.setWordSpacing(new double[]{1.0, 1.0, 1.33});
		this.setLetterSpacing(new double[]{1.0, 1.0, 1.33});
		this.setGlyphSpacing(new double[]{1.0, 1.0, 1.33});
		setHanging(false);
		setEveryLineComposer(false);
		setHyphenationMode(0);
		// The float literal 1.2f is widened to double, so the stored value is the float's nearest
		// value, about 1.2000000477, rather than exactly 1.2.
		setHangingIndent(1.2f);
	}

	/**
	 * The three spacing arrays are only assigned through their validating setters, so after
	 * construction each is non-null with length 3.
	 */
	private double[] wordSpacing;
	private double[] letterSpacing;
	private double[] glyphSpacing;
	private int justificationValue;
	private double firstLineIndent;
	private double startIndent;
	private double endIndent;
	private double spaceBefore;
	private double spaceAfter;
	private boolean autoHyphenate;
	private int hyphenatedWordSize;
	private int preHyphen;
	private int postHyphen;
	private int consecutiveHyphens;
	private double zone;
	private double hangingIndent;
	private int hyphenationMode;
	private boolean hanging;
	private boolean hyphenateCapitalizedWords;
	private int textDirection;
	private boolean everyLineComposer;
	/**
	 * setProperty matches names by their position in this list, so reordering or inserting entries
	 * shifts the indexes its switch cases depend on.
	 */
	private static final StringSwitchMap PROPERTY_NAMES = new StringSwitchMap("Justification", "FirstLineIndent", "StartIndent",
			"EndIndent",
			"SpaceBefore", "SpaceAfter",
			"AutoHyphenate", "HyphenatedWordSize", "PreHyphen", "PostHyphen", "ConsecutiveHyphens", "Zone", "HyphenateCapitalizedWords",
			"WordSpacing", "LetterSpacing", "GlyphSpacing",
			"Hanging",
			"EveryLineComposer");
}
