/*
 * Turns a stream of page-description commands into a document model of sheets holding text blocks,
 * raster images and paths, keeping cursor, font, color and page-format state from one command to
 * the next. run blocks on the command queue and hands each command to processCommand. That method
 * splits text commands into lines for writeText and lets every other command call back into this
 * writer through execute(this). Every element reaches the current sheet through appendElement,
 * which first inserts a section-start marker after each resetElement. When the loop ends, compact
 * prunes elements without content and sheets left without content.
 */
package aspose.pcl.writer;

import aspose.pcl.color.ColorSpec;
import aspose.pcl.command.Command;
import aspose.pcl.command.TextCommand;
import aspose.pcl.format.tags.ValueTag;
import aspose.pcl.command.layout.PageFormatCommand;
import aspose.pcl.document.Color;
import aspose.pcl.document.Document;
import aspose.pcl.document.Element;
import aspose.pcl.document.FontSpec;
import aspose.pcl.document.Page;
import aspose.pcl.document.PageRoot;
import aspose.pcl.document.Paragraph;
import aspose.pcl.document.RasterImage;
import aspose.pcl.document.Sheet;
import aspose.pcl.document.TextBlock;
import aspose.pcl.font.codec.SoftFontLoader;
import aspose.pcl.model.GridLayout;
import aspose.pcl.model.LabelLayout;
import aspose.pcl.model.PageFrame;
import aspose.pcl.model.PageOrientation;
import aspose.pcl.model.PaperTrayFactory;
import aspose.pcl.model.PatternType;
import aspose.pcl.model.RasterEncoder;
import aspose.pcl.queue.CommandQueue;
import aspose.pcl.raster.PatternFillState;
import aspose.pcl.render.FontManager;
import aspose.pcl.render.LayoutUtils;
import aspose.pcl.render.StyleSetter;
import aspose.pcl.render.TextMeasurer;
import aspose.pcl.vector.PathTool;
import aspose.pcl.vector.ImageFill;

import com.aspose.foundation.base.FontFactory;
import com.aspose.foundation.rendering.ApsPaperTray;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Writes page description commands to a document model.
 * Implements the state machine behavior for the PCL language
 * 
 */
public class PclWriter  implements DrawingContext
{
    /**
     * Tray reported until applyPageSettings maps a different paper source.
     */
    public static final ApsPaperTray DEFAULT_TRAY = ApsPaperTray.AutomaticSheetFeed;
    /**
     * Element widths are stored multiplied by this factor and divided by it again whenever they
     * are compared with cursor positions in writeText and flushText.
     */
    public static final float UNIT_SCALE = LayoutUtils.screenScale();

    /**
     * Must be set through setCommandQueue before run is called.
     */
    private CommandQueue<DrawingContext> commandQueue;

    /**
     * Two font slots; primaryFontActive decides which one currentFont returns, and the constructor
     * fills in the metrics of both.
     */
    private FontSpec primaryFont = new FontSpec(FontFactory.createFont("Courier New", 12.0f, Font.PLAIN));
    private FontSpec secondaryFont = new FontSpec(FontFactory.createFont("Courier New", 12.0f, Font.PLAIN));
    private boolean primaryFontActive = true;
    /**
     * handleColorOp resets this to a fresh ColorSpec(1) for ops 0 and 2.
     */
    private ColorSpec currentColor = new ColorSpec(1);
    /**
     * Key under which handleColorOp stores a snapshot (op 6) and removes one (op 2); set through
     * setColorIndex.
     */
    private int colorIndex = 0;
    private Map<Integer,ColorSpec> savedColors = new HashMap<Integer, ColorSpec>();
    /**
     * Stack of color references for pushColor and popColor; the head is the most recent push.
     */
    private LinkedList<ColorSpec> colorStack = new LinkedList<ColorSpec>();
    /**
     * When false, updateElement appends a white, untinted copy of each finished raster image.
     */
    private boolean transparentBackground = true;
    private PageFrame pageFormat = PaperTrayFactory.createPageFormat(2, 0);
    /**
     * Values above 1 make initPage rotate each new sheet by 180 degrees.
     */
    private int pageRotation = 0;
    private ApsPaperTray paperTray = DEFAULT_TRAY;
    private boolean underline = false;
    private int copies = 1;
    private int pageIndex = 0;
    private int pageSource = 0;
    private boolean printMode = false;

