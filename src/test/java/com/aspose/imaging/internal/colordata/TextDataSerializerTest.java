package com.aspose.imaging.internal.colordata;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.aspose.imaging.Color;
import com.aspose.imaging.internal.document.DocumentModel;
import com.aspose.imaging.internal.document.FontTableItem;
import com.aspose.imaging.internal.document.StyleRunItem;
import com.aspose.imaging.internal.fonts.FontName;
import com.aspose.imaging.internal.fonts.FontRecord;
import com.aspose.imaging.internal.indexing.IndexedProperties;
import com.aspose.imaging.internal.layertransform.TextRunStyle;
import com.aspose.imaging.internal.psdblocks.TextDataBlock;
import com.aspose.imaging.internal.psdtext.CharacterProperties;
import com.aspose.imaging.internal.psdtext.DefaultParagraphProperties;
import com.aspose.imaging.internal.psdtext.ObjectParser;
import com.aspose.imaging.internal.psdtext.ParagraphProperties;
import com.aspose.imaging.internal.psdtext.TokenParseException;
import com.aspose.imaging.internal.stylesheet.ParagraphStyleEntry;
import com.aspose.imaging.internal.stylesheet.StyleRun;
import com.aspose.imaging.system.collections.Generic.Dictionary;
import com.aspose.imaging.system.collections.Generic.List;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** PSD text-engine data updated from style runs by TextDataSerializer and parsed back. */
class TextDataSerializerTest {

    private static TextDataBlock block(String data) {
        TextDataBlock block = new TextDataBlock();
        block.setData(data.getBytes(StandardCharsets.ISO_8859_1));
        return block;
    }

    private static TextRunStyle style(String font, double size, boolean bold, boolean fauxBold) {
        TextRunStyle style = new TextRunStyle();
        style.setFontName(font);
        style.setFontSize(size);
        style.setBold(bold);
        style.setFauxBold(fauxBold);
        style.setFillColor(Color.fromArgb(255, 128, 0));
        style.setStrokeColor(Color.fromArgb(0, 0, 0));
        return style;
    }

    @SuppressWarnings("unchecked")
    private static IndexedProperties<CharacterProperties, Integer>[] glyphs(IndexedProperties<?, ?>... runs) {
        IndexedProperties<CharacterProperties, Integer>[] result = new IndexedProperties[runs.length];
        System.arraycopy(runs, 0, result, 0, runs.length);
        return result;
    }

    /** A document with one paragraph style of two style runs and one font, "Arial". */
    private static DocumentModel document() {
        DocumentModel document = new DocumentModel();
        ParagraphStyleEntry paragraph = new ParagraphStyleEntry();
        paragraph.getRunSet().getRunList().getItems().addItem(new StyleRunItem(new StyleRun()));
        paragraph.getRunSet().getRunList().getItems().addItem(new StyleRunItem(new StyleRun()));
        document.getStyleSheet().getParagraphStyles().addItem(paragraph);
        FontTableItem<FontRecord> arial = new FontTableItem<FontRecord>(FontRecord.class);
        arial.setId(4);
        FontRecord record = new FontRecord();
        FontName name = new FontName();
        name.setName("Arial");
        record.setFontName(name);
        arial.setData(record);
        document.getFontSection().getFontTable().getFonts().addItem(arial);
        return document;
    }

    private static int fontIndex(DocumentModel document, int run) {
        ParagraphStyleEntry paragraph = document.getStyleSheet().getParagraphStyles().get_Item(0);
        return paragraph.getRunSet().getRunList().getItems().get_Item(run).getData().getIndexHolder().getIndexValue()
                .getValue().intValue();
    }

