/*
 * Converts between the dictionary-shaped text data stored in a TextResource and the program's
 * paragraph and character property objects. Reads and updates first parse the resource bytes by
 * wrapping them in << >>, and the first parse also creates the ResourceKeyProvider that supplies
 * every key name and template used later. update writes the text stream, character runs and
 * paragraph runs into one entry of the runs list, serializes the tree back without the wrapper,
 * then aligns the document model's font table with the character runs. The read helpers overlay
 * values onto property objects only for keys that are present. Two recursive searches report where
 * a value sits in nested dictionaries and lists.
 */
package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.Color;
import com.aspose.imaging.internal.encoding.TextEncoding;
import com.aspose.imaging.internal.indexing.IndexedProperties;
import com.aspose.imaging.internal.document.DocumentModel;
import com.aspose.imaging.internal.document.FontTableItem;
import com.aspose.imaging.internal.stylesheet.ParagraphStyleEntry;
import com.aspose.imaging.internal.fonts.FontName;
import com.aspose.imaging.internal.fonts.FontRecord;
import com.aspose.imaging.internal.codec.DataCodec;
import com.aspose.imaging.internal.helpers.ArrayHelper;
import com.aspose.imaging.internal.helpers.MathHelper;
import com.aspose.imaging.internal.helpers.NumberFormatter;
import com.aspose.imaging.internal.helpers.StringUtils;
import com.aspose.imaging.internal.layertransform.TextRunStyle;
import com.aspose.imaging.internal.types.TypeHelper;
import com.aspose.imaging.internal.psdtext.CharacterProperties;
import com.aspose.imaging.internal.psdtext.DefaultParagraphProperties;
import com.aspose.imaging.internal.psdtext.NameToken;
import com.aspose.imaging.internal.psdtext.ObjectParser;
import com.aspose.imaging.internal.psdtext.ParagraphProperties;
import com.aspose.imaging.internal.psdtext.TextRunProperties;
import com.aspose.imaging.internal.psdtext.TokenReader;
import com.aspose.imaging.system.IDisposable;
import com.aspose.imaging.system.collections.Generic.Dictionary;
import com.aspose.imaging.system.collections.Generic.KeyValuePair;
import com.aspose.imaging.system.collections.Generic.List;

import java.util.Iterator;

/** 
 Serializes text styles and paragraph styles to the underlying object model.
 <p>
*/
public class TextDataSerializer
{
	/**
	 * Key provider built from the first parsed dictionary; it stays null until load or update
	 * runs, and every read and write helper dereferences it for key names and templates.
	 */
	private ResourceKeyProvider data;

	/**
	 * Returns null when neither load nor update has been called yet.
	 */
	public final ResourceKeyProvider getData()
	{
		return this.data;
	}

	/**
	 * Parses the resource and builds a key provider from the result only when none exists yet; the
	 * parsed dictionary itself is not kept.
	 */
	public final void load(TextResource resource)
	{
		this.initData(readDictionary(resource));
	}

	private void initData(Dictionary<String, Object> dictionary)
	{
		// The provider is created once per serializer, so later calls with a different resource
		// reuse the first provider rather than rebuilding it.
		if (this.data == null)
		{
			this.data = TextResource.createKeyProvider(dictionary);
		}
	}

	/** 
	 Reads the raw dictionary data from a text resource.
	 <p>
	 @param resource Source text resource.
	 @return Parsed dictionary.
	*/
	public static Dictionary<String, Object> readDictionary(TextResource resource)
	{
		// The raw bytes are copied into an array four bytes longer. For a 10-byte payload the new
		// array has 14 bytes: indexes 0 and 1 hold '<', indexes 2 to 11 hold the payload, and
		// indexes 12 and 13 hold '>'.
		byte[] bytes = resource.getBytes();
		// Enclose the raw data in << >> so it parses as a dictionary.
		byte[] dictionary = new byte[bytes.length + 4];
		dictionary[0] = '<';
		dictionary[1] = '<';
		dictionary[dictionary.length - 2] = '>';
		dictionary[dictionary.length - 1] = '>';
		ArrayHelper.copy(bytes, 0, dictionary, 2, bytes.length);
		// The raw cast expects the parser to return a Dictionary for the wrapped data; any other
		// result fails with a ClassCastException.
		return ((Dictionary)new ObjectParser(new TokenReader(dictionary)).parse());
	}

	/** 
	 Writes paragraph, character, and related properties back to a text resource.
	 <p>
	 @param resource Destination text resource.
	 @param styleIndex Zero-based paragraph style index.
	 @param text Text payload.
	 @param glyphRuns Character-style runs.
	 @param paragraphRuns Paragraph runs.
	*/
	public final void update(TextResource resource, int styleIndex, String text, IndexedProperties<CharacterProperties, Integer>[] glyphRuns, IndexedProperties<ParagraphProperties, Integer>[] paragraphRuns)
	{
		// The dictionary is reparsed from the resource on each update, so edits start from the
		// bytes currently stored rather than from an earlier parse.
		Dictionary<String, Object> dictionary = readDictionary(resource);
		// Ensures the key provider exists before serialize reads keys from it, so update works on
		// a serializer that never called load.
		this.initData(dictionary);
		// The resource bytes are replaced before the font table is touched; updateFontList then
		// uses the same glyph runs and style index to set font references for the runs just
		// written.
		resource.setBytes(this.serialize(dictionary, styleIndex, text, glyphRuns, paragraphRuns));
		updateFontList(resource, styleIndex, glyphRuns);
	}