    /**
     * Shared cursor and layout state; textState is built on it, and most movement goes through
     * LayoutUtils calls on it.
     */
    private GridLayout pageState;
    private RasterEncoder textState;
    private PathTool pathState;
    private LabelLayout patternBuilder = new LabelLayout();
    private SoftFontLoader fontCache = new SoftFontLoader();
    private PatternFillState rasterCache = new PatternFillState();

    /**
     * Output model; initPage appends a sheet for each page start, and compact removes sheets left
     * without content.
     */
    private Document pageList = new Document();
    /**
     * currentPage receives appended elements, currentElement is the element last created, and
     * currentText is the paragraph that writeText may keep extending.
     */
    private Sheet currentPage;
    private Element currentElement;
    private Paragraph currentText;

    private int objectCount = 0;
    /**
     * While true, the next appendElement first inserts a section-start marker block; resetElement
     * sets it again.
     */
    private boolean newSection = true;
    /**
     * While true, positive horizontal moves in moveX are padded with written spaces.
     */
    private boolean clipActive = false;

    private FontManager reporter = new FontManager(this);
    private TextMeasurer textMeasurer = new TextMeasurer();
    /**
     * Any other value makes decodeText decode command text again in that encoding.
     */
    private String inputEncoding = "ISO-8859-1";
    private byte[] rawData;
    /**
     * Every processed command is pushed here, most recent first; startNewDocument replaces the
     * list.
     */
    private LinkedList<Command> commandStack = new LinkedList<Command>();
    /**
     * Saved cursor positions, with index 0 as the top of the stack.
     */
    private List<Point2D.Float> savedPositions = new ArrayList<Point2D.Float>();


    /**
     * Font metrics must be attached before any text is measured. pageState must exist before
     * textState because the encoder is built on it. initPage creates the first sheet so
     * appendElement always has a target.
     */
    public PclWriter()
    {
        primaryFont.setMetrics(textMeasurer.getFontMetrics(primaryFont.getFont().getNativeFont()));
        secondaryFont.setMetrics(textMeasurer.getFontMetrics(secondaryFont.getFont().getNativeFont()));
        pageState = new GridLayout(pageFormat);
        textState = new RasterEncoder(pageState);
        pathState = new PathTool(this);
        initPage();
   }

    public void run()
    {
        try
        {
            // The first command is processed before any end check; after that, the loop stops at
            // the first command whose isEnd is true, without processing it.
            Command cmd = commandQueue.getQueue().take();
            do
            {
                processCommand(cmd);

            } while(!(cmd = commandQueue.getQueue().take()).isEnd());
        }
        catch(InterruptedException ex)
        {
            // Checked exceptions are rethrown unchecked, and the finally block still runs compact
            // on what was built so far.
            throw new RuntimeException(ex);
        }
        catch (IOException iox)
        {
            throw new RuntimeException(iox);
        }
        finally
        {
            compact();
        }
    }

    public void moveX(float deltaX, boolean absolute)
    {
        // With clipping active, the move is computed first to learn the target x. The point is
        // then restored, and the gap is filled with spaces, so the cursor arrives at the target by
        // writing text.
        if(clipActive && (deltaX > 0))
        {
            float priorLeft = pageState.getCurrentPoint().x;
            if(absolute)
                LayoutUtils.setLineStart(pageState, deltaX);
            else
                LayoutUtils.offsetForward(pageState, deltaX);
            float newLeft = pageState.getCurrentPoint().x;
            pageState.restorePoint();
            // A target left of the start is applied directly; advanceTo then writes nothing,
            // because it requires the end to exceed the origin.
            if(newLeft < priorLeft)
                pageState.getCurrentPoint().x = newLeft;
            // Example: priorLeft 100 and newLeft 130 make advanceTo write spaces measuring 30
            // wide, and writeText then moves the cursor forward by their measured width.
            advanceTo(priorLeft, newLeft, true);
        }
        else
        {
            if(absolute)
                LayoutUtils.setLineStart(pageState, deltaX);
            else
                LayoutUtils.offsetForward(pageState, deltaX);
        }
    }

    public void moveY(float deltaY, boolean absolute)
    {
        // Absolute moves set the row baseline, and relative moves shift the cursor by deltaY
        // through LayoutUtils.moveAcross.
        if(absolute)
            LayoutUtils.setRowBaseline(pageState, deltaY);
        else
            LayoutUtils.moveAcross(pageState, deltaY);
    }

    public void advanceLine()
    {
        // Steps by the active font's full line height; advanceHalfLine uses half of it, so a line
        // height of 12 gives 6.
        LayoutUtils.moveAlong(pageState, currentFont().getLineHeight());
    }

