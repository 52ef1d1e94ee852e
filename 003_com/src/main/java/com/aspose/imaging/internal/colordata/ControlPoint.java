/*
 * Holds one control point of a shape: two 16-bit fields, five 32-bit coordinates and two flags,
 * each with a plain getter and setter and no validation. writeTo serializes them in that fixed
 * order through BitConverter, with the flags as single bytes.
 */
package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.Exceptions.ArgumentNullException;
import com.aspose.imaging.internal.bits.BitConverter;

public class ControlPoint
{
    public short getKind()
    {
        return kind;
    }

    public void setKind(short value)
    {
        kind = value;
    }

    private short kind;

    public short getSelector()
    {
        return selector;
    }

    public void setSelector(short value)
    {
        selector = value;
    }

    private short selector;

    public int getCoordA()
    {
        return coordA;
    }

    public void setCoordA(int value)
    {
        coordA = value;
    }

    private int coordA;

    public int getCoordB()
    {
        return coordB;
    }

    public void setCoordB(int value)
    {
        coordB = value;
    }

    private int coordB;

    public int getCoordC()
    {
        return coordC;
    }

    public void setCoordC(int value)
    {
        coordC = value;
    }

    private int coordC;

    public int getCoordD()
    {
        return coordD;
    }

    public void setCoordD(int value)
    {
        coordD = value;
    }

    private int coordD;

    public int getCoordE()
    {
        return coordE;
    }

    public void setCoordE(int value)
    {
        coordE = value;
    }

    private int coordE;

    public boolean isLinked()
    {
        return linked;
    }

    public void setLinked(boolean value)
    {
        linked = value;
    }

    private boolean linked;

    public boolean isSmooth()
    {
        return smooth;
    }

    public void setSmooth(boolean value)
    {
        smooth = value;
    }

    private boolean smooth;

    /**
     * Emits 26 bytes per point: kind and selector at 2 bytes each, coordA through coordE at 4
     * bytes each (20), then linked and smooth as one byte each. ShapeDescriptor.getDataSize counts
     * exactly 26 per control point, so adding or widening a field here must be mirrored there.
     */
    public void writeTo(StreamContainer streamContainer, int type)
    {
        // A null container is rejected before anything is written, so a failed call leaves no
        // partial output.
        if (streamContainer == null)
        {
            throw new ArgumentNullException("streamContainer");
        }

        streamContainer.write(BitConverter.getBytes(this.getKind()));
        streamContainer.write(BitConverter.getBytes(this.getSelector()));
        streamContainer.write(BitConverter.getBytes(this.getCoordA()));
        streamContainer.write(BitConverter.getBytes(this.getCoordB()));
        streamContainer.write(BitConverter.getBytes(this.getCoordC()));
        streamContainer.write(BitConverter.getBytes(this.getCoordD()));
        streamContainer.write(BitConverter.getBytes(this.getCoordE()));

        // Booleans go out as a single byte, 1 for true and 0 for false.
        streamContainer.writeByte(this.isLinked() ? (byte) 1 : (byte) 0);
        streamContainer.writeByte(this.isSmooth() ? (byte) 1 : (byte) 0);
    }
}
