/*
 * Rebuilds the bytes of one recovered node. It gathers page candidates from the node's own source
 * pages and from block-table lookups by data block id, sub-node block id, and descriptor id
 * together with its two neighbours. Pages are deduplicated by file offset and sorted by it, then
 * each one is stripped of its trailer and its trailing zeros. The node's raw data is used as a
 * fallback, and the node's own data blocks are appended after everything else; assembleNodeData
 * then concatenates the pieces.
 */
package com.jalnotor.engine.advanced;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BlockChainResolver {

    /**
     * Each block has already been trimmed of trailing zeros, so zero padding between blocks
     * disappears before concatenation; the final trim only affects the end of the combined data.
     */
    public byte[] assembleNodeData(RecoveredNodeContext node,
                                   VirtualBbtIndex bbt) {
        List<byte[]> blocks = collectDataBlocks(node, bbt);

        if (blocks.isEmpty()) {
            return new byte[0];
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        for (byte[] block : blocks) {
            if (block == null || block.length == 0) {
                continue;
            }
            out.write(block, 0, block.length);
        }

        byte[] combined = out.toByteArray();
        return trimTrailingZeroes(combined);
    }

    public List<byte[]> collectDataBlocks(RecoveredNodeContext node,
                                          VirtualBbtIndex bbt) {
        if (node == null) {
            return Collections.emptyList();
        }

        List<PageCandidate> orderedPages = new ArrayList<>();
        // The first page seen at a given file offset wins, so the node's own source pages take
        // precedence over pages found through block-table lookups.
        Set<Long> seenOffsets = new HashSet<>();

        addPages(orderedPages, seenOffsets, node.getSourcePages());

        if (bbt != null && node.getDataBlockId() > 0L) {
            addPages(
                    orderedPages,
                    seenOffsets,
                    bbt.findByBlockId(node.getDataBlockId())
            );
        }

        if (bbt != null && node.getSubNodeBlockId() > 0L) {
            addPages(
                    orderedPages,
                    seenOffsets,
                    bbt.findByBlockId(node.getSubNodeBlockId())
            );
        }

        // Besides the descriptor id itself, the ids one above and one below are also looked up,
        // which widens the set of candidate pages.
        if (bbt != null && node.getDescriptorId() > 0L) {
            addPages(
                    orderedPages,
                    seenOffsets,
                    bbt.findByBlockId(node.getDescriptorId())
            );
            addPages(
                    orderedPages,
                    seenOffsets,
                    bbt.findByBlockId(node.getDescriptorId() + 1L)
            );
            addPages(
                    orderedPages,
                    seenOffsets,
                    bbt.findByBlockId(node.getDescriptorId() - 1L)
            );
        }

        // Sorting by file offset puts the output in on-disk order, no matter which lookup found
        // each page.
        orderedPages.sort(Comparator.comparingLong(PageCandidate::getFileOffset));

        List<byte[]> result = new ArrayList<>();

        if (!orderedPages.isEmpty()) {
            for (PageCandidate page : orderedPages) {
                byte[] extracted = extractPayload(page);
                if (extracted.length > 0) {
                    result.add(extracted);
                }
            }
        }

        // Raw data is used only when none of the pages yielded any payload.
        if (result.isEmpty() && node.getRawData().length > 0) {
            result.add(trimTrailingZeroes(node.getRawData()));
        }

        // The node's own data blocks are always appended last, even when pages produced output, so
        // they follow the page payloads whatever their position on disk.
        if (!node.getDataBlocks().isEmpty()) {
            for (byte[] block : node.getDataBlocks()) {
                if (block != null && block.length > 0) {
                    result.add(trimTrailingZeroes(block));
                }
            }
        }

        return result;
    }

    private void addPages(List<PageCandidate> target,
                          Set<Long> seenOffsets,
                          List<PageCandidate> pages) {
        if (pages == null || pages.isEmpty()) {
            return;
        }

        for (PageCandidate page : pages) {
            if (page == null) {
                continue;
            }

            long offset = page.getFileOffset();
            if (seenOffsets.add(offset)) {
                target.add(page);
            }
        }
    }

    private byte[] extractPayload(PageCandidate page) {
        if (page == null || page.getPageBytes().length == 0) {
            return new byte[0];
        }

        byte[] bytes = page.getPageBytes();

        int usableLength = bytes.length;

        // Pages other than type 4 carry a 16-byte trailer that is cut off.
        if (page.getPageType() != 4
                && bytes.length > 16) {
            // A 512-byte page of any other type yields 496 bytes before its zeros are trimmed.
            // Pages of 16 bytes or fewer are kept whole, because the condition requires more than
            // 16.
            usableLength = bytes.length - 16;
        }

        byte[] payload = new byte[usableLength];
        System.arraycopy(bytes, 0, payload, 0, usableLength);

        return trimTrailingZeroes(payload);
    }

    /**
     * Strips zero bytes from both ends but keeps interior zeros: {0,0,5,0,7,0} becomes {5,0,7}. An
     * all-zero input gives an empty array.
     */
    private byte[] trimLeadingAndTrailingNoise(byte[] data) {
        if (data == null || data.length == 0) {
            return new byte[0];
        }

        int start = 0;
        int end = data.length;

        while (start < end && data[start] == 0) {
            start++;
        }

        while (end > start && data[end - 1] == 0) {
            end--;
        }

        if (start >= end) {
            return new byte[0];
        }

        byte[] trimmed = new byte[end - start];
        System.arraycopy(data, start, trimmed, 0, trimmed.length);

        return trimmed;
    }

    /**
     * For example, {1,0,2,0,0} becomes {1,0,2}. When nothing is trimmed a clone is returned, so
     * the result never shares its array with the input.
     */
    private byte[] trimTrailingZeroes(byte[] data) {
        if (data == null || data.length == 0) {
            return new byte[0];
        }

        int end = data.length;
        while (end > 0 && data[end - 1] == 0) {
            end--;
        }

        if (end == data.length) {
            return data.clone();
        }

        byte[] trimmed = new byte[end];
        System.arraycopy(data, 0, trimmed, 0, end);
        return trimmed;
    }
}