    public void advanceHalfLine()
    {
        LayoutUtils.moveAlong(pageState, currentFont().getLineHeight() * 0.5f);
    }

    public void resetCursor()
    {
        LayoutUtils.setBaseline(pageState);
    }

    public void flushText()
    {
        // With no open paragraph the cursor just moves one character cell and nothing is written.
        if (currentText == null)
            LayoutUtils.advanceByChars(pageState, 1);
        else
        {
            Rectangle2D.Float currentRect = LayoutUtils.makeRect(currentElement.getX(),
                    currentElement.getY(),
                    currentElement.getWidth() / UNIT_SCALE,
                    currentElement.getHeight());
            // When the cursor sits at the block's back edge, a space is appended to the paragraph,
            // and the element and cursor grow by the same width (the element's width is stored
            // scaled by UNIT_SCALE). This keeps later text in the same block.
            if (LayoutUtils.touchesBackEdge(pageState,
                    currentRect,
                    new Point2D.Float(currentElement.getX(), currentElement.getY()),
                    currentText.getFont().getPitch(),
                    currentText.getFont().getPointSize()))
            {
                // The space is sized from the layout cell width; the element stores it multiplied
                // by UNIT_SCALE, while the cursor moves by the unscaled value.
                float spaceWidth = LayoutUtils.charWidthFromSize(pageState.getCellWidth());
                currentText.setText(currentText.getText() + " ");
                currentElement.setWidth(currentElement.getWidth() + spaceWidth * UNIT_SCALE);
                LayoutUtils.offsetForward(pageState, spaceWidth);
            }
            else
                LayoutUtils.advanceByChars(pageState, 1);
        }
    }

    public void formFeed()
    {
        // Moves the cursor back one character cell through LayoutUtils.retreatChar.
        LayoutUtils.retreatChar(pageState);
    }

    public void resetFont()
    {
        // Moves the cursor forward eight character cells.
        LayoutUtils.advanceByChars(pageState, 8);
    }

    public void pushPosition()
    {
        // A clone is saved so later cursor moves cannot change the stored copy; it is inserted at
        // index 0 so popPosition returns the newest entry first.
        savedPositions.add(0, (Point2D.Float)pageState.getCurrentPoint().clone());
    }

    public void popPosition()
    {
        // Needs a matching pushPosition; on an empty list ArrayList.remove(0) throws
        // IndexOutOfBoundsException.
        pageState.setCurrentPoint(savedPositions.remove(0));
    }

    public void usePrimaryFont()
    {
        primaryFontActive = true;
        // onFlushed is an empty hook here, so switching slots only changes which font currentFont
        // returns.
        onFlushed(primaryFontActive);
    }

    public boolean isPrimaryFont()
    {
        return primaryFontActive;
    }

    public void useSecondaryFont()
    {
        primaryFontActive = false;
        onFlushed(primaryFontActive);
    }
    
    public void startNewDocument()
    {
        // Drops the current element, arms a new section marker, resets the layout points and
        // clears the paragraph, so the next text or image starts a fresh block.
        resetElement();
        clearCurrent(true);
        commandStack = new LinkedList<Command>();
    }

    public void onFlushed(boolean remainder)
    {
    }

    /**
     * Starts a new raster image element with the current color and fill pattern.
     * @param startY  the value passed on to the raster encoder
     */
    public void beginElement(int startY)
    {
        // Color and plane are set on the encoder before the room check, because hasPendingFont
        // measures textState against the page.
        textState.setColor(currentColor);
        textState.startPlane(startY);
        if (!hasPendingFont())
        {
            startNewDocument();
        }
        RasterImage textElement = new RasterImage();
        // The row offset is recorded only when positive; an offset of zero leaves the image
        // default.
        if (textState.getOffset() > 0)
        {
            textElement.setRowOffset(textState.getOffset());
        }
        // For a non-repeating pattern, the pattern is applied to the color up front and the image
        // is marked as tinted. With no current pattern there is nothing to apply.
        if (rasterCache.getCurrentPattern() != null && !rasterCache.getCurrentPattern().isRepeating())
        {
            textElement.setColor(rasterCache.applyPattern(currentColor.getColor()));
            textElement.setTinted(true);
        }
        // The image is appended while still empty; updateElement later fills in its pixels and
        // geometry in place.
        currentElement = textElement;
        appendElement();
    }

