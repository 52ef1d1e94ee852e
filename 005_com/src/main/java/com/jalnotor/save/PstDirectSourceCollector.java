/*
 * Walks the folders of PST mailboxes chosen in a JavaFX tree and turns each stored item into a
 * PstExportEntry that wraps an EmailModel or a ContactModel. A tree selection is first resolved to
 * an ExportScanStart: the code climbs to the node registered in pstNodeMap, takes its file path,
 * and finds a folder object on the node's graphic or falls back to the mounted root. The runtime
 * type of that folder object decides the scanner: Aspose for FolderInfo, using asposePstMap, or
 * libpst for PSTFolder, using pstFileMap. The collect methods gather entries into a list, while
 * the streaming methods pass each entry to a Consumer as soon as it is built. A ProgressState
 * reports progress against a total that is either counted by a first walk or read from tree
 * labels. Attachments are recorded as names paired with lazy tokens, and the Aspose path also
 * keeps their bytes.
 */
package com.jalnotor.save;

import com.aspose.email.FolderInfo;
import com.aspose.email.MapiAttachment;
import com.aspose.email.MapiContact;
import com.aspose.email.MapiMessage;
import com.aspose.email.MessageInfo;
import com.aspose.email.PersonalStorage;
import com.aspose.email.SaveOptions;
import com.aspose.email.system.collections.generic.IGenericEnumerable;
import com.pff.PSTAttachment;
import com.pff.PSTContact;
import com.pff.PSTFile;
import com.pff.PSTFolder;
import com.pff.PSTMessage;
import com.pff.PSTObject;
import com.quaderix.model.ContactModel;
import com.quaderix.model.EmailModel;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import javafx.scene.Node;
import javafx.scene.control.TreeItem;

/**
 * Each collect or stream call builds its own progress state, dedup set and list of starts. The
 * only state shared between calls is the four fields set in the constructor, plus the child
 * cursors inside libpst folder objects. Both the counting pass and the scanning pass move those
 * cursors.
 */
public class PstDirectSourceCollector {

    /**
     * Placeholder body that buildAsposeEmailModel writes, together with bodyLoaded false. Both
     * Aspose scanners call loadAsposeBodyIntoModel right after building the model. That call
     * overwrites the placeholder with the real body or a fixed 'No message body.' page and sets
     * the flag to true.
     */
    private static final String BODY_NOT_PRELOADED_HTML =
            "<html><body><h3>Body not preloaded for large mailbox scan.</h3></body></html>";

    /**
     * A libpst token is this prefix followed by URL-safe Base64 of the PST path, the descriptor
     * node id, the attachment index and URL-safe Base64 of the sanitized file name, all joined
     * with '|'. The URL-safe Base64 alphabet contains no '|', so splitting a token on '|' always
     * yields exactly five fields.
     */
    private static final String LIBPST_ATTACH_TOKEN_PREFIX = "LIBPSTATTACH|";
    /**
     * An Aspose token is this prefix, the attachment's position in the message's attachment
     * collection and the Base64 file name, giving three '|'-separated fields. It carries no PST
     * path or message id, so it can only locate an attachment inside a message the reader already
     * holds.
     */
    private static final String ASPOSE_ATTACH_TOKEN_PREFIX = "ASPOSEATTACH|";

    /**
     * Keys are the tree nodes that stand for whole PST files, and the values are their paths.
     * findPstNode climbs from any node to the nearest key. buildFullExportPathFromTree stops its
     * climb at a key. resolveDefaultPstNode picks one of the keys when nothing usable is selected.
     */
    private final Map<TreeItem<String>, String> pstNodeMap;
    /**
     * Open Aspose storages, keyed by the same path strings found in the pstNodeMap values. Lookups
     * use the exact path string. The dedup keys built in the collect methods are lower-cased
     * separately and are never used for these lookups.
     */
    private final Map<String, PersonalStorage> asposePstMap;
    /**
     * Open libpst files, keyed the same way. resolveMountedRootFolder consults this map only when
     * asposePstMap has no entry for the path or reading the Aspose root throws. A path open in
     * both engines therefore starts from the Aspose root.
     */
    private final Map<String, PSTFile> pstFileMap;
    /**
     * Read only by resolveDefaultPstNode. When several PSTs are loaded, it scans the direct
     * children of this root in order for the first PST node.
     */
    private TreeItem<String> masterRoot;

    /**
     * Keeps the caller's maps and root by reference. PST files that are later added to or removed
     * from those maps are seen by the next collect call without building a new collector.
     */
    public PstDirectSourceCollector(
            Map<TreeItem<String>, String> pstNodeMap,
            Map<String, PersonalStorage> asposePstMap,
            Map<String, PSTFile> pstFileMap,
            TreeItem<String> masterRoot
    ) {
        this.pstNodeMap = pstNodeMap;
        this.asposePstMap = asposePstMap;
        this.pstFileMap = pstFileMap;
        this.masterRoot = masterRoot;
    }

    /**
     * Collects one selection into a list with no progress reporting. A null selection is not
     * rejected here, because resolveExportScanStart substitutes the default PST node.
     */
    public List<PstExportEntry> collect(TreeItem<String> selectedItem) throws Exception {
        return collect(selectedItem, null);
    }

    /**
     * Runs two passes over the same subtree. countItemsFromStart first walks it to size the
     * progress total, then collectFromStart walks it again to build the entries. The total is
     * forced to at least 1, so a listener never receives a total of 0 for an empty folder. A
     * selection that resolves to nothing throws IllegalStateException; the list overload returns
     * an empty list instead.
     */
    public List<PstExportEntry> collect(
            TreeItem<String> selectedItem,
            CollectProgressListener progressListener
    ) throws Exception {
        ExportScanStart start = resolveExportScanStart(selectedItem);
        if (start == null || start.sourceFolder == null) {
            throw new IllegalStateException("Please select a PST file or folder first.");
        }

        List<PstExportEntry> entries = new ArrayList<>();
        File cacheDir = ensureAttachmentCacheDir();
        int totalItems = Math.max(1, countItemsFromStart(start));
        ProgressState progressState = new ProgressState(totalItems, progressListener);

        // Progress opens at 0 under the start folder's path. finish then reports the full total
        // even when items were skipped or the count and the scan disagreed.
        progressState.fire(0, safe(start.folderPath));
        collectFromStart(start, entries, cacheDir, progressState);
        progressState.finish(safe(start.folderPath));
        System.out.println("SOURCE EXPORT ENTRIES COUNT = " + entries.size());
        return entries;
    }

    /**
     * List form without a listener. A null or empty list gives an empty result rather than an
     * exception.
     */
    public List<PstExportEntry> collect(List<TreeItem<String>> selectedItems) throws Exception {
        return collect(selectedItems, null);
    }

    /**
     * Resolves every selection first, drops those that resolve to nothing and merges duplicates.
     * It then sums the counts of the remaining starts, so one ProgressState spans all of them.
     * Starts are scanned in selection order, and every entry goes into the same list.
     */
    public List<PstExportEntry> collect(
            List<TreeItem<String>> selectedItems,
            CollectProgressListener progressListener
    ) throws Exception {
        List<PstExportEntry> entries = new ArrayList<>();

        if (selectedItems == null || selectedItems.isEmpty()) {
            return entries;
        }

        File cacheDir = ensureAttachmentCacheDir();
        Set<String> seenStarts = new LinkedHashSet<>();
        List<ExportScanStart> starts = new ArrayList<>();

        for (TreeItem<String> selectedItem : selectedItems) {
            ExportScanStart start = resolveExportScanStart(selectedItem);
            if (start == null || start.sourceFolder == null) {
                continue;
            }

            // Duplicates are judged by the lower-cased PST path plus the folder path, not by tree
            // node. Two selected nodes of one PST whose graphics hold no folder object both
            // resolve to the mounted root and give the same key, so the root is scanned once. A
            // checked folder and a checked ancestor have different keys, so both are scanned and
            // the inner folder's items are collected by both walks.
            String key = safe(start.pstPath).toLowerCase(Locale.ENGLISH)
                    + "|"
                    + safe(start.folderPath).toLowerCase(Locale.ENGLISH);

            if (!seenStarts.add(key)) {
                continue;
            }

            starts.add(start);
        }
        int totalItems = 0;
        for (ExportScanStart start : starts) {
            totalItems += countItemsFromStart(start);
        }

        ProgressState progressState = new ProgressState(Math.max(1, totalItems), progressListener);
        // The first event carries an empty name because several starts may follow. The last event
        // is labelled 'Completed scan'.
        progressState.fire(0, "");

        for (ExportScanStart start : starts) {
            collectFromStart(start, entries, cacheDir, progressState);
        }
        progressState.finish("Completed scan");
        System.out.println("SOURCE EXPORT ENTRIES COUNT = " + entries.size());
        return entries;
    }
    /* =====================================================================
     * STREAMING COLLECT
     * ---------------------------------------------------------------------
     * The collect() methods above buffer every PstExportEntry into a single
     * List. The methods below emit each entry one at a time via a Consumer,
     * so the caller can dispatch / frame / discard entries before they
     * accumulate.
     * =================================================================== */

    public void collectStreaming(
            TreeItem<String> selectedItem,
            CollectProgressListener progressListener,
            java.util.function.Consumer<PstExportEntry> entryConsumer
    ) throws Exception {
        // A null selection or consumer returns quietly with no progress events, whereas collect
        // substitutes the default PST node. A non-null selection that resolves to nothing still
        // throws, from streamNode.
        if (selectedItem == null || entryConsumer == null) {
            return;
        }
        streamNode(selectedItem, progressListener, entryConsumer);
    }

    /**
     * Each root is streamed with its own ProgressState from streamNode, so the listener sees done
     * restart from 0 with a new total for every root. Roots are deduplicated by node, not by
     * resolved path. The lenient resolveExportScanStart is used, so a checked node without folder
     * data widens to its PST's mounted root. The first root that resolves to nothing throws
     * IllegalStateException, and the roots after it are not streamed.
     */
    public void collectCheckedNodesStreaming(
            List<TreeItem<String>> checkedBranchRoots,
            CollectProgressListener progressListener,
            java.util.function.Consumer<PstExportEntry> entryConsumer
    ) throws Exception {
        if (checkedBranchRoots == null || checkedBranchRoots.isEmpty() || entryConsumer == null) {
            return;
        }

        Set<TreeItem<String>> visited = new LinkedHashSet<>();
        for (TreeItem<String> root : checkedBranchRoots) {
            if (root == null || !visited.add(root)) {
                continue;
            }
            streamNode(root, progressListener, entryConsumer);
        }
    }

    /** The items collectCheckedNodesStreaming gives for these roots, counted as it counts them. */
    public int countCheckedNodes(List<TreeItem<String>> checkedBranchRoots) {
        // Copying into a LinkedHashSet repeats the per-node dedup of collectCheckedNodesStreaming.
        // The list itself must not be null, because the copy would throw. Each distinct root is
        // resolved leniently, and its whole subtree is counted by the same walk that sizes the
        // scanners' progress totals.
        int total = 0;
        for (TreeItem<String> root : new LinkedHashSet<>(checkedBranchRoots)) {
            total += countItemsFromStart(resolveExportScanStart(root));
        }
        return total;
    }

    /**
     * Resolves one node, counts its subtree for the total, then hands the folder to the streaming
     * scanner for its type. A folder object of any other type yields no entries but still reports
     * start and finish. The method throws IllegalStateException when the node resolves to no
     * folder. Entries reach entryConsumer on the calling thread, in depth-first folder order.
     */
    private void streamNode(
            TreeItem<String> node,
            CollectProgressListener progressListener,
            java.util.function.Consumer<PstExportEntry> entryConsumer
    ) throws Exception {
        if (node == null || entryConsumer == null) {
            return;
        }
        ExportScanStart start = resolveExportScanStart(node);
        if (start == null || start.sourceFolder == null) {
            throw new IllegalStateException("Please select a PST file or folder first.");
        }

        File cacheDir = ensureAttachmentCacheDir();
        int totalItems = Math.max(1, countItemsFromStart(start));
        ProgressState progressState = new ProgressState(totalItems, progressListener);
        progressState.fire(0, safe(start.folderPath));

        if (start.sourceFolder instanceof FolderInfo) {
            scanAsposeFolderForExportStreaming(
                    start.pstPath,
                    (FolderInfo) start.sourceFolder,
                    start.folderPath,
                    cacheDir,
                    progressState,
                    entryConsumer
            );
        } else if (start.sourceFolder instanceof PSTFolder) {
            scanLibPstFolderForExportStreaming(
                    start.pstPath,
                    (PSTFolder) start.sourceFolder,
                    start.folderPath,
                    cacheDir,
                    progressState,
                    entryConsumer
            );
        }

        progressState.finish(safe(start.folderPath));
    }

