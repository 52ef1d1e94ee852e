/*
 * Runs a staged recovery over a file: a page scan yields page candidates, descriptor recovery
 * turns them into recovered nodes plus block-table entries, and those entries are mapped onto
 * candidate pages to form a virtual index. Each preselected node then gets its bytes from up to
 * four assemblers tried in a fixed order. Type resolution, post-processing and a usability filter
 * follow for each node, and de-duplication and capping shape the final list. An optional stopCheck
 * Runnable is called between stages and every 32 nodes, and any CancellationException it throws
 * passes through unchanged. Each stage component is reached through reflection first, so a
 * stop-aware overload is used when present. AdvancedRecoveryResult carries the outcome and feeds
 * the two decision helpers.
 */
package com.jalnotor.engine.advanced;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;

/**
 * AdvancedRecoveryEngine
 * ---------------------------------------------------------------------------
 * Orchestrates the structured recovery pipeline:
 *
 * 1. Scan PST pages.
 * 2. Recover Descriptor Index (NBT-like) and Block BTree (BBT-like).
 * 3. Build VirtualBbtIndex from descriptor-backed BBT entries.
 * 4. Resolve Block Chains / XBlocks / SubNodeTrees.
 * 5. Reconstruct RecoveredNodeContext items.
 */
public class AdvancedRecoveryEngine {

    /**
     * The seven components are created once per engine and reused by every recover call. A caller
     * can supply only the first three of them.
     */
    private final PageResyncScanner pageResyncScanner;
    private final DescriptorRecoveryEngine descriptorRecoveryEngine;
    private final BlockChainResolver blockChainResolver;
    private final NodeDataAssembler nodeDataAssembler;
    private final XBlockTreeParser xBlockTreeParser;
    private final NodeTypeResolver nodeTypeResolver;
    private final SubNodeTreeParser subNodeTreeParser;

    // حدود الخرج
    private static final int MAX_RETURN_NODES = 1200;
    /**
     * Messages fill their quota first in the returned list, then MAX_RETURN_NODES caps the total.
     * When 400 messages fill the quota, up to 800 slots remain for other nodes.
     */
    private static final int MAX_RETURN_MESSAGE_NODES = 400;
    /**
     * Same quota scheme before assembly: up to 2500 message-like nodes are taken first, then other
     * nodes until 5000 in total.
     */
    private static final int MAX_ASSEMBLY_NODES = 5000;
    private static final int MAX_ASSEMBLY_MESSAGE_NODES = 2500;

    // حد الثقة الدنيا وطول البيانات الأدنى
    private static final double MIN_NODE_CONFIDENCE = 0.35d;
    /**
     * MIN_NODE_CONFIDENCE rejects a node only when it also lacks usable data. 24 bytes of raw data
     * is the size at which post-processing treats an unclassified node as a message, and at which
     * the usability check starts scanning text for message signals.
     */
    private static final int MIN_RAW_DATA_LENGTH = 24;


    /**
     * Builds every component fresh with its no-argument constructor.
     */
    public AdvancedRecoveryEngine() {
        this.pageResyncScanner = new PageResyncScanner();
        this.descriptorRecoveryEngine = new DescriptorRecoveryEngine();
        this.blockChainResolver = new BlockChainResolver();
        this.nodeDataAssembler = new NodeDataAssembler();
        this.xBlockTreeParser = new XBlockTreeParser();
        this.nodeTypeResolver = new NodeTypeResolver();
        this.subNodeTreeParser = new SubNodeTreeParser();
    }

    /**
     * Constructor with supplied components; null arguments fall back to defaults.
     */
    public AdvancedRecoveryEngine(
            PageResyncScanner pageResyncScanner,
            DescriptorRecoveryEngine descriptorRecoveryEngine,
            BlockChainResolver blockChainResolver) {
        this.pageResyncScanner = pageResyncScanner == null ? new PageResyncScanner() : pageResyncScanner;
        this.descriptorRecoveryEngine = descriptorRecoveryEngine == null ? new DescriptorRecoveryEngine() : descriptorRecoveryEngine;
        this.blockChainResolver = blockChainResolver == null ? new BlockChainResolver() : blockChainResolver;
        // These four components are always built here, so none of them can be replaced from
        // outside.
        this.nodeDataAssembler = new NodeDataAssembler();
        this.xBlockTreeParser = new XBlockTreeParser();
        this.nodeTypeResolver = new NodeTypeResolver();
        this.subNodeTreeParser = new SubNodeTreeParser();
    }

    /**
     * Main entry point.
     */
    public AdvancedRecoveryResult recover(File pstFile) {
        // Passes -1 as the logical scan length and no stop check. The scanner receives the -1
        // unchanged and decides what it means.
        return recover(pstFile, -1L, null);
    }

    public AdvancedRecoveryResult recover(File pstFile, long logicalScanLength) {
        return recover(pstFile, logicalScanLength, null);
    }

    public AdvancedRecoveryResult recover(File pstFile, Runnable stopCheck) {
        return recover(pstFile, -1L, stopCheck);
    }