    public void updateElement(boolean finalState)
    {
        if(currentElement != null && currentElement instanceof RasterImage)
        {
            RasterImage textElement = (RasterImage)currentElement;
            // finalState picks flush over finish to produce the image.
            if (finalState)
                textElement.setImage(textState.flush());
            else
                textElement.setImage(textState.finish());
            textElement.setX(textState.getOrigin().x);
            textElement.setY(textState.getOrigin().y);
            textElement.setScale(textState.getScale());
            // Size is the encoder size times its scale; for example, a width of 100 at scale 2
            // gives 200.
            currentElement.setWidth(textState.getWidth() * textState.getScale());
            currentElement.setHeight(textState.getHeight() * textState.getScale());
            if(textElement.getImage() != null && !transparentBackground)
            {
                // The white copy is appended after the image in the sheet and becomes
                // currentElement, so later updates act on the copy.
                RasterImage eraser = (RasterImage) textElement.clone();
                eraser.setColor(new Color((short) 255, (short) 255, (short) 255));
                eraser.setTinted(false);
                currentElement = eraser;
                appendElement();
            }
        }
    }

    /**
     * Starts a new vector object or window, unless we are already
     * at the beginning of a page.
     */
    public void beginPage(int pageRotation)
    {
        if (pageRotation < 0)
        {
            // A negative request switches the writer to reverse landscape. The raw negative value
            // still reaches the path tool, and emitPageSetup later sees it and returns to
            // portrait.
            setPageRotation(PageOrientation.REVERSE_LANDSCAPE.ordinal());
        }
        // The plotter keeps its own colour spec, whose palette is the one its pens draw with (PC).
        pathState.setOrientation(pageRotation);
        // A value of -1 never starts a new document, even when the shape does not fit.
        if (!hasPendingPage() && pageRotation != -1)
        {
            startNewDocument();
        }
    }

    /**
     * Moves the cursor to the overlay top left
     * and commits the incoming rectangle paths collected so far
     */
    public void emitPageSetup(boolean lineBreak)
    {
        // Page settings are applied first, because a reset inside applyPageSettings clears the
        // layout points and would overwrite a cursor copied earlier.
        applyPageSettings(pathState.getPageFormatCommand());
        if(lineBreak)
        {
            pageState.getCurrentPoint().x = pathState.getPoint().x;
            pageState.getCurrentPoint().y = pathState.getPoint().y;
        }
        // Each collected path is appended in order through addElement and becomes currentElement
        // in turn.
        for(Page shape : pathState.getElements())
        {
            addElement(shape);
        }
        if (pathState.getOrientation() < 0)
        {
            setPageRotation(PageOrientation.PORTRAIT.ordinal());
        }
    }

    /**
     * Fills the pattern area at the current position with a fill pattern.
     * @param type the fill pattern
     */
    public void drawPattern(PatternType type)
    {
        ImageFill pattern = rasterCache.createPattern(type);
        // The color is read back from the fill after being set, so any change the fill makes to it
        // is what the path uses.
        pattern.setColor(currentColor.getColor());
        Color color = pattern.getColor();
        patternBuilder.setOffsetX(pageState.getCurrentPoint().x);
        patternBuilder.setOffsetY(pageState.getCurrentPoint().y);
        // A path is built only when at least one cell dimension is positive; otherwise only the
        // offsets change.
        if(patternBuilder.getCellWidth() > 0 || patternBuilder.getCellHeight() > 0)
        {
            Page path = patternBuilder.buildRotatedPath(color, pageState.getRotation());
            // The page rotation is set on the path's transform as well as passed to the builder.
            path.getTransform().setRotation(pageState.getRotation());
            addElement(path);
        }
    }

    private void addElement(Page p)
    {
        currentElement = p;
        appendElement();
    }

    /**
     * Executes a single command; text commands are written line by line.
     * 
     * @param c An executable PCL command
     * @throws IOException if the text of a command cannot be decoded or read
     */
    void processCommand(Command c) throws IOException
    {
        // Pushed before execution, so a command appears in the history even if executing it
        // throws.
        commandStack.push(c);
        if(c.isText())
        {
            // LineNumberReader.readLine strips line terminators, so each line is written as a
            // separate run and empty text writes nothing.
            String content = decodeText(((TextCommand)c).getText(), inputEncoding);
            LineNumberReader reader = new LineNumberReader(new StringReader(content));
            String line = null;
            while((line = reader.readLine()) != null)
            {
                // Each line that no longer fits the page starts a new document before it is
                // written.
                if(!hasPendingText())
                {
                    startNewDocument();
                }
                writeText(line);
            }
            reader.close();
        }
        else
        {
            // ValueTag commands leave the open paragraph in place so text can continue after them.
            // Any other command closes the paragraph but keeps the element, so the next text
            // starts a new block.
            if(!(c instanceof ValueTag))
            {
                clearCurrent(false);
            }
            c.execute(this);
        }
    }