	/** 
	 Updates the font references of the paragraph style in the document model so they match the current character runs,
	 adding missing fonts to the font table.
	 <p>
	 @param resource Destination text resource.
	 @param paragraphIndex Zero-based paragraph style index.
	 @param runs Character-style runs.
	*/
	private static void updateFontList(TextResource resource, int paragraphIndex, IndexedProperties<CharacterProperties, Integer>[] runs)
	{
		// Run i is linked to item i of the paragraph style's run list, so that list must hold at
		// least as many items as there are runs.
		DocumentModel document = resource.getDocument();
		ParagraphStyleEntry paragraph = document.getStyleSheet().getParagraphStyles().get_Item(paragraphIndex);
		List<FontTableItem> fontTableItems = document.getFontSection().getFontTable().getFonts();
		// For each run, a linear search finds the first font-table entry whose name matches the
		// run's font name; that position becomes the run's font index.
		for (int i = 0; i < runs.length; i++)
		{
			CharacterProperties properties = runs[i].getProperties();
			int fontIndex = -1;
			for (int j = 0; j < fontTableItems.size(); j++)
			{
				FontName fontName = ((FontRecord)(fontTableItems.get_Item(j).getData())).getFontName();
				if (StringUtils.areEqual(properties.getFontName(), fontName.getName()))
				{
					fontIndex = j;
					break;
				}
			}

			// No match means the font is new: it is appended with the document's next font id and
			// its index is the last position. With three fonts in the table and an unknown name,
			// the new entry lands at index 3.
			if (fontIndex == -1)
			{
				fontTableItems.addItem(createFontTable(properties.getFontName(), document.getNextFontId()));
				fontIndex = fontTableItems.size() - 1;
			}

			// Writes the index into the index holder of the matching run-list item, replacing the
			// index that was there.
			paragraph.getRunSet().getRunList().getItems().get_Item(i).getData().getIndexHolder().getIndexValue().setValue(Integer.valueOf(fontIndex));
		}

		// Stores the modified document back on the resource.
		resource.setDocument(document);
	}

	private static FontTableItem<FontRecord> createFontTable(String fontName, int id)
	{
		// The same id is set on the table item, the font record and the font name; the platform id
		// is fixed at 1 and the name token is a fixed string.
		FontTableItem<FontRecord> result = new FontTableItem<FontRecord>(TypeHelper.<FontRecord>toType(FontRecord.class));
		result.setId(id);
		FontRecord record = new FontRecord();
		result.setData(record);
		record.setId(id);
		record.setNameToken(new NameToken("CoolTypeFont"));
		FontName name = new FontName();
		record.setFontName(name);
		name.setId(id);
		name.setPlatformId(1);
		name.setName(fontName);
		return result;
	}

	private byte[] serialize(Object root, int paragraphIndex, String text, IndexedProperties<CharacterProperties, Integer>[] glyphRuns, IndexedProperties<ParagraphProperties, Integer>[] paragraphRuns)
	{
		// The text is encoded and then wrapped by DataCodec before being stored under the stream
		// key of the selected entry.
		byte[] stream = DataCodec.wrap(TextEncoding.encode(text));
		// paragraphIndex selects an entry of the runs list; the glyph and paragraph run writes
		// below go into this same entry, and every change mutates root in place before it is
		// serialized.
		Object styleSheet = ObjectParser.<Object>getList(root, this.data.getRunsKey()).get_Item(paragraphIndex);
		ObjectParser.setValue(styleSheet, this.data.getStreamKey(), stream);
		this.writeGlyphStyles(glyphRuns, styleSheet);
		this.writeRunStyles(paragraphRuns, styleSheet);
		byte[] serialized = DataCodec.serialize(root);
		// Strip the enclosing << and >> markers.
		byte[] trimmed = new byte[serialized.length - 4];
		// Copying length minus four bytes from offset 2 drops two bytes at each end: a 20-byte
		// result yields 16 bytes, taken from indexes 2 to 17.
		System.arraycopy(serialized, 2, trimmed, 0, trimmed.length);
		return trimmed;
	}