    @Test
    @SuppressWarnings("unchecked")
    void textAndRunsAreWrittenAndParseBack() {
        // Three stored style runs, one given: the list is cut to one. No paragraph runs stored,
        // two given: two are added from the default paragraph sheet.
        TextDataBlock block = block("/DocumentObjects << /TextObjects [ << /Model << /Text (old)"
                + " /StyleRun << /RunArray [ << /Length 1 /RunData << /StyleSheet << /Features << /Kerning 0 >> >> >> >>"
                + " << /Length 2 >> << /Length 3 >> ] >>"
                + " /ParagraphRun << /RunArray [ ] >> >> >> ] >>");
        block.setDocument(document());
        DefaultParagraphProperties centred = new DefaultParagraphProperties();
        centred.setJustification(2);
        centred.setWordSpacing(new double[] {0.8, 1.0, 1.5});
        centred.setLetterSpacing(new double[] {-5, 0, 10});
        IndexedProperties<ParagraphProperties, Integer>[] paragraphs = new IndexedProperties[] {
            new IndexedProperties<ParagraphProperties, Integer>(centred, 3),
            new IndexedProperties<ParagraphProperties, Integer>(new DefaultParagraphProperties(), 2)};

        TextDataSerializer serializer = new TextDataSerializer();
        serializer.update(block, 0, "Hi)",
                glyphs(new IndexedProperties<CharacterProperties, Integer>(style("Arial", 12.5, true, true), 5)), paragraphs);

        assertInstanceOf(ResourceKeys.class, serializer.getData());
        Dictionary<String, Object> read = TextDataSerializer.readDictionary(block);
        Object text = ObjectParser.getValue(read, "DocumentObjects.TextObjects[0]");
        byte[] expected = {(byte) 0xFE, (byte) 0xFF, 0, 'H', 0, 'i', 0, ')'};
        assertArrayEquals(expected, (byte[]) ObjectParser.getValue(text, "Model.Text"));

        List<Object> styleRuns = ObjectParser.getList(text, "Model.StyleRun.RunArray");
        assertEquals(1, styleRuns.size());
        assertEquals(5, ObjectParser.getValue(styleRuns.get_Item(0), "Length"));
        Dictionary<String, Object> features = ObjectParser.getDictionary(styleRuns.get_Item(0), "RunData.StyleSheet.Features");
        assertEquals(12.5, features.get_Item("FontSize"));
        assertEquals(Boolean.TRUE, features.get_Item("Bold"));
        assertEquals(2, features.get_Item("FauxBold"));
        // Alpha is kept as it is, red, green and blue are rounded to two places.
        List<Object> fill = ObjectParser.getList(features.get_Item("FillColor"), "Color.Values");
        assertEquals(1.0, fill.get_Item(0));
        assertEquals(0.5, fill.get_Item(2));
        assertEquals(Color.fromArgb(255, 128, 0), ObjectParser.getNumber(features.get_Item("FillColor"), "Color"));

        List<Object> paragraphRuns = ObjectParser.getList(text, "Model.ParagraphRun.RunArray");
        assertEquals(2, paragraphRuns.size());
        assertEquals(3, ObjectParser.getValue(paragraphRuns.get_Item(0), "Length"));
        Dictionary<String, Object> sheet = ObjectParser.getDictionary(paragraphRuns.get_Item(0), "RunData.ParagraphSheet");
        assertEquals(2, sheet.get_Item("Justification"));
        assertEquals(1.5, ((List<Object>) sheet.get_Item("WordSpacing")).get_Item(2));
        assertEquals(10.0, ((List<Object>) sheet.get_Item("LetterSpacing")).get_Item(2));

        // The font already in the table keeps its index.
        assertEquals(0, fontIndex(block.getDocument(), 0));
    }

    @Test
    void compressedDataIsWrittenUnderItsNumericKeysAndNewFontsJoinTheTable() {
        TextDataBlock block = block("/1 << /1 [ << /0 << /0 (x) /6 << /0 [ ] >> /5 << /0 [ ] >> >> >> ] >>");
        block.setDocument(document());

        TextDataSerializer serializer = new TextDataSerializer();
        serializer.update(block, 0, "A",
                glyphs(new IndexedProperties<CharacterProperties, Integer>(style("Arial", 10, false, false), 1),
                    new IndexedProperties<CharacterProperties, Integer>(style("Courier", 8, false, false), 2)),
                new IndexedProperties[0]);

        assertInstanceOf(CompressedResourceKeys.class, serializer.getData());
        Object text = ObjectParser.getValue(TextDataSerializer.readDictionary(block), "1.1[0]");
        List<Object> styleRuns = ObjectParser.getList(text, "0.6.0");
        assertEquals(2, styleRuns.size());
        assertEquals(2, ObjectParser.getValue(styleRuns.get_Item(1), "1"));
        assertEquals(8.0, ObjectParser.getValue(styleRuns.get_Item(1), "0.0.6.1"));
        assertEquals(Boolean.FALSE, ObjectParser.getValue(styleRuns.get_Item(1), "0.0.6.2"));

        // "Courier" is not in the table: it is added with the next free id and its index is used.
        DocumentModel document = block.getDocument();
        assertEquals(2, document.getFontSection().getFontTable().getFonts().size());
        assertEquals(5, document.getFontSection().getFontTable().getFonts().get_Item(1).getId());
        assertEquals(0, fontIndex(document, 0));
        assertEquals(1, fontIndex(document, 1));
    }

    @Test
    void theFirstKeyProviderStaysAndUnusableDataIsRefused() {
        TextDataSerializer serializer = new TextDataSerializer();
        serializer.load(block("/Name (a)"));
        ResourceKeyProvider keys = serializer.getData();
        serializer.load(block("/1 (a)"));
        assertSame(keys, serializer.getData());

        // Data without a list of text objects, and data that ends inside a dictionary.
        TextDataBlock noText = block("/DocumentObjects << >>");
        noText.setDocument(document());
        assertThrows(IllegalArgumentException.class, () -> serializer.update(noText, 0, "x",
                glyphs(), new IndexedProperties[0]));
        assertThrows(TokenParseException.class, () -> new TextDataSerializer().load(block("/A << /B 1")));
    }
}
