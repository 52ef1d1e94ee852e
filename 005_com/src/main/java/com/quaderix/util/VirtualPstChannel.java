/*
 * Presents a file as a read-only seekable channel whose bytes at offsets 0 to 3 always read as the
 * fixed magic signature, whatever the file holds there, while bytes from offset 4 on come from the
 * file unchanged. A FileChannel opened by the constructor holds the only read position, so
 * position(), position(long) and read() all move the same cursor. size() reports the length seen
 * at open time, and write and truncate always throw. A separate static check matches a file's
 * leading bytes against known non-PST signatures, so callers can reject files that the patch would
 * otherwise make look valid.
 */
package com.quaderix.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.StandardOpenOption;

public final class VirtualPstChannel implements SeekableByteChannel
{
    /** The valid PST magic bytes ("!BDN" in ASCII). */
    private static final byte[] VALID_MAGIC = {0x21, 0x42, 0x44, 0x4E};
    /**
     * Number of leading bytes that read() takes from VALID_MAGIC instead of the file, which is 4.
     */
    private static final int    MAGIC_LEN   = VALID_MAGIC.length;

    private final FileChannel delegate;
    /**
     * Captured once in the constructor and never refreshed, so both size() and the end-of-stream
     * test in read() use the length the file had when it was opened.
     */
    private final long           fileSize;

    /**
     * Open a read-only virtual channel over the given PST file.
     *
     * @param originalFile the potentially corrupted PST file
     * @throws IOException if the file is null, does not exist or cannot be opened
     */
    public VirtualPstChannel(File originalFile) throws IOException
    {
        // Rejecting a missing file here keeps the channel from being created at all, so every
        // method can assume delegate is open until close().
        if (originalFile == null || !originalFile.exists())
            throw new IOException("VirtualPstChannel: source file is null or does not exist.");

        this.delegate = FileChannel.open(originalFile.toPath(), StandardOpenOption.READ);
        this.fileSize = delegate.size();

        log("Opened virtual channel for: " + originalFile.getAbsolutePath()
                  + " (" + PstHeaderRepairUtil.formatBytes(fileSize) + ")");
    }

    @Override
    public int read(ByteBuffer dst) throws IOException
    {
        // A buffer with no space returns 0 before the end-of-stream check, matching the
        // SeekableByteChannel contract.
        if (!dst.hasRemaining())
            return 0;

        long pos = delegate.position();
        if (pos >= fileSize)
            return -1;
        int totalRead = 0;

        // 先に マジック領域 (offset 0-3) への読み取りを処理 
        if (pos < MAGIC_LEN && dst.hasRemaining())
        {
            // Serves the part of offsets 0 to 3 that overlaps this read from the constant array.
            // For example, pos=1 with 10 bytes of space gives patchCount=min(3,10)=3 and copies
            // VALID_MAGIC[1..3]. The remaining 7 bytes then come from the file, starting at offset
            // 4.
            int patchStart = (int) pos;
            int patchCount = (int) Math.min(MAGIC_LEN - pos, dst.remaining());
            int patchEnd   = patchStart + patchCount;

            dst.put(VALID_MAGIC, patchStart, patchCount);
            // The delegate's cursor must skip the patched bytes by hand because they were never
            // read from it, so the file read that follows starts at patchEnd and not at pos.
            delegate.position(patchEnd);
            totalRead += patchCount;
            pos = patchEnd;

            log(String.format("  [VirtualPatch] served magic bytes [%d-%d): %s",
                              patchStart, patchEnd,
                              formatMagicSnippet(VALID_MAGIC, patchStart, patchCount)));
        }

        // マジック領域以降は そのままデリゲートから読み取り 
        if (pos >= MAGIC_LEN && dst.hasRemaining() && pos < fileSize)
        {
            // Reads straight into dst, which also moves the delegate's cursor. The real header
            // bytes at offsets 0 to 3 are never returned, because this branch only runs once pos
            // is at or past 4.
            int n = delegate.read(dst);
            if (n > 0)
                totalRead += n;
        }

        // A call that moved no bytes is reported as end of stream (-1) and never as 0.
        return totalRead == 0 ? -1 : totalRead;
    }