    public AdvancedRecoveryResult recover(File pstFile, long logicalScanLength, Runnable stopCheck) {
        // This stop check runs before the file is even validated, so a pending cancellation is
        // honored at once.
        checkStop(stopCheck);

        // A null, missing or zero-length file gives an empty result instead of an exception, and
        // no stage runs.
        if (pstFile == null || !pstFile.exists() || pstFile.length() <= 0L) {
            return AdvancedRecoveryResult.empty("Input PST file is null, missing, or empty.");
        }

        System.out.println("=================================================");
        System.out.println("ADVANCED STRUCTURED RECOVERY STARTED");
        System.out.println("File: " + pstFile.getAbsolutePath());
        System.out.println("=================================================");

        try {
            checkStop(stopCheck);
            List<PageCandidate> candidates = invokePageScan(pstFile, logicalScanLength, stopCheck);
            if (candidates.isEmpty()) {
                System.out.println("ADVANCED: no page candidates found.");
                return AdvancedRecoveryResult.empty("No usable page candidates found.");
            }

            System.out.println("ADVANCED: page candidates found = " + candidates.size());

            // فحص الإيقاف بين المراحل
            checkStop(stopCheck);
            // Descriptor recovery receives the full file length, not the logical scan length given
            // to the scanner.
            DescriptorRecoveryEngine.DescriptorRecoveryResult descriptorResult =
                    invokeDescriptorRecovery(candidates, pstFile.length(), stopCheck);

            System.out.println("ADVANCED: descriptor recovery -> " + descriptorResult);

            // Even with no nodes, the result keeps the page candidates and the descriptor result,
            // with an empty descriptor result substituted for null. This lets callers inspect what
            // the earlier stages found.
            if (descriptorResult == null || descriptorResult.getRecoveredNodes().isEmpty()) {
                System.out.println("ADVANCED: no descriptor-based nodes recovered.");
                return new AdvancedRecoveryResult(
                        pstFile,
                        candidates,
                        descriptorResult == null ? DescriptorRecoveryEngine.DescriptorRecoveryResult.empty() : descriptorResult,
                        new VirtualBbtIndex(),
                        Collections.<RecoveredNodeContext>emptyList(),
                        "No descriptor-based nodes recovered.");
            }

            // فحص الإيقاف
            checkStop(stopCheck);
            // The virtual index is built once and is used only by the block-chain fallback inside
            // the loop.
            VirtualBbtIndex virtualBbtIndex =
                    buildVirtualBbtFromDescriptorResult(candidates, descriptorResult.getBbtEntries());

            System.out.println("ADVANCED: descriptor-backed virtual BBT -> " + virtualBbtIndex);

            // اختيار العقد مع تطبيق الحدود
            List<RecoveredNodeContext> candidateNodes =
                    preselectNodesForAssembly(descriptorResult.getRecoveredNodes());

            List<RecoveredNodeContext> assembledNodes = new ArrayList<RecoveredNodeContext>();
            int typedFoldersBeforeFilter = 0;
            int typedMessagesBeforeFilter = 0;

            // تجهيز الفهرس مرة واحدة قبل الحلقة
            HashMap<Long, List<BbtEntry>> bbtIndex =
                    nodeDataAssembler.buildBbtIndex(descriptorResult.getBbtEntries());

            // idx & 31 is zero for idx 0, 32, 64 and so on, so the stop check fires on the first
            // node and then on every 32nd.
            for (int idx = 0; idx < candidateNodes.size(); idx++) {
                // فحص الإيقاف كل 32 عقدة
                if ((idx & 31) == 0) {
                    checkStop(stopCheck);
                }

                RecoveredNodeContext node = candidateNodes.get(idx);
                if (node == null) continue;

                // An empty array means nothing has been assembled yet, and it triggers the next
                // fallback in the chain.
                byte[] assembled = new byte[0];

                // الترتيب: NodeData → SubNodeTree → XBlock → BlockChain
                if (!bbtIndex.isEmpty()) {
                    assembled = invokeNodeAssembly(pstFile, node, bbtIndex, stopCheck);

                    // Fallback محلي: SubNodeTree
                    if (assembled.length == 0) {
                        assembled = invokeSubNodeAssembly(pstFile, node, bbtIndex, stopCheck);
                    }

                    // Fallback محلي: XBlock
                    if (assembled.length == 0) {
                        assembled = invokeXBlockAssembly(pstFile, node, bbtIndex, stopCheck);
                    }
                }

                // Fallback أخير: BlockChainResolver
                if (assembled.length == 0) {
                    assembled = invokeBlockChainAssembly(node, virtualBbtIndex, stopCheck);
                }

                // A successful assembly replaces the raw data, is also recorded as a data block,
                // and adds 0.05 to confidence. This happens before type resolution, so the
                // resolver sees the new bytes.
                if (assembled != null && assembled.length > 0) {
                    node.setRawData(assembled);
                    node.addDataBlock(assembled);
                    node.boostConfidence(0.05d);
                }

                // فحص الإيقاف قبل استنتاج النوع
                checkStop(stopCheck);

                // استنتاج النوع
                nodeTypeResolver.resolve(node);

                // post-processing وتوسيم العقدة
                postProcessNode(node);

                // These tallies are taken after post-processing but before the usability filter,
                // so they include nodes that are later dropped.
                final boolean messageLikeNow =
                        node.isLikelyMessage() || "MESSAGE".equals(node.getNodeType());
                final boolean folderLikeNow =
                        node.isLikelyFolder()
                                || "FOLDER".equals(node.getNodeType())
                                || "SEARCH_ROOT".equals(node.getNodeType())
                                || "TOP_OF_STORE".equals(node.getNodeType())
                                || "DELETED_ITEMS".equals(node.getNodeType());

                if (messageLikeNow) typedMessagesBeforeFilter++;
                if (folderLikeNow) typedFoldersBeforeFilter++;

                if (isStructuredNodeUsable(node)) {
                    assembledNodes.add(node);
                }
            }

            // فحص الإيقاف و De-Duplication و Prioritize & Cap
            checkStop(stopCheck);
            // De-duplication runs before capping, so the caps count distinct nodes. The evidence
            // of dropped duplicates survives because it is merged into the node that is kept.
            assembledNodes = deduplicateNodes(assembledNodes);
            assembledNodes = prioritizeAndCapNodes(assembledNodes);

            System.out.println("ADVANCED: typed folders before filter = " + typedFoldersBeforeFilter);
            System.out.println("ADVANCED: typed messages before filter = " + typedMessagesBeforeFilter);
            System.out.println("ADVANCED: usable structured nodes = " + assembledNodes.size());
            System.out.println("ADVANCED: likely folders = " + countFolders(assembledNodes));
            System.out.println("ADVANCED: likely messages = " + countMessages(assembledNodes));
            System.out.println("=================================================");
            System.out.println("ADVANCED STRUCTURED RECOVERY COMPLETED");
            System.out.println("=================================================");

            // The status is "OK" only when at least one node survived filtering, de-duplication
            // and capping.
            return new AdvancedRecoveryResult(
                    pstFile,
                    candidates,
                    descriptorResult,
                    virtualBbtIndex,
                    assembledNodes,
                    assembledNodes.isEmpty() ? "Structured recovery produced no usable nodes." : "OK");

        } catch (java.util.concurrent.CancellationException ce) {
            // إعادة رمي الإلغاء كما هو
            throw ce;
        }
    }

