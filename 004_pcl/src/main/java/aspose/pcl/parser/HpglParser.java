/*
 * Reads HP-GL/2 text from a stream one byte at a time, splits it into two-letter mnemonics with
 * their arguments, and hands each piece to dispatchCommand. dispatchCommand looks up the command
 * class registered under the mnemonic and runs it against the text. Labels (LB), terminator
 * definitions (DT) and encoded polylines (PE) are read raw by their own helpers, because their
 * arguments may hold letters or separators that the normal splitting would cut. The terminator
 * field is shared state: DT rewrites it, and LB reads it both to find the end of the label and to
 * give the label its terminator. An escape followed by %0A or %1A ends parsing; so does the end of
 * input, which dispatches %0A.
 */
package aspose.pcl.parser;

import aspose.pcl.command.Command;
import aspose.pcl.command.hpgl.AbsoluteTrimCommand;
import aspose.pcl.command.hpgl.AlternateDescriptorCommand;
import aspose.pcl.command.hpgl.AnchorCornerCommand;
import aspose.pcl.command.hpgl.AnnotationCommand;
import aspose.pcl.command.hpgl.ArcCommand;
import aspose.pcl.command.hpgl.AreaShadingCommand;
import aspose.pcl.command.hpgl.BezierCommand;
import aspose.pcl.command.hpgl.BezierRelativeCommand;
import aspose.pcl.command.hpgl.CharacterFontCommand;
import aspose.pcl.command.hpgl.CharacterRotationCommand;
import aspose.pcl.command.hpgl.CharacterSizeCommand;
import aspose.pcl.command.hpgl.ChangeInternalCommand;
import aspose.pcl.command.CursorPositionCommand;
import aspose.pcl.command.hpgl.DirectionRelativeCommand;
import aspose.pcl.command.hpgl.EdgeArcCommand;
import aspose.pcl.command.hpgl.EdgePolygonCommand;
import aspose.pcl.command.hpgl.EdgeRectangleCommand;
import aspose.pcl.command.hpgl.EdgeWedgeCommand;
import aspose.pcl.command.EmbeddedStringCommand;
import aspose.pcl.command.hpgl.FillPolygonCommand;
import aspose.pcl.command.hpgl.FontIndexCommand;
import aspose.pcl.command.hpgl.FontNameCommand;
import aspose.pcl.command.hpgl.FontTypeCommand;
import aspose.pcl.command.hpgl.InputPointsCommand;
import aspose.pcl.command.LabelCommand;
import aspose.pcl.command.LineAttributesCommand;
import aspose.pcl.command.LineOrientationCommand;
import aspose.pcl.command.LineTypeCommand;
import aspose.pcl.command.LineTypeCommand2;
import aspose.pcl.command.PaletteSelectCommand;
import aspose.pcl.command.PatternArrayCommand;
import aspose.pcl.command.PenColorCommand;
import aspose.pcl.command.PenDashCommand;
import aspose.pcl.command.PenPatternCommand;
import aspose.pcl.command.PenSelectCommand;
import aspose.pcl.command.PenWidthCommand;
import aspose.pcl.command.hpgl.PlotRelativeCommand;
import aspose.pcl.command.PolygonModeCommand;
import aspose.pcl.command.RasterFillCommand;
import aspose.pcl.command.hpgl.RectangleCommand;
import aspose.pcl.command.hpgl.RectangleRelativeCommand;
import aspose.pcl.command.hpgl.RelativeViewportCommand;
import aspose.pcl.command.RotationMatrixCommand;
import aspose.pcl.command.hpgl.RoundTextCommand;
import aspose.pcl.command.ScalingCommand;
import aspose.pcl.command.hpgl.SymbolDefinitionCommand;
import aspose.pcl.command.SymbolModeCommand;
import aspose.pcl.command.hpgl.SymbolSetCommand;
import aspose.pcl.command.TerminatorDefinition;
import aspose.pcl.command.TextDirectionCommand;
import aspose.pcl.command.ViewportScaleCommand;
import aspose.pcl.command.hpgl.WedgeCommand;
import aspose.pcl.command.WeightCommand;
import aspose.pcl.command.WindowCommand;
import aspose.pcl.command.pcl.mode.ModeEnterCommand;
import aspose.pcl.writer.DrawingContext;
import aspose.pcl.exception.InvalidHPGL2MnemonicException;
import aspose.pcl.queue.CommandQueue;

import java.io.IOException;
import java.io.InputStream;

public class HpglParser extends AbstractParser {
    /**
     * Current label terminator, kept across commands for the life of this parser. readText updates
     * it from DT arguments, readLabel stops at its character, and dispatchCommand attaches copy()
     * of it to each LabelCommand.
     */
    private TerminatorDefinition terminator = new TerminatorDefinition();

