/*
 * Classifies a recovered node as a message, a folder (with search-root, top-of-store and
 * deleted-items subtypes) or unknown, and writes the result back onto the node. resolve turns the
 * raw bytes into lowercase printable text and scores message and folder keywords in it. It
 * combines those scores with the hint strings and structural facts (data block, sub-node block,
 * parent, children) in an ordered rule chain where the first match wins. applyMessage and
 * applyFolder set the flags and type, fill blank hints, boost confidence and finish with
 * inferFlagsFromHints. resolveAll runs resolve on each node in list order.
 */
package com.jalnotor.engine.advanced;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

public class NodeTypeResolver {

    public void resolve(RecoveredNodeContext node) {
        if (node == null) {
            return;
        }

        byte[] raw = node.getRawData();
        // ISO-8859-1 decoding in toAscii maps each byte to one char. Non-printables other than CR,
        // LF and tab become spaces, so keyword searches see only printable text.
        String ascii = toAscii(raw).toLowerCase(Locale.ROOT);

        String displayHint = safe(node.getDisplayNameHint()).toLowerCase(Locale.ROOT);
        String folderHint = safe(node.getFolderHint()).toLowerCase(Locale.ROOT);
        String messageClassHint = safe(node.getMessageClassHint()).toLowerCase(Locale.ROOT);

        boolean folderHintMatches = containsFolderHint(displayHint) || containsFolderHint(folderHint);
        boolean messageClassMatches =
                messageClassHint.startsWith("ipm.note")
                        || messageClassHint.startsWith("ipm.appointment")
                        || messageClassHint.startsWith("ipm.contact")
                        || messageClassHint.startsWith("ipm.task")
                        || messageClassHint.startsWith("ipm.stickynote");

        int messageScore = countMessageSignals(ascii);
        int folderScore = countFolderSignals(ascii);

        boolean hasDataBlock = node.getDataBlockId() > 0L;
        boolean hasSubNodeBlock = node.getSubNodeBlockId() > 0L;
        boolean hasParent = node.getParentDescriptorId() > 0L;
        // getChildDescriptorIds is dereferenced directly and must not return null.
        boolean hasChildren = !node.getChildDescriptorIds().isEmpty();

        // A recognised message-class hint wins over every folder hint and structural signal.
        if (messageClassMatches) {
            applyMessage(node, ascii);
            return;
        }

        // A folder hint alone is not enough; it needs corroboration. Example: display hint "Inbox"
        // on a node with a parent, no children, no sub-node block and no folder keyword in the
        // data falls through to later rules.
        if (folderHintMatches && (folderScore >= 1 || hasSubNodeBlock || !hasParent || hasChildren)) {
            applyFolder(node, ascii);
            return;
        }

        // Leaf-shaped node: data block, parent, no sub-node block, no children, no folder hint or
        // keyword. A single message keyword is enough here; for example raw text containing only
        // "from:" scores 1 and is a message.
        if (hasDataBlock && !folderHintMatches && folderScore == 0 && !hasSubNodeBlock && !hasChildren && hasParent) {
            if (messageScore >= 1) {
                applyMessage(node, ascii);
                return;
            }
        }

        if (!hasDataBlock && hasSubNodeBlock) {
            applyFolder(node, ascii);
            return;
        }

        if (!hasParent && !hasDataBlock) {
            applyFolder(node, ascii);
            return;
        }

        // Example: raw text containing "inbox" and "calendar" but no message keyword scores 2
        // folder and 0 message.
        if (folderScore >= 2 && messageScore == 0) {
            applyFolder(node, ascii);
            return;
        }

        // A single IPM class string scores 2, so it alone reaches this rule.
        if (messageScore >= 2 && !hasChildren) {
            applyMessage(node, ascii);
            return;
        }

        if (hasChildren || hasSubNodeBlock) {
            applyFolder(node, ascii);
            return;
        }

        if (hasDataBlock) {
            applyMessage(node, ascii);
            return;
        }

        // Reached only by a node with a parent and no data block, no sub-node block and no
        // children (plus any earlier non-matches). Its confidence is not boosted.
        node.setLikelyFolder(false);
        node.setLikelyMessage(false);
        node.setNodeType("UNKNOWN");
        node.inferFlagsFromHints();
    }

    public void resolveAll(List<RecoveredNodeContext> nodes) {
        if (nodes == null || nodes.isEmpty()) {
            return;
        }

        for (RecoveredNodeContext node : nodes) {
            resolve(node);
        }
    }

    private void applyMessage(RecoveredNodeContext node, String ascii) {
        node.setLikelyFolder(false);
        node.setLikelyMessage(true);
        node.setStructured(true);
        node.setNodeType("MESSAGE");

        String messageClass = inferMessageClass(ascii);
        // An existing message-class hint is kept; inference only fills a blank one.
        if (!messageClass.isEmpty() && isBlank(node.getMessageClassHint())) {
            node.setMessageClassHint(messageClass);
        }

        if (isBlank(node.getDisplayNameHint())) {
            node.setDisplayNameHint("Recovered Message");
        }

        node.boostConfidence(0.08);
        node.inferFlagsFromHints();
    }

