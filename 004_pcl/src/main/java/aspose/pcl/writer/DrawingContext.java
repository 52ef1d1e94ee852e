/*
 * Declares the state that PCL and HP-GL/2 commands run against, in five groups: cursor and text,
 * fonts, page, raster with patterns and colour, and HP-GL/2 plotting. The abstract methods are
 * what an implementing writer supplies. Each default method only forwards to them under the name a
 * command uses, so the interface holds no state of its own. Several names reach one object, so a
 * change made through one name is seen through all the others.
 */
package aspose.pcl.writer;

import aspose.pcl.color.ColorSpec;
import aspose.pcl.command.layout.PageFormatCommand;
import aspose.pcl.document.FontSpec;
import aspose.pcl.font.codec.SoftFontLoader;
import aspose.pcl.model.GridLayout;
import aspose.pcl.model.LabelLayout;
import aspose.pcl.model.PageFrame;
import aspose.pcl.model.PatternType;
import aspose.pcl.model.RasterEncoder;
import aspose.pcl.raster.PatternFillState;
import aspose.pcl.render.StyleSetter;
import aspose.pcl.vector.DrawingTool;

import com.aspose.foundation.rendering.ApsPaperTray;

/**
 * The state the commands run against. The writer's own members are declared first; the commands
 * reach several of them under other names, which the default methods below map onto them.
 */
public interface DrawingContext
{
    // cursor and text
    void moveX(float deltaX, boolean absolute);

    void moveY(float deltaY, boolean absolute);

    void advanceLine();

    void advanceHalfLine();

    void resetCursor();

    void flushText();

    void formFeed();

    void resetFont();

    /**
     * Paired with popPosition; the commands reach both through pushCursorPosition and
     * popCursorPosition.
     */
    void pushPosition();

    void popPosition();

    void setUnderline(boolean underline);

    // fonts
    void usePrimaryFont();

    void useSecondaryFont();

    boolean isPrimaryFont();

    /**
     * Called by applyFont only when the font whose selection changed is the one in use, with true
     * for the primary font.
     */
    void onFlushed(boolean remainder);

    /**
     * True selects the primary font; resolveFont and getFontSpec both end up here.
     */
    FontSpec getFontFor(boolean target);

    FontSpec getPrimaryFont();

    void setPrimaryFont(FontSpec font);

    /**
     * The secondary font is what the commands call the saved font (getSavedFont and setSavedFont).
     */
    FontSpec getSecondaryFont();

    void setSecondaryFont(FontSpec font);

    StyleSetter getReporter();

    SoftFontLoader getFontCache();

    // page
    GridLayout getPageState();

    PageFrame getPageFormat();

    void setPageFormat(PageFrame pageFormat);

    void setPageRotation(int pageRotation);

    void applyPageSettings(PageFormatCommand attributes);

    ApsPaperTray getPaperTray();

    void setPaperTray(ApsPaperTray paperTray);

    void setPrintDirection(int direction);

    void setLineSpacing(int linesPerInch);

    void setCopies(int copies);

    void setPageIndex(int index);

    void setPageSource(int source);

    void setPrintMode();

    void clearPrintMode();

    void setRawData(byte[] data);

    // raster, patterns and colour
    RasterEncoder getFontState();

    void beginElement(int startY);

    void updateElement(boolean finalState);

    void drawPattern(PatternType type);

    /**
     * One object behind three command names: getPatternManager, getShading and getResources.
     */
    PatternFillState getRasterCache();

    LabelLayout getPatternBuilder();

    ColorSpec getColor();

    void setColor(ColorSpec color);

    void setTransparentBackground(boolean transparentBackground);

    // HP-GL/2
    DrawingTool getPathState();

    void beginPage(int pageRotation);

    void emitPageSetup(boolean lineBreak);

    // The names the commands use

    default void moveHorizontal(float delta, boolean absolute)
    {
        moveX(delta, absolute);
    }

    default void moveVertical(float delta, boolean absolute)
    {
        moveY(delta, absolute);
    }

    default void halfLineFeed()
    {
        advanceHalfLine();
    }

