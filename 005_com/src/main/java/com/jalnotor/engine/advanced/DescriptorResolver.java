/*
 * Turns page candidates and two recovered indexes into a ranked list of node contexts, each with a
 * node type, display name, message class and parent link. resolve drives a fixed sequence of
 * steps. enrichNode first scans each node's raw bytes as lowercase ASCII for message-class and
 * folder keywords and raises confidence on each match. attachSyntheticParents then links nodes
 * without a known parent to a folder, and inferFinalHints fills any names still blank. Nodes and
 * the VirtualNbtIndex are changed in place, so later steps depend on the flags and types set by
 * earlier ones.
 */
package com.jalnotor.engine.advanced;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class DescriptorResolver {

    /**
     * A null candidate list is treated as empty, and a missing index is rebuilt from the
     * candidates. An index with no nodes yields an empty result before any node is touched. Every
     * node is enriched before parents are attached, because the folder/message split reads the
     * likely-folder flags and node types that enrichment sets.
     */
    public List<RecoveredNodeContext> resolve(
            List<PageCandidate> candidates,
            VirtualBbtIndex bbt,
            VirtualNbtIndex nbt
    ) {
        List<PageCandidate> safeCandidates = candidates == null
                ? Collections.<PageCandidate>emptyList()
                : new ArrayList<PageCandidate>(candidates);

        VirtualBbtIndex effectiveBbt = bbt == null
                ? VirtualBbtIndex.fromCandidates(safeCandidates)
                : bbt;
        VirtualNbtIndex effectiveNbt = nbt == null
                ? VirtualNbtIndex.fromCandidates(safeCandidates)
                : nbt;

        if (effectiveNbt.isEmpty()) {
            return Collections.emptyList();
        }

        // The node list is copied into a new ArrayList, so it can be iterated and sorted without
        // changing the index's own list order.
        List<RecoveredNodeContext> nodes = new ArrayList<RecoveredNodeContext>(effectiveNbt.getAllNodes());

        for (RecoveredNodeContext node : nodes) {
            enrichNode(node, effectiveBbt);
        }

        attachSyntheticParents(nodes, effectiveNbt);

        // Runs after parent attachment, so a node promoted to TOP_OF_STORE keeps that type and is
        // not reset to FOLDER.
        for (RecoveredNodeContext node : nodes) {
            inferFinalHints(node);
        }

        List<RecoveredNodeContext> filtered = new ArrayList<RecoveredNodeContext>();
        for (RecoveredNodeContext node : nodes) {
            if (node == null) continue;
            if (isUsableResolvedNode(node)) {
                filtered.add(node);
            }
        }

        // Highest confidence first, ties broken by descriptor id
        filtered.sort(Comparator
                .comparingDouble(RecoveredNodeContext::getConfidence)
                .reversed()
                .thenComparingLong(RecoveredNodeContext::getDescriptorId));

        return filtered;
    }

    /**
     * A node whose descriptor id is zero or negative is left untouched here. It still passes
     * through parent attachment and final hints.
     */
    private void enrichNode(RecoveredNodeContext node, VirtualBbtIndex bbt) {
        if (node == null) return;

        long descriptorId = node.getDescriptorId();
        if (descriptorId <= 0) return;

        // Fall back to the descriptor id when no data block id is known
        if (node.getDataBlockId() <= 0) {
            node.setDataBlockId(descriptorId);
        }

        // Multi-page nodes are assumed to carry a sub-node block right after the descriptor
        if (node.getSubNodeBlockId() <= 0 && node.getSourcePageCount() > 1) {
            node.setSubNodeBlockId(descriptorId + 1);
        }

        // Pages are looked up by the data block id, which may be the descriptor id filled in just
        // above.
        List<PageCandidate> directPages = bbt.findByBlockId(node.getDataBlockId());
        if (!directPages.isEmpty()) {
            node.addSourcePages(directPages);
            node.setRecoveredFromDescriptor(true);
            node.boostConfidence(0.10);
        }

        // When no raw bytes are present, they are taken from the highest-confidence source page,
        // which may include the pages added just above.
        if (node.getRawData().length == 0) {
            PageCandidate best = chooseBestPage(node.getSourcePages());
            if (best != null) {
                node.setRawData(best.getPageBytes());
            }
        }

        String ascii = toAscii(node.getRawData()).toLowerCase(Locale.ROOT);

        // A node can match both this message check and the folder check below. Each match adds its
        // own confidence boost.
        if (ascii.contains("ipm.note")
                || ascii.contains("ipm.appointment")
                || ascii.contains("ipm.contact")
                || ascii.contains("ipm.task")) {
            node.setLikelyMessage(true);
            node.setStructured(true);
            node.setRecoveredFromDescriptor(true);
            node.setMessageClassHint(extractMessageClass(ascii));
            if (isBlank(node.getDisplayNameHint())) {
                node.setDisplayNameHint("Recovered Message");
            }
            node.boostConfidence(0.18);
        }

        if (containsFolderSignal(ascii)) {
            node.setLikelyFolder(true);
            node.setStructured(true);
            node.setRecoveredFromDescriptor(true);

            // The first matching keyword in this chain sets the name, even over an existing hint.
            // For example, text holding both "inbox" and "deleted" gives "Inbox" and does not set
            // the deleted-like flag. Only the last branch respects a name that is already present.
            if (ascii.contains("inbox")) {
                node.setDisplayNameHint("Inbox");
            } else if (ascii.contains("deleted")) {
                node.setDisplayNameHint("Deleted Items");
                node.setDeletedLike(true);
            } else if (ascii.contains("search root")) {
                node.setDisplayNameHint("Search Root");
                node.setNodeType("SEARCH_ROOT");
            } else if (ascii.contains("calendar")) {
                node.setDisplayNameHint("Calendar");
            } else if (ascii.contains("contacts")) {
                node.setDisplayNameHint("Contacts");
            } else if (ascii.contains("tasks")) {
                node.setDisplayNameHint("Tasks");
            } else if (isBlank(node.getDisplayNameHint())) {
                node.setDisplayNameHint(inferFolderName(ascii));
            }

            node.boostConfidence(0.14);
        }

        // When both flags are set, FOLDER takes precedence over MESSAGE.
        if (node.getNodeType().equals("UNKNOWN")) {
            if (node.isLikelyFolder()) {
                node.setNodeType("FOLDER");
            } else if (node.isLikelyMessage()) {
                node.setNodeType("MESSAGE");
            }
        }

        // Recomputed after the source pages may have grown, so it can differ from the page used
        // for the raw bytes.
        PageCandidate best = chooseBestPage(node.getSourcePages());
        if (best != null && best.getPageType() == 1 && !node.isLikelyMessage()) {
            node.setLikelyFolder(true);
            if ("UNKNOWN".equals(node.getNodeType())) {
                node.setNodeType("FOLDER");
            }
            if (isBlank(node.getDisplayNameHint())) {
                node.setDisplayNameHint("Recovered Folder");
            }
            node.boostConfidence(0.08);
        }

        if (best != null && (best.getPageType() == 2 || best.getPageType() == 4)) {
            // These are plain substring tests, so "from" also matches inside any longer word.
            if (ascii.contains("subject") || ascii.contains("from") || ascii.contains("ipm.")) {
                node.setLikelyMessage(true);
                if ("UNKNOWN".equals(node.getNodeType())) {
                    node.setNodeType("MESSAGE");
                }
                if (isBlank(node.getDisplayNameHint())) {
                    node.setDisplayNameHint("Recovered Message");
                }
                node.boostConfidence(0.08);
            }
        }

        node.inferFlagsFromHints();
    }

    /**
     * Folder candidates are sorted by descending confidence with descriptor id as a tie-break, so
     * index 0 becomes the primary folder that other folders hang under.
     */
    private void attachSyntheticParents(List<RecoveredNodeContext> nodes, VirtualNbtIndex nbt) {
        if (nodes == null || nodes.isEmpty() || nbt == null) return;

        List<RecoveredNodeContext> folderCandidates = new ArrayList<RecoveredNodeContext>();
        List<RecoveredNodeContext> messageCandidates = new ArrayList<RecoveredNodeContext>();

        for (RecoveredNodeContext node : nodes) {
            if (node == null) continue;
            if (node.isLikelyFolder()
                    || "FOLDER".equals(node.getNodeType())
                    || "SEARCH_ROOT".equals(node.getNodeType())
                    || "TOP_OF_STORE".equals(node.getNodeType())
                    || "DELETED_ITEMS".equals(node.getNodeType())) {
                folderCandidates.add(node);
            } else {
                messageCandidates.add(node);
            }
        }

        folderCandidates.sort(Comparator
                .comparingDouble(RecoveredNodeContext::getConfidence)
                .reversed()
                .thenComparingLong(RecoveredNodeContext::getDescriptorId));

        // No folder found: promote the most confident node to a synthetic root
        if (folderCandidates.isEmpty()) {
            // Here every non-null node is a message candidate, so the promoted node also stays in
            // messageCandidates. The self-id check in the message loop stops it from being made
            // its own parent.
            RecoveredNodeContext best = chooseBestNode(nodes);
            if (best != null) {
                best.setLikelyFolder(true);
                best.setStructured(true);
                best.setNodeType("TOP_OF_STORE");
                if (isBlank(best.getDisplayNameHint())) {
                    best.setDisplayNameHint("Top of Personal Folders");
                }
                best.setParentDescriptorId(0L);
                best.boostConfidence(0.10);
                folderCandidates.add(best);
            }
        }

        RecoveredNodeContext primaryFolder = folderCandidates.isEmpty() ? null : folderCandidates.get(0);

        if (primaryFolder != null && primaryFolder.getParentDescriptorId() > 0) {
            if (nbt.findNode(primaryFolder.getParentDescriptorId()) == null) {
                primaryFolder.setParentDescriptorId(0L);
            }
        }

        for (RecoveredNodeContext node : messageCandidates) {
            if (node == null) continue;

            // A parent counts as valid only if its id is positive and the index still holds that
            // node. Other ids are replaced.
            boolean hasValidParent = node.getParentDescriptorId() > 0
                    && nbt.findNode(node.getParentDescriptorId()) != null;

            if (!hasValidParent) {
                RecoveredNodeContext parent = chooseBestParent(node, folderCandidates);
                if (parent != null && parent.getDescriptorId() > 0 && parent.getDescriptorId() != node.getDescriptorId()) {
                    node.setParentDescriptorId(parent.getDescriptorId());
                    parent.addChildDescriptorId(node.getDescriptorId());
                    // Both the child/parent fields on the contexts and the index are updated, so
                    // later findNode lookups see the new link.
                    nbt.attachChild(parent.getDescriptorId(), node.getDescriptorId());
                    node.boostConfidence(0.05);
                }
            }
        }

        for (RecoveredNodeContext folder : folderCandidates) {
            if (folder == null || primaryFolder == null) continue;
            // The primary folder is always made a root, whatever parent it held.
            if (folder.getDescriptorId() == primaryFolder.getDescriptorId()) {
                folder.setParentDescriptorId(0L);
                continue;
            }

            boolean hasValidParent = folder.getParentDescriptorId() > 0
                    && nbt.findNode(folder.getParentDescriptorId()) != null;

            if (!hasValidParent) {
                folder.setParentDescriptorId(primaryFolder.getDescriptorId());
                primaryFolder.addChildDescriptorId(folder.getDescriptorId());
                nbt.attachChild(primaryFolder.getDescriptorId(), folder.getDescriptorId());
                folder.boostConfidence(0.04);
            }
        }
    }

    /**
     * The child's display name, folder hint and message class are joined into one lowercase
     * string. For example, a message class "IPM.Task" contains "task", so it matches the first
     * folder, in confidence order, whose name contains "task". With no keyword match, the
     * highest-ranked folder is returned.
     */
    private RecoveredNodeContext chooseBestParent(RecoveredNodeContext child, List<RecoveredNodeContext> folderCandidates) {
        if (child == null || folderCandidates == null || folderCandidates.isEmpty()) return null;

        String childText = (safe(child.getDisplayNameHint()) + " " +
                safe(child.getFolderHint()) + " " +
                safe(child.getMessageClassHint())).toLowerCase();

        for (RecoveredNodeContext folder : folderCandidates) {
            if (folder == null) continue;

            String folderName = safe(folder.getDisplayNameHint()).toLowerCase();

            if (childText.contains("deleted") && folderName.contains("deleted")) return folder;
            if (childText.contains("calendar") && folderName.contains("calendar")) return folder;
            if (childText.contains("contact") && folderName.contains("contact")) return folder;
            if (childText.contains("task") && folderName.contains("task")) return folder;
            if (childText.contains("inbox") && folderName.contains("inbox")) return folder;
        }

        return folderCandidates.get(0);
    }

    /**
     * When a node is both a likely message and a likely folder, the message branch runs first and
     * fills the display name. The folder branch then finds it non-blank and keeps it.
     */
    private void inferFinalHints(RecoveredNodeContext node) {
        if (node == null) return;

        String ascii = toAscii(node.getRawData()).toLowerCase(Locale.ROOT);

        if (node.isLikelyMessage()) {
            if (isBlank(node.getMessageClassHint())) {
                node.setMessageClassHint(extractMessageClass(ascii));
            }
            if (isBlank(node.getDisplayNameHint())) {
                node.setDisplayNameHint(extractSubjectLikeText(ascii));
            }
            if (isBlank(node.getDisplayNameHint())) {
                node.setDisplayNameHint("Recovered Message");
            }
            if ("UNKNOWN".equals(node.getNodeType())) {
                node.setNodeType("MESSAGE");
            }
        }

        if (node.isLikelyFolder()) {
            if (isBlank(node.getDisplayNameHint())) {
                String inferredFolder = inferFolderName(ascii);
                if (!isBlank(inferredFolder)) {
                    node.setDisplayNameHint(inferredFolder);
                }
            }
            if (isBlank(node.getDisplayNameHint())) {
                node.setDisplayNameHint("Recovered Folder");
            }
            if ("UNKNOWN".equals(node.getNodeType())) {
                node.setNodeType("FOLDER");
            }
        }

        node.inferFlagsFromHints();
    }

    /**
     * The node's own strong and usable checks are tried first. Otherwise the node must be
     * structured, have confidence of at least 0.30, and have at least one source page or raw byte.
     * A structured node at 0.25 is dropped.
     */
    private boolean isUsableResolvedNode(RecoveredNodeContext node) {
        if (node == null) return false;

        if (node.isStrongNode()) return true;
        if (node.isUsableNode()) return true;

        return node.isStructured()
                && node.getConfidence() >= 0.30
                && (node.getSourcePageCount() > 0 || node.getRawData().length > 0);
    }

    /**
     * The comparison is strictly greater-than, so on equal confidence the earliest page wins. Null
     * entries are skipped, and a list holding only nulls returns null.
     */
    private PageCandidate chooseBestPage(List<PageCandidate> pages) {
        if (pages == null || pages.isEmpty()) return null;

        PageCandidate best = null;
        for (PageCandidate page : pages) {
            if (page == null) continue;
            if (best == null || page.getConfidence() > best.getConfidence()) {
                best = page;
            }
        }
        return best;
    }

    /**
     * Same selection rule as chooseBestPage: the first node with the highest confidence wins, and
     * nulls are ignored.
     */
    private RecoveredNodeContext chooseBestNode(List<RecoveredNodeContext> nodes) {
        if (nodes == null || nodes.isEmpty()) return null;

        RecoveredNodeContext best = null;
        for (RecoveredNodeContext node : nodes) {
            if (node == null) continue;
            if (best == null || node.getConfidence() > best.getConfidence()) {
                best = node;
            }
        }
        return best;
    }

    /**
     * Covers the same keywords as inferFolderName, so a true result here means inferFolderName
     * returns a non-empty name.
     */
    private boolean containsFolderSignal(String ascii) {
        return ascii.contains("inbox")
                || ascii.contains("deleted")
                || ascii.contains("search root")
                || ascii.contains("top of personal folders")
                || ascii.contains("calendar")
                || ascii.contains("contacts")
                || ascii.contains("tasks")
                || ascii.contains("drafts")
                || ascii.contains("sent items");
    }

    /**
     * Checks run in a fixed priority order and return on the first hit. Text containing only
     * "drafts" returns "Drafts". Text with no keyword returns an empty string, which callers treat
     * as blank.
     */
    private String inferFolderName(String ascii) {
        if (ascii.contains("inbox")) return "Inbox";
        if (ascii.contains("deleted")) return "Deleted Items";
        if (ascii.contains("search root")) return "Search Root";
        if (ascii.contains("top of personal folders")) return "Top of Personal Folders";
        if (ascii.contains("calendar")) return "Calendar";
        if (ascii.contains("contacts")) return "Contacts";
        if (ascii.contains("tasks")) return "Tasks";
        if (ascii.contains("drafts")) return "Drafts";
        if (ascii.contains("sent items")) return "Sent Items";
        return "";
    }

    /**
     * "ipm.note" is checked last, so text holding both "ipm.note" and "ipm.task" yields
     * "IPM.Task".
     */
    private String extractMessageClass(String asciiLower) {
        if (asciiLower.contains("ipm.appointment")) return "IPM.Appointment";
        if (asciiLower.contains("ipm.contact")) return "IPM.Contact";
        if (asciiLower.contains("ipm.task")) return "IPM.Task";
        if (asciiLower.contains("ipm.note")) return "IPM.Note";
        return "";
    }

    /**
     * Takes an 80-character window starting at "subject" and removes every "subject" and every
     * colon in it. For example, "subject: weekly sync" becomes "weekly sync". If nothing is left,
     * the search falls back to a 60-character window starting at "re:", keeping the prefix.
     */
    private String extractSubjectLikeText(String asciiLower) {
        String raw = asciiLower;

        int idx = raw.indexOf("subject");
        if (idx >= 0) {
            int end = Math.min(raw.length(), idx + 80);
            String part = raw.substring(idx, end).replace('\n', ' ').replace('\r', ' ');
            part = part.replace("subject", "").replace(":", "").trim();
            if (!part.isEmpty()) {
                return normalizeDisplay(part, 48);
            }
        }

        idx = raw.indexOf("re:");
        if (idx >= 0) {
            int end = Math.min(raw.length(), idx + 60);
            return normalizeDisplay(raw.substring(idx, end), 48);
        }

        return "";
    }

    private String normalizeDisplay(String text, int maxLen) {
        if (text == null) {
            return "";
        }

        // Whitespace runs collapse to one space before the length check. For example, "a   b"
        // becomes "a b", and a 60-character result is cut to maxLen (48 in both callers) and
        // trimmed again.
        String cleaned = text.replaceAll("\\s+", " ").trim();
        if (cleaned.isEmpty()) {
            return "";
        }

        if (cleaned.length() > maxLen) {
            cleaned = cleaned.substring(0, maxLen).trim();
        }

        return cleaned;
    }

    // Printable ASCII is kept, every other byte becomes a space
    private String toAscii(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return "";
        StringBuilder sb = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            // The mask turns a signed byte into its range 0 to 255 before the range check. For
            // example, a byte of -1 becomes 255 and is written as a space.
            int c = b & 0xFF;
            if (c >= 32 && c <= 126) {
                sb.append((char) c);
            } else {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    private String safe(String s) {
        return s == null ? "" : s;
    }

    /**
     * A string holding only whitespace counts as blank, the same as null or empty.
     */
    private boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
