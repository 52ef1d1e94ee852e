package com.aspose.imaging.fileformats.cdr.objects;

import com.aspose.imaging.fileformats.cdr.types.CdrColor;
import com.aspose.imaging.fileformats.cdr.types.CdrGradient;
import com.aspose.imaging.fileformats.cdr.types.CdrImageFill;
import com.aspose.imaging.system.IDisposable;

/**
 * Stand-in for the imaging library's CorelDRAW fill, written from the calls in 003_com: the fill
 * type (0 none, 1 uniform, 2 gradient, 7/8 two-colour or full-colour pattern, 9/11 bitmap, 10
 * vector pattern), its two colours, gradient, image fill and the document it belongs to.
 */
public class CdrFill implements IDisposable {
    private short fillType;
    private CdrColor color1;
    private CdrColor color2;
    private CdrGradient gradient;
    private CdrImageFill imageFill;
    private CdrDocument document;

    public short getFillType() {
        return fillType;
    }

    public void setFillType(short value) {
        fillType = value;
    }

    public CdrColor getColor1() {
        return color1;
    }

    public void setColor1(CdrColor value) {
        color1 = value;
    }

    public CdrColor getColor2() {
        return color2;
    }

    public void setColor2(CdrColor value) {
        color2 = value;
    }

    public CdrGradient getGradient() {
        return gradient;
    }

    public void setGradient(CdrGradient value) {
        gradient = value;
    }

    public CdrImageFill getImageFill() {
        return imageFill;
    }

    public void setImageFill(CdrImageFill value) {
        imageFill = value;
    }

    public CdrDocument getDocument() {
        return document;
    }

    public void setDocument(CdrDocument value) {
        document = value;
    }

    @Override
    public void dispose() {
    }
}
