/*
 * Scans the header segments of JPEG bytes up to the first start-of-frame marker, collecting image
 * size, component count, resolution and an embedded colour profile into public fields. The
 * constructor runs parseJpeg once and stores its negated result in failed, so callers should check
 * failed before reading the other fields. parseJpeg walks the markers in stream order. It reads
 * APP0 (only when it comes first), APP14, APP2 and APP13 for metadata, skips other segments by
 * their length, and stops at a baseline, extended or progressive frame header. ICC pieces gathered
 * during the walk are joined into one profile after the stream is closed.
 */
package org.wellarel.html.doc.view;

import java.awt.color.ICC_Profile;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class JpegHeaderReader {
    /**
     * Start-of-frame codes (the byte after 0xFF) whose frame header is read for dimensions;
     * classifyMarker checks this list before the others.
     */
    public static final int[] sofMarkers = {0xc0, 0xc1, 0xc2};

    public static final int[] unsupportedMarkers = {0xc3, 0xc5, 0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xcb, 0xcd, 0xce, 0xcf};
    /**
     * Markers that carry no length field, so the walk steps past them without skipping a payload.
     */
    public static final int[] rstMarkers = {0xd0, 0xd1, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0x01};

    public static final byte[] jfifId = {0x4a, 0x46, 0x49, 0x46, 0x00};
    public static final byte[] photoshopId = {0x38, 0x42, 0x49, 0x4d, 0x03, (byte) 0xed};

    private byte[] data;

    /**
     * Set in the constructor to true when the data lacks the SOI marker or ends before a frame
     * header. It is also set when the frame type is in unsupportedMarkers, the precision is not 8
     * bits, a JFIF identifier is cut short, or an APP14, APP2 or APP13 length is below 2.
     */
    public boolean failed;
    public int width;
    public int height;
    public int numComponents;
    public int precision;
    /**
     * Dots per inch; stays 0 when neither a JFIF nor a Photoshop resolution is found.
     */
    public int dpiX;
    public int dpiY;
    public boolean adobe;
    public ICC_Profile iccProfile;
    /**
     * ICC segments indexed by sequence number minus one, sized from the count in the first ICC
     * segment seen, and cleared once parsing ends.
     */
    private byte[][] iccChunks;

    public JpegHeaderReader(byte[] data) throws IOException {
        this.data = data;
        failed = !parseJpeg();
    }

    /**
     * Big-endian 16-bit value as used by segment lengths; at end of data both reads give -1, so
     * the result is (-1 << 8) + -1 = -257 and the callers' length checks go negative.
     */
    private static final int readUInt16(InputStream in) throws IOException {
        return (in.read() << 8) + in.read();
    }

    // 0: supported start of frame, 1: unsupported start of frame, 2: marker without a length, -1: any other marker
    private static final int classifyMarker(int marker) {
        for (int i = 0; i < sofMarkers.length; i++) {
            if (marker == sofMarkers[i]) return 0;
        }

        for (int i = 0; i < rstMarkers.length; i++) {
            if (marker == rstMarkers[i]) return 2;
        }

        for (int i = 0; i < unsupportedMarkers.length; i++) {
            if (marker == unsupportedMarkers[i]) return 1;
        }

        return -1;
    }

    private boolean parseJpeg() throws IOException {
        InputStream in = null;

        try {
            in = new ByteArrayInputStream(data);

            // Every JPEG starts with the SOI marker 0xFF 0xD8; anything else is rejected before
            // any field is set.
            if (in.read() != 0xff || in.read() != 0xd8) return false;

            // a JFIF APP0 segment is only accepted before any other marker
            boolean firstMarker = true;

            while (true) {
                int marker = 0;

                // Bytes other than 0xFF between segments are read and dropped, so only the end of
                // data stops the walk.
                int trash = in.read();
                if (trash < 0) return false;

                if (trash == 0xff) {
                    marker = in.read();
                    // APP0 is treated as JFIF only as the very first marker; a later APP0 falls
                    // through to the generic length skip below.
                    if (firstMarker && marker == 0xe0) {
                        firstMarker = false;
                        int length = readUInt16(in);
                        // A segment shorter than 16 bytes cannot hold the identifier and density
                        // fields read below, so it is skipped whole.
                        if (length < 16) {
                            skipFully(in, length - 2);
                            continue;
                        }
                        byte[] id = new byte[jfifId.length];
                        if (in.read(id) != id.length) return false;
                        boolean isJfif = true;
                        for (int i = 0; i < id.length; i++) {
                            if (id[i] != jfifId[i]) {
                                isJfif = false;
                                break;
                            }
                        }
                        if (!isJfif) {
                            skipFully(in, length - 2 - id.length);
                            continue;
                        }
                        // After the identifier come 2 version bytes (skipped), 1 unit byte and two
                        // 16-bit densities, 7 bytes in all, which the final skip subtracts.
                        skipFully(in, 2);
                        int units = in.read();
                        int xDensity = readUInt16(in);
                        int yDensity = readUInt16(in);
                        if (units == 1) {
                            dpiX = xDensity;
                            dpiY = yDensity;
                        } else if (units == 2) {
                            dpiX = (int) (xDensity * 2.54f + 0.5f);
                            dpiY = (int) (yDensity * 2.54f + 0.5f);
                        }
                        skipFully(in, length - 2 - id.length - 7);
                        continue;
                    } else if (marker == 0xee) {
                        // The APP14 payload is read in full to keep the stream aligned; only the
                        // leading tag matters, and it sets adobe.
                        int length = readUInt16(in) - 2;
                        if (length < 0) return false;
                        byte[] chunk = new byte[length];
                        for (int i = 0; i < length; i++) chunk[i] = (byte) in.read();
                        if (chunk.length >= 12 && new String(chunk, 0, 5, "ISO-8859-1").equals("Adobe"))
                            adobe = true;
                        continue;
                    } else if (marker == 0xe2) {
                        int length = readUInt16(in) - 2;
                        if (length < 0) return false;
                        byte[] chunk = new byte[length];
                        for (int i = 0; i < length; i++) chunk[i] = (byte) in.read();
                        // The ICC tag takes 11 characters plus one byte, then index 12 holds the
                        // 1-based sequence number and 13 the total count, so profile bytes start
                        // at 14. Zeros are raised to 1, and a sequence number beyond the array
                        // drops the segment.
                        if (chunk.length >= 14
                                && new String(chunk, 0, 11, "ISO-8859-1").equals("ICC_PROFILE")) {
                            int c = (chunk[12] & 0xFF);
                            int cn = (chunk[13] & 0xFF);
                            if (c < 1)
                                c = 1;
                            if (cn < 1)
                                cn = 1;
                            if (iccChunks == null)
                                iccChunks = new byte[cn][];
                            if (c <= iccChunks.length)
                                iccChunks[c - 1] = chunk;
                        }
                        continue;
                    } else if (marker == 0xed) {
                        int length = readUInt16(in) - 2;
                        if (length < 0) return false;
                        byte[] chunk = new byte[length];
                        for (int i = 0; i < length; i++) chunk[i] = (byte) in.read();
                        boolean isP = false;
                        int pos = 0;
                        // If photoshopId is not found, pos ends at length - 6 and the += below
                        // makes it length, so the guard fails and nothing is read.
                        for (pos = 0; pos < length - photoshopId.length; pos++) {
                            isP = true;
                            for (int j = 0; j < photoshopId.length; j++)
                                if (chunk[pos + j] != photoshopId[j]) {
                                    isP = false;
                                    break;
                                }

                            if (isP) break;
                        }

                        pos += photoshopId.length;
                        if (pos < length - photoshopId.length) {
                            // Skips a length-prefixed name: its length byte plus one, rounded up
                            // to even, so length 0 skips 2 bytes and length 3 skips 4.
                            byte count = (byte) (chunk[pos] + 1);
                            if (count % 2 == 1) count++;
                            pos += count;
                            // Needs a 4-byte size of 16. It then reads a 16-bit x and its unit,
                            // then y and its unit, skipping two bytes after x, after the x unit
                            // and after y.
                            if (pos >= 0 && pos + 18 <= length
                                    && ((chunk[pos] << 24) + (chunk[pos + 1] << 16) + (chunk[pos + 2] << 8) + (chunk[pos + 3])) == 0x0000000000000010L) {
                                pos += 4;
                                int x = ((chunk[pos] & 0xff) << 8) + (chunk[pos + 1] & 0xff);
                                pos += 2;
                                pos += 2;
                                int ux = (chunk[pos] << 8) + (chunk[pos + 1]);
                                pos += 2;
                                pos += 2;
                                int y = ((chunk[pos] & 0xff) << 8) + (chunk[pos + 1] & 0xff);
                                pos += 2;
                                pos += 2;
                                int uy = (chunk[pos] << 8) + (chunk[pos + 1]);

                                // Unit 1 is per inch and 2 per centimetre, converted as for JFIF.
                                // The value is written only while dpiX is still 0, so a JFIF
                                // resolution takes precedence.
                                if (ux == 1 || ux == 2) {
                                    if (ux == 2)
                                        x = (int) (2.54f * x + 0.5f);
                                    if (dpiX == 0 || dpiX == x)
                                        dpiX = x;
                                }
                                if (uy == 1 || uy == 2) {
                                    if (uy == 2)
                                        y = (int) (2.54f * y + 0.5f);
                                    if (dpiY == 0 || dpiY == y)
                                        dpiY = y;
                                }
                            }
                        }
                        continue;
                    }

                    // Any other marker closes the window in which APP0 counts as JFIF.
                    firstMarker = false;

                    int hit = classifyMarker(marker);

                    if (hit == 0) {
                        // The frame header skips its 2-byte length, requires 8-bit precision, and
                        // then gives height before width and the component count. The walk stops
                        // here, so later segments are never read.
                        skipFully(in, 2);
                        if (in.read() != 8) return false;
                        height = readUInt16(in);
                        width = readUInt16(in);
                        numComponents = in.read();
                        precision = 8;
                        break;
                    } else if (hit == 1) {
                        return false;
                    } else if (hit != 2) {
                        // Other segments are skipped by their length, which includes its own two
                        // bytes.
                        int length = readUInt16(in);
                        skipFully(in, length - 2);
                    }

                    continue;
                }
            }
        } finally {
            if (in != null) in.close();
        }

        // The profile is joined only when every slot up to the count was filled; one missing
        // segment discards it all. Segments of 100 and 50 bytes give 86 + 36 = 122 profile bytes.
        if (iccChunks != null) {
            int totalLength = 0;
            for (int k = 0; k < iccChunks.length; k++) {
                if (iccChunks[k] == null) {
                    iccChunks = null;
                    return true;
                }

                int length = iccChunks[k].length - 14;
                totalLength += length;
            }

            byte[] iccData = new byte[totalLength];
            int copied = 0;
            for (int k = 0; k < iccChunks.length; k++) {
                System.arraycopy(iccChunks[k], 14, iccData, copied, iccChunks[k].length - 14);
                copied += iccChunks[k].length - 14;
            }

            try {
                // getInstance throws IllegalArgumentException for bytes that are not a valid
                // profile, which leaves iccProfile null.
                ICC_Profile icc_profile = ICC_Profile.getInstance(iccData);
                setIccProfile(icc_profile);
            } catch (IllegalArgumentException e) {
                // an invalid embedded profile is ignored
            }

            iccChunks = null;
        }

        return true;
    }

    public void setIccProfile(ICC_Profile icc_Profile) {
        iccProfile = icc_Profile;
    }

    /**
     * Stops once n bytes are gone or skip returns 0 or less, which for this array stream means end
     * of data; an n of zero or below does nothing.
     */
    public void skipFully(InputStream in, int n) throws IOException {
        while (n > 0) {
            long x = in.skip(n);
            if (x <= 0) break;
            n -= x;
        }
    }
}