    public HpglParser(CommandQueue<? extends DrawingContext> queue) {
        super(queue);
    }

    /**
     * Parses until an exit escape or the end of input, and every return yields true. Exceptions
     * from reading and dispatch go to handleException instead of being thrown. The loop runs only
     * while c is not -1, so a caller passing -1 skips it and goes straight to the %0A dispatch.
     * The stream must support mark and reset.
     */
    public boolean parseHpgl(int c, InputStream stream) {
        StringBuilder commandBuffer = new StringBuilder();

        try {
            int first = stream.read();
            // A line break before the first command does not start the buffer either.
            while (first == 0x0D || first == 0x0A) {
                first = stream.read();
            }
            commandBuffer.append((char)first); // Get first command letter
            // Marks right after the first byte so that, if that byte is ESC, reset makes the next
            // read return the byte after it, which checkExitCommand expects to be '%'. For input
            // ESC % 0 A, the second byte '%' is not a letter, the stream rewinds, and
            // checkExitCommand consumes "%0A".
            stream.mark(2);
            commandBuffer.append((char)stream.read()); // Get second command letter

            // A start that is neither two letters nor ESC is rejected with the two bytes as the
            // mnemonic. An ESC that is not an exit falls through with both bytes left in the
            // buffer.
            if (!(Character.isLetter(commandBuffer.charAt(0)) && Character.isLetter(commandBuffer.charAt(1)))) {
                if (commandBuffer.charAt(0) == 0x1B) {
                    stream.reset();
                    if (checkExitCommand(stream)) {
                        return true;
                    }
                } else {
                    throw new InvalidHPGL2MnemonicException(new String(new char[]{commandBuffer.charAt(0), commandBuffer.charAt(1)}));
                }
            }


            // When set, the byte just read starts a fresh buffer instead of joining the one just
            // dispatched.
            boolean sendCharToNewBuffer = false;

            while (c != -1) {
                c = stream.read(); // read a character (char - 1 byte)
                
                if (commandBuffer.length() == 0) {
                    // A line break between commands does not start the next buffer.
                    if (c == 0x0D || c == 0x0A) {
                        continue;
                    }
                    if (c == 0x1B) {
                        if (checkExitCommand(stream)) {
                            return true;
                        } else {
                            System.out.println("!!! Escape sequence in HPGL mode that is not exit command !!!!");
                        }
                    }
                } else if (commandBuffer.length() == 1) {
                    // This case is a single leftover space, tab, ';' or digit followed by a letter
                    // or ESC. dispatchCommand ignores a one-character buffer, so this only drops
                    // the leftover and lets c begin the next mnemonic.
                    if ((Character.isLetter((char)c) || c == 0x1B) && (commandBuffer.charAt(0) == 0x20 || commandBuffer.charAt(0) == 0x09 || commandBuffer.charAt(0) == ';' || Character.isDigit(commandBuffer.charAt(0)))) {
                        dispatchCommand(commandBuffer.toString(), stream);

                        sendCharToNewBuffer = true;

                        if (c == 0x1B) {
                            if (checkExitCommand(stream)) {
                                return true;
                            } else {
                                System.out.println("!!! Escape sequence in HPGL mode that is not exit command !!!!");
                            }
                        }
                    }
                } else {
                    if (c == 0x1B) { // Found escape character => dispatch current command and check if its exit command
                        dispatchCommand(commandBuffer.toString(), stream);
                        sendCharToNewBuffer = true;

                        // On a non-exit escape, checkExitCommand has rewound the stream, so the
                        // bytes after ESC are read again by this loop.
                        if (checkExitCommand(stream)) {
                            return true;
                        } else {
                            System.out.println("!!! Escape sequence in HPGL mode that is not exit command !!!!");
                        }
                    }

                    // LB, DT and PE are matched in either case as soon as two letters are
                    // buffered. c is then the first byte of their argument, and the helper reads
                    // the rest itself, so the main loop never splits text such as a label
                    // containing letters or ';'.
                    if ((commandBuffer.charAt(0) == 'L' || commandBuffer.charAt(0) == 'l') && (commandBuffer.charAt(1) == 'B' || commandBuffer.charAt(1) == 'b')) {
                        readLabel(c, stream);
                        commandBuffer = new StringBuilder();
                        continue;
                    } else if ((commandBuffer.charAt(0) == 'D' || commandBuffer.charAt(0) == 'd') && (commandBuffer.charAt(1) == 'T' || commandBuffer.charAt(1) == 't')) {
                        readText(c, stream);
                        commandBuffer = new StringBuilder();
                        continue;
                    } else if ((commandBuffer.charAt(0) == 'P' || commandBuffer.charAt(0) == 'p') && (commandBuffer.charAt(1) == 'E' || commandBuffer.charAt(1) == 'e')) {
                        readEncodedPolyline(c, stream);
                        commandBuffer = new StringBuilder();
                        continue;

                    } else if (Character.isLetter((char)c) && Character.isLetter(commandBuffer.charAt(0)) && Character.isLetter(commandBuffer.charAt(1)) && !commandBuffer.toString().equals("SM")) {
                        dispatchCommand(commandBuffer.toString(), stream);
                        sendCharToNewBuffer = true;

                    } else if(c == ';' || c == -1){
                        // ';' or the end of the input ends the command and is not kept.
                        dispatchCommand(commandBuffer.toString(), stream);
                        commandBuffer = new StringBuilder();
                        continue;
                    }
                }

                if (sendCharToNewBuffer) {
                    commandBuffer = new StringBuilder();
                    commandBuffer.append((char)c);
                    sendCharToNewBuffer = false;
                } else {
                    commandBuffer.append((char)c);
                }
            }
            // The input ended without ESC%#A: the picture goes onto the page as ESC%0A would put it.
            dispatchCommand("%0A", stream);
        } catch (IOException e) {
            handleException(e);
        } catch (IllegalAccessException e) {
            handleException(e);
        } catch (InstantiationException e) {
            handleException(e);
        }

        return true;
    }

