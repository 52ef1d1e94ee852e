package aspose.pcl.document;

import java.util.ArrayList;
import java.util.List;

/**
 * A block of text on a sheet. A block holding one empty paragraph and flagged as a section start
 * marks where a new section of the page begins.
 */
public class TextBlock extends Element
{
    private List<Paragraph> paragraphs = new ArrayList<Paragraph>();
    private boolean sectionStart;
    private int rotation;

    public List<Paragraph> getParagraphs()
    {
        return paragraphs;
    }

    @Override
    public boolean isSectionStart()
    {
        return sectionStart;
    }

    public void setSectionStart(boolean sectionStart)
    {
        this.sectionStart = sectionStart;
    }

    public int getRotation()
    {
        return rotation;
    }

    public void setRotation(int rotation)
    {
        this.rotation = rotation;
    }

    @Override
    public Object clone()
    {
        TextBlock copy = (TextBlock) super.clone();
        copy.paragraphs = new ArrayList<Paragraph>(paragraphs);
        return copy;
    }
}