	private void writeRunStyles(IndexedProperties<ParagraphProperties, Integer>[] runs, Object styleSheet)
	{
		// The stored paragraph-run list is resized to exactly one entry per run before writing, so
		// index i below is valid for both the list and runs.
		List<Object> paragraphRuns = ObjectParser.<Object>getList(styleSheet, this.data.getParagraphRunsKey());
		if (paragraphRuns.size() > runs.length)
		{
			// Extra entries are removed from the end: with five stored entries and three runs,
			// removeRange(3, 2) drops indexes 3 and 4.
			paragraphRuns.removeRange(runs.length, paragraphRuns.size() - runs.length);
		}

		if (paragraphRuns.size() < runs.length)
		{
			for (int i = paragraphRuns.size(); i < runs.length; i++)
			{
				// Each missing entry is parsed fresh from the paragraph template, so appended
				// entries share no objects with each other. With two stored entries and four runs,
				// two entries are added.
				paragraphRuns.addItem(new ObjectParser(new TokenReader(this.data.getParagraphTemplate())).parse());
			}
		}

		for (int i = 0; i < paragraphRuns.size(); i++)
		{
			Dictionary<String, Object> styleRun = (Dictionary<String, Object>)paragraphRuns.get_Item(i);
			// When the presence-key value is not a dictionary, it is set to 1 and no paragraph
			// properties are written for that run; only entries holding a dictionary there receive
			// the style index and properties.
			if (TypeHelper.tryCast(ObjectParser.getValue(styleRun, this.data.getPresenceKey()), Dictionary.class) == null)
			{
				ObjectParser.setValue(styleRun, this.data.getPresenceKey(), Integer.valueOf(1));
			}
			else
			{
				// Stores the run's index under the style-index key.
				ObjectParser.setValue(styleRun, this.data.getStyleIndexKey(), runs[i].getIndex());
				Dictionary<String, Object> styleData = ObjectParser.getDictionary(styleRun, this.data.getParagraphStyleKey());
				ParagraphProperties properties = runs[i].getProperties();
				// Paragraph keys 0-5, 9-14, 17-19, 21 and 29 are written, matching the keys that
				// applyFontProperties reads.
				ObjectParser.setValue(styleData, this.data.getParagraphKey(0), Integer.valueOf(properties.getJustification()));
				ObjectParser.setValue(styleData, this.data.getParagraphKey(1), Double.valueOf(properties.getFirstLineIndent()));
				ObjectParser.setValue(styleData, this.data.getParagraphKey(2), Double.valueOf(properties.getStartIndent()));
				ObjectParser.setValue(styleData, this.data.getParagraphKey(3), Double.valueOf(properties.getEndIndent()));
				ObjectParser.setValue(styleData, this.data.getParagraphKey(4), Double.valueOf(properties.getSpaceBefore()));
				ObjectParser.setValue(styleData, this.data.getParagraphKey(5), Double.valueOf(properties.getSpaceAfter()));
				ObjectParser.setValue(styleData, this.data.getParagraphKey(9), Boolean.valueOf(properties.isAutoHyphenate()));
				ObjectParser.setValue(styleData, this.data.getParagraphKey(10), Integer.valueOf(properties.getHyphenatedWordSize()));
				ObjectParser.setValue(styleData, this.data.getParagraphKey(11), Integer.valueOf(properties.getPreHyphen()));
				ObjectParser.setValue(styleData, this.data.getParagraphKey(12), Integer.valueOf(properties.getPostHyphen()));
				ObjectParser.setValue(styleData, this.data.getParagraphKey(13), Integer.valueOf(properties.getConsecutiveHyphens()));
				ObjectParser.setValue(styleData, this.data.getParagraphKey(14), Double.valueOf(properties.getZone()));
				// The spacing arrays are written as lists of boxed doubles of whatever length the
				// arrays have; applyFontProperties later reads exactly the first three elements of
				// each.
				ObjectParser.setValue(styleData, this.data.getParagraphKey(17), toList(properties.getWordSpacing()));
				ObjectParser.setValue(styleData, this.data.getParagraphKey(18), toList(properties.getLetterSpacing()));
				ObjectParser.setValue(styleData, this.data.getParagraphKey(19), toList(properties.getGlyphSpacing()));
				ObjectParser.setValue(styleData, this.data.getParagraphKey(21), Boolean.valueOf(properties.isHanging()));
				ObjectParser.setValue(styleData, this.data.getParagraphKey(29), Boolean.valueOf(properties.isEveryLineComposer()));
			}
		}
	}

	/**
	 * Boxes each value in order; an empty array gives an empty list.
	 */
	private static Object toList(double[] values)
	{
		List<Object> result = new List<Object>();
		for (double value : values)
		{
			result.addItem(Double.valueOf(value));
		}

		return result;
	}