    /**
     * The buffer holds the mnemonic followed by its raw arguments, and runCommand receives it
     * whole. Buffers shorter than two characters carry no mnemonic and are dropped.
     */
    private void dispatchCommand(String commandBuffer, InputStream stream) throws IOException, IllegalAccessException, InstantiationException {
        if (commandBuffer.length() < 2) {
            return;
        }

        // The mnemonic keeps the case it was read with.
        String mnemonic = commandBuffer.substring(0, 2);

        // Mode switches are keyed by '%' and their last character, so "%0A" and "%1A" both map to
        // "%A", the key registered for ModeEnterCommand. runCommand still gets the digit in the
        // full buffer.
        if (commandBuffer.charAt(0) == '%') {
            mnemonic = "%" + commandBuffer.substring(commandBuffer.length() - 1);
        }

        Command command = createCommand(mnemonic);

        // Each label is given the terminator in force when it is dispatched, taken from copy() of
        // the shared field.
        if (mnemonic.equalsIgnoreCase("LB")) {
            ((LabelCommand) command).setTerminator(this.terminator.copy());
        }

        if (command != null) {
            runCommand(command, commandBuffer, stream);
        }
    }

    /**
     * Called with c as the first byte after "LB". Reads until the current terminator character or
     * the end of input; the terminator is consumed and not kept. The text is dispatched as "LB"
     * plus the label, so "LBHello" followed by the terminator dispatches "LBHello".
     */
    private void readLabel(int c, InputStream stream)
            throws IOException, IllegalAccessException, InstantiationException {
        StringBuilder commandBuffer = new StringBuilder();
        commandBuffer.append((char)c);
        int curChar;

        while ((curChar = stream.read()) != terminator.getCharacter() && curChar != -1) {
            commandBuffer.append((char)curChar);
        }

        dispatchCommand("LB" + commandBuffer.toString(), stream);
    }

    /**
     * Called with c as the first byte after "DT". Collects bytes up to ';' or the end of input,
     * consuming the ';', and applies them to the shared terminator instead of queuing a command.
     * When c is ';', the arguments are empty.
     */
    private void readText(int c, InputStream stream) throws IOException {
        StringBuilder terminatorBuffer = new StringBuilder();
        int curChar = c;

        if (c != ';') {
            do {
                terminatorBuffer.append((char)curChar);
            } while ((curChar = stream.read()) != ';' && curChar != -1);
        }

        terminator.parseArguments(terminatorBuffer.toString());
    }

    /**
     * Called with c as the first byte after "PE". Everything up to ';' or the end of input is kept
     * verbatim, since encoded coordinates can include letters that would otherwise look like a new
     * mnemonic, and is dispatched as "PE" plus that text.
     */
    private void readEncodedPolyline(int c, InputStream stream)
            throws IOException, IllegalAccessException, InstantiationException {
        StringBuilder commandBuffer = new StringBuilder();
        int curChar;
        commandBuffer.append((char)c);

        while((curChar = stream.read()) != ';' && curChar != -1) {
            commandBuffer.append((char)curChar);
        }

        dispatchCommand("PE" + commandBuffer.toString(), stream);
    }