    @Override
    public int write(ByteBuffer src) throws IOException
    {
        throw new UnsupportedOperationException(
                "VirtualPstChannel is read-only. Original file must not be modified.");
    }

    @Override
    public long position() throws IOException
    {
        return delegate.position();
    }

    @Override
    public SeekableByteChannel position(long newPosition) throws IOException
    {
        // Seeking goes straight to the delegate, so a later read from any offset below 4 starts
        // serving patched bytes again.
        delegate.position(newPosition);
        return this;
    }

    @Override
    public long size() throws IOException
    {
        return fileSize;
    }

    @Override
    public SeekableByteChannel truncate(long size) throws IOException
    {
        throw new UnsupportedOperationException(
                "VirtualPstChannel is read-only. Original file must not be modified.");
    }

    @Override
    public boolean isOpen()
    {
        return delegate.isOpen();
    }

    @Override
    public void close() throws IOException
    {
        // Only the read-only delegate is released, so the file on disk is left as it was.
        delegate.close();
        log("Virtual channel closed. Original file was NOT modified.");
    }

    /**
     * シグネチャベースの非 PST ファイル検出（フェイルセーフ）。
     * <pre>
     * VirtualPstChannel は任意のバイト列にマジックバイトを仮想パッチするため、
     * PDF/ZIP/JPEG/MP3 等の非 PST ファイルもライブラリ内部で誤検出される。
     * 本メソッドはファイルのバイトシグネチャを照合し、
     * 既知の非 PST 形式に一致するファイルを true として返す。
     * 判定できない場合は false を返し、従来の VirtualPstChannel 経由フォールバックを継続する。
     * </pre>
     *
     * @param file 判定対象ファイル
     * @return 非PST ファイルと確定できる場合は true、それ以外は false
     */
    public static boolean isLikelyNotRealPst(File file) {
        // Any failure in here is swallowed and the method returns false, including a null file, an
        // unreadable file or a failed read. Callers therefore treat an unknown result as "may be a
        // PST".
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            byte[] magic = new byte[16];
            int n = raf.read(magic);
            // Files shorter than 4 bytes can't be matched by these rules, so they fall through as
            // not proven non-PST.
            if (n < 4) return false;
            int b0 = magic[0] & 0xFF, b1 = magic[1] & 0xFF, b2 = magic[2] & 0xFF, b3 = magic[3] & 0xFF;
            if (b0 == 0x50 && b1 == 0x4B) return true;                           // PK ZIP
            if (b0 == 0x4D && b1 == 0x5A) return true;                           // MZ PE
            if (b0 == 0x25 && b1 == 0x50 && b2 == 0x44 && b3 == 0x46) return true; // %PDF
            if (b0 == 0xD0 && b1 == 0xCF && b2 == 0x11 && b3 == 0xE0) return true; // OLE2
            if (b0 == 0x52 && b1 == 0x61 && b2 == 0x72 && b3 == 0x21) return true; // Rar!
            if (b0 == 0x37 && b1 == 0x7A && b2 == 0xBC && b3 == 0xAF) return true; // 7zip
            if (b0 == 0x1F && b1 == 0x8B) return true;                           // GZIP
            if (b0 == 0x42 && b1 == 0x5A && b2 == 0x68) return true;             // BZip2
            if (b0 == 0xFD && b1 == 0x37 && b2 == 0x7A && b3 == 0x58) return true; // XZ
            if (b0 == 0x89 && b1 == 0x50 && b2 == 0x4E && b3 == 0x47) return true; // PNG
            if (b0 == 0xFF && b1 == 0xD8 && b2 == 0xFF) return true;             // JPEG
            if (b0 == 0x47 && b1 == 0x49 && b2 == 0x46 && b3 == 0x38) return true; // GIF8
            if (b0 == 0x42 && b1 == 0x4D) return true;                           // BM BMP
            if (b0 == 0x49 && b1 == 0x49 && b2 == 0x2A && b3 == 0x00) return true; // TIFF LE
            if (b0 == 0x4D && b1 == 0x4D && b2 == 0x00 && b3 == 0x2A) return true; // TIFF BE
            if (b0 == 0x52 && b1 == 0x49 && b2 == 0x46 && b3 == 0x46) return true; // RIFF(AVI/WAV)
            // The ftyp test reads bytes 4 to 7, so it only runs when at least 8 bytes came back.
            if (n >= 8) {
                int f4 = magic[4] & 0xFF, f5 = magic[5] & 0xFF, f6 = magic[6] & 0xFF, f7 = magic[7] & 0xFF;
                if (f4 == 0x66 && f5 == 0x74 && f6 == 0x79 && f7 == 0x70) return true; // ftyp MP4
            }
            if (b0 == 0x1A && b1 == 0x45 && b2 == 0xDF && b3 == 0xA3) return true; // MKV/WebM EBML
            if (b0 == 0x46 && b1 == 0x4C && b2 == 0x56 && b3 == 0x01) return true; // FLV
            if (b0 == 0x49 && b1 == 0x44 && b2 == 0x33) return true;             // ID3 MP3
            if (b0 == 0xFF && (b1 == 0xFB || b1 == 0xF3 || b1 == 0xF2)) return true; // MPEG audio
            if (b0 == 0x66 && b1 == 0x4C && b2 == 0x61 && b3 == 0x43) return true; // fLaC
            if (b0 == 0x4F && b1 == 0x67 && b2 == 0x67 && b3 == 0x53) return true; // OggS
            if (b0 == 0x53 && b1 == 0x51 && b2 == 0x4C && b3 == 0x69) return true; // SQLite
            if (b0 == 0x7F && b1 == 0x45 && b2 == 0x4C && b3 == 0x46) return true; // ELF
            if ((b0 == 0xCF || b0 == 0xCE) && b1 == 0xFA && b2 == 0xED && b3 == 0xFE) return true; // Mach-O
            if (b0 == 0x64 && b1 == 0x65 && b2 == 0x78 && b3 == 0x0A) return true; // DEX
            if (b0 == 0x00 && b1 == 0x61 && b2 == 0x73 && b3 == 0x6D) return true; // WASM
            if (b0 == 0x2D && b1 == 0x6C && b2 == 0x68) return true;             // LHA/LZH
            if (b0 == 0x4D && b1 == 0x53 && b2 == 0x43 && b3 == 0x46) return true; // MSCF CAB
            if (b0 == '<') return true;                                            // XML/HTML
            if (b0 == 0xEF && b1 == 0xBB && b2 == 0xBF && b3 == 0x3C) return true; // UTF-8 BOM + XML/HTML
            // ISO 9660: "CD001" at offset 0x8001
            if (file.length() > 32774L) {
                try {
                    // The check needs offsets 0x8001 to 0x8005, so the file must be longer than
                    // 0x8001+5 = 32774 bytes. If seeking or reading fails, it is ignored and the
                    // checks continue.
                    raf.seek(0x8001L);
                    byte[] iso = new byte[5];
                    if (raf.read(iso) == 5 && iso[0] == 0x43 && iso[1] == 0x44
                            && iso[2] == 0x30 && iso[3] == 0x30 && iso[4] == 0x31) return true;
                } catch (Exception ignore) {}
            }
            // TAR: "ustar" at offset 257
            if (file.length() > 262L) {
                try {
                    // The marker takes bytes 257 to 261, so the guard requires a length above
                    // 257+5 = 262.
                    raf.seek(257L);
                    byte[] tar = new byte[5];
                    if (raf.read(tar) == 5 && tar[0] == 0x75 && tar[1] == 0x73 && tar[2] == 0x74
                            && tar[3] == 0x61 && tar[4] == 0x72) return true;
                } catch (Exception ignore) {}
            }
        } catch (Exception ignore) {}
        // Returned when no signature matched or an error occurred, meaning the file could not be
        // proven to be something other than a PST.
        return false;
    }

    /**
     * Renders count bytes from offset as space-separated two-digit uppercase hex, such as "0x21
     * 0x42" for offset 0 and count 2, for the patch log line.
     */
    private static String formatMagicSnippet(byte[] magic, int offset, int count)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + count; i++)
        {
            if (sb.length() > 0)
                sb.append(' ');
            sb.append(String.format("0x%02X", magic[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Every message goes to standard output with a fixed class prefix.
     */
    private static void log(String msg)
    {
        System.out.println("[VirtualPstChannel] " + msg);
    }
}