	private void writeGlyphStyles(IndexedProperties<CharacterProperties, Integer>[] runs, Object styleSheet)
	{
		// Same resize as writeRunStyles: stored entries beyond runs.length are removed from the
		// end and missing ones are parsed from the character template, so styleRuns and runs have
		// equal length in the loop.
		List<Object> styleRuns = ObjectParser.<Object>getList(styleSheet, this.data.getCharacterRunsKey());
		if (styleRuns.size() > runs.length)
		{
			styleRuns.removeRange(runs.length, styleRuns.size() - runs.length);
		}

		if (styleRuns.size() < runs.length)
		{
			for (int i = styleRuns.size(); i < runs.length; i++)
			{
				styleRuns.addItem(new ObjectParser(new TokenReader(this.data.getCharacterTemplate())).parse());
			}
		}

		for (int i = 0; i < styleRuns.size(); i++)
		{
			Object styleRun = styleRuns.get_Item(i);
			// The run's index goes under the character index key; the font index key read by
			// applyStyleProperties is not written here, because font references are set in the
			// document model by updateFontList.
			ObjectParser.setValue(styleRun, this.data.getCharacterIndexKey(), runs[i].getIndex());
			Dictionary<String, Object> styleData = ObjectParser.getDictionary(styleRun, this.data.getCharacterPropsKey());
			CharacterProperties properties = runs[i].getProperties();
			// Font size is rounded to nine decimal places before storing, so 12.0000000004 becomes
			// 12.0.
			ObjectParser.setValue(styleData, this.data.getCharacterKey(1), Double.valueOf(MathHelper.round(properties.getFontSize(), 9)));
			ObjectParser.setValue(styleData, this.data.getCharacterKey(8), Integer.valueOf(properties.getCharacterSet()));
			ObjectParser.setValue(styleData, this.data.getCharacterKey(4), Boolean.valueOf(properties.isUnderline()));
			ObjectParser.setValue(styleData, this.data.getCharacterKey(5), Double.valueOf(properties.getLeading()));
			// Fill and stroke colors are each stored as a new dictionary built from the color
			// template.
			ObjectParser.setValue(styleData, this.data.getCharacterKey(53), this.createColorValue(properties.getFillColor()));
			ObjectParser.setValue(styleData, this.data.getCharacterKey(54), this.createColorValue(properties.getStrokeColor()));
			ObjectParser.setValue(styleData, this.data.getCharacterKey(70), Integer.valueOf(properties.getRenderMode()));
			ObjectParser.setValue(styleData, this.data.getCharacterKey(88), Boolean.valueOf(properties.isOutline()));
			ObjectParser.setValue(styleData, this.data.getCharacterKey(2), Boolean.valueOf(properties.isBold()));
			ObjectParser.setValue(styleData, this.data.getCharacterKey(3), Boolean.valueOf(properties.isItalic()));
			ObjectParser.setValue(styleData, this.data.getCharacterKey(13), Integer.valueOf(properties.getLigatures()));
			ObjectParser.setValue(styleData, this.data.getCharacterKey(9), Double.valueOf(properties.getHorizontalScale()));
			ObjectParser.setValue(styleData, this.data.getCharacterKey(12), Integer.valueOf(properties.getCapitalization()));
			ObjectParser.setValue(styleData, this.data.getCharacterKey(11), Integer.valueOf(properties.getKerning()));
			ObjectParser.setValue(styleData, this.data.getCharacterKey(18), Boolean.valueOf(properties.isSmallCaps()));
			ObjectParser.setValue(styleData, this.data.getCharacterKey(19), Boolean.valueOf(properties.isAllCaps()));
			ObjectParser.setValue(styleData, this.data.getCharacterKey(20), Boolean.valueOf(properties.isSuperscript()));
			ObjectParser.setValue(styleData, this.data.getCharacterKey(38), Integer.valueOf(properties.getLanguage()));
			ObjectParser.setValue(styleData, this.data.getCharacterKey(7), Double.valueOf(properties.getBaselineShift()));
			ObjectParser.setValue(styleData, this.data.getCharacterKey(6), Double.valueOf(properties.getTracking()));
			// Faux bold is encoded as 2 for true and 0 for false, and auto kern as 1 or 0;
			// applyStyleProperties decodes them by comparing with 2 and 1.
			ObjectParser.setValue(styleData, this.data.getCharacterKey(16), Integer.valueOf(properties.isFauxBold() ? 2 : 0));
			ObjectParser.setValue(styleData, this.data.getCharacterKey(15), Integer.valueOf(properties.isAutoKern() ? 1 : 0));
			ObjectParser.setValue(styleData, this.data.getCharacterKey(23), Boolean.valueOf(properties.isStrikeout()));
		}
	}

	private Object createColorValue(Color color)
	{
		// Each call parses a new dictionary from the color template and edits the list found under
		// the unit key and then the unit values key; that list must already hold at least four
		// entries.
		Dictionary<String, Object> result = (Dictionary<String, Object>)new ObjectParser(new TokenReader(this.data.getColorTemplate())).parse();
		List<Object> unitValues = (List<Object>)((Dictionary)result.get_Item(this.data.getUnitKey())).get_Item(this.data.getUnitValuesKey());
		// Index 0 holds alpha and indexes 1 to 3 hold red, green and blue, each as a fraction of
		// 255, with the 0xff mask keeping the low eight bits as 0 to 255. Alpha is stored
		// unrounded while the color channels are rounded to two decimals: 128 gives 0.50196... for
		// alpha but 0.5 for red.
		unitValues.set_Item(0, Double.valueOf((double)(color.getA() & 0xff) / 255));
		unitValues.set_Item(1, Double.valueOf(MathHelper.round((double)(color.getR() & 0xff) / 255, 2)));
		unitValues.set_Item(2, Double.valueOf(MathHelper.round((double)(color.getG() & 0xff) / 255, 2)));
		unitValues.set_Item(3, Double.valueOf(MathHelper.round((double)(color.getB() & 0xff) / 255, 2)));
		return result;
	}

	/** 
	 Finds the key path of a value inside a dictionary.
	 <p>
	 @param values Dictionary to search.
	 @param value Searched value.
	 @param keyPath Resolved key path.
	 @return Composed key path.
	*/
	protected static String findValue(Dictionary<String, Object> values, Object value, java.util.List<String> keyPath)
	{
		// Converts both java.util.List arguments and starts the recursive search with an empty
		// path prefix.
		return findKeyPath(values, value, List.<String>fromJava(keyPath), "");
	}

