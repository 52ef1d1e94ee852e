/*
 * Turns a font descriptor such as (s1p12v3T into field values, then applies them to the font
 * selection of the ( or ) side. parse splits the text into number-and-letter pairs and parseField
 * stores each one. applyStyle and the weight check turn codes into the italic and weight flags.
 * execute picks one selection setter from the fields present, sets spacing, pitch and stroke
 * weight, then applies the font once. toString writes the given fields back in a fixed order.
 */
package aspose.pcl.commands;

import aspose.pcl.model.FontSettings;
import aspose.pcl.writer.DrawingContext;

/**
 * Font specification command
 */
public class FontSpecificationCommand extends AbstractFontCommand {
    /**
     * -10 marks a field as not given. execute and toString test against it, so a descriptor that
     * really carries -10 is treated as absent.
     */
    private int spacing = -10;
    private float horizontalPitch = -10;
    private float verticalPitch = -10;
    private int styleCode = -10;
    private int strokeWeight = -10;
    private int typeface = -10;

    /**
     * Set by parseField and applyStyle while parsing and read by execute. Nothing clears them, so
     * in 1s0s the later code 0 leaves italic set.
     */
    private boolean italic = false;
    private boolean weightSet = false;
    private boolean underlined = false;
    private boolean shadowed = false;

    @Override
    public int parse(String escapeSequence) {

        checkPrefix(escapeSequence);

        // Drops the two prefix characters, leaving for example 1p12v3T for the loop.
        String fontDescriptor = escapeSequence.substring(2);

        StringBuilder builder = new StringBuilder();
        // A letter closes the field built so far and starts a new one, and other characters such
        // as spaces are skipped. For 1p12.5v3T this stores spacing 1, vertical pitch 12.5 and
        // typeface 3. A repeated letter overwrites the earlier value.
        for (char character : fontDescriptor.toCharArray()) {
            if (Character.isLetter(character)) {
                parseField(character, builder);
                builder = new StringBuilder();
            } else if (Character.isDigit(character) || character == '-' || character == '+' || character == '.') {
                builder.append(character);
            }
        }

        // Returns 0 in every case; the parsed values live only in the fields.
        return 0;
    }

    @Override
    public void execute(DrawingContext context) {
        // Without a spacing field the spacing of the font in use stays; it is read here, before
        // the setters below replace that font.
        boolean proportion = spacing != -10 || context.resolveFont(this.getOpenParen()).isOpaque();

        // attributeCount works as a bit set: 1 for a vertical pitch within CharacterWidthCommand's
        // bounds, 2 for italic or the weight flag, and 4 for a typeface from 0 to 65535. For
        // example, typeface 3 with an in-bounds pitch 12 gives 5.
        int attributeCount = 0;
        if (verticalPitch >= CharacterWidthCommand.MIN && verticalPitch <= CharacterWidthCommand.MAX) {
            attributeCount++;
        }

        if (italic || weightSet) {
            attributeCount += 2;
        }

        if (typeface > -1 && typeface < 65536) {
            attributeCount += 4;
        }

        // Totals 5 to 7 all mean a typeface plus at least one other attribute, and they go through
        // setFontAttributes with every value as it stands. Totals 1 to 4 use the matching narrower
        // setter, and 0 calls none.
        if (attributeCount > 4) {
            context.getFontSelection().setFontAttributes(FontSettings.getFontName(typeface), weightSet, italic, verticalPitch, this.getOpenParen());
        } else if (attributeCount == 4) {
            context.getFontSelection().setTypeface(FontSettings.getFontName(typeface), this.getOpenParen());
        } else if (attributeCount == 3) {
            context.getFontSelection().setStyleAndHeight(italic, weightSet, verticalPitch, this.getOpenParen());
        } else if (attributeCount == 2) {
            context.getFontSelection().setStyle(italic, weightSet, this.getOpenParen());
        } else if (attributeCount == 1) {
            context.getFontSelection().setHeight(verticalPitch, this.getOpenParen());
        }

        // Only spacing 0 means fixed. Any other given value selects proportional.
        if (spacing == 0) {
            proportion = false;
        }
        context.getFontSelection().setProportional(proportion, this.getOpenParen());

        if (horizontalPitch >= CharacterHeightCommand.MIN && horizontalPitch <= CharacterHeightCommand.MAX) {
            context.getFontSelection().setPitch(horizontalPitch, this.getOpenParen());
        }

        // These bounds are exclusive, unlike the inclusive pitch checks above.
        if (strokeWeight > StrokeWeightCommand.MIN && strokeWeight < StrokeWeightCommand.MAX) {
            context.getFontSelection().setStrokeWeight(strokeWeight, this.getOpenParen());
        }

        // Called last so that all the setters above take effect together for this side.
        context.applyFont(this.getOpenParen());
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(ESCAPE);
        String parenPrefix = "(s";
        if (!this.openParen) {
            parenPrefix = ")s";
        }
        builder.append(parenPrefix);

        // Fields are written in p, h, v, s, b, T order whatever order the parse saw them in.
        // Pitches go through format with valueFormat.
        if (spacing != -10) {
            builder.append(spacing);
            builder.append("p");
        }
        if (horizontalPitch != -10) {
            String value = format(horizontalPitch, valueFormat);
            builder.append(value);
            builder.append("h");
        }
        if (verticalPitch != -10) {
            String value = format(verticalPitch, valueFormat);
            builder.append(value);
            builder.append("v");
        }
        if (styleCode != -10) {
            builder.append(styleCode);
            builder.append("s");
        }
        if (strokeWeight != -10) {
            builder.append(strokeWeight);
            builder.append("b");
        }
        if (typeface != -10) {
            builder.append(typeface);
            builder.append("T");
        }
        // The last letter is upper-cased to end the sequence, so spacing 1 alone becomes (s1P. A
        // trailing T is already upper case and stays.
        char terminator = builder.charAt(builder.length() - 1);
        if (Character.isLowerCase(terminator)) {
            builder.replace(builder.length() - 1, builder.length(), String.valueOf(Character.toUpperCase(terminator)));
        }

        return builder.toString();
    }

    private void parseField(char indicator, StringBuilder value) {

        // A letter with no digits before it, such as a second letter in a row, stores nothing. A
        // value parseInt cannot read, such as 1.5 before p, throws.
        if (value.length() == 0) {
            return;
        }

        switch (indicator) {
            case 'P':
            case 'p':
                spacing = Integer.parseInt(value.toString());
                break;

            case 'H':
            case 'h':
                horizontalPitch = Float.parseFloat(value.toString());
                break;

            case 'V':
            case 'v':
                verticalPitch = Float.parseFloat(value.toString());
                break;

            case 'S':
            case 's':
                styleCode = Integer.parseInt(value.toString());
                applyStyle();
                break;

            case 'B':
            case 'b':
                strokeWeight = Integer.parseInt(value.toString());

                // Only weights 1 to 7 set the weight flag. The raw value is kept either way for
                // the separate stroke-weight check in execute.
                if (strokeWeight > 0 && strokeWeight < 8) {
                    weightSet = true;
                }
                break;

            case 'T':
            case 't':
                typeface = Integer.parseInt(value.toString());
                break;
        }
    }

    /**
     * Codes 1, 4, 5 and 24 set flags. Any other code changes none, but it is still kept in
     * styleCode for toString.
     */
    private void applyStyle() {
        switch (styleCode) {
            case 1:
                italic = true;
                break;
            case 4:
                underlined = true;
                break;
            case 5:
                italic = true;
                underlined = true;
                break;
            case 24:
                shadowed = true;
                break;
        }
    }
}