    /**
     * Streams one selection like collectStreaming, but sizes progress from the number shown in the
     * node's label, so no counting pass runs. ProgressState holds done at total, so a label that
     * undercounts makes progress reach the end early. A label with no number gives a total of 1.
     */
    public void collectStreamingEML(
            TreeItem<String> selectedItem,
            CollectProgressListener progressListener,
            java.util.function.Consumer<PstExportEntry> entryConsumer
    ) throws Exception {
        if (selectedItem == null || entryConsumer == null) {
            return;
        }
        ExportScanStart start = resolveExportScanStart(selectedItem);
        if (start == null || start.sourceFolder == null) {
            throw new IllegalStateException("Please select a PST file or folder first.");
        }
        File cacheDir = ensureAttachmentCacheDir();
        // For the label 'Inbox (42)' the total is 42. Only the number in this node's own label is
        // read, whatever that number counts; the labels of child nodes are not added.
        ProgressState progressState = new ProgressState(
                Math.max(1, estimateItemsFromTree(selectedItem)),
                progressListener
        );
        progressState.fire(0, safe(start.folderPath));
        collectFromStartStreaming(start, cacheDir, progressState, entryConsumer);
        progressState.finish(safe(start.folderPath));
    }


    /**
     * Dispatches a resolved start to the streaming scanner for its engine. A null start, a null
     * folder, or a folder of any other type emits nothing.
     */
    private void collectFromStartStreaming(
            ExportScanStart start,
            File cacheDir,
            ProgressState progressState,
            java.util.function.Consumer<PstExportEntry> entryConsumer
    ) {
        if (start == null || start.sourceFolder == null) {
            return;
        }
        if (start.sourceFolder instanceof FolderInfo) {
            scanAsposeFolderForExportStreaming(
                    start.pstPath,
                    (FolderInfo) start.sourceFolder,
                    start.folderPath,
                    cacheDir,
                    progressState,
                    entryConsumer
            );
        } else if (start.sourceFolder instanceof PSTFolder) {
            scanLibPstFolderForExportStreaming(
                    start.pstPath,
                    (PSTFolder) start.sourceFolder,
                    start.folderPath,
                    cacheDir,
                    progressState,
                    entryConsumer
            );
        }
    }


    /**
     * Checked-node streaming with strict resolution. A node is used only when its own graphic
     * carries a FolderInfo or PSTFolder, with no fallback to the PST root, and skipped nodes are
     * logged rather than thrown. Unlike collectCheckedNodesStreaming, one ProgressState spans
     * every start and its total is the sum of label counts, so done rises continuously across
     * folders.
     */
    public void collectCheckedNodesStreamingEML(
            List<TreeItem<String>> checkedBranchRoots,
            CollectProgressListener progressListener,
            java.util.function.Consumer<PstExportEntry> entryConsumer
    ) throws Exception {
        if (checkedBranchRoots == null || checkedBranchRoots.isEmpty() || entryConsumer == null) {
            return;
        }
        File cacheDir = ensureAttachmentCacheDir();
        Set<String> seenStarts = new LinkedHashSet<>();
        List<ExportScanStart> starts = new ArrayList<>();
        int estimatedTotal = 0;
        for (TreeItem<String> selectedItem : checkedBranchRoots) {
            ExportScanStart start = resolveStrictCheckedExportScanStart(selectedItem);
            if (start == null || start.sourceFolder == null) {
                System.out.println(
                        "STRICT EXPORT SKIPPED NODE = "
                                + (selectedItem == null ? "null" : selectedItem.getValue())
                );
                continue;
            }
            // Uses the same lower-cased path key as the list collectors. The label estimate is
            // added only after a start survives dedup, so a folder checked twice counts once. For
            // checked nodes 'Inbox (10)' and 'Sent (5)' the total is 15.
            String key = safe(start.pstPath).toLowerCase(Locale.ENGLISH)
                    + "|"
                    + safe(start.folderPath).toLowerCase(Locale.ENGLISH);
            if (!seenStarts.add(key)) {
                continue;
            }
            starts.add(start);
            estimatedTotal += estimateItemsFromTree(selectedItem);
        }
        ProgressState progressState = new ProgressState(
                Math.max(1, estimatedTotal),
                progressListener
        );
        progressState.fire(0, "");
        for (ExportScanStart start : starts) {
            System.out.println("STRICT EXPORT START = " + start.folderPath);
            // Starts run in the order they were checked. A cancellation or FATAL failure from one
            // start leaves the remaining starts unscanned and skips finish.
            collectFromStartStreamingEML(start, cacheDir, progressState, entryConsumer);
        }
        progressState.finish("Completed export source walk");
    }

    /**
     * Behaves exactly as collectFromStartStreaming: the folder's runtime type picks the scanner,
     * and any other type emits nothing.
     */
    private void collectFromStartStreamingEML(
            ExportScanStart start,
            File cacheDir,
            ProgressState progressState,
            java.util.function.Consumer<PstExportEntry> entryConsumer
    ) {
        if (start == null || start.sourceFolder == null) {
            return;
        }
        if (start.sourceFolder instanceof FolderInfo) {
            scanAsposeFolderForExportStreaming(
                    start.pstPath,
                    (FolderInfo) start.sourceFolder,
                    start.folderPath,
                    cacheDir,
                    progressState,
                    entryConsumer
            );
        } else if (start.sourceFolder instanceof PSTFolder) {
            scanLibPstFolderForExportStreaming(
                    start.pstPath,
                    (PSTFolder) start.sourceFolder,
                    start.folderPath,
                    cacheDir,
                    progressState,
                    entryConsumer
            );
        }
    }
    /**
     * Reads the number between the last '(' and the last ')' of the trimmed label. 'Inbox (42)'
     * gives 42, and 'Folder (a) (7)' gives 7. A label without brackets, one with ')' before '(',
     * or one whose number the parser rejects, such as '(1,204)', gives 0. Negative numbers become
     * 0.
     */
    private int estimateItemsFromTree(TreeItem<String> node) {
        if (node == null || node.getValue() == null) {
            return 0;
        }
        try {
            String text = node.getValue().trim();
            int open = text.lastIndexOf('(');
            int close = text.lastIndexOf(')');
            if (open < 0 || close <= open) {
                return 0;
            }
            return Math.max(0, Integer.parseInt(text.substring(open + 1, close).trim()));
        } catch (Exception ignored) {
            return 0;
        }
    }