    /**
     * Tells whether the structured result holds enough strong, message or folder nodes.
     */
    public boolean hasUsableStructuredRecovery(AdvancedRecoveryResult result) {
        if (result == null || result.getNodes().isEmpty()) {
            return false;
        }

        int strong = result.getStrongNodeCount();
        int messages = result.getMessageNodeCount();
        int folders = result.getFolderNodeCount();

        // Example: 0 strong nodes, 2 messages and 1 folder pass through the last clause, while 0
        // strong nodes, 2 messages and 0 folders fail every clause.
        return strong >= 2 || messages >= 3 || (folders >= 1 && messages >= 2);
    }

    /**
     * Returns only the recovered nodes.
     */
    public List<RecoveredNodeContext> recoverNodes(File pstFile) {
        AdvancedRecoveryResult result = recover(pstFile);
        // Returns the unmodifiable view from getNodes, so callers cannot add to or remove from the
        // list.
        return result.getNodes();
    }

    public List<RecoveredNodeContext> recoverNodes(File pstFile, Runnable stopCheck) {
        AdvancedRecoveryResult result = recover(pstFile, -1L, stopCheck);
        return result.getNodes();
    }

    /**
     * Decides whether a deep fallback should also run.
     */
    public boolean shouldFallbackToDeep(AdvancedRecoveryResult result) {
        if (result == null) {
            return true;
        }
        if (result.getNodes().isEmpty()) {
            return true;
        }
        // This is not the exact negation of hasUsableStructuredRecovery. With 0 strong nodes, 2
        // messages and no folder, that method returns false and this one also returns false.
        // Another example: 0 strong nodes and 1 message returns true here.
        return result.getStrongNodeCount() == 0 && result.getMessageNodeCount() < 2;
    }

    // -------------------------------------------------------------------------
    // Private pipeline methods
    // -------------------------------------------------------------------------