    private boolean hasPendingText()
    {
        // false makes processCommand start a new document before the next line.
        return LayoutUtils.fitsInPage(pageState);
    }

    private boolean hasPendingFont()
    {
        // false makes beginElement start a new document before the image.
        return LayoutUtils.hasRoomFor(textState, pageState);
    }

    private boolean hasPendingPage()
    {
        // false makes beginPage start a new document unless the rotation is -1.
        return LayoutUtils.fitsShape(pathState, pageState);
    }

    public void writeText(String arg)
    {
        // Measured with the active font; the bounds width later decides how far the cursor
        // advances.
        Rectangle2D spaceBounds = textMeasurer.measureString(arg, currentFont());
        if(currentText == null || currentElement == null)
            writeTextBlock(arg, spaceBounds);
        else
        {
            Rectangle2D.Float currentRect = LayoutUtils.makeRect(currentElement.getX(),
                    currentElement.getY(),
                    currentElement.getWidth() / UNIT_SCALE,
                    currentElement.getHeight());
            // When the cursor is at the forward edge of the current block, the text joins its
            // paragraph instead of opening a new block.
            if(LayoutUtils.touchesForwardEdge(pageState,
                    currentRect,
                    new Point2D.Float(currentElement.getX(), currentElement.getY()),
                    currentText.getFont().getPitch(),
                    currentText.getFont().getPointSize()))
            {
                currentText.setText(currentText.getText() + prepareText(arg));
                // The cursor goes back to the block's left edge, and the bounds width becomes the
                // block's whole width, so the final advance lands at the block end. Example: a
                // stored width of 60 with UNIT_SCALE 2 is 30 units; adding 10 gives a bounds width
                // of 40 and a stored width of 80.
                pageState.getCurrentPoint().x = currentElement.getX();
                float spaceWidth = (float)spaceBounds.getWidth() * UNIT_SCALE;
                ((Rectangle2D.Float) spaceBounds).width =
                        currentElement.getWidth() / UNIT_SCALE + (float) spaceBounds.getWidth();
                currentElement.setWidth(currentElement.getWidth() + spaceWidth);
            }
            else
            {
                writeTextBlock(arg, spaceBounds);
            }
        }
        // Runs on every path; after a new block it advances by the measured text width.
        LayoutUtils.offsetForward(pageState, (float)spaceBounds.getWidth());
    }

    private String decodeText(String prediction, String encoding) throws UnsupportedEncodingException
    {
        String result = prediction;
        // Unless the encoding is the ISO-8859-1 constant, the text is turned back into bytes with
        // the platform default charset and decoded again in the given encoding. An unknown
        // encoding name throws UnsupportedEncodingException.
        if(encoding != "ISO-8859-1")
        {
            result = new String(prediction.getBytes(), encoding);
        }
        return result;
    }

    private void writeTextBlock(String content, Rectangle2D spaceBounds)
    {
        // The block origin is the cursor shifted back by the font's own x and y offsets.
        Point2D.Float baseOrigin = LayoutUtils.pointAtOffset(pageState,
                -currentFont().getOffsetX(),
                -currentFont().getOffsetY(),
                (float)spaceBounds.getWidth());
        newTextBlock();
        currentElement.setX(baseOrigin.x);
        currentElement.setY(baseOrigin.y);
        // The width is stored multiplied by UNIT_SCALE, but the height is not.
        currentElement.setWidth((float)spaceBounds.getWidth() * UNIT_SCALE);
        currentElement.setHeight((float)spaceBounds.getHeight());
        // The block is appended before its paragraph is attached; it is the same object, so the
        // sheet sees the paragraph once it is added.
        appendElement();
        String output = prepareText(content);
        if(output != null)
        {
            currentText = new Paragraph(output);
            currentText.setFont(currentFont().getTextFont());
            // The pattern is applied to the current color for the text, and the underline flag is
            // copied from the writer's state at this moment.
            currentText.getFont().setColor(rasterCache.applyPattern(currentColor.getColor()));
            currentText.getFont().setUnderline(underline);
            ((TextBlock)currentElement).getParagraphs().add(currentText);
        }
    }
    