    private void applyFolder(RecoveredNodeContext node, String ascii) {
        node.setLikelyMessage(false);
        node.setLikelyFolder(true);
        node.setStructured(true);

        String folderName = inferFolderName(
                safe(node.getDisplayNameHint()),
                safe(node.getFolderHint()),
                ascii
        );

        // The name comes from inferFolderName's fixed search order, so a node whose hints or data
        // mention several names takes the first one found.
        if ("search root".equalsIgnoreCase(folderName)) {
            node.setNodeType("SEARCH_ROOT");
            if (isBlank(node.getDisplayNameHint())) {
                node.setDisplayNameHint("Search Root");
            }
        } else if ("top of personal folders".equalsIgnoreCase(folderName)
                || "top of store".equalsIgnoreCase(folderName)) {
            node.setNodeType("TOP_OF_STORE");
            if (isBlank(node.getDisplayNameHint())) {
                node.setDisplayNameHint("Top of Personal Folders");
            }
        } else if ("deleted items".equalsIgnoreCase(folderName)) {
            node.setNodeType("DELETED_ITEMS");
            node.setDeletedLike(true);
            if (isBlank(node.getDisplayNameHint())) {
                node.setDisplayNameHint("Deleted Items");
            }
        } else {
            node.setNodeType("FOLDER");
            if (isBlank(node.getDisplayNameHint())) {
                node.setDisplayNameHint(folderName.isEmpty() ? "Recovered Folder" : folderName);
            }
        }

        node.boostConfidence(0.06);
        node.inferFlagsFromHints();
    }

    private int countMessageSignals(String ascii) {
        int score = 0;

        if (ascii.contains("subject:")) score++;
        if (ascii.contains("from:")) score++;
        // A substring test, so "to:" also matches inside longer headers such as "reply-to:".
        if (ascii.contains("to:")) score++;
        if (ascii.contains("date:")) score++;
        if (ascii.contains("@")) score++;
        if (ascii.contains("ipm.note")
                || ascii.contains("ipm.appointment")
                || ascii.contains("ipm.contact")
                || ascii.contains("ipm.task")
                || ascii.contains("ipm.stickynote")) score += 2;

        return score;
    }

    private int countFolderSignals(String ascii) {
        int score = 0;

        if (ascii.contains("inbox")) score++;
        if (ascii.contains("deleted items")) score++;
        if (ascii.contains("search root")) score++;
        if (ascii.contains("top of personal folders")) score++;
        if (ascii.contains("top of store")) score++;
        if (ascii.contains("calendar")) score++;
        if (ascii.contains("contacts")) score++;
        if (ascii.contains("tasks")) score++;
        if (ascii.contains("drafts")) score++;
        if (ascii.contains("sent items")) score++;

        return score;
    }

    /**
     * Uses the bare word "deleted", broader than the "deleted items" phrase scored in
     * countFolderSignals.
     */
    private boolean containsFolderHint(String text) {
        String t = safe(text).toLowerCase(Locale.ROOT);

        return t.contains("inbox")
                || t.contains("deleted")
                || t.contains("search root")
                || t.contains("top of personal folders")
                || t.contains("top of store")
                || t.contains("calendar")
                || t.contains("contacts")
                || t.contains("tasks")
                || t.contains("drafts")
                || t.contains("sent items");
    }

    /**
     * Searches display hint, folder hint and raw text together, first match in a fixed order.
     * Example: display "Inbox" with "search root" in the raw text returns "Search Root". Any
     * "deleted" returns "Deleted Items". Returns "" when nothing matches.
     */
    private String inferFolderName(String displayHint, String folderHint, String ascii) {
        String combined = (safe(displayHint) + " " + safe(folderHint) + " " + safe(ascii)).toLowerCase(Locale.ROOT);

        if (combined.contains("search root")) {
            return "Search Root";
        }

        if (combined.contains("top of personal folders")) {
            return "Top of Personal Folders";
        }

        if (combined.contains("top of store")) {
            return "Top of Store";
        }

        if (combined.contains("deleted items") || combined.contains("deleted")) {
            return "Deleted Items";
        }

        if (combined.contains("inbox")) {
            return "Inbox";
        }

        if (combined.contains("calendar")) {
            return "Calendar";
        }

        if (combined.contains("contacts")) {
            return "Contacts";
        }

        if (combined.contains("tasks")) {
            return "Tasks";
        }

        if (combined.contains("drafts")) {
            return "Drafts";
        }

        if (combined.contains("sent items")) {
            return "Sent Items";
        }

        return "";
    }

    /**
     * The more specific classes are checked before "ipm.note", so text with both "ipm.task" and
     * "ipm.note" yields IPM.Task.
     */
    private String inferMessageClass(String ascii) {
        String lower = safe(ascii).toLowerCase(Locale.ROOT);

        if (lower.contains("ipm.appointment")) {
            return "IPM.Appointment";
        }

        if (lower.contains("ipm.contact")) {
            return "IPM.Contact";
        }

        if (lower.contains("ipm.task")) {
            return "IPM.Task";
        }

        if (lower.contains("ipm.stickynote")) {
            return "IPM.StickyNote";
        }

        if (lower.contains("ipm.note")) {
            return "IPM.Note";
        }

        return "";
    }

    private String toAscii(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }

        String raw = new String(bytes, StandardCharsets.ISO_8859_1);
        StringBuilder sb = new StringBuilder(raw.length());

        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c >= 32 && c <= 126) {
                sb.append(c);
            } else if (c == '\r' || c == '\n' || c == '\t') {
                sb.append(c);
            } else {
                sb.append(' ');
            }
        }

        return sb.toString();
    }

    private String safe(String value) {
        return value == null ? "" : value;
    }

    /**
     * Whitespace-only strings count as blank, so such hints get overwritten.
     */
    private boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