	/**
	 * Depth-first search of a dictionary for entries whose string form equals the string form of
	 * value. path is the prefix built so far; each match adds path plus 'key; ' to keyPath, and
	 * the return value is the path relative to this dictionary. For {A: {B: 5}} and value 5, the
	 * nested call adds 'A.B; ' to keyPath and returns 'B; ', and this level returns 'A.B; '.
	 */
	private static String findKeyPath(Dictionary<String, Object> values, Object value, List<String> keyPath, String path)
	{
		String composedPath = StringUtils.EMPTY;
		Iterator iterator = values.iterator();
		try
		{
			while (iterator.hasNext())
			{
				KeyValuePair entry = (KeyValuePair)iterator.next();
				String key;

				Object entryValue = entry.getValue();
				// A nested dictionary is searched with 'key.' appended to the prefix; its relative
				// result is added to composedPath only when non-empty.
				if (TypeHelper.isInstance(entryValue, Dictionary.class))
				{
					key = StringUtils.concat(new String[]{(String)entry.getKey(), "."});
					String itemPath = findKeyPath((Dictionary<String, Object>)entryValue, value, keyPath, StringUtils.concat(new String[]{path, key}));
					if (!StringUtils.isNullOrEmpty(itemPath))
					{
						composedPath = StringUtils.concat(composedPath, StringUtils.concat(new String[]{key, itemPath}));
					}
				}

				// Lists are searched the same way through findListPath, so dictionaries and lists
				// may nest in any order.
				if (TypeHelper.isInstance(entryValue, List.class))
				{
					key = StringUtils.concat(new String[]{(String)entry.getKey(), "."});
					String listPath = findListPath((List<Object>)entryValue, value, keyPath, StringUtils.concat(new String[]{path, key}));
					if (!StringUtils.isNullOrEmpty(listPath))
					{
						composedPath = StringUtils.concat(composedPath, StringUtils.concat(new String[]{key, listPath}));
					}
				}

				// The comparison runs on every entry, including ones just searched as containers,
				// and uses toString on both sides, so an Integer 5 and the string "5" match.
				if (StringUtils.areEqual(entry.getValue().toString(), value.toString()))
				{
					key = StringUtils.concat(new String[]{(String)entry.getKey(), "; "});
					keyPath.addItem(StringUtils.concat(new String[]{path, key}));
					composedPath = StringUtils.concat(new String[]{composedPath, key});
					// The first direct match ends the scan of this dictionary, so later entries at
					// this level are not searched; matches already found inside nested containers
					// are kept.
					break;
				}
			}
		}
		finally
		{
			// Disposes the iterator when it implements IDisposable, even if the search throws.
			if (TypeHelper.isInstanceOf(iterator, IDisposable.class))
			{
				((IDisposable)iterator).dispose();
			}
		}

		return composedPath;
	}

	/** 
	 Finds the key path of a value inside a list.
	 <p>
	 @param values List to search.
	 @param value Searched value.
	 @param keyPath Resolved key path.
	 @return Composed key path.
	*/
	protected static String findListValue(java.util.List<Object> values, Object value, java.util.List<String> keyPath)
	{
		// Converts both java.util.List arguments and starts the list search with an empty prefix.
		return findListPath(List.<Object>fromJava(values), value, List.<String>fromJava(keyPath), "");
	}

	/**
	 * Mirrors findKeyPath for lists, naming entries by position: 'item=N.' for a nested container
	 * and 'Item=N; ' for a match. For [7, [5]] and value 5, the nested call records
	 * 'item=1.Item=0; ' in keyPath and this level returns the same string.
	 */
	private static String findListPath(List<Object> values, Object value, List<String> keyPath, String path)
	{
		String composedPath = StringUtils.EMPTY;
		Iterator iterator = values.iterator();
		try
		{
			while (iterator.hasNext())
			{
				Object entry = iterator.next();
				String key;

				if (TypeHelper.isInstance(entry, Dictionary.class))
				{
					// The position comes from values.indexOf(entry), formatted by NumberFormatter,
					// not from a loop counter.
					key = StringUtils.concat(new String[]{"item=", NumberFormatter.format(values.indexOf(entry)), "."});
					String itemPath = findKeyPath((Dictionary<String, Object>)entry, value, keyPath, StringUtils.concat(new String[]{path, key}));
					if (!StringUtils.isNullOrEmpty(itemPath))
					{
						composedPath = StringUtils.concat(composedPath, StringUtils.concat(new String[]{key, itemPath}));
					}
				}

				if (TypeHelper.isInstance(entry, List.class))
				{
					key = StringUtils.concat(new String[]{"item=", NumberFormatter.format(values.indexOf(entry)), "."});
					String listPath = findListPath((List<Object>)entry, value, keyPath, StringUtils.concat(new String[]{path, key}));
					if (!StringUtils.isNullOrEmpty(listPath))
					{
						composedPath = StringUtils.concat(composedPath, StringUtils.concat(new String[]{key, listPath}));
					}
				}

				if (StringUtils.areEqual(entry.toString(), value.toString()))
				{
					key = StringUtils.concat(new String[]{"Item=", NumberFormatter.format(values.indexOf(entry)), "; "});
					keyPath.addItem(StringUtils.concat(new String[]{path, key}));
					composedPath = StringUtils.concat(new String[]{composedPath, key});
					// As in findKeyPath, a direct match stops the scan of the remaining elements
					// of this list.
					break;
				}
			}
		}
		finally
		{
			if (TypeHelper.isInstanceOf(iterator, IDisposable.class))
			{
				((IDisposable)iterator).dispose();
			}
		}

		return composedPath;
	}

	/**
	 * Returns the concatenation of every full path that findKeyPath recorded in keyPath, in the
	 * order found; the return value of findKeyPath is not used. No match gives an empty string.
	 */
	private static String describe(Dictionary<String, Object> values, String value)
	{
		List<String> keyPath = new List<String>();
		findKeyPath(values, value, keyPath, "");
		StringBuilder summary = new StringBuilder();
		Iterator iterator = keyPath.iterator();
		while (iterator.hasNext())
		{
			summary.append((String)iterator.next());
		}

		return summary.toString();
	}

	/**
	 * Returns value unchanged when it is an instance of targetClass; any other value yields
	 * TypeHelper.defaultValue for that class.
	 */
	private static <T> T castOrDefault(Class<T> targetClass, Object value)
	{
		if (TypeHelper.isInstance(value, targetClass))
		{
			return (T)value;
		}

		return (T)TypeHelper.defaultValue(targetClass);
	}