    private void appendElement()
    {
        // The marker is a TextBlock with one empty Paragraph flagged as a section start.
        // hasContent always keeps it, and compact drops it only when it ends a sheet with null
        // text.
        if(newSection)
        {
            Paragraph paragraph = new Paragraph();
            TextBlock textObj = new TextBlock();
            textObj.getParagraphs().add(paragraph);
            textObj.setSectionStart(true);
            currentPage.getElements().add(textObj);
            ++objectCount;
            newSection = false;
        }
        currentPage.getElements().add(currentElement);
    }

    /**
     * Creates a new text element rotated like the page state.
     */
    void newTextBlock()
    {
        TextBlock paragraph = new TextBlock();
        currentElement = paragraph;
        // Rotation is set only when non-zero, so unrotated pages keep the block default.
        if(pageState.getRotation() != 0)
            paragraph.setRotation(pageState.getRotation());
    }

    void initPage()
    {
        // Each call adds a new sheet and makes it current, even if the previous sheet is empty;
        // compact removes sheets left without content.
        currentPage = new Sheet();
        pageList.getSheets().add(currentPage);
        if(pageRotation > 1)
            currentPage.setRotation(180f);
        PageRoot document = new PageRoot();
        // The sheet root takes its offsets from the page frame active at the time of the call.
        document.setOffsetY(pageFormat.getOffsetY());
        document.setOffsetX(pageFormat.getOffsetX());
        currentPage.setRoot(document);
    }

    FontSpec currentFont()
    {
        return primaryFontActive ? primaryFont : secondaryFont;
    }

    private String prepareText(String arg)
    {
        return arg;
    }

    void resetElement()
    {
        // Together with newSection, this makes the next append open a new section.
        currentElement = null;
        newSection = true;
        pageState.resetPoints();
    }

    private void clearCurrent(boolean includeElement)
    {
        if(currentText != null && currentElement != null)
        {
        }
        // The paragraph is always closed; the element is cleared only when includeElement is true.
        currentText = null;
        if(includeElement)
        {
            currentElement = null;
        }
    }

    void compact()
    {
        // Sheets and elements are collected first and removed after the loops, so index-based
        // iteration never sees a list shrink.
        List<Sheet> deletions = new ArrayList<Sheet>();
        for(int i = 0; i < pageList.getSheets().size(); ++i)
        {
            Sheet page = pageList.getSheets().get(i);
            if(page.getElements().size() == 0)
            {
                deletions.add(page);
            }
            else
            {
                boolean found = false;
                List<Element> sectionDeletions = new ArrayList<Element>();
                for(int j = 0; j < page.getElements().size(); ++j)
                {
                    Element element = page.getElements().get(j);
                    // hasContent counts section markers as content, so markers survive this pass
                    // and also count toward found.
                    if(!hasContent(element))
                    {
                        sectionDeletions.add(element);
                    }
                    else
                    {
                        found = true;
                    }
                }
                for(Element sectionMark : sectionDeletions)
                {
                    page.getElements().remove(sectionMark);
                }
                // A sheet is dropped here only when no element, marker included, had content.
                if(!found)
                {
                    deletions.add(page);
                }
                if(page.getElements().size() > 0)
                {
                    Element lastElem = page.getElements().get(page.getElements().size() - 1);
                    // A trailing marker whose paragraph text is still null is removed, because
                    // nothing follows it on that sheet.
                    if (lastElem instanceof TextBlock && lastElem.isSectionStart())
                    {
                        Paragraph tm = ((TextBlock)lastElem).getParagraphs().get(0);
                        if (tm.getText() == null)
                        {
                            page.getElements().remove(lastElem);
                        }
                    }
                }
            }
        }
        for(Sheet empty : deletions)
        {
            pageList.getSheets().remove(empty);
        }
    }

    private boolean hasContent(Element element)
    {
        boolean result = false;
        if (element instanceof TextBlock)
        {
            TextBlock textObj = (TextBlock)element;
            // Section markers always count as content here.
            if (textObj.isSectionStart())
            {
                return true;
            }
            if(textObj.getParagraphs().size() != 0)
            {
                for (int i = 0; i < textObj.getParagraphs().size(); i++)
                {
                    Paragraph paragraph = textObj.getParagraphs().get(i);
                    // A paragraph counts when its text is not blank or it is underlined, so
                    // underlined spaces are kept.
                    if (paragraph.getText().trim().length() > 0 ||
                            paragraph.getFont().hasUnderline())
                    {
                        return true;
                    }
                }
            }
            
        }
        else if(element instanceof RasterImage)
        {
            // Raster images always count, whether or not they hold pixels.
            result = true;
        }
        else if(element instanceof Page)
        {
            Page path = (Page)element;
            // A path counts when it has points or subpaths; any other element type yields false.
            result = path.getPoints().size() > 0 || path.getSubpaths().size() > 0;
        }
        return result;
    }
    