    // يستخدم النسخة التي تقبل stopCheck إن وجدت، وإلا النسخة العادية
    private List<PageCandidate> invokePageScan(File pstFile, long logicalScanLength, Runnable stopCheck) {
        checkStop(stopCheck);
        try {
            // getMethod finds only public methods, inherited ones included, on the runtime class.
            // If scan(File, long, Runnable) is not found, NoSuchMethodException selects the
            // two-argument call, which gets no stop check.
            Method method = pageResyncScanner.getClass().getMethod("scan", File.class, long.class, Runnable.class);
            System.out.println("ADVANCED: using stop-aware page resync scan.");
            @SuppressWarnings("unchecked")
            List<PageCandidate> result = (List<PageCandidate>) method.invoke(pageResyncScanner, pstFile, logicalScanLength, stopCheck);
            // A null list from the scanner becomes an empty list, which recover reports as "no
            // page candidates".
            return result == null ? Collections.<PageCandidate>emptyList() : result;
        } catch (NoSuchMethodException ignored) {
            // An exception thrown by this fallback call escapes unwrapped. A catch block's own
            // exceptions are not handled by the sibling catch clauses of the same try.
            return pageResyncScanner.scan(pstFile, logicalScanLength);
        } catch (java.lang.reflect.InvocationTargetException ite) {
            // InvocationTargetException wraps whatever the invoked method threw. A cancellation
            // found directly or one cause level down is rethrown as it is. Anything else is
            // rethrown as a RuntimeException carrying the original cause, or the wrapper itself
            // when there is no cause.
            rethrowIfCancellation(ite.getCause());
            throw new RuntimeException(ite.getCause() == null ? ite : ite.getCause());
        } catch (java.util.concurrent.CancellationException ce) {
            // This clause must come before the generic Exception clause. CancellationException is
            // a RuntimeException and would otherwise be wrapped, hiding the cancellation from
            // callers.
            throw ce;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private DescriptorRecoveryEngine.DescriptorRecoveryResult invokeDescriptorRecovery(
            List<PageCandidate> candidates, long fileLength, Runnable stopCheck) {
        checkStop(stopCheck);
        try {
            // Same reflective pattern as the page scan. Here a null result is returned as null,
            // and recover handles that case.
            Method method = descriptorRecoveryEngine.getClass().getMethod(
                    "recover", List.class, long.class, Runnable.class);
            System.out.println("ADVANCED: using stop-aware descriptor recovery.");
            Object result = method.invoke(descriptorRecoveryEngine, candidates, fileLength, stopCheck);
            return (DescriptorRecoveryEngine.DescriptorRecoveryResult) result;
        } catch (NoSuchMethodException ignored) {
            return descriptorRecoveryEngine.recover(candidates, fileLength);
        } catch (java.lang.reflect.InvocationTargetException ite) {
            rethrowIfCancellation(ite.getCause());
            throw new RuntimeException(ite.getCause() == null ? ite : ite.getCause());
        } catch (java.util.concurrent.CancellationException ce) {
            throw ce;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private byte[] invokeNodeAssembly(File pstFile, RecoveredNodeContext node,
                                      HashMap<Long, List<BbtEntry>> bbtIndex, Runnable stopCheck) {
        checkStop(stopCheck);
        try {
            Method method = nodeDataAssembler.getClass().getMethod(
                    "assembleNodeData", File.class, RecoveredNodeContext.class,
                    HashMap.class, Runnable.class);
            // The node is passed by reference, so an assembler may also update its fields besides
            // returning bytes.
            Object result = method.invoke(nodeDataAssembler, pstFile, node, bbtIndex, stopCheck);
            // Any return value that is not a byte array, including null, becomes an empty array.
            // recover treats that as a failure and moves to the next fallback.
            return result instanceof byte[] ? (byte[]) result : new byte[0];
        } catch (NoSuchMethodException ignored) {
            return nodeDataAssembler.assembleNodeData(pstFile, node, bbtIndex);
        } catch (java.lang.reflect.InvocationTargetException ite) {
            rethrowIfCancellation(ite.getCause());
            throw new RuntimeException(ite.getCause() == null ? ite : ite.getCause());
        } catch (java.util.concurrent.CancellationException ce) {
            throw ce;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private byte[] invokeSubNodeAssembly(File pstFile, RecoveredNodeContext node,
                                         HashMap<Long, List<BbtEntry>> bbtIndex, Runnable stopCheck) {
        checkStop(stopCheck);
        try {
            // Runs only after the node-data assembler produced nothing. It uses the same method
            // name, the same signature and the same BBT map; only the target component differs.
            Method method = subNodeTreeParser.getClass().getMethod(
                    "assembleNodeData", File.class, RecoveredNodeContext.class,
                    HashMap.class, Runnable.class);
            Object result = method.invoke(subNodeTreeParser, pstFile, node, bbtIndex, stopCheck);
            return result instanceof byte[] ? (byte[]) result : new byte[0];
        } catch (NoSuchMethodException ignored) {
            return subNodeTreeParser.assembleNodeData(pstFile, node, bbtIndex);
        } catch (java.lang.reflect.InvocationTargetException ite) {
            rethrowIfCancellation(ite.getCause());
            throw new RuntimeException(ite.getCause() == null ? ite : ite.getCause());
        } catch (java.util.concurrent.CancellationException ce) {
            throw ce;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private byte[] invokeXBlockAssembly(File pstFile, RecoveredNodeContext node,
                                        HashMap<Long, List<BbtEntry>> bbtIndex, Runnable stopCheck) {
        checkStop(stopCheck);
        try {
            // Third file-based attempt, reached only when both earlier assemblers returned empty
            // arrays for this node.
            Method method = xBlockTreeParser.getClass().getMethod(
                    "assembleNodeData", File.class, RecoveredNodeContext.class,
                    HashMap.class, Runnable.class);
            Object result = method.invoke(xBlockTreeParser, pstFile, node, bbtIndex, stopCheck);
            return result instanceof byte[] ? (byte[]) result : new byte[0];
        } catch (NoSuchMethodException ignored) {
            return xBlockTreeParser.assembleNodeData(pstFile, node, bbtIndex);
        } catch (java.lang.reflect.InvocationTargetException ite) {
            rethrowIfCancellation(ite.getCause());
            throw new RuntimeException(ite.getCause() == null ? ite : ite.getCause());
        } catch (java.util.concurrent.CancellationException ce) {
            throw ce;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private byte[] invokeBlockChainAssembly(RecoveredNodeContext node,
                                            VirtualBbtIndex virtualBbtIndex,
                                            Runnable stopCheck) {
        checkStop(stopCheck);
        try {
            // Unlike the other three attempts, this one works from the virtual index of page
            // candidates rather than the file and the BBT map. It runs even when that map is
            // empty.
            Method method = blockChainResolver.getClass().getMethod(
                    "assembleNodeData", RecoveredNodeContext.class,
                    VirtualBbtIndex.class, Runnable.class);
            Object result = method.invoke(blockChainResolver, node, virtualBbtIndex, stopCheck);
            return result instanceof byte[] ? (byte[]) result : new byte[0];
        } catch (NoSuchMethodException ignored) {
            return blockChainResolver.assembleNodeData(node, virtualBbtIndex);
        } catch (java.lang.reflect.InvocationTargetException ite) {
            rethrowIfCancellation(ite.getCause());
            throw new RuntimeException(ite.getCause() == null ? ite : ite.getCause());
        } catch (java.util.concurrent.CancellationException ce) {
            throw ce;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The Runnable signals a stop by throwing, and a normal return means carry on. A null
     * stopCheck never stops the run.
     */
    private void checkStop(Runnable stopCheck) {
        if (stopCheck != null) {
            stopCheck.run();
        }
    }

    /**
     * Looks only one level down the cause chain. A cancellation wrapped twice is not found here,
     * so the caller wraps it in a RuntimeException.
     */
    private void rethrowIfCancellation(Throwable t) {
        if (t instanceof java.util.concurrent.CancellationException) {
            throw (java.util.concurrent.CancellationException) t;
        }
        if (t != null && t.getCause() instanceof java.util.concurrent.CancellationException) {
            throw (java.util.concurrent.CancellationException) t.getCause();
        }
    }

    // بناء virtualBbtIndex من descriptorResult.getBbtEntries()
    private VirtualBbtIndex buildVirtualBbtFromDescriptorResult(
            List<PageCandidate> candidates, List<BbtEntry> bbtEntries) {
        VirtualBbtIndex index = new VirtualBbtIndex();
        // Empty candidates give an empty index before the entry list is even checked.
        if (candidates == null || candidates.isEmpty()) {
            return index;
        }

        // فهرس exact كل page candidates حسب الـ offset
        HashMap<Long, PageCandidate> candidatesByExactOffset = new HashMap<Long, PageCandidate>();
        for (PageCandidate c : candidates) {
            if (c == null) continue;
            // When two candidates share an offset, the later one in the list wins the exact map.
            candidatesByExactOffset.put(c.getFileOffset(), c);
        }

        if (bbtEntries == null) {
            return index;
        }

        for (BbtEntry entry : bbtEntries) {
            if (entry == null || !entry.isUsable()) continue;

            // Entries whose id normalizes to 0 are skipped. Entries whose offset matches no
            // candidate page are dropped without notice, so the index can hold fewer ids than
            // there are usable entries.
            final long normalizedBlockId = VirtualBbtIndex.normalizeBlockId(entry.getBlockId());
            if (normalizedBlockId == 0L) continue;

            PageCandidate page = findCandidateForBlockOffset(
                    candidates, candidatesByExactOffset, entry.getFileOffset());
            if (page != null) {
                index.add(normalizedBlockId, page);
            }
        }

        return index;
    }

    // exact أولاً، ثم محاذاة 512، ثم بحث نطاقي
    private PageCandidate findCandidateForBlockOffset(
            List<PageCandidate> candidates,
            Map<Long, PageCandidate> exactMap,
            long blockOffset) {

        // A negative offset cannot belong to any page, so the lookup fails without searching.
        if (blockOffset < 0L) return null;

        // محاولة 1: exact match
        PageCandidate exact = exactMap.get(blockOffset);
        if (exact != null) return exact;

        // محاولة 2: بحث بمحاذاة الصفحة 512
        long alignedOffset = (blockOffset / 512L) * 512L;
        // Example: offset 1300 aligns down to 2 * 512 = 1024. If no candidate starts at exactly
        // 1300, a candidate starting at 1024 is returned here.
        PageCandidate aligned = exactMap.get(alignedOffset);
        if (aligned != null) return aligned;

        // محاولة 3: صفحة 512 تحتوي الـ offset
        for (PageCandidate c : candidates) {
            if (c == null) continue;
            long pageStart = c.getFileOffset();
            long pageEnd = pageStart + 512L;
            if (blockOffset >= pageStart && blockOffset < pageEnd) {
                return c;
            }
        }

        return null;
    }

    // رسائل أولاً، حد أقصى 5000 عقدة
    private List<RecoveredNodeContext> preselectNodesForAssembly(List<RecoveredNodeContext> nodes) {
        if (nodes == null || nodes.isEmpty()) {
            return java.util.Collections.emptyList();
        }

        List<RecoveredNodeContext> messages = new ArrayList<RecoveredNodeContext>();
        List<RecoveredNodeContext> others = new ArrayList<RecoveredNodeContext>();

        for (RecoveredNodeContext n : nodes) {
            if (n == null) continue;
            // The message test here is wider than the later ones: a class hint starting with
            // "ipm.", in any letter case, also counts, even when no flag or type says message.
            boolean messageLike =
                    n.isLikelyMessage()
                            || "MESSAGE".equals(n.getNodeType())
                            || (!isBlank(n.getMessageClassHint())
                            && n.getMessageClassHint().toLowerCase(Locale.ROOT).startsWith("ipm."));
            if (messageLike) {
                messages.add(n);
            } else {
                others.add(n);
            }
        }

        // Sorts by descending confidence, with ties broken by ascending descriptor id, so the cut
        // keeps the most confident nodes in a repeatable order.
        Comparator<RecoveredNodeContext> sorter =
                Comparator.comparingDouble(RecoveredNodeContext::getConfidence).reversed()
                        .thenComparingLong(RecoveredNodeContext::getDescriptorId);

        messages.sort(sorter);
        others.sort(sorter);

        List<RecoveredNodeContext> result = new ArrayList<RecoveredNodeContext>();

        int messageLimit = Math.min(MAX_ASSEMBLY_MESSAGE_NODES, messages.size());
        for (int i = 0; i < messageLimit; i++) {
            result.add(messages.get(i));
        }

        // Example: with 3000 messages and 4000 others, 2500 messages are kept, then 5000 - 2500 =
        // 2500 others. With 100 messages, up to 4900 others fit.
        int remaining = MAX_ASSEMBLY_NODES - result.size();
        int otherLimit = Math.min(remaining, others.size());
        for (int i = 0; i < otherLimit; i++) {
            result.add(others.get(i));
        }

        return result;
    }

    // De-Duplication
    private List<RecoveredNodeContext> deduplicateNodes(List<RecoveredNodeContext> nodes) {
        if (nodes == null || nodes.isEmpty()) {
            return java.util.Collections.emptyList();
        }

        LinkedHashMap<String, RecoveredNodeContext> bestByCompositeKey =
                new LinkedHashMap<String, RecoveredNodeContext>();

        for (RecoveredNodeContext n : nodes) {
            if (n == null) continue;

            // The composite key lets nodes with the same descriptor id survive as separate entries
            // when their parent, blocks or kind differ.
            String key = buildNodeKey(n);
            RecoveredNodeContext existing = bestByCompositeKey.get(key);

            if (existing == null) {
                bestByCompositeKey.put(key, n);
            } else {
                // Only strictly greater confidence replaces the kept node, so on a tie the earlier
                // node stays. Either way the loser's evidence is merged into the winner.
                // LinkedHashMap keeps the position of the key's first insertion even when its
                // value is replaced.
                if (n.getConfidence() > existing.getConfidence()) {
                    n.mergeEvidenceFrom(existing);
                    bestByCompositeKey.put(key, n);
                } else {
                    existing.mergeEvidenceFrom(n);
                }
            }
        }

        return new ArrayList<RecoveredNodeContext>(bestByCompositeKey.values());
    }

    private String buildNodeKey(RecoveredNodeContext n) {
        long descriptorId = n.getDescriptorId();
        long parentId = n.getParentDescriptorId();
        // Block ids are normalized the same way as in the virtual index, so nodes whose raw block
        // ids normalize to the same value share a key.
        long dataBlockId = VirtualBbtIndex.normalizeBlockId(n.getDataBlockId());
        long subNodeBlockId = VirtualBbtIndex.normalizeBlockId(n.getSubNodeBlockId());
        String kind;
        // The message test comes before the folder test, so a node flagged both ways is keyed as
        // MSG. Example key shape: descriptor 70, parent 33 and kind message give
        // "70|33|<data>|<subnode>|MSG".
        if (n.isLikelyMessage() || "MESSAGE".equals(n.getNodeType())) {
            kind = "MSG";
        } else if (n.isLikelyFolder()
                || "FOLDER".equals(n.getNodeType())
                || "SEARCH_ROOT".equals(n.getNodeType())
                || "TOP_OF_STORE".equals(n.getNodeType())
                || "DELETED_ITEMS".equals(n.getNodeType())) {
            kind = "FLD";
        } else {
            kind = "UNK";
        }
        return descriptorId + "|" + parentId + "|" + dataBlockId + "|" + subNodeBlockId + "|" + kind;
    }

    // رسائل أولاً ثم الباقي، حد أقصى 1200 عقدة
    private List<RecoveredNodeContext> prioritizeAndCapNodes(List<RecoveredNodeContext> nodes) {
        if (nodes == null || nodes.isEmpty()) {
            return java.util.Collections.emptyList();
        }

        List<RecoveredNodeContext> messages = new ArrayList<RecoveredNodeContext>();
        List<RecoveredNodeContext> folders = new ArrayList<RecoveredNodeContext>();

        for (RecoveredNodeContext n : nodes) {
            if (n == null) continue;
            // Unlike preselection, the class-hint test is absent here. Every node that is not
            // message-like, unknown ones included, goes into the list named folders.
            boolean messageLike = n.isLikelyMessage()
                    || "MESSAGE".equals(n.getNodeType());
            if (messageLike) {
                messages.add(n);
            } else {
                folders.add(n);
            }
        }

        Comparator<RecoveredNodeContext> sorter =
                Comparator.comparingDouble(RecoveredNodeContext::getConfidence).reversed()
                        .thenComparingLong(RecoveredNodeContext::getDescriptorId);

        messages.sort(sorter);
        folders.sort(sorter);

        List<RecoveredNodeContext> finalList = new ArrayList<RecoveredNodeContext>();

        // Example: with 600 messages and 1000 others, the result holds 400 messages followed by
        // 1200 - 400 = 800 others. With 50 messages, up to 1150 others fit.
        int messageLimit = Math.min(MAX_RETURN_MESSAGE_NODES, messages.size());
        for (int i = 0; i < messageLimit; i++) {
            finalList.add(messages.get(i));
        }

        int remaining = MAX_RETURN_NODES - finalList.size();
        int folderLimit = Math.min(remaining, folders.size());
        for (int i = 0; i < folderLimit; i++) {
            finalList.add(folders.get(i));
        }

        return finalList;
    }

    /**
     * Tries its branches in order, and the first that applies returns: a known IPM class in the
     * printable bytes, an existing message classification, an existing folder classification, a
     * folder keyword, then a block-id or size fallback. Each path ends by calling
     * inferFlagsFromHints.
     */
    private void postProcessNode(RecoveredNodeContext node) {
        if (node == null) {
            return;
        }
        // Lowercasing once here lets every keyword test below use lowercase literals.
        String ascii = toAscii(node.getRawData()).toLowerCase(Locale.ROOT);

        boolean alreadyMessage =
                node.isLikelyMessage()
                        || "MESSAGE".equals(node.getNodeType());
        boolean alreadyFolder =
                node.isLikelyFolder()
                        || "FOLDER".equals(node.getNodeType())
                        || "SEARCH_ROOT".equals(node.getNodeType())
                        || "TOP_OF_STORE".equals(node.getNodeType())
                        || "DELETED_ITEMS".equals(node.getNodeType());

        // Text evidence outranks an earlier folder classification: a folder whose bytes hold one
        // of these IPM classes is turned into a message.
        if (ascii.contains("ipm.note")
                || ascii.contains("ipm.appointment")
                || ascii.contains("ipm.contact")
                || ascii.contains("ipm.task")
                || ascii.contains("ipm.stickynote")) {

            if (isBlank(node.getMessageClassHint())) {
                // An existing class hint is kept. Only a blank one is filled from the text.
                node.setMessageClassHint(extractMessageClass(ascii));
            }
            if (isBlank(node.getDisplayNameHint())) {
                node.setDisplayNameHint("Recovered Message");
            }
            node.setLikelyFolder(false);
            node.setLikelyMessage(true);
            node.setNodeType("MESSAGE");
            node.setStructured(true);
            node.boostConfidence(0.04d);
            node.inferFlagsFromHints();
            return;
        }

        if (alreadyMessage) {
            if (isBlank(node.getDisplayNameHint())) {
                node.setDisplayNameHint("Recovered Message");
            }
            node.setLikelyFolder(false);
            node.setLikelyMessage(true);
            node.setNodeType("MESSAGE");
            node.setStructured(true);
            node.boostConfidence(0.03d);
            node.inferFlagsFromHints();
            return;
        }

        if (alreadyFolder) {
            // The substring "deleted" anywhere in the printable bytes marks the folder as
            // deleted-like.
            if (ascii.contains("deleted")) {
                node.setDeletedLike(true);
            }
            if (isBlank(node.getDisplayNameHint())) {
                node.setDisplayNameHint("Recovered Folder");
            }
            node.setLikelyMessage(false);
            node.setLikelyFolder(true);
            node.setStructured(true);
            node.boostConfidence(0.02d);
            node.inferFlagsFromHints();
            return;
        }

        // Example: raw text containing "sent items" with no IPM class and no prior classification
        // makes the node a likely folder named "Sent Items". Its type becomes FOLDER only if it
        // was UNKNOWN.
        if (containsFolderSignals(ascii)) {
            node.setLikelyMessage(false);
            node.setLikelyFolder(true);
            node.setStructured(true);
            if ("UNKNOWN".equals(node.getNodeType())) {
                node.setNodeType("FOLDER");
            }
            if (isBlank(node.getDisplayNameHint())) {
                node.setDisplayNameHint(inferFolderName(ascii));
            }
            if (isBlank(node.getDisplayNameHint())) {
                node.setDisplayNameHint("Recovered Folder");
            }
            node.boostConfidence(0.03d);
            node.inferFlagsFromHints();
            return;
        }

        // The last fallback treats any node with a positive data block id or at least 24 bytes as
        // a message, unless it is already flagged a folder. The type changes only from UNKNOWN, so
        // a node with another resolved type keeps it while being flagged a likely message.
        if (node.getDataBlockId() > 0L
                || node.getRawData().length >= MIN_RAW_DATA_LENGTH) {
            if (!node.isLikelyFolder()) {
                node.setLikelyMessage(true);
                node.setStructured(true);
                if ("UNKNOWN".equals(node.getNodeType())) {
                    node.setNodeType("MESSAGE");
                }
                if (isBlank(node.getDisplayNameHint())) {
                    node.setDisplayNameHint("Recovered Message");
                }
                node.boostConfidence(0.02d);
            }
        }

        node.inferFlagsFromHints();
    }

    private boolean isStructuredNodeUsable(RecoveredNodeContext node) {
        if (node == null) return false;

        // A node needs either the structured flag or structural evidence to be considered at all.
        if (!node.isStructured() && !node.hasStructuralEvidence()) {
            return false;
        }

        // Low confidence alone does not reject a node: a node below 0.35 passes this check when
        // hasUsableData is true.
        if (node.getConfidence() < MIN_NODE_CONFIDENCE && !node.hasUsableData()) {
            return false;
        }

        boolean folderLike =
                node.isLikelyFolder()
                        || "FOLDER".equals(node.getNodeType())
                        || "SEARCH_ROOT".equals(node.getNodeType())
                        || "TOP_OF_STORE".equals(node.getNodeType())
                        || "DELETED_ITEMS".equals(node.getNodeType());

        boolean messageLike =
                node.isLikelyMessage()
                        || "MESSAGE".equals(node.getNodeType());

        if (messageLike) {
            String messageClass = node.getMessageClassHint() == null ? "" : node.getMessageClassHint().trim();
            byte[] raw = node.getRawData();

            // Example: a class hint of " IPM.Note " trims and lowercases to start with "ipm.".
            // Then a positive data block id, 16 bytes of raw data, or one source page is enough to
            // keep the node.
            if (!messageClass.isEmpty()
                    && messageClass.toLowerCase(Locale.ROOT).startsWith("ipm.")) {
                return node.getDataBlockId() > 0L
                        || raw.length >= 16
                        || node.getSourcePageCount() > 0;
            }

            // Without an IPM class hint, a data block id with confidence of 0.30 or more is
            // enough. That bar is slightly below MIN_NODE_CONFIDENCE.
            if (node.getDataBlockId() > 0L
                    && node.getConfidence() >= 0.30d) {
                return true;
            }

            // With 24 or more bytes, the verdict rests only on text signals, and one signal such
            // as a single "@" suffices. The final page-count rule is reached only when raw is null
            // or shorter than 24 bytes.
            if (raw != null && raw.length >= MIN_RAW_DATA_LENGTH) {
                String ascii = toAscii(raw).toLowerCase(Locale.ROOT);
                int signals = 0;
                if (ascii.contains("subject:")) signals++;
                if (ascii.contains("from:")) signals++;
                if (ascii.contains("date:")) signals++;
                if (ascii.contains("@")) signals++;
                if (ascii.contains("ipm.note")
                        || ascii.contains("ipm.appointment")
                        || ascii.contains("ipm.contact")
                        || ascii.contains("ipm.task")
                        || ascii.contains("ipm.stickynote")) {
                    signals++;
                }
                return signals >= 1;
            }

            return node.getSourcePageCount() > 0 && node.getConfidence() >= 0.40d;
        }

        if (folderLike) {
            // A folder-like node is kept when it has any tie to the structure: a source page, a
            // data or sub-node block, a root role, or at least one child descriptor.
            return node.getSourcePageCount() > 0
                    || node.getDataBlockId() > 0L
                    || node.getSubNodeBlockId() > 0L
                    || node.isRootCandidate()
                    || !node.getChildDescriptorIds().isEmpty();
        }

        // Nodes that are neither message-like nor folder-like survive on usable data or structural
        // evidence alone.
        return node.hasUsableData() || node.hasStructuralEvidence();
    }

    private int countFolders(List<RecoveredNodeContext> nodes) {
        int count = 0;
        for (RecoveredNodeContext n : nodes) {
            if (n == null) continue;
            // Uses the same folder test as recover, buildNodeKey and getFolderNodeCount. Keep
            // these lists of type names in step so the counts agree.
            if (n.isLikelyFolder()
                    || "FOLDER".equals(n.getNodeType())
                    || "SEARCH_ROOT".equals(n.getNodeType())
                    || "TOP_OF_STORE".equals(n.getNodeType())
                    || "DELETED_ITEMS".equals(n.getNodeType())) {
                count++;
            }
        }
        return count;
    }

    private int countMessages(List<RecoveredNodeContext> nodes) {
        int count = 0;
        for (RecoveredNodeContext n : nodes) {
            if (n == null) continue;
            if (n.isLikelyMessage() || "MESSAGE".equals(n.getNodeType())) {
                count++;
            }
        }
        return count;
    }

    private boolean containsFolderSignals(String ascii) {
        // Keywords match as substrings of lowercased text, so "deleted" also matches inside longer
        // words. inferFolderName checks the same keywords in the same order, so any text that
        // passes here gets a non-empty name.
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

    private String extractMessageClass(String asciiLower) {
        // The more specific classes are checked before "ipm.note", so text containing both
        // "ipm.note" and "ipm.task" yields IPM.Task.
        if (asciiLower.contains("ipm.appointment")) return "IPM.Appointment";
        if (asciiLower.contains("ipm.contact")) return "IPM.Contact";
        if (asciiLower.contains("ipm.task")) return "IPM.Task";
        if (asciiLower.contains("ipm.stickynote")) return "IPM.StickyNote";
        if (asciiLower.contains("ipm.note")) return "IPM.Note";
        return "";
    }

    private String toAscii(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        // Maps each byte to exactly one char, replacing anything outside printable ASCII 32 to 126
        // with a space. The output length therefore always equals the input length.
        StringBuilder sb = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            int c = b & 0xFF;
            if (c >= 32 && c <= 126) {
                sb.append((char) c);
            } else {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    private boolean isBlank(String s) {
        // Whitespace-only strings count as blank, so a hint made only of spaces is overwritten by
        // post-processing.
        return s == null || s.trim().isEmpty();
    }

    // -------------------------------------------------------------------------
    // Result model
    // -------------------------------------------------------------------------

    public static class AdvancedRecoveryResult {

        /**
         * Every field is final and set once in the constructor. Lists are held as private copies
         * and exposed only through unmodifiable views.
         */
        private final File sourceFile;
        private final List<PageCandidate> candidates;
        private final DescriptorRecoveryEngine.DescriptorRecoveryResult descriptorRecoveryResult;
        private final VirtualBbtIndex virtualBbtIndex;
        private final List<RecoveredNodeContext> nodes;
        private final String statusMessage;

        public AdvancedRecoveryResult(
                File sourceFile,
                List<PageCandidate> candidates,
                DescriptorRecoveryEngine.DescriptorRecoveryResult descriptorRecoveryResult,
                VirtualBbtIndex virtualBbtIndex,
                List<RecoveredNodeContext> nodes,
                String statusMessage) {
            this.sourceFile = sourceFile;
            // The candidate and node lists are copied, so later changes to the caller's lists do
            // not show here. Every null except sourceFile is replaced by an empty value, so only
            // getSourceFile can return null.
            this.candidates = candidates == null
                    ? Collections.<PageCandidate>emptyList()
                    : new ArrayList<PageCandidate>(candidates);
            this.descriptorRecoveryResult = descriptorRecoveryResult == null
                    ? DescriptorRecoveryEngine.DescriptorRecoveryResult.empty()
                    : descriptorRecoveryResult;
            this.virtualBbtIndex = virtualBbtIndex == null
                    ? new VirtualBbtIndex()
                    : virtualBbtIndex;
            this.nodes = nodes == null
                    ? Collections.<RecoveredNodeContext>emptyList()
                    : new ArrayList<RecoveredNodeContext>(nodes);
            this.statusMessage = statusMessage == null ? "" : statusMessage;
        }

        /**
         * An empty result has a null source file, which is the only way getSourceFile returns null
         * apart from passing null explicitly.
         */
        public static AdvancedRecoveryResult empty(String message) {
            return new AdvancedRecoveryResult(
                    null,
                    Collections.<PageCandidate>emptyList(),
                    DescriptorRecoveryEngine.DescriptorRecoveryResult.empty(),
                    new VirtualBbtIndex(),
                    Collections.<RecoveredNodeContext>emptyList(),
                    message);
        }

        public File getSourceFile() {
            return sourceFile;
        }

        public List<PageCandidate> getCandidates() {
            // Returns a read-only view over the private copy, not a new list, so this call is
            // cheap.
            return Collections.unmodifiableList(candidates);
        }

        public DescriptorRecoveryEngine.DescriptorRecoveryResult getDescriptorRecoveryResult() {
            return descriptorRecoveryResult;
        }

        public VirtualBbtIndex getVirtualBbtIndex() {
            return virtualBbtIndex;
        }

        public List<RecoveredNodeContext> getNodes() {
            return Collections.unmodifiableList(nodes);
        }

        public String getStatusMessage() {
            return statusMessage;
        }

        /**
         * Recomputed on every call by scanning all nodes. toString calls all three counters, so
         * each call costs three full passes.
         */
        public int getStrongNodeCount() {
            int count = 0;
            for (RecoveredNodeContext n : nodes) {
                if (n != null && n.isStrongNode()) {
                    count++;
                }
            }
            return count;
        }

        public int getFolderNodeCount() {
            int count = 0;
            for (RecoveredNodeContext n : nodes) {
                if (n != null
                        && (n.isLikelyFolder()
                        || "FOLDER".equals(n.getNodeType())
                        || "SEARCH_ROOT".equals(n.getNodeType())
                        || "TOP_OF_STORE".equals(n.getNodeType())
                        || "DELETED_ITEMS".equals(n.getNodeType()))) {
                    count++;
                }
            }
            return count;
        }

        public int getMessageNodeCount() {
            int count = 0;
            for (RecoveredNodeContext n : nodes) {
                // Uses the same message test as countMessages in the engine, so the logged message
                // count and this count agree.
                if (n != null && (n.isLikelyMessage() || "MESSAGE".equals(n.getNodeType()))) {
                    count++;
                }
            }
            return count;
        }

        public boolean isEmpty() {
            // True when no node survived, even if candidates or descriptor entries were found.
            return nodes.isEmpty();
        }

        @Override
        public String toString() {
            return "AdvancedRecoveryResult{"
                    + "candidates=" + candidates.size()
                    + ", descriptorEntries=" + descriptorRecoveryResult.getDescriptorEntries().size()
                    + ", bbtEntries=" + descriptorRecoveryResult.getBbtEntries().size()
                    + ", nodes=" + nodes.size()
                    + ", strong=" + getStrongNodeCount()
                    + ", folders=" + getFolderNodeCount()
                    + ", messages=" + getMessageNodeCount()
                    + ", status='" + statusMessage + '\''
                    + '}';
        }
    }
}