	/**
	 * Builds one array per entry of the runs list, holding one DefaultParagraphProperties per
	 * stored paragraph run. Each starts as a copy of baseProperties, and font properties from the
	 * run's style data overlay it only where keys are present, so runs without style data equal
	 * the base.
	 */
	private DefaultParagraphProperties[][] readCharacterRuns(Dictionary<String, Object> styleSheet, ParagraphProperties baseProperties)
	{
		List<Object> runs = ObjectParser.getList(styleSheet, this.data.getRunsKey());
		List<DefaultParagraphProperties[]> result = new List<DefaultParagraphProperties[]>();
		for (int i = 0; i < runs.size(); i++)
		{
			Object run = runs.get_Item(i);
			List<DefaultParagraphProperties> characterRuns = new List<DefaultParagraphProperties>();
			List<Object> paragraphRuns = ObjectParser.getList(run, this.data.getParagraphRunsKey());
			for (int j = 0; j < paragraphRuns.size(); j++)
			{
				DefaultParagraphProperties defaultParagraphProperties = new DefaultParagraphProperties();
				defaultParagraphProperties.copyFrom(baseProperties);
				Dictionary<String, Object> styleRun = (Dictionary<String, Object>)paragraphRuns.get_Item(j);
				// Only runs whose style-run value is a dictionary are overlaid; any other run
				// keeps the copied base values.
				if (TypeHelper.tryCast(ObjectParser.getValue(styleRun, this.data.getStyleRunKey()), Dictionary.class) != null)
				{
					Dictionary<String, Object> styleData = ObjectParser.getDictionary(styleRun, this.data.getStyleDataKey());
					Dictionary<String, Object> fontProperties = null;
					// The primary font key wins when present, and the fallback is consulted only
					// when the primary key is absent; a primary entry that is not a dictionary
					// therefore leaves fontProperties null and no overlay happens.
					if (styleData.containsKey(this.data.getPrimaryFontKey()))
					{
						fontProperties = TypeHelper.tryCast(ObjectParser.getValue(styleData, this.data.getPrimaryFontKey()), Dictionary.class);
					}
					else if (styleData.containsKey(this.data.getFallbackFontKey()))
					{
						fontProperties = TypeHelper.tryCast(ObjectParser.getValue(styleData, this.data.getFallbackFontKey()), Dictionary.class);
					}

					if (fontProperties != null)
					{
						this.applyFontProperties(defaultParagraphProperties, fontProperties);
					}
				}

				characterRuns.addItem(defaultParagraphProperties);
			}

			result.addItem(characterRuns.toArray(new DefaultParagraphProperties[0]));
		}

		return result.toArray(new DefaultParagraphProperties[0][0]);
	}

	private CharacterProperties readTextStyle(Dictionary<String, Object> value)
	{
		// Converts the dictionary found under the character data key through readStyle.
		return this.readStyle(ObjectParser.getDictionary(value, this.data.getCharacterDataKey()));
	}

	private DefaultParagraphProperties readDefaultRun(Dictionary<String, Object> value)
	{
		// Converts the dictionary found under the paragraph data key through readRun.
		return this.readRun(ObjectParser.getDictionary(value, this.data.getParagraphDataKey()));
	}

	private DefaultParagraphProperties readRun(Dictionary<String, Object> dictionary)
	{
		DefaultParagraphProperties props = new DefaultParagraphProperties();
		// When the cast check fails, the returned properties keep their constructor defaults.
		if (TypeHelper.tryCast(dictionary, Dictionary.class) == null)
		{
			return props;
		}

		Dictionary<String, Object> fontProps = dictionary;
		this.applyFontProperties(props, fontProps);
		return props;
	}