    private void advanceTo(float origin, float endPoint, boolean absolute)
    {
        if(!absolute)
        {
            // A relative end is taken as a distance from the origin; for example, origin 100 and
            // end 30 give 130.
            endPoint = origin + endPoint;
        }
        if(origin >= endPoint)
        {
            return;
        }
        // The gap is filled with as many spaces of the active font as spacesForWidth returns,
        // written through writeText so the cursor advances with them.
        writeText(textMeasurer.spacesForWidth(endPoint - origin, currentFont()));
    }

    public Document getPages() {
        return pageList;
    }

    public StyleSetter getReporter() {
        return reporter;
    }

    public FontSpec getFontFor(boolean target)
    {
        // true selects the primary slot and false the secondary one; setFontFor uses the same
        // mapping.
        return target ? primaryFont : secondaryFont;
    }

    public void setFontFor(FontSpec font, boolean target)
    {
        if(target)
            primaryFont = font;
        else
            secondaryFont = font;
    }

    public FontSpec getPrimaryFont()
    {
        return primaryFont;
    }
    public void setPrimaryFont(FontSpec basicFont) {
        this.primaryFont = basicFont;
        // Metrics are measured only when the supplied font has none, so fonts that already carry
        // metrics keep them.
        if(!basicFont.hasMetrics())
            this.primaryFont.setMetrics(textMeasurer.getFontMetrics(this.primaryFont.getFont().getNativeFont()));
    }

    public FontSpec getSecondaryFont() {
        return secondaryFont;
    }

    public void setSecondaryFont(FontSpec overlayFont) {
        this.secondaryFont = overlayFont;
        if(!overlayFont.hasMetrics())
            this.secondaryFont.setMetrics(textMeasurer.getFontMetrics(this.secondaryFont.getFont().getNativeFont()));
    }

    public ColorSpec getColor() {
        return currentColor;
    }

    public void setColor(ColorSpec color)
    {
        // A null color or one equal to the current color is ignored. Otherwise the outgoing object
        // is passed to copySettingsTo before being replaced; pushColor stores references, so
        // stacked entries can be that same object.
        if(color != null && !this.currentColor.equals(color))
        {
            color.copySettingsTo(this.currentColor);
            this.currentColor = color;
        }
    }

    public void selectSavedColor(int index)
    {
        ColorSpec chosen = savedColors.get(index);
        // An unknown index is ignored. Otherwise currentColor becomes a clone, not the stored
        // entry, so later changes do not touch the saved one.
        if(chosen != null)
        {
            chosen.copySettingsTo(currentColor);
            currentColor = (ColorSpec)chosen.clone();
        }
    }

    public void pushColor()
    {
        colorStack.push(currentColor);
    }

    public void popColor()
    {
        // LinkedList.pop throws NoSuchElementException on an empty stack, so the null check only
        // covers null references that were pushed.
        ColorSpec released = colorStack.pop();
        if(released != null)
        {
            released.copySettingsTo(currentColor);
            currentColor = released;
        }
    }

