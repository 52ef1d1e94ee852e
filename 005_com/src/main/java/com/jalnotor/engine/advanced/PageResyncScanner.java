package com.jalnotor.engine.advanced;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CancellationException;

/**
 * PageResyncScanner is responsible for finding likely PST OST pages in damaged or shifted files.
 *
 * Why this class exists:
 * PST OST documents can be partially corrupted.
 * Sometimes the file is only shifted at some point.
 * Sometimes header area is damaged.
 * Sometimes a region in the middle contains usable pages mixed with broken areas.
 * So instead of trusting one exact offset, this scanner walks the file and checks every
 * plausible 512 byte aligned page offset.
 * It also scans for shifted alignment areas.
 * For example if normal page reading fails at offset 0 but good looking pages begin at offset 7,
 * this scanner detects that case.
 *
 * What this class does not do:
 * It does not reconstruct pages.
 * It does not use external libraries.
 * It only returns evidence.
 */
public class PageResyncScanner {

    private final PageTrailerValidator validator;

    public PageResyncScanner() {
        this.validator = new PageTrailerValidator();
    }

    public PageResyncScanner(PageTrailerValidator validator) {
        this.validator = validator == null ? new PageTrailerValidator() : validator;
    }

    /**
     * Scans the whole file. Candidates come back deduplicated by offset. A missing file, a file
     * shorter than one page or an IOException gives an empty list.
     */
    public List<PageCandidate> scan(File pstFile) {
        return scan(pstFile, -1L, null);
    }

    public List<PageCandidate> scan(File pstFile, long logicalLength) {
        return scan(pstFile, logicalLength, null);
    }

    public List<PageCandidate> scan(File pstFile, Runnable stopCheck) {
        return scan(pstFile, -1L, stopCheck);
    }

    /**
     * logicalLength limits the scan to the first logicalLength bytes when it is positive. Zero or
     * a negative value means the full file length.
     */
    public List<PageCandidate> scan(File pstFile, long logicalLength, Runnable stopCheck) {
        checkStop(stopCheck);

        if (pstFile == null || !pstFile.exists() || pstFile.length() < PageTrailerValidator.PAGE_SIZE) {
            return Collections.emptyList();
        }

        try (RandomAccessFile raf = new RandomAccessFile(pstFile, "r")) {
            long fileLength = raf.length();
            long effectiveEnd = logicalLength > 0 ? Math.min(fileLength, logicalLength) : fileLength;

            if (effectiveEnd < PageTrailerValidator.PAGE_SIZE) {
                return Collections.emptyList();
            }
            return scanWindow(raf, 0L, effectiveEnd, stopCheck);
        } catch (CancellationException ex) {
            throw ex;
        } catch (IOException e) {
            System.out.println("PageResyncScanner scan failed: " + e.getMessage());
            return Collections.emptyList();
        }
    }

    public List<PageCandidate> scanTailForFooterDamage(File pstFile) {
        return scanTailForFooterDamage(pstFile, -1L, null);
    }

    public List<PageCandidate> scanTailForFooterDamage(File pstFile, long logicalLength) {
        return scanTailForFooterDamage(pstFile, logicalLength, null);
    }

    public List<PageCandidate> scanTailForFooterDamage(File pstFile, Runnable stopCheck) {
        return scanTailForFooterDamage(pstFile, -1L, stopCheck);
    }