	/**
	 * Copies paragraph values from fontProps onto props one key at a time; an absent key leaves
	 * the existing value, which lets readCharacterRuns layer stored values over copied base
	 * properties. Scalar values go through castOrDefault, so a value of the wrong type is replaced
	 * by that type's default.
	 */
	private void applyFontProperties(ParagraphProperties props, Dictionary<String, Object> fontProps)
	{
		String key = this.data.getParagraphKey(0);
		if (fontProps.containsKey(key))
		{
			props.setJustification(castOrDefault(Integer.class, fontProps.get_Item(key)).intValue());
		}

		key = this.data.getParagraphKey(1);
		if (fontProps.containsKey(key))
		{
			props.setFirstLineIndent(castOrDefault(Double.class, fontProps.get_Item(key)).doubleValue());
		}

		key = this.data.getParagraphKey(2);
		if (fontProps.containsKey(key))
		{
			props.setStartIndent(castOrDefault(Double.class, fontProps.get_Item(key)).doubleValue());
		}

		key = this.data.getParagraphKey(3);
		if (fontProps.containsKey(key))
		{
			props.setEndIndent(castOrDefault(Double.class, fontProps.get_Item(key)).doubleValue());
		}

		key = this.data.getParagraphKey(4);
		if (fontProps.containsKey(key))
		{
			props.setSpaceBefore(castOrDefault(Double.class, fontProps.get_Item(key)).doubleValue());
		}

		key = this.data.getParagraphKey(5);
		if (fontProps.containsKey(key))
		{
			props.setSpaceAfter(castOrDefault(Double.class, fontProps.get_Item(key)).doubleValue());
		}

		key = this.data.getParagraphKey(9);
		if (fontProps.containsKey(key))
		{
			props.setAutoHyphenate(castOrDefault(Boolean.class, fontProps.get_Item(key)).booleanValue());
		}

		key = this.data.getParagraphKey(10);
		if (fontProps.containsKey(key))
		{
			props.setHyphenatedWordSize(castOrDefault(Integer.class, fontProps.get_Item(key)).intValue());
		}

		key = this.data.getParagraphKey(11);
		if (fontProps.containsKey(key))
		{
			props.setPreHyphen(castOrDefault(Integer.class, fontProps.get_Item(key)).intValue());
		}

		key = this.data.getParagraphKey(12);
		if (fontProps.containsKey(key))
		{
			props.setPostHyphen(castOrDefault(Integer.class, fontProps.get_Item(key)).intValue());
		}

		key = this.data.getParagraphKey(13);
		if (fontProps.containsKey(key))
		{
			props.setConsecutiveHyphens(castOrDefault(Integer.class, fontProps.get_Item(key)).intValue());
		}

		key = this.data.getParagraphKey(14);
		if (fontProps.containsKey(key))
		{
			props.setZone(castOrDefault(Double.class, fontProps.get_Item(key)).doubleValue());
		}

		// Each spacing list is read as exactly three doubles from indexes 0 to 2, so a stored list
		// shorter than three entries makes get_Item fail; a value that is not a list is ignored.
		key = this.data.getParagraphKey(17);
		if (fontProps.containsKey(key))
		{
			List<Object> wordSpacing = (List<Object>)TypeHelper.tryCast(fontProps.get_Item(key), List.class);
			if (wordSpacing != null)
			{
				props.setWordSpacing(new double[]{TypeHelper.<Double>toPrimitive(wordSpacing.get_Item(0), double.class), TypeHelper.<Double>toPrimitive(wordSpacing.get_Item(1), double.class), TypeHelper.<Double>toPrimitive(wordSpacing.get_Item(2), double.class)});
			}
		}

		key = this.data.getParagraphKey(18);
		if (fontProps.containsKey(key))
		{
			List<Object> letterSpacing = (List<Object>)TypeHelper.tryCast(fontProps.get_Item(key), List.class);
			if (letterSpacing != null)
			{
				props.setLetterSpacing(new double[]{TypeHelper.<Double>toPrimitive(letterSpacing.get_Item(0), double.class), TypeHelper.<Double>toPrimitive(letterSpacing.get_Item(1), double.class), TypeHelper.<Double>toPrimitive(letterSpacing.get_Item(2), double.class)});
			}
		}

		key = this.data.getParagraphKey(19);
		if (fontProps.containsKey(key))
		{
			List<Object> glyphSpacing = (List<Object>)TypeHelper.tryCast(fontProps.get_Item(key), List.class);
			if (glyphSpacing != null)
			{
				props.setGlyphSpacing(new double[]{TypeHelper.<Double>toPrimitive(glyphSpacing.get_Item(0), double.class), TypeHelper.<Double>toPrimitive(glyphSpacing.get_Item(1), double.class), TypeHelper.<Double>toPrimitive(glyphSpacing.get_Item(2), double.class)});
			}
		}

		key = this.data.getParagraphKey(21);
		if (fontProps.containsKey(key))
		{
			props.setHanging(castOrDefault(Boolean.class, fontProps.get_Item(key)).booleanValue());
		}

		key = this.data.getParagraphKey(29);
		if (fontProps.containsKey(key))
		{
			props.setEveryLineComposer(castOrDefault(Boolean.class, fontProps.get_Item(key)).booleanValue());
		}
	}

	/**
	 * Returns one array per entry of the runs list, each holding one TextRunStyle per stored
	 * character run. Every style gets the same properties object through setCharacterProperties,
	 * and then the run's own style data is applied over it.
	 */
	private TextRunStyle[][] readStyleRuns(Dictionary<String, Object> styleSheet, CharacterProperties properties)
	{
		List<Object> runs = ObjectParser.getList(styleSheet, this.data.getRunsKey());
		List<TextRunStyle[]> result = new List<TextRunStyle[]>();
		for (int i = 0; i < runs.size(); i++)
		{
			List<TextRunStyle> textRuns = new List<TextRunStyle>();
			List<Object> styleRuns = ObjectParser.getList(runs.get_Item(i), this.data.getCharacterRunsKey());
			for (int j = 0; j < styleRuns.size(); j++)
			{
				Dictionary<String, Object> styleData = ObjectParser.getDictionary(styleRuns.get_Item(j), this.data.getCharacterPropsKey());
				TextRunStyle textStyle = new TextRunStyle();
				textStyle.setCharacterProperties(properties);
				applyStyleProperties(textStyle, styleData);
				textRuns.addItem(textStyle);
			}

			result.addItem(textRuns.toArray(new TextRunStyle[0]));
		}

		return result.toArray(new TextRunStyle[0][0]);
	}

	private TextRunStyle readStyle(Dictionary<String, Object> data)
	{
		// Starts from a fresh TextRunStyle, so keys missing from data keep its constructor
		// defaults.
		TextRunStyle textRunProps = new TextRunStyle();
		applyStyleProperties(textRunProps, data);
		return textRunProps;
	}