    public void handleColorOp(int tagIndex)
    {
        // Op 0 clears every saved color and resets color and index. Op 1 empties the color stack.
        // Op 2 removes the entry under a non-zero colorIndex and resets the color. Op 6 stores a
        // clone under colorIndex, replacing any entry there. Other ops do nothing.
        switch(tagIndex)
        {
            case 0:
                savedColors.clear();
                currentColor = new ColorSpec(1);
                colorIndex = 0;
                break;
            case 1:
                colorStack.clear();
                break;
            case 2:
                if(colorIndex != 0 && savedColors.containsKey(colorIndex))
                    savedColors.remove(colorIndex);
                currentColor = new ColorSpec(1);
                break;
            case 6:
                ColorSpec saved = (ColorSpec)currentColor.clone();
                savedColors.put(colorIndex, saved);
                break;
            default:
                break;
        }
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public void setTransparentBackground(boolean transparentBackground) {
        this.transparentBackground = transparentBackground;
    }

    public PageFrame getPageFormat() {
        return pageFormat;
    }

    public void setPageFormat(PageFrame pageFormat)
    {
        // The layout switches to the new frame, and a new sheet and section are started for it.
        this.pageFormat = pageFormat;
        pageState.setFont(pageFormat);
        resetElement();
        initPage();
    }

    public int getPageRotation() {
        return pageRotation;
    }
    
    public void setPageRotation(int pageRotation)
    {
        // An unchanged rotation returns early, so no extra sheet is added.
        if(this.pageRotation == pageRotation)
            return;
        this.pageRotation = pageRotation;
        // Keeps the frame id and rebuilds the frame for the new rotation; unlike
        // applyPageSettings, this frame is not scaled by the layout resolution.
        pageFormat = PaperTrayFactory.createPageFormat(
                pageFormat.getId(),
                this.pageRotation);
        pageState.setFont(pageFormat);
        resetElement();
        initPage();
    }

    public void setPaperTray(ApsPaperTray paperTray) {
        this.paperTray = paperTray;
    }

    public ApsPaperTray getPaperTray() {
        return paperTray;
    }

    public void setPrintDirection(int direction)
    {
        pageState.setPrintDirection(direction);
    }

    public void setUnderline(boolean underline)
    {
        this.underline = underline;
    }

    public void setCopies(int copies)
    {
        this.copies = copies;
    }

    public void setPageIndex(int pageIndex)
    {
        this.pageIndex = pageIndex;
    }

    public void setPageSource(int pageSource)
    {
        this.pageSource = pageSource;
    }

    public void setPrintMode()
    {
        printMode = true;
    }

    public void clearPrintMode()
    {
        printMode = false;
    }

    public GridLayout getPageState() {
        return pageState;
    }

    public void setRawData(byte[] data)
    {
        this.rawData = data;
    }

    /**
     * Applies page format settings
     */
    public void applyPageSettings(PageFormatCommand attributes)
    {
        // Negative attribute values mean no change. Orientation is handled before size, so a new
        // page size uses the rotation that was just set.
        boolean pageUpdate = false;
        boolean pageStart = false;
        if(attributes.getOrientation() >= 0 && attributes.getOrientation() != pageRotation)
        {
            pageRotation = attributes.getOrientation();
            pageFormat = PaperTrayFactory.createPageFormat(pageFormat.getId(), pageRotation)
                    .scale(pageState.getResolution());
            pageState.setFont(pageFormat);
            pageStart = pageUpdate = true;
        }
        if(attributes.getPageSize() >= 0 && attributes.getPageSize() != pageFormat.getId())
        {
            pageFormat = PaperTrayFactory.createPageFormat(attributes.getPageSize(), pageRotation)
                    .scale(pageState.getResolution());
            pageState.setFont(pageFormat);
            pageStart = pageUpdate = true;
        }
        if(attributes.getPaperSource() >= 0)
        {
            // The tray is replaced only when the source maps to a tray that differs from the
            // current one.
            ApsPaperTray tray = PaperTrayFactory.forPaperSource(attributes.getPaperSource());
            if(tray != null && !paperTray.equals(tray))
            {
                paperTray = tray;
            }
        }
        // Called after the frame is settled, so the layout sees the final frame; pageUpdate
        // reports whether it changed.
        boolean reset = pageState.applyAttributes(attributes, pageUpdate);
        if(pageStart)
        {
            // At most one sheet is added, even when both orientation and size change.
            initPage();
        }
        if(reset)
        {
            // A reset reported by the layout also clears points and the current element, so later
            // output starts a new section.
            pageState.update();
            pageState.resetPoints();
            resetElement();
        }
    }

    public void setLineSpacing(int linesPerInch)
    {
        // Any pending raster image is finished before the line geometry changes.
        updateElement(false);
        FontMetrics metrics = currentFont().getMetrics();
        // Lines per inch and the active font's height, ascent, descent and line height go to
        // pageState.setRotation together.
        pageState.setRotation(
                linesPerInch,
                metrics.getHeight(),
                metrics.getAscent(),
                metrics.getDescent(),
                currentFont().getLineHeight());
    }

    public void setClipping(boolean active)
    {
        clipActive = active;
        // The reporter is hidden while clipping is active, and moveX pads with spaces during that
        // time.
        reporter.setHidden(active);
    }

    public RasterEncoder getFontState()
    {
        return textState;
    }

    public PathTool getPathState()
    {
        return pathState;
    }

    public LabelLayout getPatternBuilder() {
        return patternBuilder;
    }

    public SoftFontLoader getFontCache() {
        return fontCache;
    }

    public PatternFillState getRasterCache() {
        return rasterCache;
    }

    public void setCommandQueue(CommandQueue<DrawingContext> commandQueue) {
        this.commandQueue = commandQueue;
    }
}
