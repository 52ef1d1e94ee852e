/*
 * Interprets PCL escape sequences read from a byte stream and turns each into a Command that runs
 * against the shared canvas. handleEscape is called after an ESC byte has been read. It collects
 * the rest of the sequence and passes the text to executeCommand. executeCommand reduces the text
 * to a short lookup id, or picks a class by prefix for combined sequences, then hands the result
 * to the inherited runCommand. HP-GL entry sequences pass the same stream to an HpglParser built
 * on the same canvas. registerCommands fills the inherited commands table that createCommand looks
 * ids up in.
 */
package aspose.pcl.parser;

import aspose.pcl.command.Command;
import aspose.pcl.canvas.Canvas;
import aspose.pcl.command.layout.CharacterPitchCommand;
import aspose.pcl.command.layout.IndentCommand;
import aspose.pcl.command.layout.LengthCommand;
import aspose.pcl.command.layout.LineHeightCommand;
import aspose.pcl.command.layout.LineSpacingCommand;
import aspose.pcl.command.layout.PageFormatCommand;
import aspose.pcl.command.layout.PageOrientationCommand;
import aspose.pcl.command.layout.PageWidthCommand;
import aspose.pcl.command.layout.PaperSizeCommand;
import aspose.pcl.command.layout.PaperTrayCommand;
import aspose.pcl.command.layout.PerforationSkipCommand;
import aspose.pcl.command.layout.PrintDirectionCommand;
import aspose.pcl.command.layout.SizeCheckCommand;
import aspose.pcl.command.layout.TopMarginCommand;
import aspose.pcl.command.measure.PositionFloatCommand;
import aspose.pcl.command.measure.PositionIntCommand;
import aspose.pcl.command.measure.SimplexDuplexCommand;
import aspose.pcl.command.measure.SpacingFloatCommand;
import aspose.pcl.command.printer.CharacterCountCommand;
import aspose.pcl.command.printer.CompositeFlagsCommand;
import aspose.pcl.command.printer.CursorPositionCommand;
import aspose.pcl.command.printer.GraphicsModeCommand;
import aspose.pcl.command.printer.InvertFlagCommand;
import aspose.pcl.command.printer.OrientationFlagCommand;
import aspose.pcl.command.printer.PatternTypeCommand;
import aspose.pcl.command.printer.RasterCommand;
import aspose.pcl.command.printer.RenderModeCommand;
import aspose.pcl.command2.ColorModeCommand;
import aspose.pcl.command2.ColorSelectCommand;
import aspose.pcl.command2.CopiesCommand;
import aspose.pcl.command2.FinishModeCommand;
import aspose.pcl.command2.ImageCommand;
import aspose.pcl.command2.LeftMarginCommand;
import aspose.pcl.command2.OrientationCommand;
import aspose.pcl.command2.PageIndexCommand;
import aspose.pcl.command2.PageSetupCommand;
import aspose.pcl.command2.PageSourceCommand;
import aspose.pcl.command2.PaletteCommand;
import aspose.pcl.command2.PenIndexCommand;
import aspose.pcl.command2.PrintModeCommand;
import aspose.pcl.command2.RasterModeCommand;
import aspose.pcl.command2.RenderCommand;
import aspose.pcl.command2.ResolutionCommand;
import aspose.pcl.command2.SourceCommand;
import aspose.pcl.command2.VectorCommand;
import aspose.pcl.command2.VectorXCommand;
import aspose.pcl.command2.VectorYCommand;
import aspose.pcl.command2.VectorZCommand;
import aspose.pcl.commands.AreaFillCommand;
import aspose.pcl.commands.CharacterCellCommand;
import aspose.pcl.commands.CharacterHeightCommand;
import aspose.pcl.commands.CharacterWidthCommand;
import aspose.pcl.commands.ClipCommand;
import aspose.pcl.commands.CloseEscapeCommand;
import aspose.pcl.commands.DefineSymbolSetCommand;
import aspose.pcl.commands.FontIdCommand;
import aspose.pcl.commands.FontSpecificationCommand;
import aspose.pcl.commands.FontStyleCommand;
import aspose.pcl.commands.OpenEscapeCommand;
import aspose.pcl.commands.PositionCommand;
import aspose.pcl.commands.ProportionalSpacingCommand;
import aspose.pcl.commands.SelectionDefaultCommand;
import aspose.pcl.commands.StrokeWeightCommand;
import aspose.pcl.commands.SymbolDataCommand;
import aspose.pcl.commands.SymbolDescriptorCommand;
import aspose.pcl.commands.TypefaceCommand;
import aspose.pcl.commands.UnderlineCommand;
import aspose.pcl.commands.UnderlineOffCommand;
import aspose.pcl.command.special.HpglModeCommand;
import aspose.pcl.command.special.PclModeCommand;
import aspose.pcl.command.special.SymbolCommand;
import aspose.pcl.command.special.SymbolKCommand;
import aspose.pcl.command.special.SymbolLCommand;
import aspose.pcl.command.special.SymbolTCommand;
import aspose.pcl.command.special.SymbolXCommand;
import aspose.pcl.command.special.SymbolYCommand;
import aspose.pcl.exception.InvalidEscapeSequenceException;
import aspose.pcl.format.codes.BoxVectorCode;
import aspose.pcl.format.codes.BoxWidthCode;
import aspose.pcl.format.codes.BoxWrapCode;
import aspose.pcl.format.codes.ColorLevelCode;
import aspose.pcl.format.codes.CompositeBrushCode;
import aspose.pcl.format.codes.ResolutionCode;
import aspose.pcl.format.codes.RowAlignCode;
import aspose.pcl.format.codes.RowDescriptorCode;
import aspose.pcl.format.codes.RowFlagOffCode;
import aspose.pcl.format.codes.RowFlagOnCode;
import aspose.pcl.format.codes.RowFormatCode;
import aspose.pcl.format.codes.RowSpacingCode;
import aspose.pcl.format.codes.RowTypeCode;
import aspose.pcl.format.codes.TextHeightCode;
import aspose.pcl.format.codes.TextWidthCode;
import aspose.pcl.format.shadows.ShadowCode;
import aspose.pcl.format.tags.ColumnTag;
import aspose.pcl.format.tags.HeightTag;
import aspose.pcl.format.tags.OffsetTag;
import aspose.pcl.format.tags.PositionTag;
import aspose.pcl.format.tags.RightTag;
import aspose.pcl.format.tags.SeparatorTag;
import aspose.pcl.format.tags.StyleTag;
import aspose.pcl.format.tags.VerticalTag;
import aspose.pcl.format.tags.XTag;
import aspose.pcl.format.tags.YTag;
import aspose.pcl.rectangle.PatternCommand;
import aspose.pcl.rectangle.RectHeightCommand;
import aspose.pcl.rectangle.RectHeightUnitsCommand;
import aspose.pcl.rectangle.RectWidthCommand;
import aspose.pcl.rectangle.RectWidthUnitsCommand;
import aspose.pcl.rectangle.RectangleCommand;
import aspose.pcl.writer.DrawingContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EscapeSequenceParser extends AbstractParser {
    /**
     * Matches exactly three characters: '%', then '0', '1' or '|', then 'B'. Inside a character
     * class the '|' is a literal, not an alternative. A sequence that matches switches parsing
     * over to HP-GL.
     */
    private final static Pattern hpglEntryPattern = Pattern.compile("%[0|1]B");

    /**
     * Matches '(' or ')' (or a literal '|'), then one or more digits, then one letter from the
     * class. For example "(8U" matches. X is not in the class, so no text can match both this and
     * userDefinedPattern.
     */
    private final static Pattern symbolSetPattern = Pattern.compile("[\\(|\\)]\\d+[U|N|T|E|J|M|S|G|D|F|L|R|H|V]{1}");

    /**
     * Matches '(' followed by digits and a final 'X', for example "(12X".
     */
    private final static Pattern userDefinedPattern = Pattern.compile("[\\(]\\d+[X]{1}");

    /**
     * Built once in the constructor with the same canvas. After an HP-GL entry sequence it reads
     * directly from the stream this parser was given.
     */
    private HpglParser sequenceReader;

    public EscapeSequenceParser(Canvas<? extends DrawingContext> canvas) {
        super(canvas);

        sequenceReader = new HpglParser(canvas);
    }

    /**
     * Consumes one escape sequence from the stream after the ESC byte and runs its command. It
     * returns true on every path that finishes normally. IO and instantiation failures go to
     * handleException instead of propagating.
     */
    public boolean handleEscape(int ch, InputStream stream) {
        // 27 is the <ESC> character
        if (ch != 27) {
            throw new IllegalArgumentException("Character must be equal to 27 (Escape).");
        }

        // A read limit of one byte is enough: the only reset happens in the doubled-ESC branch,
        // after exactly one byte has been read.
        stream.mark(1);

        StringBuilder sb = new StringBuilder();
        try {
            int ch2 = stream.read();
            sb.append((char) ch2);

            // Bytes 48 to 126 ('0' to '~') complete a two-character sequence. The buffer then
            // holds one character, such as "9" or "=", and that character alone becomes the lookup
            // id.
            if ((ch2 > 47) && (ch2 < 127)) {
                // Two-character sequence, nothing more to read.
            } else if ((ch2 > 32) && (ch2 < 48)) {
                boolean escapeSequenceReaded = false;

                while (!escapeSequenceReaded && (ch2 != -1)) {
                    ch2 = stream.read();

                    sb.append((char) ch2);

                    // Only '@' through '^' (64 to 94) end the sequence. Digits and lowercase
                    // letters such as the 'l' in "&l1O" keep the loop reading. So "&l1o2A" is
                    // collected whole, because the lowercase 'o' does not terminate it.
                    if ((ch2 > 63) && (ch2 < 95)) {
                        escapeSequenceReaded = true;
                    }
                }

                Matcher m = hpglEntryPattern.matcher(sb.toString());
                // Runs the entry command first and only then hands the stream to the HP-GL reader.
                // The early return skips the general executeCommand call below, so the sequence is
                // not executed twice.
                if (m.matches()) {
                    executeCommand(sb.toString(), stream, true);
                    sequenceReader.parseHpgl(0, stream);

                    return true;
                }
            } else if (ch2 == 27) {
                System.out.println("Doubled <ESC> sequence.");

                // Steps back over the second ESC so that it stays in the stream for the next call.
                // Execution then falls through with the buffer holding only that ESC character.
                stream.reset();
            } else {
                // Any other byte (control characters, space, DEL and above, or end of stream) is
                // rejected. This exception is not among those caught below.
                throw new InvalidEscapeSequenceException(ch2);
            }

            // Reached by two-character sequences, non-HP-GL parameterized sequences and the
            // doubled-ESC case. It runs with hpgl set to false.
            executeCommand(sb.toString(), stream, false);
        } catch (IOException e) {
            handleException(e);
        } catch (IllegalAccessException e) {
            handleException(e);
        } catch (InstantiationException e) {
            handleException(e);
        }

        // sekwencja obsluzyla escape i mozemy przejsc dalej
        return true;
    }

    /**
     * Builds a lookup id from the sequence text, picks a Command, and returns runCommand's result.
     * It returns 0 when no command was chosen. The full text, not the id, is what runCommand
     * receives.
     */
    private int executeCommand(String command, InputStream stream, boolean hpgl) throws IOException, IllegalAccessException, InstantiationException {
        // A one-character sequence keeps this single character as its id.
        String commandId = command.substring(0, 1);

        if (command.length() > 1) {
            if (hpgl) {
                // HP-GL entry ids keep only the first and last characters, so "%1B" becomes "%B".
                commandId = command.substring(0, 1) + command.substring(command.length() - 1);
            } else {
                // The id is the group prefix plus the terminator, with the parameter value
                // dropped. For example "&l1O" becomes "&lO", and "*c100A" becomes "*cA".
                commandId = command.substring(0, 2) + command.substring(command.length() - 1);

                Matcher m = symbolSetPattern.matcher(command);
                // Symbol-set selections such as "(8U" collapse to "(". This overrides the
                // prefix-plus-terminator id built above.
                if (m.matches()) {
                    commandId = command.substring(0, 1);
                }

                m = userDefinedPattern.matcher(command);
                if (m.matches()) {
                    // User-defined selections such as "(12X" become "(X". Because the two patterns
                    // cannot both match, this never undoes the symbol-set case.
                    commandId = command.substring(0, 1) + command.substring(command.length() - 1);
                }
            }
        }

        Command output = null;
        // Texts longer than four characters with more than two letters are combined sequences
        // carrying several parameters. For example "&l1o2A" has the letters l, o and A, so its
        // final letter alone cannot identify it. Such texts are dispatched on their two-character
        // prefix instead of the table id.
        if ((command.length() > 4)) {
            if (hasManyLetters(command)) {
                if (command.startsWith("&l")) {
                    output = new PageFormatCommand();
                } else if (command.startsWith("(s") || command.startsWith(")s")) {
                    output = new FontSpecificationCommand();
                } else if (command.startsWith("*b")) {
                    output = new CompositeBrushCode();
                } else if (command.startsWith("*p")) {
                    output = new OffsetTag();
                } else if (command.startsWith("&p")) {
                    output = new PageSetupCommand();
                } else if (command.startsWith("*r")) {
                    output = new RowDescriptorCode();
                } else if (command.startsWith("&a")) {
                    output = new PositionTag();
                } else if (command.startsWith("*v")) {
                    // Letters after 'I' other than 'S' select the flags command. For example
                    // "*v1n2T" ends in 'T' and gets CompositeFlagsCommand, while one ending in 'A'
                    // or 'S' gets VectorCommand.
                    final char postfkix = command.charAt(command.length() - 1);
                    if (postfkix > 'I' && postfkix != 'S') {
                        output = new CompositeFlagsCommand();
                    } else {
                        output = new VectorCommand();
                    }
                } else if (command.startsWith("*c")) {
                    // The terminator picks among three families. Q, G and W select render mode; H,
                    // V, A, B and P select rectangle sizing or pattern; any other terminator
                    // selects the symbol command.
                    char postfix = command.charAt(command.length() - 1);

                    if (postfix == 'Q' || postfix == 'G' || postfix == 'W') {
                        output = new RenderModeCommand();
                    } else if (postfix == 'H' || postfix == 'V' || postfix == 'A' || postfix == 'B' || postfix == 'P') {
                        output = new RectangleCommand();
                    } else {
                        output = new SymbolCommand();
                    }
                } else {
                    // output stays null here, so nothing runs and the method returns 0. The
                    // sequence has still been consumed from the stream.
                    System.out.println("Unsuppoted command: " + command);
                }
            } else {
                // Combined-looking texts with at most two letters, such as "&l100P" (letters l and
                // P), fall back to the normal id lookup.
                Command command2 = createCommand(commandId);

                output = command2;
            }
        } else {
            // Sequences whose id is "&vS", such as "&v1S", are looked up under "*vS". That is the
            // key registered for SourceCommand.
            if (commandId.equals("&vS")) {
                commandId = "*vS";
            }
            Command command2 = createCommand(commandId);

            output = command2;
        }

        if (output != null) {
            // The command gets the complete sequence text and the stream, so it can read parameter
            // values and any data that follows.
            return runCommand(output, command, stream);
        }

        return 0;
    }

    /**
     * Counts letters anywhere in the text, including the group letter after the prefix. For
     * example "&l1O" counts l and O, which gives 2 and returns false, while "&l26a0L" counts three
     * and returns true.
     */
    private boolean hasManyLetters(String command) {
        int result = 0;
        for (char ch : command.toCharArray()) {
            if (Character.isLetter(ch)) {
                result++;
            }
        }

        return result > 2;
    }

    /**
     * Keys use the forms executeCommand builds: a single character, '(' or ')' variants, or prefix
     * plus terminator letter. Each key is paired with the class that createCommand resolves for
     * that id.
     */
    @Override
    protected void registerCommands() {
        commands.put("&lS", SimplexDuplexCommand.class);
        commands.put("&lU", PositionFloatCommand.class);
        commands.put("&lZ", SpacingFloatCommand.class);
        commands.put("&uD", PositionIntCommand.class);
        commands.put("9", SizeCheckCommand.class);
        commands.put("&kH", LineHeightCommand.class);
        commands.put("&aL", IndentCommand.class);
        commands.put("&lD", LengthCommand.class);
        commands.put("&lO", PageOrientationCommand.class);
        commands.put("&l", PageFormatCommand.class);
        commands.put("&lA", PaperSizeCommand.class);
        commands.put("&lH", PaperTrayCommand.class);
        commands.put("&lL", PerforationSkipCommand.class);
        commands.put("&aP", PrintDirectionCommand.class);
        commands.put("&aM", TopMarginCommand.class);
        commands.put("&lF", LineSpacingCommand.class);
        commands.put("&lE", PageWidthCommand.class);
        commands.put("&lC", CharacterPitchCommand.class);
        commands.put("*cE", CharacterCellCommand.class);
        commands.put("(sW", SymbolDescriptorCommand.class);
        commands.put("(fW", DefineSymbolSetCommand.class);
        commands.put("&d@", UnderlineOffCommand.class);
        commands.put("*cF", ClipCommand.class);
        commands.put(")sW", SymbolDataCommand.class);
        commands.put("*cD", AreaFillCommand.class);
        commands.put("()", FontSpecificationCommand.class);
        commands.put("(sV", CharacterWidthCommand.class);
        commands.put("(sH", CharacterHeightCommand.class);
        commands.put("(", OpenEscapeCommand.class);
        commands.put(")", CloseEscapeCommand.class);
        commands.put("(X", FontIdCommand.class);
        commands.put("(3@", SelectionDefaultCommand.class);
        commands.put("(sP", ProportionalSpacingCommand.class);
        commands.put("(sB", StrokeWeightCommand.class);
        commands.put("(sS", FontStyleCommand.class);
        commands.put("&pX", PositionCommand.class);
        commands.put("(sT", TypefaceCommand.class);
        commands.put("&dD", UnderlineCommand.class);
        commands.put("*bM", ColorLevelCode.class);
        commands.put("*tV", TextWidthCode.class);
        commands.put("*tH", TextHeightCode.class);
        commands.put("*rC", RowFlagOffCode.class);
        commands.put("*rB", RowFlagOnCode.class);
        commands.put("*b", CompositeBrushCode.class);
        commands.put("*rT", RowTypeCode.class);
        commands.put("*r", RowDescriptorCode.class);
        commands.put("*rF", RowFormatCode.class);
        commands.put("*tR", ResolutionCode.class);
        commands.put("*rS", RowSpacingCode.class);
        commands.put("*bY", BoxWidthCode.class);
        commands.put("*rA", RowAlignCode.class);
        commands.put("*bV", BoxVectorCode.class);
        commands.put("*bW", BoxWrapCode.class);
        commands.put("*v", CompositeFlagsCommand.class);
        commands.put("*cQ", RenderModeCommand.class);
        commands.put("*cG", GraphicsModeCommand.class);
        commands.put("*vO", OrientationFlagCommand.class);
        commands.put("*vT", PatternTypeCommand.class);
        commands.put("*pR", CursorPositionCommand.class);
        commands.put("*vN", InvertFlagCommand.class);
        commands.put("*cW", CharacterCountCommand.class);
        commands.put("*c", RasterCommand.class);
        commands.put("*cP", PatternCommand.class);
        commands.put("*cH", RectWidthCommand.class);
        commands.put("*cA", RectWidthUnitsCommand.class);
        commands.put("*cV", RectHeightCommand.class);
        commands.put("*cB", RectHeightUnitsCommand.class);
        commands.put("&a", PositionTag.class);
        commands.put("*p", OffsetTag.class);
        commands.put("=", SeparatorTag.class);
        commands.put("&aC", ColumnTag.class);
        commands.put("&aH", HeightTag.class);
        commands.put("*pX", XTag.class);
        commands.put("&fS", StyleTag.class);
        commands.put("&aV", VerticalTag.class);
        commands.put("&aR", RightTag.class);
        commands.put("*pY", YTag.class);
        commands.put("%A", PclModeCommand.class);
        // The concatenation is just the key "*cX". The same form is used for the K, L and Y
        // terminators below.
        commands.put("*c" + "X", SymbolXCommand.class);
        commands.put("*c" + "K", SymbolKCommand.class);
        commands.put("*c" + "L", SymbolLCommand.class);
        commands.put("*c", SymbolCommand.class);
        commands.put("*cT", SymbolTCommand.class);
        // This key is the id produced for HP-GL entry sequences such as "%0B". The entry command
        // therefore runs before the stream is passed to the HP-GL parser.
        commands.put("%B", HpglModeCommand.class);
        commands.put("*c" + "Y", SymbolYCommand.class);
        commands.put("&sC", ShadowCode.class);
        commands.put("*vI", PenIndexCommand.class);
        commands.put("*v", VectorCommand.class);

        commands.put("*vA", VectorXCommand.class);
        commands.put("*vB", VectorYCommand.class);
        commands.put("*vC", VectorZCommand.class);

        commands.put("*lW", LeftMarginCommand.class);

        commands.put("*vW", PaletteCommand.class);
        commands.put("*mW", ColorModeCommand.class);
        commands.put("*oW", ColorSelectCommand.class);
        commands.put("*bF", FinishModeCommand.class);
        // Also reached by "&vS" ids, which executeCommand redirects to this key.
        commands.put("*vS", SourceCommand.class);
        commands.put("*tI", ResolutionCommand.class);
        commands.put("&bM", OrientationCommand.class);
        commands.put("&p", PageSetupCommand.class);
        commands.put("&pC", CopiesCommand.class);
        commands.put("&pI", PageIndexCommand.class);
        commands.put("*pP", PrintModeCommand.class);
        commands.put("*tJ", RenderCommand.class);
        commands.put("&pS", PageSourceCommand.class);

        commands.put("*rU", RasterModeCommand.class);

        commands.put("*iW", ImageCommand.class);
    }
}