    /**
     * Streams one Aspose folder's messages, then its subfolders, depth first. Every catch level
     * checks for cancellation and rethrows it as a new CancellationException, which drops the
     * original cause but lets it pass each outer catch. A cancellation is a CancellationException,
     * a message containing 'stopped by user' in any case, or one containing 'STOP_REQUESTED'
     * exactly. Failures whose message contains 'FATAL' are rethrown as a RuntimeException.
     * Everything else is logged and the walk continues.
     */
    private void scanAsposeFolderForExportStreaming(
            String pstPath,
            FolderInfo folder,
            String currentFolderPath,
            File cacheDir,
            ProgressState progressState,
            java.util.function.Consumer<PstExportEntry> entryConsumer
    ) {
        if (folder == null || entryConsumer == null) {
            return;
        }

        try {
            // The storage is looked up by path for every folder, including each recursive call.
            // When it is missing, the folder and its whole subtree are skipped with only a log
            // line.
            PersonalStorage pst = asposePstMap.get(pstPath);
            if (pst == null) {
                System.out.println("Aspose PST instance not found for path: " + pstPath);
                return;
            }

            // Re-reads the folder by entry id from the storage in asposePstMap, so the enumeration
            // uses a FolderInfo obtained from that storage rather than the object stored on the
            // tree node. If the lookup fails or returns null, the original object is kept. Only
            // cancellation escapes this step; a FATAL message here is just logged.
            try {
                String entryId = folder.getEntryIdString();
                FolderInfo freshFolder = pst.getFolderById(entryId);
                if (freshFolder != null) {
                    folder = freshFolder;
                }
            } catch (Throwable e) {
                if (e instanceof java.util.concurrent.CancellationException || 
                   (e.getMessage() != null && e.getMessage().toLowerCase().contains("stopped by user")) ||
                   (e.getMessage() != null && e.getMessage().contains("STOP_REQUESTED"))) {
                    throw new java.util.concurrent.CancellationException("Operation force stopped by user.");
                }
                System.out.println("Could not refresh folder reference: " + e.getMessage());
            }

            isContactFolder(folder);

            try {
                java.util.Iterator<MessageInfo> iterator = folder.enumerateMessages().iterator();

                while (true) {
                    MessageInfo info = null;
                    // A failure inside hasNext or next, other than cancellation, ends only this
                    // folder's message loop, even when its message contains FATAL. Subfolders are
                    // still scanned afterwards, because their loop sits in a separate try.
                    try {
                        if (!iterator.hasNext()) break;
                        info = iterator.next();
                    } catch (Throwable iterEx) {
                        // A cancellation raised inside hasNext()/next() is propagated immediately
                        if (iterEx instanceof java.util.concurrent.CancellationException || 
                           (iterEx.getMessage() != null && iterEx.getMessage().toLowerCase().contains("stopped by user")) ||
                           (iterEx.getMessage() != null && iterEx.getMessage().contains("STOP_REQUESTED"))) {
                            throw new java.util.concurrent.CancellationException("Operation force stopped by user.");
                        }
                        System.err.println("[CRITICAL] Aspose streaming iterator broken mid-folder. Safely stopping extraction for this folder. Error: " + iterEx);
                        break;
                    }

                    try {
                        // A null extraction skips the item, but the finally block still advances
                        // progress. Every enumerated MessageInfo therefore moves progress exactly
                        // once, whatever happens to it, which matches countAsposeItems counting
                        // every MessageInfo.
                        MapiMessage msg = pst.extractMessage(info);
                        if (msg == null) continue;

                        String messageClassStr = safe(msg.getMessageClass());
                        // The kind comes from each message's own class, not from the folder, so a
                        // contact stored in a mail folder still becomes a contact entry.
                        ExportItemKind actualKind = determineTrueItemKind(messageClassStr);

                        if (actualKind == ExportItemKind.CONTACT) {
                            Object item = null;
                            // If toMapiMessageItem throws or returns something other than a
                            // MapiContact, buildFallbackContactModel builds the contact from
                            // generic message fields instead.
                            try { item = msg.toMapiMessageItem(); } catch (Exception ignored) {}

                            ContactModel contactModel = null;
                            if (item instanceof MapiContact) {
                                contactModel = buildContactModel((MapiContact) item, msg);
                            } else {
                                contactModel = buildFallbackContactModel(msg);
                            }

                            if (contactModel != null) {
                                contactModel.setSourceFolderPath(currentFolderPath);
                                contactModel.setSourceMessageClass(safe(msg.getMessageClass()));
                                contactModel.setItemType(resolveContactItemType(safe(msg.getMessageClass())));

                                PstExportEntry contactEntry = PstExportEntry.fromContact(contactModel, currentFolderPath);
                                contactEntry.setKind(ExportItemKind.CONTACT);
                                entryConsumer.accept(contactEntry);
                            }
                        } else {
                            // Mail, tasks, calendar items and notes all take this branch and
                            // become EmailModel entries. The entry's kind keeps them apart.
                            EmailModel emailModel = buildAsposeEmailModel(msg, cacheDir);
                            if (emailModel != null) {
                                emailModel.setFolder(currentFolderPath);
                                emailModel.setSourcePstPath(pstPath);
                                emailModel.setMessageClass(safe(msg.getMessageClass()));
                                emailModel.setSourceEngine("ASPOSE");

                                // Loads the body here, replacing the placeholder from
                                // buildAsposeEmailModel, so the entry passed on carries the real
                                // body text.
                                loadAsposeBodyIntoModel(msg, emailModel);
                                try {
                                    // The entry id comes from the MessageInfo and is stored under
                                    // both model fields. If reading it fails, both are left unset
                                    // but the item is still kept.
                                    String entryIdString = info.getEntryIdString();
                                    emailModel.setAsposeEntryIdString(entryIdString);
                                    emailModel.setSourceAsposeEntryId(entryIdString);
                                } catch (Exception ignored) {}
                                // Fills the names, tokens and bytes for every attachment,
                                // replacing the empty lists that buildAsposeEmailModel set.
                                populateLazyAsposeAttachments(msg, emailModel);

                                PstExportEntry entry = PstExportEntry.fromEmail(emailModel, currentFolderPath);
                                entry.setKind(actualKind);

                                // Raw MIME is serialized only for the EMAIL kind, so tasks,
                                // calendar items and notes get no raw bytes here. If serialization
                                // fails, the subject is logged and the entry is still delivered
                                // without the bytes.
                                if (actualKind == ExportItemKind.EMAIL) {
                                    try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
                                        msg.save(os, SaveOptions.getDefaultEml());
                                        entry.setRawMimeBytes(os.toByteArray());
                                    } catch (Exception e) {
                                        System.err.println("Failed to extract MIME bytes for item: " + msg.getSubject());
                                    }
                                }
                                // The consumer runs on this thread inside the item's try block, so
                                // an exception it throws is handled like an extraction failure.
                                // Cancellation and FATAL messages abort the walk; anything else is
                                // logged as a skipped item and the scan moves on.
                                entryConsumer.accept(entry);
                            }
                        }
                    } catch (Throwable itemEx) {
                        // Propagate cancellation instead of skipping the item
                        if (itemEx instanceof java.util.concurrent.CancellationException || 
                           (itemEx.getMessage() != null && itemEx.getMessage().toLowerCase().contains("stopped by user")) ||
                           (itemEx.getMessage() != null && itemEx.getMessage().contains("STOP_REQUESTED"))) {
                            throw new java.util.concurrent.CancellationException("Operation force stopped by user.");
                        }
                        // Checked after cancellation, so a message that matches both tests is
                        // treated as a cancellation. A RuntimeException is rethrown unchanged. A
                        // checked exception or Error is wrapped, and the wrapper's message still
                        // contains 'FATAL', so the outer catches rethrow it too.
                        if (itemEx.getMessage() != null && itemEx.getMessage().contains("FATAL")) {
                            throw itemEx instanceof RuntimeException ? (RuntimeException) itemEx : new RuntimeException(itemEx);
                        }
                        System.out.println("Aspose export scan skipped item: " + itemEx.getMessage());
                    } finally {
                        // Runs for skipped, failed and delivered items alike. It does not run when
                        // the iterator itself breaks, because that exits the loop before this try
                        // is entered.
                        if (progressState != null) {
                            progressState.step(currentFolderPath);
                        }
                    }
                }
            } catch (Throwable enumEx) {
                if (enumEx instanceof java.util.concurrent.CancellationException || 
                   (enumEx.getMessage() != null && enumEx.getMessage().toLowerCase().contains("stopped by user")) ||
                   (enumEx.getMessage() != null && enumEx.getMessage().contains("STOP_REQUESTED"))) {
                    throw new java.util.concurrent.CancellationException("Operation force stopped by user.");
                }
                if (enumEx.getMessage() != null && enumEx.getMessage().contains("FATAL")) {
                    throw enumEx instanceof RuntimeException ? (RuntimeException) enumEx : new RuntimeException(enumEx);
                }
                System.out.println("Aspose enumerate failed for folder: " + enumEx.getMessage());
            }

            try {
                // Subfolders are visited after all of this folder's messages. Paths join with a
                // backslash: under 'Inbox' a child 'Projects' becomes 'Inbox\Projects', and under
                // an empty path it is just 'Projects'. A failure while listing subfolders stops
                // the remaining siblings at this level only.
                for (FolderInfo subFolder : folder.getSubFolders()) {
                    if (subFolder == null) continue;

                    String childName = safeFolderName(subFolder);
                    String childPath = currentFolderPath == null || currentFolderPath.trim().isEmpty()
                            ? childName
                            : currentFolderPath + "\\" + childName;

                    scanAsposeFolderForExportStreaming(pstPath, subFolder, childPath, cacheDir, progressState, entryConsumer);
                }
            } catch (Throwable subEx) {
                if (subEx instanceof java.util.concurrent.CancellationException || 
                   (subEx.getMessage() != null && subEx.getMessage().toLowerCase().contains("stopped by user")) ||
                   (subEx.getMessage() != null && subEx.getMessage().contains("STOP_REQUESTED"))) {
                    throw new java.util.concurrent.CancellationException("Operation force stopped by user.");
                }
                if (subEx.getMessage() != null && subEx.getMessage().contains("FATAL")) {
                    throw subEx instanceof RuntimeException ? (RuntimeException) subEx : new RuntimeException(subEx);
                }
                System.out.println("Aspose subfolder extraction failed: " + subEx.getMessage());
            }

        } catch (Throwable ex) {
            if (ex instanceof java.util.concurrent.CancellationException || 
               (ex.getMessage() != null && ex.getMessage().toLowerCase().contains("stopped by user")) ||
               (ex.getMessage() != null && ex.getMessage().contains("STOP_REQUESTED"))) {
                throw new java.util.concurrent.CancellationException("Operation force stopped by user.");
            }
            if (ex.getMessage() != null && ex.getMessage().contains("FATAL")) {
                throw ex instanceof RuntimeException ? (RuntimeException) ex : new RuntimeException(ex);
            }
            System.out.println("Aspose export folder scan failed: " + ex.getMessage());
        }
    }

    /**
     * Compares prefixes of the upper-cased class, in this order. 'IPM.Contact' gives CONTACT,
     * 'IPM.Task' gives TASK, 'IPM.Appointment' gives CALENDAR and 'IPM.StickyNote' gives NOTE.
     * 'IPM.Note', 'IPM.Schedule.Meeting.Request', 'IPM.DistList' and a blank class all give EMAIL.
     * The input is not trimmed here; the scanners pass it through safe first.
     */
    private ExportItemKind determineTrueItemKind(String messageClass) {
        if (messageClass == null || messageClass.trim().isEmpty()) {
            return ExportItemKind.EMAIL;
        }
        String upperClass = messageClass.toUpperCase(java.util.Locale.ENGLISH);
        if (upperClass.startsWith("IPM.CONTACT")) {
            return ExportItemKind.CONTACT;
        } else if (upperClass.startsWith("IPM.TASK")) {
            return ExportItemKind.TASK;
        } else if (upperClass.startsWith("IPM.APPOINTMENT")) {
            return ExportItemKind.CALENDAR;
        } else if (upperClass.startsWith("IPM.STICKYNOTE")) {
            return ExportItemKind.NOTE;
        }
        return ExportItemKind.EMAIL;
    }
    /**
     * URL-safe Base64 of the UTF-8 bytes, with '=' padding kept. A null value encodes as the empty
     * string. Because this alphabet excludes '|', the token fields stay separable.
     */
    private String b64(String value) {
        return Base64.getUrlEncoder().encodeToString((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Trims the name, then replaces each of the nine characters \ / : * ? " < > | with '_'. A null
     * or blank name gives 'attachment.bin'. For example, 'Q3: plan?.docx' becomes 'Q3_
     * plan_.docx'.
     */
    private String sanitizeAttachmentFileName(String name) {
        String value = name == null ? "attachment.bin" : name.trim();
        value = value.replaceAll("[\\\\/:*?\"<>|]", "_");
        return value.isEmpty() ? "attachment.bin" : value;
    }

    /**
     * For the attachment at index 2 of a message with descriptor id 1234, the token reads
     * 'LIBPSTATTACH|' + b64(path) + '|1234|2|' + b64(name). The name is sanitized before encoding,
     * so a decoded name contains no path separators.
     */
    private String buildLazyLibPstAttachmentToken(String pstPath, long descriptorId, int index, String fileName) {
        return LIBPST_ATTACH_TOKEN_PREFIX
                + b64(pstPath)
                + "|"
                + descriptorId
                + "|"
                + index
                + "|"
                + b64(sanitizeAttachmentFileName(fileName));
    }

    /**
     * Produces 'ASPOSEATTACH|' + index + '|' + b64(name); for index 0 it starts with
     * 'ASPOSEATTACH|0|'. The index is the attachment's position in the message, and it is kept
     * even when earlier attachments failed to read.
     */
    private String buildLazyAsposeAttachmentToken(int index, String fileName) {
        return ASPOSE_ATTACH_TOKEN_PREFIX
                + index
                + "|"
                + b64(sanitizeAttachmentFileName(fileName));
    }

    /**
     * Fills names, lazy tokens and bytes for an Aspose message's attachments. A missing or empty
     * collection sets empty lists and clears the flag. A failure while handling one attachment
     * adds an empty byte array when its name was already added, and moves on. A failure outside
     * the loop keeps whatever was gathered so far.
     */
    private void populateLazyAsposeAttachments(MapiMessage msg, EmailModel model) {
        if (msg == null || model == null) return;

        List<String> names = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        List<byte[]> bytesList = new ArrayList<>();

        try {
            // An empty collection stores three empty lists and returns before the loop. Note that
            // getAttachments is called again in each check and on each loop pass.
            if (msg.getAttachments() == null || msg.getAttachments().size() <= 0) {
                model.setHasAttachment(false);
                model.setAttachmentNames(names);
                model.setAttachmentPaths(paths);
                model.setAttachmentBytes(bytesList);
                return;
            }

            // Names, tokens and bytes are appended in step, so position k of each list describes
            // the same attachment. The token index stays i, the attachment's position in the
            // message. After a failed attachment, the list position and the token index therefore
            // differ.
            for (int i = 0; i < msg.getAttachments().size(); i++) {
                try {
                    MapiAttachment attachment = msg.getAttachments().get_Item(i);

                    String name = attachment.getLongFileName();
                    if (name == null || name.trim().isEmpty()) {
                        name = attachment.getFileName();
                    }
                    if (name == null || name.trim().isEmpty()) {
                        name = attachment.getDisplayName();
                    }
                    // With no stored name, one is built from the index. An embedded message
                    // becomes 'Embedded_Message_3.msg'. An image with extension 'jpg' becomes
                    // 'Embedded_Image_3.jpg', or uses '.png' when it has no extension. Anything
                    // else becomes 'Attachment_3' plus its extension or '.dat'. A leading dot is
                    // added when the extension lacks one.
                    if (name == null || name.trim().isEmpty()) {
                        if (attachment.getObjectData() != null && attachment.getObjectData().isOutlookMessage()) {
                            name = "Embedded_Message_" + i + ".msg";
                        } else if (attachment.getMimeTag() != null && attachment.getMimeTag().toLowerCase().contains("image")) {
                            String ext = (attachment.getExtension() != null && !attachment.getExtension().trim().isEmpty()) ? attachment.getExtension() : ".png";
                            if (!ext.startsWith(".")) ext = "." + ext;
                            name = "Embedded_Image_" + i + ext;
                        } else {
                            String ext = attachment.getExtension();
                            if (ext == null || ext.trim().isEmpty()) {
                                name = "Attachment_" + i + ".dat";
                            } else {
                                if (!ext.startsWith(".")) ext = "." + ext;
                                name = "Attachment_" + i + ext;
                            }
                        }
                    }
                    name = sanitizeAttachmentFileName(name);

                    names.add(name);
                    paths.add(buildLazyAsposeAttachmentToken(i, name));

                    // Bytes are tried from four sources in turn, each only while nothing has been
                    // read yet: the attachment's save output, its binary data, its object data,
                    // and finally a full serialization of an embedded message. Any failure in one
                    // attempt is swallowed and the next is tried.
                    byte[] data = null;
                    try (java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream()) {
                        attachment.save(bos);
                        data = bos.toByteArray();
                    } catch (Exception ignored) {}

                    if (data == null || data.length == 0) {
                        try { data = attachment.getBinaryData(); } catch (Exception ignored) {}
                    }

                    if ((data == null || data.length == 0) && attachment.getObjectData() != null) {
                        try { data = attachment.getObjectData().getData(); } catch (Exception ignored) {}
                    }

                    // Embedded Outlook message: serialize it as a whole
                    if ((data == null || data.length == 0) && attachment.getObjectData() != null && attachment.getObjectData().isOutlookMessage()) {
                        try (java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream()) {
                            com.aspose.email.MapiMessage embMsg = attachment.getObjectData().toMapiMessage();
                            if (embMsg != null) {
                                embMsg.save(bos);
                                data = bos.toByteArray();
                            }
                        } catch (Exception ignored) {}
                    }

                    // An attachment whose bytes could not be read still gets an empty array, which
                    // keeps the byte list aligned with the names and paths.
                    bytesList.add(data != null ? data : new byte[0]);

                } catch (Exception ignored) {
                    // Adds an empty array only when this attachment's name was already added, so
                    // the byte list stays as long as the name list after a partial failure.
                    if (bytesList.size() < names.size()) bytesList.add(new byte[0]);
                }
            }
        } catch (Exception ignored) {}

        // A failure outside the per-attachment loop, such as reading the collection itself, falls
        // through to here and keeps whatever was gathered. hasAttachment then reflects only the
        // names actually collected.
        model.setHasAttachment(!names.isEmpty());
        model.setAttachmentNames(names);
        model.setAttachmentPaths(paths);
        model.setAttachmentBytes(bytesList);
    }

    /**
     * Records names and lazy tokens for a libpst message without reading any attachment bytes. The
     * tokens embed the model's source PST path and descriptor node id, so both must be set on the
     * model before this runs. Indexes are probed rather than trusted: up to the reported count
     * plus 15, or 30 when the count is 0 or unreadable, stopping after five misses in a row.
     */
    private void populateLazyLibPstAttachments(PSTMessage msg, EmailModel model) {
        if (msg == null || model == null) return;

        List<String> names = new ArrayList<>();
        List<String> paths = new ArrayList<>();

        int attachCount = safeAttachmentCount(msg);
        // Example: with a reported count of 3, indexes 0 to 17 may be probed. If indexes 3 through
        // 7 all return null or throw, the fifth miss at index 7 ends the loop. A hit resets the
        // miss counter, so gaps of up to four missing indexes are stepped over.
        int maxProbe = attachCount > 0 ? attachCount + 15 : 30;
        int consecutiveFails = 0;

        String pstPath = safe(model.getSourcePstPath());
        long descriptorId = model.getSourceDescriptorNodeId();

        for (int i = 0; i < maxProbe; i++) {
            try {
                PSTAttachment attachment = msg.getAttachment(i);
                if (attachment == null) {
                    consecutiveFails++;
                    if (consecutiveFails >= 5) break;
                    continue;
                }
                consecutiveFails = 0;

                String fileName = resolveBestAttachmentName(attachment, i);

                // resolveBestAttachmentName falls back to 'attachment_<index>', and that exact
                // name is replaced here. An unnamed attachment at index 1 is therefore listed as
                // 'Embedded_Item_1.dat'.
                if (fileName == null || fileName.trim().isEmpty() || fileName.equalsIgnoreCase("attachment_" + i)) {
                    fileName = "Embedded_Item_" + i + ".dat";
                }
                fileName = sanitizeAttachmentFileName(fileName);

                names.add(fileName);
                paths.add(buildLazyLibPstAttachmentToken(pstPath, descriptorId, i, fileName));

            } catch (Exception ex) {
                consecutiveFails++;
                if (consecutiveFails >= 5) break;
            }
        }

        // Unlike the Aspose version, no byte list is set. hasAttachment depends only on whether
        // any name was found, not on the count the message reported.
        model.setHasAttachment(!names.isEmpty());
        model.setAttachmentNames(names);
        model.setAttachmentPaths(paths);
    }

    private boolean isFallbackAttachmentName(String name) {
        if (name == null || name.trim().isEmpty()) return true;
        String lower = name.trim().toLowerCase(Locale.ENGLISH);
        if (lower.matches("attachment_\\d+")) return true;
        if (lower.equals("attachment.bin")) return true;
        return false;
    }

    /**
     * Streaming LibPST scan. Only cancellation and exceptions whose message contains FATAL abort
     * it; all others are logged and skipped.
     */
    private void scanLibPstFolderForExportStreaming(
            String pstPath,
            PSTFolder folder,
            String currentFolderPath,
            File cacheDir,
            ProgressState progressState,
            java.util.function.Consumer<PstExportEntry> entryConsumer
    ) {
        if (folder == null || entryConsumer == null) {
            return;
        }

        try {
            // Contact handling is decided once per folder from its display name, not per message.
            // Every message in a folder whose name contains 'contact' becomes a contact entry, and
            // contacts stored in other folders are exported as mail.
            boolean contactFolder = isContactFolder(folder);

            try {
                // Rewinds the child cursor, which countLibPstItems leaves at the end of this same
                // folder object; otherwise reading would start where counting stopped. A failure
                // to rewind is ignored, and reading then starts wherever the cursor is.
                folder.moveChildCursorTo(0);
            } catch (Exception ignored) {}

            PSTObject obj;
            int safetyCounter = 0;
            // Caps loop passes at 100000, counting failed cursor reads and non-message children
            // too. A folder with more children than that is cut short, and a cursor that keeps
            // throwing cannot loop forever.
            final int MAX_ITEMS = 100000;

            while (safetyCounter < MAX_ITEMS) {
                safetyCounter++;
                try {
                    // A cursor read that throws is skipped and the next child is tried. A null
                    // child ends the folder.
                    obj = folder.getNextChild();
                } catch (Exception cursorError) {
                    continue;
                }
                if (obj == null) break;
                // Non-message children are passed over without a progress step, which matches
                // countLibPstItems counting only PSTMessage objects.
                if (!(obj instanceof PSTMessage)) continue;

                try {
                    PSTMessage msg = (PSTMessage) obj;
                    if (contactFolder) {
                        ContactModel contactModel = (obj instanceof PSTContact)
                                ? buildContactModelFromLibPst((PSTContact) obj, msg)
                                : buildFallbackContactModelFromLibPst(msg);
                        if (contactModel != null) {
                            contactModel.setSourceFolderPath(currentFolderPath);
                            contactModel.setSourceMessageClass(safeGetMessageClass(msg));
                            contactModel.setItemType(resolveContactItemType(safeGetMessageClass(msg)));
                            // The contact entry is delivered as fromContact builds it. No kind is
                            // set here, whereas the Aspose path sets CONTACT explicitly.
                            entryConsumer.accept(PstExportEntry.fromContact(contactModel, currentFolderPath));
                        }
                    } else {
                        // Mail entries from libpst carry the body built by buildModelFromMessage,
                        // but no raw MIME bytes and no kind set here.
                        EmailModel emailModel = buildModelFromMessage(msg, cacheDir);
                        if (emailModel != null) {
                            emailModel.setFolder(currentFolderPath);
                            emailModel.setSourcePstPath(pstPath);
                            emailModel.setMessageClass(safe(msg.getMessageClass()));
                            emailModel.setSourceEngine("LIBPST");
                            try {
                                // The descriptor node id ends up in every attachment token of this
                                // message. If reading it fails, the model keeps whatever id it
                                // already held.
                                long descriptorId = msg.getDescriptorNodeId();
                                emailModel.setLibPstDescriptorId(descriptorId);
                                emailModel.setSourceDescriptorNodeId(descriptorId);
                            } catch (Exception ignored) {}
                            // Must follow the setters above, because the tokens read the PST path
                            // and the descriptor id back from the model.
                            populateLazyLibPstAttachments(msg, emailModel);
                            entryConsumer.accept(PstExportEntry.fromEmail(emailModel, currentFolderPath));
                        }
                    }
                } catch (Exception itemEx) {
                    // Only Exception is caught at each level here, so an Error from libpst or from
                    // the consumer escapes the whole scan. The Aspose scanners catch Throwable
                    // instead.
                    if (itemEx instanceof java.util.concurrent.CancellationException ||
                       (itemEx.getMessage() != null && itemEx.getMessage().toLowerCase().contains("stopped by user")) ||
                       (itemEx.getMessage() != null && itemEx.getMessage().contains("STOP_REQUESTED"))) {
                        throw new java.util.concurrent.CancellationException("Operation force stopped by user.");
                    }
                    if (itemEx.getMessage() != null && itemEx.getMessage().contains("FATAL")) {
                        throw itemEx instanceof RuntimeException ? (RuntimeException) itemEx : new RuntimeException(itemEx);
                    }
                    System.out.println("LibPST export scan skipped item: " + itemEx.getMessage());
                } finally {
                    if (progressState != null) {
                        progressState.step(currentFolderPath);
                    }
                }
            }

            java.util.Vector<PSTFolder> subFolders = null;
            try {
                // If listing subfolders fails, the subtree is skipped silently. Null entries in
                // the vector are passed over.
                subFolders = folder.getSubFolders();
            } catch (Exception ignored) {}

            if (subFolders != null) {
                for (PSTFolder subFolder : subFolders) {
                    if (subFolder == null) continue;

                    String childName = safeFolderName(subFolder);
                    String childPath = currentFolderPath == null || currentFolderPath.trim().isEmpty()
                            ? childName
                            : currentFolderPath + "\\" + childName;

                    scanLibPstFolderForExportStreaming(
                            pstPath,
                            subFolder,
                            childPath,
                            cacheDir,
                            progressState,
                            entryConsumer
                    );
                }
            }

        } catch (Exception ex) {
            if (ex instanceof java.util.concurrent.CancellationException ||
               (ex.getMessage() != null && ex.getMessage().toLowerCase().contains("stopped by user")) ||
               (ex.getMessage() != null && ex.getMessage().contains("STOP_REQUESTED"))) {
                throw new java.util.concurrent.CancellationException("Operation force stopped by user.");
            }
            if (ex.getMessage() != null && ex.getMessage().contains("FATAL")) {
                throw ex instanceof RuntimeException ? (RuntimeException) ex : new RuntimeException(ex);
            }
            System.out.println("LibPST export folder scan failed: " + ex.getMessage());
        }
    }

    /**
     * List-building counterpart of collectFromStartStreaming: the folder's runtime type picks the
     * scanner, and any other type adds nothing.
     */
    private void collectFromStart(
            ExportScanStart start,
            List<PstExportEntry> entries,
            File cacheDir,
            ProgressState progressState
    ) {
        if (start == null || start.sourceFolder == null) {
            return;
        }

        if (start.sourceFolder instanceof FolderInfo) {
            scanAsposeFolderForExport(
                    start.pstPath,
                    (FolderInfo) start.sourceFolder,
                    start.folderPath,
                    entries,
                    cacheDir,
                    progressState
            );
        } else if (start.sourceFolder instanceof PSTFolder) {
            scanLibPstFolderForExport(
                    start.pstPath,
                    (PSTFolder) start.sourceFolder,
                    start.folderPath,
                    entries,
                    cacheDir,
                    progressState
            );
        }
    }

    /**
     * Turns a selection into a scan start, falling back at each step. A null selection uses the
     * default PST node, and a selection under no PST node is paired with the default PST's path.
     * If the selection's graphic holds a FolderInfo or PSTFolder, the scan starts there with its
     * tree path. Otherwise it starts at the mounted root of that PST, under the root's name.
     */
    private ExportScanStart resolveExportScanStart(TreeItem<String> selectedItem) {
        TreeItem<String> effectiveSelection = selectedItem;
        if (effectiveSelection == null) {
            effectiveSelection = resolveDefaultPstNode();
        }
        if (effectiveSelection == null) {
            return null;
        }

        TreeItem<String> pstNode = findPstNode(effectiveSelection);
        if (pstNode == null && pstNodeMap.containsKey(effectiveSelection)) {
            pstNode = effectiveSelection;
        }
        if (pstNode == null) {
            pstNode = resolveDefaultPstNode();
        }
        if (pstNode == null) {
            return null;
        }

        String pstPath = pstNodeMap.get(pstNode);
        if (pstPath == null || pstPath.trim().isEmpty()) {
            return null;
        }

        // The folder object comes from the tree node's graphic, not from the PST file. The Aspose
        // scanner re-reads it by entry id from the storage found at pstPath.
        Object userData = getTreeUserData(effectiveSelection);
        if (userData instanceof FolderInfo) {
            return new ExportScanStart(pstPath, userData, buildFullExportPathFromTree(effectiveSelection));
        }
        if (userData instanceof PSTFolder) {
            return new ExportScanStart(pstPath, userData, buildFullExportPathFromTree(effectiveSelection));
        }

        // When the graphic holds no folder object, the scan starts at the storage root. folderPath
        // is then the root's display name, or a fixed label when that name is blank.
        Object mountedRoot = resolveMountedRootFolder(pstPath);
        if (mountedRoot == null) {
            return null;
        }

        String rootPath = resolveMountedRootPath(mountedRoot);
        return new ExportScanStart(pstPath, mountedRoot, rootPath);
    }
    /* Export is driven by the checkbox selection, not the raw tree highlight.
     * For each checked node, only UserData that is a real FolderInfo or
     * PSTFolder is used; any other checked node is skipped.
     */
    public List<PstExportEntry> collectCheckedNodes(List<TreeItem<String>> selectedItems) throws Exception {
        return collectCheckedNodes(selectedItems, null);
    }

    /**
     * Same two-pass flow as collect(List), but each node goes through
     * resolveStrictCheckedExportScanStart. Nodes without their own folder object are logged and
     * skipped instead of widening to the PST root. The progress total comes from walking each kept
     * start, so a full counting pass runs before the scan.
     */
    public List<PstExportEntry> collectCheckedNodes(
            List<TreeItem<String>> selectedItems,
            CollectProgressListener progressListener
    ) throws Exception {
        List<PstExportEntry> entries = new ArrayList<>();

        if (selectedItems == null || selectedItems.isEmpty()) {
            return entries;
        }

        File cacheDir = ensureAttachmentCacheDir();

        Set<String> seenStarts = new LinkedHashSet<>();
        List<ExportScanStart> starts = new ArrayList<>();

        for (TreeItem<String> selectedItem : selectedItems) {
            ExportScanStart start = resolveStrictCheckedExportScanStart(selectedItem);
            if (start == null || start.sourceFolder == null) {
                /* No fallback: only export exactly what the checkbox says. */
                System.out.println(
                        "STRICT EXPORT SKIPPED NODE = "
                                + (selectedItem == null ? "null" : selectedItem.getValue())
                );
                continue;
            }

            // Same lower-cased path key as collect(List). Two checked nodes with the same PST and
            // the same folder path text are scanned once, even if they are different folders that
            // share a display path.
            String key = safe(start.pstPath).toLowerCase(Locale.ENGLISH)
                    + "|"
                    + safe(start.folderPath).toLowerCase(Locale.ENGLISH);

            if (!seenStarts.add(key)) {
                continue;
            }

            starts.add(start);
        }
        int totalItems = 0;
        for (ExportScanStart start : starts) {
            totalItems += countItemsFromStart(start);
        }

        ProgressState progressState = new ProgressState(Math.max(1, totalItems), progressListener);
        progressState.fire(0, "");

        for (ExportScanStart start : starts) {
            System.out.println("STRICT EXPORT START = " + start.folderPath);
            collectFromStart(start, entries, cacheDir, progressState);
        }
        progressState.finish("Completed scan");
        System.out.println("SOURCE EXPORT ENTRIES COUNT = " + entries.size());
        return entries;
    }

    /**
     * Strict resolution with no defaults. The node must be a PST node or sit under one, and its
     * own graphic must carry a FolderInfo or PSTFolder. A checked PST node is exported only if its
     * graphic carries such an object; every other case returns null.
     */
    private ExportScanStart resolveStrictCheckedExportScanStart(TreeItem<String> selectedItem) {
        if (selectedItem == null) {
            return null;
        }

        TreeItem<String> pstNode = findPstNode(selectedItem);
        if (pstNode == null && pstNodeMap.containsKey(selectedItem)) {
            pstNode = selectedItem;
        }
        if (pstNode == null) {
            return null;
        }

        String pstPath = pstNodeMap.get(pstNode);
        if (pstPath == null || pstPath.trim().isEmpty()) {
            return null;
        }

        Object userData = getTreeUserData(selectedItem);
        if (userData instanceof FolderInfo) {
            return new ExportScanStart(
                    pstPath,
                    userData,
                    /*
                     * Use the checked node's own tree path.
                     */
                    buildFullExportPathFromTree(selectedItem)
            );
        }

        if (userData instanceof PSTFolder) {
            return new ExportScanStart(
                    pstPath,
                    userData,
                    buildFullExportPathFromTree(selectedItem)
            );
        }

        /*
         * Do NOT resolve root / parent / default mounted folder here.
         * If the checked item itself has no real folder object, skip it.
         */
        return null;
    }

    /**
     * Picks a PST node when the selection gives none. With exactly one PST loaded, that node is
     * returned whatever the tree looks like. With several, the first direct child of masterRoot
     * that is a PST node wins, and PST nodes deeper in the tree are not considered. Returns null
     * when none qualifies.
     */
    private TreeItem<String> resolveDefaultPstNode() {
        if (pstNodeMap == null || pstNodeMap.isEmpty()) {
            return null;
        }
        if (pstNodeMap.size() == 1) {
            return pstNodeMap.keySet().iterator().next();
        }
        if (masterRoot != null && masterRoot.getChildren() != null) {
            for (TreeItem<String> child : masterRoot.getChildren()) {
                if (pstNodeMap.containsKey(child)) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Aspose takes precedence for a path opened in both engines. A null root from Aspose is
     * returned as it is, without trying libpst; only an exception on the Aspose side falls through
     * to the libpst lookup.
     */
    private Object resolveMountedRootFolder(String pstPath) {
        if (pstPath == null || pstPath.trim().isEmpty()) {
            return null;
        }
        try {
            PersonalStorage aspose = asposePstMap.get(pstPath);
            if (aspose != null) {
                return aspose.getRootFolder();
            }
        } catch (Exception ignored) {
        }
        try {
            PSTFile pstFile = pstFileMap.get(pstPath);
            if (pstFile != null) {
                return pstFile.getRootFolder();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * A blank root name gets an engine-specific label. Entries from a scan started at the mounted
     * root carry paths prefixed with this name, such as 'Top of Personal Folders\Inbox'.
     * buildFullExportPathFromTree drops that label, so a scan started from the Inbox node itself
     * records just 'Inbox'.
     */
    private String resolveMountedRootPath(Object mountedRoot) {
        if (mountedRoot instanceof FolderInfo) {
            String name = safeFolderName((FolderInfo) mountedRoot);
            if (name.isEmpty()) {
                name = "Top of Outlook data file";
            }
            return name;
        }
        if (mountedRoot instanceof PSTFolder) {
            String name = safeFolderName((PSTFolder) mountedRoot);
            if (name.isEmpty()) {
                name = "Top of Personal Folders";
            }
            return name;
        }
        return "Top of Personal Folders";
    }

    private ExportItemKind resolveEmailLikeKind(EmailModel model, String folderPath) {
        String cls = safe(model == null ? "" : model.getMessageClass()).toLowerCase(Locale.ENGLISH);
        String path = safe(folderPath).toLowerCase(Locale.ENGLISH);

        if (cls.contains("task") || path.contains("\\tasks") || path.endsWith("tasks")) {
            return ExportItemKind.TASK;
        }
        if (cls.contains("appointment") || cls.contains("calendar") || cls.contains("meeting")
                || path.contains("\\calendar") || path.endsWith("calendar")) {
            return ExportItemKind.CALENDAR;
        }
        if (cls.contains("stickynote") || cls.contains("note")
                || path.contains("\\notes") || path.endsWith("notes")) {
            return ExportItemKind.NOTE;
        }
        return ExportItemKind.EMAIL;
    }

    /**
     * List variant of the Aspose scan, with no cancellation checks. Only its outermost catch
     * rethrows 'FATAL' failures; at message, enumeration and subfolder level every Throwable is
     * logged and the walk continues. A FATAL rethrown from a nested call is therefore caught by
     * the parent's subfolder catch, so it escapes only from the top-level call.
     */
    private void scanAsposeFolderForExport(
            String pstPath,
            FolderInfo folder,
            String currentFolderPath,
            List<PstExportEntry> collector,
            File cacheDir,
            ProgressState progressState
    ) {
        if (folder == null) {
            return;
        }

        try {
            PersonalStorage pst = asposePstMap.get(pstPath);
            if (pst == null) {
                System.out.println("Aspose PST instance not found for path: " + pstPath);
                return;
            }
            try {
                String entryId = folder.getEntryIdString();
                FolderInfo freshFolder = pst.getFolderById(entryId);
                if (freshFolder != null) folder = freshFolder;
            } catch (Throwable e) {
                System.out.println("Could not refresh folder reference: " + e.getMessage());
            }

            isContactFolder(folder);

            try {
                IGenericEnumerable<MessageInfo> messageInfos = folder.enumerateMessages();
                Iterator<MessageInfo> iterator = messageInfos.iterator();

                while (true) {
                    MessageInfo info = null;
                    try {
                        if (!iterator.hasNext()) break;
                        info = iterator.next();
                    } catch (Throwable iterEx) {
                        System.err.println("[CRITICAL] Aspose standard iterator broken mid-folder. Safely stopping extraction for this folder. Error: " + iterEx);
                        break;
                    }

                    try {
                        // Progress advances once per enumerated MessageInfo through the finally
                        // block, including null extractions and failures, which matches
                        // countAsposeItems.
                        MapiMessage msg = pst.extractMessage(info);
                        if (msg == null) continue;

                        String messageClassStr = safe(msg.getMessageClass());
                        ExportItemKind actualKind = determineTrueItemKind(messageClassStr);

                        if (actualKind == ExportItemKind.CONTACT) {
                            Object item = null;
                            try {
                                item = msg.toMapiMessageItem();
                            } catch (Exception ignored) {
                            }

                            ContactModel contactModel = null;
                            if (item instanceof MapiContact) {
                                contactModel = buildContactModel((MapiContact) item, msg);
                            } else {
                                contactModel = buildFallbackContactModel(msg);
                            }

                            if (contactModel != null) {
                                contactModel.setSourceFolderPath(currentFolderPath);
                                contactModel.setSourceMessageClass(safe(msg.getMessageClass()));
                                contactModel.setItemType(resolveContactItemType(safe(msg.getMessageClass())));

                                PstExportEntry contactEntry = PstExportEntry.fromContact(contactModel, currentFolderPath);
                                contactEntry.setKind(ExportItemKind.CONTACT);
                                collector.add(contactEntry);
                            }
                        } else {
                            // Same model-building sequence as the streaming scanner: header
                            // fields, body, entry id, attachments with bytes, then raw MIME for
                            // the EMAIL kind. The entry is appended to the shared list instead of
                            // being passed to a consumer.
                            EmailModel emailModel = buildAsposeEmailModel(msg, cacheDir);
                            if (emailModel != null) {
                                emailModel.setFolder(currentFolderPath);
                                emailModel.setSourcePstPath(pstPath);
                                emailModel.setMessageClass(safe(msg.getMessageClass()));
                                emailModel.setSourceEngine("ASPOSE");

                                loadAsposeBodyIntoModel(msg, emailModel);
                                try {
                                    String entryIdString = info.getEntryIdString();
                                    emailModel.setAsposeEntryIdString(entryIdString);
                                    emailModel.setSourceAsposeEntryId(entryIdString);
                                } catch (Exception ignored) {
                                }
                                populateLazyAsposeAttachments(msg, emailModel);

                                PstExportEntry entry = PstExportEntry.fromEmail(emailModel, currentFolderPath);
                                entry.setKind(actualKind);

                                // Extract raw MIME bytes ONLY for Emails
                                if (actualKind == ExportItemKind.EMAIL) {
                                    try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
                                        msg.save(os, SaveOptions.getDefaultEml());
                                        entry.setRawMimeBytes(os.toByteArray());
                                    } catch (Exception e) {
                                        System.err.println("Failed to extract MIME bytes for item: " + msg.getSubject());
                                    }
                                }
                                collector.add(entry);
                            }
                        }

                    } catch (Throwable itemEx) {
                        System.out.println("Aspose export scan skipped item: " + itemEx.getMessage());
                    } finally {
                        if (progressState != null) {
                            progressState.step(currentFolderPath);
                        }
                    }
                }
            } catch (Throwable enumEx) {
                System.out.println("Aspose enumerate failed for folder: " + enumEx.getMessage());
            }

            try {
                for (FolderInfo subFolder : folder.getSubFolders()) {
                    if (subFolder == null) continue;

                    String childName = safeFolderName(subFolder);
                    String childPath = currentFolderPath == null || currentFolderPath.trim().isEmpty()
                            ? childName
                            : currentFolderPath + "\\" + childName;

                    scanAsposeFolderForExport(pstPath, subFolder, childPath, collector, cacheDir, progressState);
                }
            } catch (Throwable subEx) {
                System.out.println("Aspose subfolder extraction failed: " + subEx.getMessage());
            }

        } catch (Throwable ex) {
            if (ex.getMessage() != null && ex.getMessage().contains("FATAL")) {
                throw ex instanceof RuntimeException ? (RuntimeException) ex : new RuntimeException(ex);
            }
            System.out.println("Aspose export folder scan failed: " + ex.getMessage());
        }
    }

    /**
     * List variant of the libpst scan. It catches every Exception at item and folder level and
     * only logs it, with no cancellation or FATAL handling, so only an Error stops the walk. All
     * folders of one start share the same collector list.
     */
    private void scanLibPstFolderForExport(
            String pstPath,
            PSTFolder folder,
            String currentFolderPath,
            List<PstExportEntry> collector,
            File cacheDir,
            ProgressState progressState
    ) {
        if (folder == null) {
            return;
        }

        try {
            // Contact folders are recognised by display name, exactly as in the streaming scan.
            boolean contactFolder = isContactFolder(folder);

            try {
                // Rewinds the cursor that countLibPstItems, run earlier on the same folder object,
                // leaves at the end.
                folder.moveChildCursorTo(0);
            } catch (Exception ignored) {
            }

            PSTObject obj;
            int safetyCounter = 0;
            final int MAX_ITEMS = 100000;

            while (safetyCounter < MAX_ITEMS) {
                safetyCounter++;
                try {
                    obj = folder.getNextChild();
                } catch (Exception cursorError) {
                    continue;
                }
                if (obj == null) break;
                if (!(obj instanceof PSTMessage)) continue;

                try {
                    PSTMessage msg = (PSTMessage) obj;

                    if (contactFolder) {
                        ContactModel contactModel = (obj instanceof PSTContact)
                                ? buildContactModelFromLibPst((PSTContact) obj, msg)
                                : buildFallbackContactModelFromLibPst(msg);

                        if (contactModel != null) {
                            contactModel.setSourceFolderPath(currentFolderPath);
                            contactModel.setSourceMessageClass(safeGetMessageClass(msg));
                            contactModel.setItemType(resolveContactItemType(safeGetMessageClass(msg)));
                            collector.add(PstExportEntry.fromContact(contactModel, currentFolderPath));
                        }
                    } else {
                        EmailModel emailModel = buildModelFromMessage(msg, cacheDir);
                        if (emailModel != null) {
                            emailModel.setFolder(currentFolderPath);
                            emailModel.setSourcePstPath(pstPath);
                            emailModel.setMessageClass(safe(msg.getMessageClass()));
                            emailModel.setSourceEngine("LIBPST");
                            try {
                                long descriptorId = msg.getDescriptorNodeId();
                                emailModel.setLibPstDescriptorId(descriptorId);
                                emailModel.setSourceDescriptorNodeId(descriptorId);
                            } catch (Exception ignored) {
                            }
                            // Runs after the PST path and descriptor id setters, because the
                            // tokens read both back from the model.
                            populateLazyLibPstAttachments(msg, emailModel);
                            collector.add(PstExportEntry.fromEmail(emailModel, currentFolderPath));
                        }
                    }
                } catch (Exception itemEx) {
                    System.out.println("LibPST export scan skipped item: " + itemEx.getMessage());
                } finally {
                    if (progressState != null) {
                        progressState.step(currentFolderPath);
                    }
                }
            }

            java.util.Vector<PSTFolder> subFolders = null;
            try {
                subFolders = folder.getSubFolders();
            } catch (Exception ignored) {
            }

            if (subFolders != null) {
                for (PSTFolder subFolder : subFolders) {
                    if (subFolder == null) continue;

                    String childName = safeFolderName(subFolder);
                    String childPath = currentFolderPath == null || currentFolderPath.trim().isEmpty()
                            ? childName
                            : currentFolderPath + "\\" + childName;

                    scanLibPstFolderForExport(pstPath, subFolder, childPath, collector, cacheDir, progressState);
                }
            }

        } catch (Exception ex) {
            System.out.println("LibPST export folder scan failed: " + ex.getMessage());
        }
    }

    /**
     * Builds the header fields of an Aspose message, with placeholders for anything missing and a
     * placeholder body. Attachments are only flagged here. Calendar start, end and location are
     * added for appointment and meeting classes. Most reads sit in their own try, so one
     * unreadable property keeps its default instead of losing the item.
     */
    private EmailModel buildAsposeEmailModel(MapiMessage msg, File cacheDir) {
        if (msg == null) return null;

        EmailModel model = new EmailModel();

        String subject = "";
        try {
            subject = safe(msg.getSubject());
        } catch (Exception ignored) {
        }

        String fromName = "";
        String fromEmail = "";
        // Sender order: sent-representing name and address, then sender name and address, then the
        // SMTP property read below, then the From header. Each later source is tried only while
        // the address is empty or lacks '@', so an address without '@' is replaced when a later
        // source gives one with it.
        try {
            fromName = safe(msg.getSentRepresentingName());
            fromEmail = safe(msg.getSentRepresentingEmailAddress());

            if (fromName.isEmpty()) {
                fromName = safe(msg.getSenderName());
            }
            if (fromEmail.isEmpty()) {
                fromEmail = safe(msg.getSenderEmailAddress());
            }

            if (fromEmail.isEmpty() || !fromEmail.contains("@")) {
                try {
                    // 0x39FE001E = PR_SMTP_ADDRESS
                    String smtp = msg.getProperties().get_Item(972947486L).getString();
                    if (smtp != null && smtp.contains("@")) {
                        fromEmail = smtp;
                    }
                } catch (Exception ignored) {
                }
            }

            if (fromEmail.isEmpty() || !fromEmail.contains("@")) {
                // The From header is split at the first '<' and the first '>'. For 'Sales Team
                // <address>', the text between the brackets becomes the address, and, if no name
                // is known yet, the text before '<' with quotes removed becomes the name. A header
                // with '@' but no brackets is taken whole as the address.
                try {
                    String headerFrom = msg.getHeaders().get("From");
                    if (headerFrom != null && headerFrom.contains("@")) {
                        int lt = headerFrom.indexOf('<');
                        int gt = headerFrom.indexOf('>');
                        if (lt >= 0 && gt > lt) {
                            fromEmail = headerFrom.substring(lt + 1, gt).trim();
                            if (fromName.isEmpty()) {
                                fromName = headerFrom.substring(0, lt).replace("\"", "").trim();
                            }
                        } else if (headerFrom.contains("@")) {
                            fromEmail = headerFrom.trim();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }

        String to = "";
        String toName = "";
        String toEmail = "";
        try {
            to = safe(msg.getDisplayTo());
        } catch (Exception ignored) {
        }

        // The display-to text is parsed the same way. Bracketed text gives toEmail and the text
        // before it gives toName. Text with '@' but no brackets fills both, and other text fills
        // only the name. When several recipients are listed, only the first '<' and '>' pair is
        // read.
        if (!isBlankLocal(to)) {
            int lt = to.indexOf('<');
            int gt = to.indexOf('>');
            if (lt >= 0 && gt > lt) {
                toEmail = to.substring(lt + 1, gt).trim();
                toName = to.substring(0, lt).replace("\"", "").trim();
            } else if (to.contains("@")) {
                toEmail = to.trim();
                toName = to.trim();
            } else {
                toName = to.trim();
            }
        }

        // Without an address from display-to, the To recipients are scanned. The first one with a
        // non-empty address supplies toEmail and toName. All of them build a '; '-joined list that
        // replaces the to text only when display-to was blank. A recipient whose type cannot be
        // read is kept here, whereas the Cc and Bcc loops skip it.
        if (isBlankLocal(toEmail)) {
            try {
                if (msg.getRecipients() != null && msg.getRecipients().size() > 0) {
                    StringBuilder sbDisplay = new StringBuilder();

                    for (int i = 0; i < msg.getRecipients().size(); i++) {
                        com.aspose.email.MapiRecipient recip = msg.getRecipients().get_Item(i);
                        try {
                            // 1 = To recipient
                            if (recip.getRecipientType() != 1) continue;
                        } catch (Exception ignored) {
                        }

                        String display = safe(recip.getDisplayName());
                        String email = safe(recip.getEmailAddress());
                        if (email.isEmpty() || !email.contains("@")) {
                            try {
                                String smtp = recip.getProperties().get_Item(972947486L).getString();
                                if (smtp != null && smtp.contains("@")) email = smtp;
                            } catch (Exception ignored) {
                            }
                        }

                        if (toEmail.isEmpty() && !email.isEmpty()) {
                            toEmail = email;
                            toName = !display.isEmpty() ? display : email;
                        }

                        String entry = !display.isEmpty() ? display : email;
                        if (!entry.isEmpty()) {
                            if (sbDisplay.length() > 0) sbDisplay.append("; ");
                            sbDisplay.append(entry);
                            // The length check runs after each append, so the list can pass 300
                            // characters by one whole entry before '...' is added and the loop
                            // stops. With 20-character names, it stops after the fourteenth, at
                            // 306 characters, then appends the marker.
                            if (sbDisplay.length() > 300) {
                                sbDisplay.append("...");
                                break;
                            }
                        }
                    }
                    if (sbDisplay.length() > 0 && isBlankLocal(to)) {
                        to = sbDisplay.toString();
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // The Cc and Bcc lists use each recipient's display name, or its address when the name is
        // blank, with no SMTP-property lookup. They use the same 300-character cut-off as the To
        // list.
        String cc = "";
        try {
            if (msg.getRecipients() != null && msg.getRecipients().size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < msg.getRecipients().size(); i++) {
                    com.aspose.email.MapiRecipient recip = msg.getRecipients().get_Item(i);
                    try {
                        // 2 = Cc recipient
                        if (recip.getRecipientType() != 2) continue;
                    } catch (Exception ignored) {
                        continue;
                    }
                    String display = safe(recip.getDisplayName());
                    String email = safe(recip.getEmailAddress());
                    String entry = !display.isEmpty() ? display : email;
                    if (!entry.isEmpty()) {
                        if (sb.length() > 0) sb.append("; ");
                        sb.append(entry);
                        if (sb.length() > 300) {
                            sb.append("...");
                            break;
                        }
                    }
                }
                cc = sb.toString();
            }
        } catch (Exception ignored) {
        }

        String bcc = "";
        try {
            if (msg.getRecipients() != null && msg.getRecipients().size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < msg.getRecipients().size(); i++) {
                    com.aspose.email.MapiRecipient recip = msg.getRecipients().get_Item(i);
                    try {
                        // 3 = Bcc recipient
                        if (recip.getRecipientType() != 3) continue;
                    } catch (Exception ignored) {
                        continue;
                    }
                    String display = safe(recip.getDisplayName());
                    String email = safe(recip.getEmailAddress());
                    String entry = !display.isEmpty() ? display : email;
                    if (!entry.isEmpty()) {
                        if (sb.length() > 0) sb.append("; ");
                        sb.append(entry);
                        if (sb.length() > 300) {
                            sb.append("...");
                            break;
                        }
                    }
                }
                bcc = sb.toString();
            }
        } catch (Exception ignored) {
        }

        // Submit time is preferred over delivery time and is formatted to the second in the JVM's
        // default time zone. The libpst builder formats only to the minute, so dates from the two
        // engines differ in precision.
        String date = "";
        try {
            java.util.Date d = msg.getClientSubmitTime();
            if (d == null) d = msg.getDeliveryTime();
            if (d != null) {
                date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
            }
        } catch (Exception ignored) {
        }

        String messageClass = "";
        try {
            messageClass = safe(msg.getMessageClass());
        } catch (Exception ignored) {
        }

        // Blank values get placeholders in this order, so a sender with neither name nor address
        // gets '(No Email)' as both. The subject placeholder here is '[Recovered Item]', while the
        // libpst builder uses '(No Subject)'.
        if (isBlankLocal(subject)) subject = "[Recovered Item]";
        if (isBlankLocal(to)) to = "(No Recipient)";
        if (isBlankLocal(date)) date = "(No Date)";
        if (isBlankLocal(fromEmail)) fromEmail = "(No Email)";
        if (isBlankLocal(fromName)) fromName = fromEmail;

        // setToParts receives a single parsed or first recipient, while setTo gets the full
        // display string, so the two differ when there are several recipients.
        model.setFromParts(fromName, fromEmail);
        model.setToParts(toName, toEmail);
        model.setTo(to);
        model.setCc(cc);
        model.setBcc(bcc);
        model.setSubject(subject);
        model.setDate(date);
        model.setMessageClass(messageClass);
        model.setSourceEngine("ASPOSE");

        // Body is not loaded here; a placeholder is set and marked as not loaded.
        model.setBody(BODY_NOT_PRELOADED_HTML);
        model.setBodyLoaded(false);

        // Record only whether attachments exist; names and paths are filled in later
        try {
            model.setHasAttachment(msg.getAttachments() != null && msg.getAttachments().size() > 0);
        } catch (Exception ignored) {
            model.setHasAttachment(false);
        }
        // attachmentsLoaded stays false and the name and path lists start empty.
        // populateLazyAsposeAttachments, run by the scanners, replaces the lists but does not
        // change this flag.
        model.setAttachmentsLoaded(false);
        model.setAttachmentNames(new ArrayList<>());
        model.setAttachmentPaths(new ArrayList<>());

        // Preserve Calendar metadata for Aspose items
        if (messageClass.toUpperCase(Locale.ENGLISH).contains("APPOINTMENT") || messageClass.toUpperCase(
                Locale.ENGLISH).contains("MEETING")) {
            // Calendar details are read only when the class contains APPOINTMENT or MEETING in any
            // case. The property fallback runs only when toMapiMessageItem throws. If it returns
            // an item that is not a MapiCalendar, no calendar fields are set.
            try {
                com.aspose.email.IMapiMessageItem item = msg.toMapiMessageItem();
                if (item instanceof com.aspose.email.MapiCalendar) {
                    com.aspose.email.MapiCalendar cal = (com.aspose.email.MapiCalendar) item;
                    if (cal.getStartDate() != null)
                        model.setCalendarStart(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                                cal.getStartDate()));
                    if (cal.getEndDate() != null)
                        model.setCalendarEnd(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                                cal.getEndDate()));
                    model.setCalendarLocation(safe(cal.getLocation()));
                }
            } catch (Exception ignored) {
                // Fallback to properties if toMapiMessageItem fails
                try {
                    // Start, end and location are read by numeric property tags, and each is set
                    // only when present. Any exception ends the fallback but keeps the fields
                    // already set.
                    com.aspose.email.MapiProperty startProp = msg.getProperties().get_Item(6291520L);
                    if (startProp != null && startProp.getDateTime() != null) {
                        model.setCalendarStart(new java.text.SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss").format(startProp.getDateTime()));
                    }
                    com.aspose.email.MapiProperty endProp = msg.getProperties().get_Item(6357056L);
                    if (endProp != null && endProp.getDateTime() != null) {
                        model.setCalendarEnd(
                                new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                                        endProp.getDateTime()));
                    }
                    com.aspose.email.MapiProperty locProp = msg.getProperties().get_Item(524319L);
                    if (locProp != null) model.setCalendarLocation(safe(locProp.getString()));
                } catch (Exception ignoredFallback) {
                }
            }
        }

        return model;
    }

    private String extractRecipientsByType(MapiMessage msg, int type) {
        StringBuilder sb = new StringBuilder();
        try {
            if (msg.getRecipients() != null && msg.getRecipients().size() > 0) {
                for (int i = 0; i < msg.getRecipients().size(); i++) {
                    com.aspose.email.MapiRecipient recip = msg.getRecipients().get_Item(i);
                    try {
                        if (recip.getRecipientType() != type) continue;
                    } catch (Exception ignored) {
                        continue;
                    }

                    String display = safe(recip.getDisplayName());
                    String email = safe(recip.getEmailAddress());

                    if (email.isEmpty() || !email.contains("@")) {
                        try {
                            String smtp = recip.getProperties().get_Item(972947486L).getString();
                            if (smtp != null && smtp.contains("@")) {
                                email = smtp;
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    String entry = "";
                    if (!display.isEmpty() && !email.isEmpty() && !display.equalsIgnoreCase(email)) {
                        entry = display + " <" + email + ">";
                    } else if (!email.isEmpty()) {
                        entry = email;
                    } else if (!display.isEmpty()) {
                        entry = display;
                    }

                    if (!entry.isEmpty()) {
                        if (sb.length() > 0) sb.append("; ");
                        sb.append(entry);
                        if (sb.length() > 300) {
                            sb.append("...");
                            break;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return sb.toString();
    }

    private boolean isBlankLocal(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Replaces '&' first, so the entities added for '<' and '>' are not escaped again: "a<b & c"
     * becomes "a&lt;b &amp; c". Quotes are left as they are. A null value throws, so callers test
     * for blank first.
     */
    private String escapeHtml(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Tries sources in order until one is non-blank: the HTML body of the converted MailMessage,
     * its plain body, then the MapiMessage's own plain body. Plain text is escaped and wrapped in
     * a pre block with pre-wrap, so its line breaks survive. For any non-null message and model,
     * bodyLoaded ends true, including with the fixed 'No message body.' page.
     */
    private void loadAsposeBodyIntoModel(MapiMessage msg, EmailModel model) {
        if (msg == null || model == null) return;
        try {
            com.aspose.email.MailConversionOptions opts = new com.aspose.email.MailConversionOptions();
            opts.setConvertAsTnef(false);
            com.aspose.email.MailMessage mailMsg = msg.toMailMessage(opts);
            if (mailMsg != null) {
                String htmlBody = mailMsg.getHtmlBody();
                if (!isBlankLocal(htmlBody)) {
                    model.setBody(htmlBody);
                    model.setBodyLoaded(true);
                    return;
                }
                String plain = mailMsg.getBody();
                if (!isBlankLocal(plain)) {
                    model.setBody("<html><body><pre style=\"white-space:pre-wrap;font-family:inherit\">" + escapeHtml(plain) + "</pre></body></html>");
                    model.setBodyLoaded(true);
                    return;
                }
            }
        } catch (Exception ignored) {
        }

        try {
            String plain = msg.getBody();
            if (!isBlankLocal(plain)) {
                model.setBody("<html><body><pre style=\"white-space:pre-wrap;font-family:inherit\">" + escapeHtml(plain) + "</pre></body></html>");
                model.setBodyLoaded(true);
                return;
            }
        } catch (Exception ignored) {
        }

        model.setBody("<html><body><p>No message body.</p></body></html>");
        model.setBodyLoaded(true);
    }

    /**
     * Builds a libpst mail model with the body read right away. Only the display-to string is
     * kept; toParts are not set. Plain text is wrapped in a bare pre element, without the html and
     * body wrapper the Aspose path adds, and bodyLoaded is not touched.
     */
    private EmailModel buildModelFromMessage(PSTMessage msg, File cacheDir) {
        if (msg == null) return null;

        EmailModel model = new EmailModel();

        String fromName = safe(() -> msg.getSenderName());
        String fromEmail = safe(() -> msg.getSenderEmailAddress());
        if (isBlankLocal(fromEmail)) {
            fromEmail = safe(() -> msg.getSentRepresentingEmailAddress());
        }

        // The name takes the address before the address gets its placeholder. A message with
        // neither therefore shows '(No Sender)' and '(No Email)', rather than '(No Email)' twice
        // as in the Aspose builder.
        if (isBlankLocal(fromName)) fromName = fromEmail;
        if (isBlankLocal(fromName)) fromName = "(No Sender)";
        if (isBlankLocal(fromEmail)) fromEmail = "(No Email)";

        String to = safe(() -> msg.getDisplayTo());
        if (isBlankLocal(to)) to = "(No Recipient)";

        String cc = "";
        try {
            cc = safe(() -> msg.getDisplayCC());
        } catch (Exception ignored) {
        }

        String bcc = "";
        try {
            bcc = safe(() -> msg.getDisplayBCC());
        } catch (Exception ignored) {
        }

        String subject = safe(() -> msg.getSubject());
        if (isBlankLocal(subject)) subject = "(No Subject)";

        String date = "";
        try {
            // Formatted to the minute in the default time zone; a message without a delivery time
            // shows '(No Date)'. Submit time is not consulted, unlike in the Aspose builder.
            if (msg.getMessageDeliveryTime() != null) {
                date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(msg.getMessageDeliveryTime());
            }
        } catch (Exception ignored) {
        }
        if (isBlankLocal(date)) date = "(No Date)";

        model.setFromParts(fromName, fromEmail);
        model.setTo(to);
        model.setCc(cc);
        model.setBcc(bcc);
        model.setSubject(subject);
        model.setDate(date);
        model.setMessageClass(safeGetMessageClass(msg));

        String body = null;
        try {
            body = msg.getBodyHTML();
        } catch (Exception ignored) {
        }

        if (isBlankLocal(body)) {
            try {
                String plain = msg.getBody();
                if (!isBlankLocal(plain)) body = "<pre>" + escapeHtml(plain) + "</pre>";
            } catch (Exception ignored) {
            }
        }

        if (isBlankLocal(body)) body = "<html><body><p>No message body.</p></body></html>";
        model.setBody(body);

        return model;
    }

    /**
     * Takes the first non-blank of long file name, file name and display name. Next, for an
     * embedded message, it uses the subject, else '<sender> Attached email message', else
     * 'Attached email message', adding '.msg' unless already present. The last fallback is
     * 'attachment_<index>'. Forbidden characters become '_' and the result is trimmed, so subject
     * 'Re: Q3' becomes 'Re_ Q3.msg'.
     */
    private String resolveBestAttachmentName(PSTAttachment attachment, int index) {
        String name = "";

        try {
            name = safe(() -> attachment.getLongFilename());
        } catch (Exception ignored) {
        }

        if (name.isEmpty()) {
            try {
                name = safe(() -> attachment.getFilename());
            } catch (Exception ignored) {
            }
        }

        if (name.isEmpty()) {
            try {
                name = safe(() -> attachment.getDisplayName());
            } catch (Exception ignored) {
            }
        }

        if (name.isEmpty()) {
            try {
                PSTObject embedded = attachment.getEmbeddedPSTMessage();
                if (embedded instanceof PSTMessage) {
                    PSTMessage embeddedMsg = (PSTMessage) embedded;
                    String subject = safe(() -> embeddedMsg.getSubject());
                    String sender = safe(() -> embeddedMsg.getSenderEmailAddress());

                    if (!subject.isEmpty()) {
                        name = subject;
                    } else if (!sender.isEmpty()) {
                        name = sender + " Attached email message";
                    } else {
                        name = "Attached email message";
                    }

                    if (!name.toLowerCase(Locale.ENGLISH).endsWith(".msg")) {
                        name = name + ".msg";
                    }
                }
            } catch (Exception ignored) {
            }
        }

        if (name.isEmpty()) {
            name = "attachment_" + index;
        }

        name = name.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
        if (name.isEmpty()) {
            name = "attachment_" + index;
        }

        return name;
    }

    private void recoverAttachmentsSafely(PSTMessage msg, EmailModel model, File cacheDir) {
        if (msg == null || model == null || cacheDir == null) return;

        List<String> names = new ArrayList<>();
        List<String> paths = new ArrayList<>();

        int attachCount = safeAttachmentCount(msg);
        int maxProbe = attachCount > 0 ? attachCount + 15 : 30;
        int consecutiveFails = 0;

        for (int i = 0; i < maxProbe; i++) {
            try {
                PSTAttachment attachment = msg.getAttachment(i);

                if (attachment == null) {
                    consecutiveFails++;
                    if (consecutiveFails >= 5) break;
                    continue;
                }
                consecutiveFails = 0;

                String fileName = null;
                try {
                    fileName = attachment.getLongFilename();
                } catch (Exception ignored) {
                }
                if (fileName == null || fileName.trim().isEmpty()) {
                    try {
                        fileName = attachment.getFilename();
                    } catch (Exception ignored) {
                    }
                }
                if (fileName == null || fileName.trim().isEmpty()) {
                    fileName = "recovered_attachment_" + i;
                }
                fileName = fileName.replaceAll("[\\\\/:*?\"<>|]", "_");

                File outFile = new File(cacheDir, System.nanoTime() + "_" + fileName);
                try (InputStream in = attachment.getFileInputStream();
                     BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outFile), 8192)) {

                    if (in == null) continue;

                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        bos.write(buffer, 0, read);
                    }
                    bos.flush();
                }

                if (outFile.exists() && outFile.length() > 0) {
                    names.add(fileName);
                    paths.add(outFile.getAbsolutePath());
                }

            } catch (Exception ex) {
                consecutiveFails++;
                if (consecutiveFails >= 5) break;
            }
        }

        if (!names.isEmpty()) {
            model.setHasAttachment(true);
            model.setAttachmentNames(names);
            model.setAttachmentPaths(paths);
        }
    }

    /**
     * Maps a MapiContact onto ContactModel field by field through safe suppliers, so a null link
     * anywhere in a getter chain yields an empty string. Only the first company is kept. The
     * display name falls back to the message subject, and the first e-mail display name falls back
     * to that display name. The direct subject and message-class reads are not guarded, so their
     * exceptions reach the scanner's item catch.
     */
    private ContactModel buildContactModel(MapiContact contact, MapiMessage originalMessage) {
        ContactModel model = new ContactModel();

        model.setSubject(safe(originalMessage.getSubject()));
        model.setDisplayName(safe(() -> contact.getNameInfo().getDisplayName()));
        model.setGivenName(safe(() -> contact.getNameInfo().getGivenName()));
        model.setSurname(safe(() -> contact.getNameInfo().getSurname()));

        model.setEmail1DisplayName(safe(() -> contact.getElectronicAddresses().getEmail1().getDisplayName()));
        model.setEmail1Address(safe(() -> contact.getElectronicAddresses().getEmail1().getEmailAddress()));
        model.setEmail1AddressType(safe(() -> contact.getElectronicAddresses().getEmail1().getAddressType()));
        model.setEmail1OriginalDisplayName(
                safe(() -> contact.getElectronicAddresses().getEmail1().getOriginalDisplayName()));

        try {
            model.setWorkAddress(safe(() -> contact.getPhysicalAddresses().getWorkAddress().getAddress()));
        } catch (Exception ignored) {
            model.setWorkAddress("");
        }

        try {
            model.setOtherAddress(safe(() -> contact.getPhysicalAddresses().getOtherAddress().getAddress()));
        } catch (Exception ignored) {
            model.setOtherAddress("");
        }

        try {
            String[] companies = contact.getCompanies();
            model.setCompanyName(companies != null && companies.length > 0 ? safe(companies[0]) : "");
        } catch (Exception ignored) {
            model.setCompanyName("");
        }

        if (safe(model.getDisplayName()).isEmpty()) {
            model.setDisplayName(safe(originalMessage.getSubject()));
        }

        if (safe(model.getEmail1DisplayName()).isEmpty()) {
            model.setEmail1DisplayName(model.getDisplayName());
        }

        model.setSourceMessageClass(safe(originalMessage.getMessageClass()));
        model.setItemType(resolveContactItemType(safe(originalMessage.getMessageClass())));

        model.setSourceMessageClass(safe(originalMessage.getMessageClass()));
        model.setItemType(resolveContactItemType(safe(originalMessage.getMessageClass())));

        try {
            model.setNotesText(safe(() -> originalMessage.getBody()));
        } catch (Exception ignored) {
            model.setNotesText("");
        }

        return model;
    }

    /**
     * Builds a contact from plain message fields when no MapiContact is available. The display
     * name is the first non-blank of subject, sender name, display-to and 'Unnamed Contact'. The
     * address is the sender's, else the sent-representing one. Its type is 'SMTP' whenever any
     * address was found, without checking its form.
     */
    private ContactModel buildFallbackContactModel(MapiMessage msg) {
        if (msg == null) return null;

        ContactModel model = new ContactModel();
        String subject = safe(msg.getSubject());
        String displayName = firstNonBlank(
                subject,
                safe(msg.getSenderName()),
                safe(msg.getDisplayTo()),
                "Unnamed Contact"
        );
        String email = firstNonBlank(
                safe(msg.getSenderEmailAddress()),
                safe(msg.getSentRepresentingEmailAddress())
        );

        model.setSubject(subject);
        model.setDisplayName(displayName);
        model.setGivenName("");
        model.setSurname("");
        model.setCompanyName("");
        model.setEmail1DisplayName(displayName);
        model.setEmail1Address(email);
        model.setEmail1AddressType(email.isEmpty() ? "" : "SMTP");
        model.setEmail1OriginalDisplayName(displayName);
        model.setWorkAddress("");
        model.setOtherAddress("");
        model.setNotesText("");

        model.setSourceMessageClass(safe(msg.getMessageClass()));
        model.setItemType(resolveContactItemType(safe(msg.getMessageClass())));
        return model;
    }


    /**
     * Prefers the contact's display name, then its original and transmittable display names, then
     * the message subject, then 'Unnamed Contact'. The address fields come only from the SMTP
     * address, and the work and other addresses are left empty. The subject falls back to the
     * display name, so it is never blank.
     */
    private ContactModel buildContactModelFromLibPst(PSTContact contact, PSTMessage originalMessage) {
        ContactModel model = new ContactModel();

        String displayName = firstNonBlank(
                safe(() -> contact.getDisplayName()),
                safe(() -> contact.getOriginalDisplayName()),
                safe(() -> contact.getTransmittableDisplayName()),
                safe(() -> originalMessage != null ? originalMessage.getSubject() : ""),
                "Unnamed Contact"
        );

        String givenName = safe(() -> contact.getGivenName());
        String surname = safe(() -> contact.getSurname());
        String company = safe(() -> contact.getCompanyName());
        String smtpAddress = safe(() -> contact.getSMTPAddress());
        String originalDisplayName = firstNonBlank(safe(() -> contact.getOriginalDisplayName()), displayName);
        String emailDisplayName = firstNonBlank(
                safe(() -> contact.getDisplayName()),
                safe(() -> contact.getTransmittableDisplayName()),
                originalDisplayName,
                displayName
        );

        model.setSubject(firstNonBlank(
                safe(() -> originalMessage != null ? originalMessage.getSubject() : ""),
                displayName
        ));
        model.setDisplayName(displayName);
        model.setGivenName(givenName);
        model.setSurname(surname);
        model.setCompanyName(company);
        model.setEmail1DisplayName(emailDisplayName);
        model.setEmail1Address(smtpAddress);
        model.setEmail1AddressType(smtpAddress.isEmpty() ? "" : "SMTP");
        model.setEmail1OriginalDisplayName(originalDisplayName);
        model.setWorkAddress("");
        model.setOtherAddress("");

        try {
            model.setNotesText(safe(() -> originalMessage != null ? originalMessage.getBody() : ""));
        } catch (Exception ignored) {
            model.setNotesText("");
        }

        return model;
    }

    /**
     * Used for messages in contact folders that are not PSTContact objects. The address tries the
     * sender, sent-representing and received-by addresses in that order, and is typed 'SMTP' only
     * when one was found.
     */
    private ContactModel buildFallbackContactModelFromLibPst(PSTMessage msg) {
        ContactModel model = new ContactModel();
        String subject = firstNonBlank(safe(() -> msg.getSubject()), safe(() -> msg.getDisplayName()), "Unnamed Contact");
        String displayName = firstNonBlank(subject, safe(() -> msg.getSenderName()), "Unnamed Contact");
        String email = firstNonBlank(
                safe(() -> msg.getSenderEmailAddress()),
                safe(() -> msg.getSentRepresentingEmailAddress()),
                safe(() -> msg.getReceivedByAddress())
        );

        model.setSubject(subject);
        model.setDisplayName(displayName);
        model.setGivenName("");
        model.setSurname("");
        model.setCompanyName("");
        model.setEmail1DisplayName(displayName);
        model.setEmail1Address(email);
        model.setEmail1AddressType(email.isEmpty() ? "" : "SMTP");
        model.setEmail1OriginalDisplayName(displayName);
        model.setWorkAddress("");
        model.setOtherAddress("");
        model.setNotesText("");
        model.setItemType(resolveContactItemType(safeGetMessageClass(msg)));
        model.setSourceMessageClass(safeGetMessageClass(msg));
        return model;
    }

    /**
     * Climbs from the node itself through its parents and returns the first one registered in
     * pstNodeMap. A PST node therefore resolves to itself, and a folder node to the PST containing
     * it.
     */
    private TreeItem<String> findPstNode(TreeItem<String> item) {
        TreeItem<String> current = item;
        while (current != null) {
            if (pstNodeMap.containsKey(current)) {
                return current;
            }
            current = current.getParent();
        }
        return null;
    }

    /**
     * Builds the backslash path by climbing from the node, stripping each label's count suffix and
     * skipping two fixed container labels, until it reaches the PST node, which is left out. For
     * PST node 'Mail' > 'Top of Personal Folders' > 'Inbox (12)' > 'Projects (3)', starting at
     * 'Projects (3)' gives 'Inbox\Projects'. A blank label is skipped before the PST check, so a
     * PST node with a blank label does not stop the climb.
     */
    public String buildFullExportPathFromTree(TreeItem<String> node) {
        List<String> parts = new ArrayList<>();
        TreeItem<String> current = node;

        while (current != null) {
            String text = stripTreeCountSuffix(safe(current.getValue()));
            if (!text.isEmpty()) {
                if (pstNodeMap.containsKey(current)) {
                    break;
                }
                if (!"Loaded Outlook data file".equalsIgnoreCase(text)
                        && !"Top of Personal Folders".equalsIgnoreCase(text)) {
                    parts.add(text);
                }
            }
            current = current.getParent();
        }

        Collections.reverse(parts);
        return String.join("\\", parts);
    }

    private String stripTreeCountSuffix(String value) {
        // Removes a trailing number in parentheses together with the spaces before it. 'Inbox
        // (12)' becomes 'Inbox', while 'Inbox (1,2)' is left unchanged. The input is trimmed
        // first, so spaces after the bracket do not block the match.
        return safe(value).replaceAll("\\s*\\(\\d+\\)$", "").trim();
    }

    /**
     * Folder objects travel on the tree item's graphic. The graphic's own user data wins;
     * otherwise the first direct child of a graphic container that has user data is used. Deeper
     * descendants are not searched, and an item without a graphic has none.
     */
    private Object getTreeUserData(TreeItem<String> item) {
        if (item == null || item.getGraphic() == null) {
            return null;
        }

        Node graphic = item.getGraphic();
        Object userData = graphic.getUserData();
        if (userData != null) {
            return userData;
        }

        if (graphic instanceof javafx.scene.Parent) {
            for (Node child : ((javafx.scene.Parent) graphic).getChildrenUnmodifiable()) {
                if (child != null && child.getUserData() != null) {
                    return child.getUserData();
                }
            }
        }

        return null;
    }

    private boolean isContactFolder(FolderInfo folder) {
        try {
            String containerClass = safe(() -> folder.getContainerClass()).toLowerCase(Locale.ENGLISH);
            String displayName = safe(() -> folder.getDisplayName()).toLowerCase(Locale.ENGLISH);

            if (containerClass.contains("contact") || containerClass.contains("ipf.contact")) {
                return true;
            }

            if (displayName.contains("contact") || displayName.contains("recipient cache")
                    || displayName.contains("gal")) {
                return true;
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    /**
     * Matches any display name that contains 'contact' in any case, such as 'Contacts' or 'Old
     * contact list'. This decides how every message in a libpst folder is exported.
     */
    private boolean isContactFolder(PSTFolder folder) {
        String displayName = safe(() -> folder.getDisplayName()).toLowerCase(Locale.ENGLISH);
        return "contacts".equals(displayName) || displayName.contains("contact");
    }

    /**
     * Checks substrings in a fixed order: 'IPM.DistList' gives 'Distribution List' and
     * 'IPM.Contact' gives 'Contact'. A class that matches none, including a blank one, gives
     * 'Contact Record'. A class containing both 'recipient' and 'contact' is labelled 'Recipient
     * Cache', because that test comes first.
     */
    private String resolveContactItemType(String messageClass) {
        String cls = safe(messageClass).toLowerCase(Locale.ENGLISH);

        if (cls.contains("distlist")) return "Distribution List";
        if (cls.contains("recipient")) return "Recipient Cache";
        if (cls.contains("gal")) return "GAL Contact";
        if (cls.contains("contact")) return "Contact";

        return "Contact Record";
    }

    /**
     * A blank or unreadable name comes back as the empty string, which the scanners then use as a
     * path segment as it is.
     */
    private String safeFolderName(FolderInfo folder) {
        try {
            String name = folder.getDisplayName();
            return name == null ? "" : name.trim();
        } catch (Exception ignored) {
            return "";
        }
    }

    private String safeFolderName(PSTFolder folder) {
        try {
            String name = folder.getDisplayName();
            return name == null ? "" : name.trim();
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Unlike safe(String), this returns the class untrimmed; the empty string stands for null or a
     * failed read.
     */
    private String safeGetMessageClass(PSTMessage msg) {
        try {
            String cls = msg.getMessageClass();
            return cls == null ? "" : cls;
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Returns 0 when the count cannot be read, which makes the attachment probes fall back to 30
     * indexes.
     */
    private int safeAttachmentCount(PSTMessage msg) {
        try {
            return msg.getNumberOfAttachments();
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Returns the first value with non-whitespace content, trimmed. With no such value, or a null
     * array, the result is the empty string, so callers pass a literal as the last value when they
     * need a non-empty result.
     */
    private String firstNonBlank(String... values) {
        if (values == null) {
            return "";
        }
        for (String value : values) {
            if (value != null && !value.trim().isEmpty()) {
                return value.trim();
            }
        }
        return "";
    }

    private String safe(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Evaluates a getter chain and turns null, or any Exception it throws, into the empty string.
     * That includes a NullPointerException from a missing intermediate object; Errors still
     * propagate.
     */
    private String safe(Supplier<String> supplier) {
        try {
            String value = supplier.get();
            return value == null ? "" : value.trim();
        } catch (Exception ignored) {
            return "";
        }
    }

    private File ensureAttachmentCacheDir() {
        /*
         * No disk cache is used during export scans; attachments are
         * referenced through lazy tokens instead.
         */
        return null;
    }

    /**
     * Counts over the same start folder objects the scan walks afterwards. A start of any other
     * type counts as 0.
     */
    private int countItemsFromStart(ExportScanStart start) {
        if (start == null || start.sourceFolder == null) {
            return 0;
        }
        if (start.sourceFolder instanceof FolderInfo) {
            return countAsposeItems((FolderInfo) start.sourceFolder);
        }
        if (start.sourceFolder instanceof PSTFolder) {
            return countLibPstItems((PSTFolder) start.sourceFolder);
        }
        return 0;
    }

    /**
     * Counts PSTMessage children and recurses into subfolders. A cursor read that throws leaves
     * obj null and ends counting for this folder, whereas the scanners skip the failed read and go
     * on, so the count can come out lower than the steps taken later. ProgressState holds done at
     * the total in that case. The cursor is left at the folder's end, which is why the scanners
     * rewind it.
     */
    private int countLibPstItems(PSTFolder folder) {
        if (folder == null) {
            return 0;
        }
        int count = 0;
        try {
            folder.moveChildCursorTo(0);
        } catch (Exception ignored) {
        }

        PSTObject obj;
        int safetyCounter = 0;
        final int MAX_ITEMS = 100000;
        while (safetyCounter < MAX_ITEMS) {
            safetyCounter++;
            obj = null;
            try {
                obj = folder.getNextChild();
            } catch (Exception ignored) {
            }
            if (obj == null) {
                break;
            }
            if (obj instanceof PSTMessage) {
                count++;
            }
        }
        try {
            java.util.Vector<PSTFolder> subFolders = folder.getSubFolders();
            if (subFolders != null) {
                for (PSTFolder subFolder : subFolders) {
                    count += countLibPstItems(subFolder);
                }
            }
        } catch (Exception ignored) {
        }
        return count;
    }

    /**
     * Counts every MessageInfo the enumeration yields, including ones that later fail to extract,
     * because the scanners step progress for those too. A failure mid-enumeration keeps the
     * partial count and still adds the subfolders.
     */
    private int countAsposeItems(FolderInfo folder) {
        if (folder == null) {
            return 0;
        }
        int count = 0;
        try {
            IGenericEnumerable<MessageInfo> messages = folder.enumerateMessages();
            for (MessageInfo ignored : messages) {
                count++;
            }
        } catch (Exception ignored) {
        }
        try {
            for (FolderInfo subFolder : folder.getSubFolders()) {
                count += countAsposeItems(subFolder);
            }
        } catch (Exception ignored) {
        }
        return count;
    }

    /**
     * Receives done values from 0 up to total, with total at least 1. The scanners report each
     * item under its folder path, and the first and last events carry the start path or a fixed
     * label. Calls arrive synchronously on the thread running the collect or stream method.
     */
    @FunctionalInterface
    public interface CollectProgressListener {
        void onProgress(int done, int total, String currentName);
    }

    /**
     * Counts finished items for one listener. step raises done by one but holds it at total, and
     * finish jumps straight to total. With total 3 and five steps the listener sees 1, 2, 3, 3, 3,
     * then 3 again from finish. fire reports any value without changing done.
     */
    private static final class ProgressState {
        private final int total;
        private final CollectProgressListener listener;
        private int done;

        private ProgressState(int total, CollectProgressListener listener) {
            this.total = Math.max(1, total);
            this.listener = listener;
            this.done = 0;
        }

        private void fire(int doneValue, String currentName) {
            if (listener == null) {
                return;
            }
            listener.onProgress(doneValue, total, currentName == null ? "" : currentName);
        }

        private void step(String currentName) {
            done++;
            if (done > total) {
                done = total;
            }
            fire(done, currentName);
        }

        private void finish(String currentName) {
            done = total;
            fire(done, currentName);
        }
    }

    /**
     * A resolved scan start. pstPath looks up the open storage, and sourceFolder is a FolderInfo
     * or PSTFolder whose runtime type picks the engine. folderPath is the backslash-joined path
     * recorded on every entry of this folder and prefixed to its subfolders' paths.
     */
    private static class ExportScanStart {
        private final String pstPath;
        private final Object sourceFolder;
        private final String folderPath;

        private ExportScanStart(String pstPath, Object sourceFolder, String folderPath) {
            this.pstPath = pstPath;
            this.sourceFolder = sourceFolder;
            this.folderPath = folderPath;
        }
    }
}