    default void pushCursorPosition()
    {
        pushPosition();
    }

    default void popCursorPosition()
    {
        popPosition();
    }

    default GridLayout getLayout()
    {
        return getPageState();
    }

    default GridLayout getState()
    {
        return getPageState();
    }

    /**
     * The frame comes from the page state's getFont, not from getPageFormat.
     */
    default PageFrame getPage()
    {
        return getPageState().getFont();
    }

    /**
     * Rotation is routed to the print direction, while setOrientation below is routed to the page
     * rotation.
     */
    default void setRotation(int rotation)
    {
        setPrintDirection(rotation);
    }

    default void setOrientation(int orientation)
    {
        setPageRotation(orientation);
    }

    default void applyPageFormat(PageFormatCommand attributes)
    {
        applyPageSettings(attributes);
    }

    default ApsPaperTray getPaperSettings()
    {
        return getPaperTray();
    }

    default void printData(byte[] data)
    {
        setRawData(data);
    }

    default FontSpec resolveFont(boolean primary)
    {
        return getFontFor(primary);
    }

    /**
     * Installs the font through the setter that also measures it.
     */
    default void setFont(FontSpec font, boolean primary)
    {
        if (primary)
            setPrimaryFont(font);
        else
            setSecondaryFont(font);
    }

    /**
     * Reapplies the primary or the secondary font after its selection changed; the change takes
     * effect at once only when that font is the one in use.
     */
    default void applyFont(boolean primary)
    {
        // Example: the secondary font's selection changes (primary false) while the primary font
        // is in use (isPrimaryFont true); the values differ, so onFlushed is not called and
        // nothing is reapplied.
        if (primary == isPrimaryFont())
            onFlushed(primary);
    }

    default boolean usesCurrentFont()
    {
        return isPrimaryFont();
    }

    /**
     * Always the primary font, even while isPrimaryFont is false; getCurrentFontIndex is what
     * tells which font is in use.
     */
    default FontSpec getCurrentFont()
    {
        return getPrimaryFont();
    }

    default void setCurrentFont(FontSpec font)
    {
        setPrimaryFont(font);
    }

    default FontSpec getSavedFont()
    {
        return getSecondaryFont();
    }

    default void setSavedFont(FontSpec font)
    {
        setSecondaryFont(font);
    }

    /**
     * 0 while the primary font is in use, 1 for the secondary.
     */
    default int getCurrentFontIndex()
    {
        return isPrimaryFont() ? 0 : 1;
    }

    /**
     * Index 0 gives the primary font, and any other index, not only 1, gives the secondary.
     */
    default FontSpec getFontSpec(int index)
    {
        return getFontFor(index == 0);
    }

    default StyleSetter getFontSelection()
    {
        return getReporter();
    }

    default SoftFontLoader getFontManager()
    {
        return getFontCache();
    }

    /**
     * The same cache that getFontManager and getFontCache return.
     */
    default SoftFontLoader getFonts()
    {
        return getFontCache();
    }

    default RasterEncoder getTextState()
    {
        return getFontState();
    }

    default void setRowAlign(int startY)
    {
        // Starts an element at the given row; setRowFlag then passes the final-state flag to
        // updateElement.
        beginElement(startY);
    }

    default void setRowFlag(boolean finalState)
    {
        updateElement(finalState);
    }

    default void setPattern(PatternType type)
    {
        drawPattern(type);
    }

    default PatternFillState getPatternManager()
    {
        return getRasterCache();
    }

    default PatternFillState getShading()
    {
        return getRasterCache();
    }

    default PatternFillState getResources()
    {
        return getRasterCache();
    }

    default LabelLayout getPosition()
    {
        // Returns the label layout that getPatternBuilder gives.
        return getPatternBuilder();
    }

    default ColorSpec getColorState()
    {
        return getColor();
    }

    default void setColorSpec(ColorSpec color)
    {
        setColor(color);
    }

    default void setSourceTransparent(boolean transparent)
    {
        setTransparentBackground(transparent);
    }

    default DrawingTool getPlotter()
    {
        return getPathState();
    }
}