    /**
     * Scans the tail of the file (around and after the last 32768 bytes) for likely
     * recoverable pages and returns deduplicated candidates.
     */
    public List<PageCandidate> scanTailForFooterDamage(File pstFile, long logicalLength, Runnable stopCheck) {
        checkStop(stopCheck);

        if (pstFile == null || !pstFile.exists()) {
            return Collections.emptyList();
        }

        try (RandomAccessFile raf = new RandomAccessFile(pstFile, "r")) {
            long fileLength = raf.length();
            long effectiveEnd = logicalLength > 0 ? Math.min(fileLength, logicalLength) : fileLength;
            // Example: effectiveEnd 1,000,000 gives tailStart 967,232. Files under 32768 bytes
            // clamp tailStart to 0.
            long tailStart = Math.max(0L, effectiveEnd - 32768L);

            List<PageCandidate> tailCandidates = new ArrayList<>();
            // Byte-by-byte scan of tailStart plus or minus 4096, which is 963,136 to 971,328 in
            // the example. For files under 4096 bytes the radius shrinks to effectiveEnd.
            tailCandidates.addAll(scanNearOffset(raf, tailStart, (int) Math.min(4096L, effectiveEnd), stopCheck));
            checkStop(stopCheck);
            // Shifts 1 to 64 from tailStart to the end. The aligned pass below covers the file's
            // 512 grid from tailStart to the end.
            tailCandidates.addAll(scanShiftedRegion(raf, tailStart, effectiveEnd, 64, stopCheck));
            tailCandidates.addAll(scanAligned(raf, tailStart, effectiveEnd, stopCheck));
            return deduplicateAndSort(tailCandidates);
        } catch (CancellationException ex) {
            throw ex;
        } catch (IOException e) {
            System.out.println("PageResyncScanner tail scan failed: " + e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * Scans a byte range inside an already opened file.
     *
     * It avoids reopening the file; the file pointer is moved while reading.
     *
     * The method checks:
     * normal aligned 512 pages,
     * every byte offset in the last 16384 bytes of the range,
     * shifts 1 to 32 in the first 16384 bytes of the file.
     */
    public List<PageCandidate> scanWindow(RandomAccessFile raf, long start, long end) throws IOException {
        return scanWindow(raf, start, end, null);
    }

    public List<PageCandidate> scanWindow(RandomAccessFile raf, long start, long end, Runnable stopCheck) throws IOException {
        checkStop(stopCheck);

        if (raf == null) {
            return Collections.emptyList();
        }

        long fileLength = raf.length();
        // start and end are clamped to the file. A range shorter than one page returns empty.
        long safeStart = Math.max(0L, start);
        long safeEnd = Math.min(fileLength, end);

        if (safeEnd - safeStart < PageTrailerValidator.PAGE_SIZE) {
            return Collections.emptyList();
        }

        List<PageCandidate> candidates = new ArrayList<>();

        // Pass 1: classic 512 byte aligned scan.
        candidates.addAll(scanAligned(raf, safeStart, safeEnd, stopCheck));

        // Pass 2: end of range scan.
        checkStop(stopCheck);
        long eofStart = Math.max(0L, safeEnd - 16384L);
        // scanNearOffset reads radius bytes on both sides of eofStart, so this covers up to the
        // last 32768 bytes. Example: safeEnd 100,000 gives eofStart 83,616 and positions 67,232 to
        // 99,488, about 32,000 page reads.
        candidates.addAll(scanNearOffset(raf, eofStart, (int) (safeEnd - eofStart), stopCheck));

        // Pass 3: likely header/damage region scan with shifted alignment.
        checkStop(stopCheck);
        long headerRegionEnd = Math.min(safeEnd, 16384L);
        // Always covers the first 16384 bytes of the file, even when start lies beyond them. This
        // costs 32 shifts times 31 pages, about 992 reads.
        candidates.addAll(scanShiftedRegion(raf, 0L, headerRegionEnd, 32, stopCheck));

        // The passes overlap, since aligned offsets are also reached by pass 2, so candidates at
        // the same offset are merged here.
        return deduplicateAndSort(candidates);
    }

    /**
     * Scans bytes around a likely interesting offset.
     * The scanner samples every byte shift inside the radius.
     * This is more sensitive than only checking aligned pages.
     * It returns only moderately strong candidates.
     */
    public List<PageCandidate> scanNearOffset(RandomAccessFile raf, long offset, int radius) throws IOException {
        return scanNearOffset(raf, offset, radius, null);
    }

    public List<PageCandidate> scanNearOffset(RandomAccessFile raf, long offset, int radius, Runnable stopCheck) throws IOException {
        checkStop(stopCheck);

        if (raf == null) {
            return Collections.emptyList();
        }

        long fileLength = raf.length();
        // The window is offset minus radius to offset plus radius, clamped to the file. A page
        // must fit entirely below end.
        long start = Math.max(0L, offset - radius);
        long end = Math.min(fileLength, offset + radius);

        List<PageCandidate> candidates = new ArrayList<>();

        int counter = 0;
        for (long pos = start; pos + PageTrailerValidator.PAGE_SIZE <= end; pos += 1L) {
            // Checked every 1024 positions, because each position costs a seek and a 512 byte
            // read.
            if ((counter++ & 0x3FF) == 0) {
                checkStop(stopCheck);
            }
            byte[] page = readPage(raf, pos);
            if (page == null) {
                continue;
            }

            // Shift is taken from the file's 512 grid, so position 1031 records shift 7.
            int shift = (int) (pos % PageTrailerValidator.PAGE_SIZE);
            PageCandidate candidate = validator.validate(page, pos, shift);

            if (candidate.getConfidence() >= 0.70) {
                candidates.add(candidate);
            }
        }
        return deduplicateAndSort(candidates);
    }

    /**
     * Scans a region using shifted 512 byte alignment.
     * Example:
     * If a region starts with 7 bad bytes, normal page reading may be wrong.
     * This method checks offsets start+7, start+512+7, start+1024+7 and so on.
     * It checks every shift from 1 to maxShift.
     */
    public List<PageCandidate> scanShiftedRegion(RandomAccessFile raf, long start, long end, int maxShift) throws IOException {
        return scanShiftedRegion(raf, start, end, maxShift, null);
    }

    public List<PageCandidate> scanShiftedRegion(RandomAccessFile raf, long start, long end, int maxShift, Runnable stopCheck) throws IOException {
        checkStop(stopCheck);
        if (raf == null) {
            return Collections.emptyList();
        }

        long fileLength = raf.length();
        long safeStart = Math.max(0L, start);
        long safeEnd = Math.min(fileLength, end);
        List<PageCandidate> candidates = new ArrayList<>();

        for (int shift = 1; shift <= maxShift; shift++) {
            checkStop(stopCheck);
            int counter = 0;
            // Offsets are start plus shift plus multiples of 512. The recorded shift is therefore
            // relative to start, not to the file's grid, when start is unaligned.
            for (long offset = safeStart + shift; offset + PageTrailerValidator.PAGE_SIZE <= safeEnd; offset += PageTrailerValidator.PAGE_SIZE) {
                // Cancellation is checked every 256 pages within each shift.
                if ((counter++ & 0xFF) == 0) {
                    checkStop(stopCheck);
                }
                byte[] page = readPage(raf, offset);
                if (page == null) {
                    continue;
                }
                PageCandidate candidate = validator.validate(page, offset, shift);

                /*
                 * Shifted pages need a slightly higher confidence.
                 */
                if (candidate.getConfidence() >= 0.72) {
                    candidates.add(candidate);
                }
            }
        }
        return deduplicateAndSort(candidates);
    }

    /** The pages on the 512 grid from start (rounded up) to end, kept by the candidate's own usability rule. */
    private List<PageCandidate> scanAligned(RandomAccessFile raf, long start, long end, Runnable stopCheck) throws IOException {
        List<PageCandidate> candidates = new ArrayList<>();
        // Rounds start up to the next 512 boundary. For example, start 1000 gives 512 and then
        // 1024, while start 1024 stays 1024.
        long alignedStart = (start / PageTrailerValidator.PAGE_SIZE) * PageTrailerValidator.PAGE_SIZE;
        if (alignedStart < start) {
            alignedStart += PageTrailerValidator.PAGE_SIZE;
        }

        int alignedCounter = 0;
        for (long offset = alignedStart; offset + PageTrailerValidator.PAGE_SIZE <= end; offset += PageTrailerValidator.PAGE_SIZE) {
            // Cancellation is checked once every 64 pages.
            if ((alignedCounter++ & 0x3F) == 0) {
                checkStop(stopCheck);
            }
            byte[] page = readPage(raf, offset);
            if (page == null) {
                continue;
            }

            PageCandidate candidate = validator.validate(page, offset, 0);

            // Aligned pages are filtered by the candidate's own usability rule, while the sliding
            // passes use fixed confidence thresholds of 0.70 and 0.72.
            if (candidate.isUsableCandidate()) {
                candidates.add(candidate);
            }
        }
        return candidates;
    }

    private byte[] readPage(RandomAccessFile raf, long offset) throws IOException {
        if (offset < 0) {
            return null;
        }

        if (offset + PageTrailerValidator.PAGE_SIZE > raf.length()) {
            return null;
        }

        byte[] page = new byte[PageTrailerValidator.PAGE_SIZE];
        raf.seek(offset);
        // A single read call is made. A short read makes the offset count as unreadable, and it is
        // skipped rather than retried.
        int read = raf.read(page);

        if (read != PageTrailerValidator.PAGE_SIZE) {
            return null;
        }
        return page;
    }

    /**
     * Removes duplicates that point to the same offset.
     * If the same offset appears more than once, the strongest candidate is kept.
     */
    private List<PageCandidate> deduplicateAndSort(List<PageCandidate> input) {
        if (input == null || input.isEmpty()) {
            return Collections.emptyList();
        }

        List<PageCandidate> sorted = new ArrayList<>(input);

        // Within each offset the highest confidence sorts first, so the first candidate seen per
        // offset is the one kept. On equal confidence, whichever sorted first stays.
        sorted.sort(Comparator
                .comparingLong(PageCandidate::getFileOffset)
                .thenComparing(Comparator.comparingDouble(PageCandidate::getConfidence).reversed()));

        List<PageCandidate> result = new ArrayList<>();
        PageCandidate previous = null;
        for (PageCandidate candidate : sorted) {
            if (previous == null) {
                result.add(candidate);
                previous = candidate;
                continue;
            }
            boolean sameOffset = candidate.getFileOffset() == previous.getFileOffset();
            if (sameOffset) {
                if (candidate.getConfidence() > previous.getConfidence()) {
                    result.set(result.size() - 1, candidate);
                    previous = candidate;
                }
                continue;
            }
            result.add(candidate);
            previous = candidate;
        }

        /*
         * Final sort uses PageCandidate natural ordering.
         */
        result.sort(Comparator.naturalOrder());
        return result;
    }

    private void checkStop(Runnable stopCheck) {
        if (stopCheck != null) {
            stopCheck.run();
        }
    }
}