	/**
	 * Each character key is applied only when present, so absent keys leave textRunProps untouched
	 * and callers can layer data over existing values. Most values are unboxed with
	 * TypeHelper.toPrimitive; fill and stroke colors are read through ObjectParser.getNumber with
	 * the unit key.
	 */
	private void applyStyleProperties(TextRunProperties textRunProps, Dictionary<String, Object> data)
	{
		ResourceKeyProvider keys = this.data;
		String key = keys.getCharacterKey(1);
		if (data.containsKey(key))
		{
			textRunProps.setFontSize(TypeHelper.<Double>toPrimitive(data.get_Item(key), double.class));
		}

		key = keys.getCharacterKey(8);
		if (data.containsKey(key))
		{
			textRunProps.setCharacterSet(TypeHelper.<Integer>toPrimitive(data.get_Item(key), int.class));
		}

		key = keys.getCharacterKey(4);
		if (data.containsKey(key))
		{
			textRunProps.setUnderline(TypeHelper.<Boolean>toPrimitive(data.get_Item(key), boolean.class));
		}

		key = keys.getCharacterKey(5);
		if (data.containsKey(key))
		{
			textRunProps.setLeading(TypeHelper.<Double>toPrimitive(data.get_Item(key), double.class));
		}

		key = keys.getCharacterKey(53);
		if (data.containsKey(key))
		{
			textRunProps.setFillColor(ObjectParser.getNumber(data.get_Item(key), keys.getUnitKey()));
		}

		key = keys.getCharacterKey(54);
		if (data.containsKey(key))
		{
			textRunProps.setStrokeColor(ObjectParser.getNumber(data.get_Item(key), keys.getUnitKey()));
		}

		key = keys.getCharacterKey(70);
		if (data.containsKey(key))
		{
			textRunProps.setRenderMode(TypeHelper.<Integer>toPrimitive(data.get_Item(key), int.class));
		}

		key = keys.getCharacterKey(88);
		if (data.containsKey(key))
		{
			textRunProps.setOutline(TypeHelper.<Boolean>toPrimitive(data.get_Item(key), boolean.class));
		}

		key = keys.getCharacterKey(2);
		if (data.containsKey(key))
		{
			textRunProps.setBold(TypeHelper.<Boolean>toPrimitive(data.get_Item(key), boolean.class));
		}

		key = keys.getCharacterKey(3);
		if (data.containsKey(key))
		{
			textRunProps.setItalic(TypeHelper.<Boolean>toPrimitive(data.get_Item(key), boolean.class));
		}

		key = keys.getCharacterKey(13);
		if (data.containsKey(key))
		{
			// Ligatures, capitalization and kerning use a direct Integer cast, so a stored value
			// of another type fails with a ClassCastException.
			textRunProps.setLigatures(((Integer)data.get_Item(key)).intValue());
		}

		key = keys.getCharacterKey(9);
		if (data.containsKey(key))
		{
			// Horizontal scale is converted with DataCodec.toFloat rather than unboxed as a
			// double.
			textRunProps.setHorizontalScale(DataCodec.toFloat(data.get_Item(key)));
		}

		key = keys.getCharacterKey(12);
		if (data.containsKey(key))
		{
			textRunProps.setCapitalization(((Integer)data.get_Item(key)).intValue());
		}

		key = keys.getCharacterKey(11);
		if (data.containsKey(key))
		{
			textRunProps.setKerning(((Integer)data.get_Item(key)).intValue());
		}

		key = keys.getCharacterKey(0);
		if (data.containsKey(key))
		{
			textRunProps.setFontIndex(TypeHelper.<Integer>toPrimitive(data.get_Item(key), int.class));
		}

		key = keys.getCharacterKey(18);
		if (data.containsKey(key))
		{
			textRunProps.setSmallCaps(TypeHelper.<Boolean>toPrimitive(data.get_Item(key), boolean.class));
		}

		key = keys.getCharacterKey(20);
		if (data.containsKey(key))
		{
			textRunProps.setSuperscript(TypeHelper.<Boolean>toPrimitive(data.get_Item(key), boolean.class));
		}

		key = keys.getCharacterKey(38);
		if (data.containsKey(key))
		{
			textRunProps.setLanguage(TypeHelper.<Integer>toPrimitive(data.get_Item(key), int.class));
		}

		key = keys.getCharacterKey(7);
		if (data.containsKey(key))
		{
			textRunProps.setBaselineShift(TypeHelper.<Double>toPrimitive(data.get_Item(key), double.class));
		}

		key = keys.getCharacterKey(6);
		if (data.containsKey(key))
		{
			textRunProps.setTracking(TypeHelper.<Double>toPrimitive(data.get_Item(key), double.class));
		}

		key = keys.getCharacterKey(16);
		if (data.containsKey(key))
		{
			// Decodes the integer codes written by writeGlyphStyles: faux bold is true only for 2
			// and auto kern only for 1, so any other stored number reads as false.
			textRunProps.setFauxBold(TypeHelper.<Integer>toPrimitive(data.get_Item(key), int.class).intValue() == 2);
		}

		key = keys.getCharacterKey(15);
		if (data.containsKey(key))
		{
			textRunProps.setAutoKern(TypeHelper.<Integer>toPrimitive(data.get_Item(key), int.class).intValue() == 1);
		}

		key = keys.getCharacterKey(19);
		if (data.containsKey(key))
		{
			textRunProps.setAllCaps(TypeHelper.<Boolean>toPrimitive(data.get_Item(key), boolean.class));
		}

		key = keys.getCharacterKey(23);
		if (data.containsKey(key))
		{
			textRunProps.setStrikeout(TypeHelper.<Boolean>toPrimitive(data.get_Item(key), boolean.class));
		}
	}
}