    // Looks for "%0A" or "%1A" after an escape character and dispatches it as the mode switch command
    private boolean checkExitCommand(InputStream stream)
            throws IOException, IllegalAccessException, InstantiationException {
        boolean exitCommand = false;
        StringBuilder commandBuffer = new StringBuilder();

        // The caller has already consumed ESC. Marking here lets a failed match rewind over the
        // bytes read, so the main loop sees them again; the limit of 5 covers the at most three
        // bytes read.
        stream.mark(5);

        int curChar = stream.read();

        if (curChar == 0x25) {
            commandBuffer.append((char)curChar);

            // In ASCII, '%' is 0x25, '0' and '1' are 0x30 and 0x31, and 'A' is 0x41.
            if ((curChar = stream.read()) == 0x30 || curChar == 0x31) {
                commandBuffer.append((char)curChar);

                if ((curChar = stream.read()) == 0x41) {
                    commandBuffer.append((char)curChar);
                    exitCommand = true;

                    // On success the bytes stay consumed, and the mode command runs before the
                    // parser returns.
                    dispatchCommand(commandBuffer.toString(), stream);
                }
            }
        }

        if (!exitCommand) {
            stream.reset(); // Not exit command, rewind
        }

        return exitCommand;
    }

    @Override
    protected void registerCommands() {
        // Keys are uppercase two-letter mnemonics, looked up by createCommand with the mnemonic
        // that dispatchCommand derives.
        commands.put("IP", InputPointsCommand.class);
        commands.put("IR", RotationMatrixCommand.class);
        commands.put("IW", WindowCommand.class);
        commands.put("SC", ScalingCommand.class);
        commands.put("AT", AbsoluteTrimCommand.class);
        commands.put("RT", RoundTextCommand.class);
        commands.put("AA", AnnotationCommand.class);
        commands.put("AR", ArcCommand.class);
        commands.put("BZ", BezierCommand.class);
        commands.put("BR", BezierRelativeCommand.class);
        commands.put("CI", ChangeInternalCommand.class);
        commands.put("PD", PenDashCommand.class);
        commands.put("PU", PenPatternCommand.class);
        commands.put("PA", PatternArrayCommand.class);
        commands.put("PR", PlotRelativeCommand.class);
        // PE maps to EmbeddedStringCommand, which receives the raw text gathered by
        // readEncodedPolyline.
        commands.put("PE", EmbeddedStringCommand.class);
        commands.put("EP", EdgePolygonCommand.class);
        commands.put("EA", EdgeArcCommand.class);
        commands.put("ER", EdgeRectangleCommand.class);
        commands.put("EW", EdgeWedgeCommand.class);
        commands.put("FP", FillPolygonCommand.class);
        commands.put("RA", RectangleCommand.class);
        commands.put("RR", RectangleRelativeCommand.class);
        commands.put("WG", WedgeCommand.class);
        commands.put("PM", PolygonModeCommand.class);
        commands.put("SM", SymbolModeCommand.class);
        commands.put("AC", AnchorCornerCommand.class);
        commands.put("FT", FontTypeCommand.class);
        commands.put("LA", LineAttributesCommand.class);
        commands.put("LT", LineTypeCommand.class);
        commands.put("PW", PenWidthCommand.class);
        commands.put("RF", RasterFillCommand.class);
        commands.put("SP", PenSelectCommand.class);
        commands.put("UL", LineTypeCommand2.class);
        commands.put("WU", WeightCommand.class);
        commands.put("SI", CharacterSizeCommand.class);
        commands.put("AD", AlternateDescriptorCommand.class);
        commands.put("CF", CharacterFontCommand.class);
        commands.put("CP", CursorPositionCommand.class);
        commands.put("DV", TextDirectionCommand.class);
        commands.put("DI", ViewportScaleCommand.class);
        commands.put("DR", DirectionRelativeCommand.class);
        commands.put("LB", LabelCommand.class);
        commands.put("LO", LineOrientationCommand.class);
        // DT is registered, but once two letters are buffered the main loop routes DT to readText
        // instead.
        commands.put("DT", TerminatorDefinition.class);
        commands.put("SR", RelativeViewportCommand.class);
        commands.put("SA", AreaShadingCommand.class);
        commands.put("FI", FontIndexCommand.class);
        commands.put("FN", FontNameCommand.class);
        commands.put("SS", SymbolSetCommand.class);
        commands.put("SD", SymbolDefinitionCommand.class);
        commands.put("CR", CharacterRotationCommand.class);
        commands.put("NP", PaletteSelectCommand.class);
        commands.put("PC", PenColorCommand.class);

        // "%A" is not an HP-GL mnemonic but the key dispatchCommand builds from "%0A" or "%1A".
        commands.put("%A", ModeEnterCommand.class);
    }
}
