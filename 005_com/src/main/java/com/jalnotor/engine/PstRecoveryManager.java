package com.jalnotor.engine;

import com.jalnotor.builder.RecoveredFolderClassifier;
import com.jalnotor.engine.advanced.AdvancedRecoveryEngine;
import com.jalnotor.engine.advanced.RecoveredNodeContext;
import com.jalnotor.export.RecoveredItemMapper;
import com.jalnotor.parser.MapiPropertyParser;
import com.jalnotor.scanner.PstBlockScanner;
import com.jalnotor.scanner.PstPageOrphanScanner;
import com.jalnotor.scanner.RawTaskCarver;
import com.quaderix.model.EmailModel;
import com.quaderix.model.RecoveredItem;
import com.quaderix.model.RecoveryResult;
import com.quaderix.model.RecoverySourceType;
import com.quaderix.util.PstLowLevelBinaryReconstructor;
import com.quaderix.util.RecoveredItemScorer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PstRecoveryManager {

    private static final int READ_SIZE = 32768;
    private static final int PRE_READ = 2048;

    private static final int CHUNK_SIZE = 1024 * 1024;        // 1 MB
    private static final int CHUNK_OVERLAP = 8 * 1024;        // 8 KB

    private static final int PAGE_SCAN_TRIGGER_COUNT = 50;
    private static final int TEXT_FALLBACK_TRIGGER_COUNT = 10;
    private static final int RAW_CARVE_TRIGGER_COUNT = 25;

    private static final int ADVANCED_STRUCTURED_TRIGGER_COUNT = 50;
    private static final int MAX_ADVANCED_STRUCTURED_MODELS = 200;
    private static final double MIN_ADVANCED_STRUCTURED_CONFIDENCE = 0.48d;

    // Real tree-based recovery quality gates
    private static final int MIN_REAL_FOLDER_COUNT = 1;
    private static final int MIN_PARENT_LINKED_MESSAGE_COUNT = 2;

    private static final int[] SHIFT_PROBES = {0, -512, 512, -1024, 1024, -2048, 2048};

    private static final Pattern SUBJECT_PATTERN =
            Pattern.compile("(?im)^subject\\s*:\\s*(.+)$");

    private static final Pattern FROM_PATTERN =
            Pattern.compile("(?im)^from\\s*:\\s*(.+)$");

    private static final Pattern TO_PATTERN =
            Pattern.compile("(?im)^to\\s*:\\s*(.+)$");

    private static final Pattern DATE_PATTERN =
            Pattern.compile("(?im)^date\\s*:\\s*(.+)$");

    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("(?i)[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}");

    private PstRecoveryManager() {
    }

    public static List<EmailModel> recover(File pstFile) {
        return recover(pstFile, false);
    }

    public static List<EmailModel> recover(File pstFile, boolean alreadyPrepared) {
        RecoveryResult result = recoverDetailed(pstFile, alreadyPrepared);

        List<EmailModel> emails = new ArrayList<EmailModel>();
        Set<String> unique = new LinkedHashSet<String>();

        appendRecoveredEmails(result.getRecoveredItems(), emails, unique);
        appendRecoveredEmails(result.getDeletedItems(), emails, unique);
        appendRecoveredEmails(result.getSearchRootItems(), emails, unique);

        System.out.println("Recovered emails: " + emails.size());
        return emails;
    }

    public static RecoveryResult recoverDetailed(File pstFile) {
        return recoverDetailed(pstFile, false);
    }

    public static RecoveryResult recoverDetailed(File pstFile, boolean alreadyPrepared) {
        return recoverDetailed(pstFile, alreadyPrepared, -1L, null);
    }

    public static RecoveryResult recoverDetailed(File pstFile, boolean alreadyPrepared, long logicalScanLength) {
        return recoverDetailed(pstFile, alreadyPrepared, logicalScanLength, null);
    }

    public static RecoveryResult recoverDetailed(File pstFile, boolean alreadyPrepared, Runnable stopCheck) {
        return recoverDetailed(pstFile, alreadyPrepared, -1L, stopCheck);
    }

    public static RecoveryResult recoverDetailed(File pstFile, boolean alreadyPrepared,
                                                 long logicalScanLength, Runnable stopCheck) {
        RecoveryResult result = new RecoveryResult();

        Set<String> uniqueAcceptedKeys = new LinkedHashSet<String>();
        Set<String> uniqueSkippedKeys = new LinkedHashSet<String>();

        if (pstFile == null || !pstFile.exists()) {
            return result;
        }

        try {
            checkStop(stopCheck);

            File workingFile = pstFile;

            if (!alreadyPrepared) {
                workingFile = PstLowLevelBinaryReconstructor.reconstructIfNeeded(pstFile);
            } else {
                System.out.println("Using prepared salvage file without extra low-level trimming: "
                        + pstFile.getAbsolutePath());
            }

            checkStop(stopCheck);

            if (workingFile == null || !workingFile.exists()) {
                return result;
            }

            long effectiveLogicalScanLength = normalizeLogicalScanLength(workingFile, logicalScanLength);

            System.out.println("=================================================");
            System.out.println("DETAILED RECOVERY START");
            System.out.println("Working file          : " + workingFile.getAbsolutePath());
            System.out.println("Working file length   : " + workingFile.length());
            System.out.println("Logical scan length   : " + effectiveLogicalScanLength);
            System.out.println("=================================================");

            checkStop(stopCheck);

            System.out.println("STEP 1: Scanning PST blocks...");
            List<Long> offsets = invokeBlockScan(workingFile, effectiveLogicalScanLength, stopCheck);
            checkStop(stopCheck);

            if (offsets == null || offsets.isEmpty()) {
                System.out.println("No message blocks found.");
            } else {
                System.out.println("STEP 2: Parsing blocks...");
                try (RandomAccessFile raf = new RandomAccessFile(workingFile, "r")) {
                    for (Long offset : offsets) {
                        checkStop(stopCheck);

                        EmailModel email = tryParseAroundOffset(raf, offset, stopCheck);
                        addRecoveredCandidate(result, email, RecoverySourceType.BLOCK,
                                uniqueAcceptedKeys, uniqueSkippedKeys);
                    }
                }
            }

            checkStop(stopCheck);

            AdvancedStructuredOutcome advancedOutcome = AdvancedStructuredOutcome.empty();
            if (countAccepted(result) < ADVANCED_STRUCTURED_TRIGGER_COUNT) {
                advancedOutcome = addAdvancedStructuredCandidates(
                        result,
                        workingFile,
                        uniqueAcceptedKeys,
                        uniqueSkippedKeys,
                        effectiveLogicalScanLength,
                        stopCheck
                );
            } else {
                System.out.println("STEP 2B skipped: Existing recovery already strong ("
                        + countAccepted(result) + " items).");
            }

            // STRICT GATE:
            // If structured ran but did not produce a mailbox/tree-like result,
            // do NOT continue into later fallback layers.
            if (advancedOutcome.isAttempted() && !advancedOutcome.isMailboxLike()) {
                System.out.println("STEP 2B: Recovery stopped because file does not look like a real PST mailbox tree.");
                System.out.println("Recovered strong items : " + result.getRecoveredItems().size());
                System.out.println("Recovered deleted items: " + result.getDeletedItems().size());
                System.out.println("Recovered weak items   : " + result.getSearchRootItems().size());
                System.out.println("Skipped items          : " + result.getSkippedItems().size());
                return result;
            }

            // Allow later fallbacks if either:
            // 1) structured was not attempted, OR
            // 2) structured produced a real mailbox tree, OR
            // 3) structured produced a strong synthetic mailbox/item candidate
            boolean allowFallbackAfterStructured =
                    !advancedOutcome.isAttempted()
                            || advancedOutcome.isRealMailboxCandidate()
                            || advancedOutcome.isSyntheticMailboxCandidate();

            if (advancedOutcome.isAttempted() && advancedOutcome.isSyntheticMailboxCandidate()
                    && !advancedOutcome.isRealMailboxCandidate()) {
                System.out.println("STEP 2B: Synthetic recovered mailbox accepted.");
                System.out.println("STEP 2B: continuing page/text/raw fallback because parent tree is incomplete.");
            }

            if (allowFallbackAfterStructured && countAccepted(result) < PAGE_SCAN_TRIGGER_COUNT) {
                checkStop(stopCheck);

                System.out.println("STEP 3: Page-Orphan Recovery...");
                List<EmailModel> pageRecovered = invokePageOrphanScan(workingFile, effectiveLogicalScanLength, stopCheck);

                for (EmailModel model : pageRecovered) {
                    checkStop(stopCheck);
                    addRecoveredCandidate(result, model, RecoverySourceType.PAGE_ORPHAN,
                            uniqueAcceptedKeys, uniqueSkippedKeys);
                }
            } else if (!allowFallbackAfterStructured) {
                System.out.println("STEP 3 skipped: structured recovery produced no mailbox-like evidence.");
            } else {
                System.out.println("STEP 3 skipped: Block/structured recovery already strong ("
                        + countAccepted(result) + " items).");
            }

            if (allowFallbackAfterStructured && countAccepted(result) < TEXT_FALLBACK_TRIGGER_COUNT) {
                checkStop(stopCheck);

                System.out.println("STEP 4: Text/Header/HTML Carving Fallback...");
                List<EmailModel> carvedTextItems = recoverTextBased(workingFile, stopCheck);

                for (EmailModel model : carvedTextItems) {
                    checkStop(stopCheck);
                    addRecoveredCandidate(result, model, RecoverySourceType.TEXT_FALLBACK,
                            uniqueAcceptedKeys, uniqueSkippedKeys);
                }
            } else if (!allowFallbackAfterStructured) {
                System.out.println("STEP 4 skipped: structured recovery produced no mailbox-like evidence.");
            } else {
                System.out.println("STEP 4 skipped: Sufficient recovered items already available ("
                        + countAccepted(result) + ").");
            }

            if (allowFallbackAfterStructured && countAccepted(result) < RAW_CARVE_TRIGGER_COUNT) {
                checkStop(stopCheck);

                System.out.println("STEP 5: Raw carving fallback...");
                List<EmailModel> rawRecovered = invokeRawCarve(workingFile, stopCheck);

                for (EmailModel model : rawRecovered) {
                    checkStop(stopCheck);
                    addRecoveredCandidate(result, model, RecoverySourceType.RAW_CARVE,
                            uniqueAcceptedKeys, uniqueSkippedKeys);
                }
            } else if (!allowFallbackAfterStructured) {
                System.out.println("STEP 5 skipped: structured recovery produced no mailbox-like evidence.");
            } else {
                System.out.println("STEP 5 skipped: recovery already sufficient ("
                        + countAccepted(result) + ").");
            }

            System.out.println("Recovered strong items : " + result.getRecoveredItems().size());
            System.out.println("Recovered deleted items: " + result.getDeletedItems().size());
            System.out.println("Recovered weak items   : " + result.getSearchRootItems().size());
            System.out.println("Skipped items          : " + result.getSkippedItems().size());

        } catch (CancellationException ex) {
            throw ex;
        } catch (Exception e) {
            System.out.println("Recovery error: " + e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    private static void checkStop(Runnable stopCheck) {
        if (stopCheck != null) {
            stopCheck.run();
        }
    }

    private static void rethrowIfCancellation(Throwable throwable) {
        if (throwable instanceof CancellationException) {
            throw (CancellationException) throwable;
        }

        if (throwable != null && throwable.getCause() instanceof CancellationException) {
            throw (CancellationException) throwable.getCause();
        }
    }

    private static AdvancedStructuredOutcome addAdvancedStructuredCandidates(RecoveryResult result,
                                                                            File workingFile,
                                                                            Set<String> uniqueAcceptedKeys,
                                                                            Set<String> uniqueSkippedKeys,
                                                                            long logicalScanLength,
                                                                            Runnable stopCheck) {
        try {
            checkStop(stopCheck);

            System.out.println("STEP 2B: Advanced Structured Recovery...");

            AdvancedRecoveryEngine.AdvancedRecoveryResult advancedResult =
                    invokeAdvancedStructuredRecovery(workingFile, logicalScanLength, stopCheck);

            checkStop(stopCheck);

            if (advancedResult == null || advancedResult.getNodes().isEmpty()) {
                System.out.println("STEP 2B: No structured nodes recovered.");
                return new AdvancedStructuredOutcome(
                        true,
                        false,
                        false,
                        0,
                        0,
                        0,
                        0,
                        0
                );
            }

            System.out.println("STEP 2B: Structured result -> " + advancedResult);

            Map<Long, RecoveredNodeContext> parentIndex = buildRecoveredNodeIndex(advancedResult.getNodes());

            List<RecoveredNodeContext> filteredNodes = new ArrayList<RecoveredNodeContext>(advancedResult.getNodes());
            filteredNodes.sort(
                    Comparator.comparingDouble(RecoveredNodeContext::getConfidence)
                            .reversed()
                            .thenComparingLong(RecoveredNodeContext::getDescriptorId)
            );

            List<RecoveredNodeContext> selectedNodes = new ArrayList<RecoveredNodeContext>();
            for (RecoveredNodeContext node : filteredNodes) {
                checkStop(stopCheck);

                if (!isHighQualityStructuredNode(node)) {
                    continue;
                }

                selectedNodes.add(node);

                if (selectedNodes.size() >= MAX_ADVANCED_STRUCTURED_MODELS) {
                    break;
                }
            }

            int folderCount = advancedResult.getFolderNodeCount();
            int parentLinkedMessageCount = countParentLinkedMessages(selectedNodes, parentIndex);

            System.out.println("STEP 2B: folderCount = " + folderCount);
            System.out.println("STEP 2B: parentLinkedMessageCount = " + parentLinkedMessageCount);

            if (selectedNodes.isEmpty()) {
                System.out.println("STEP 2B: No high-quality structured message nodes.");
                return new AdvancedStructuredOutcome(
                        true,
                        false,
                        false,
                        0,
                        0,
                        0,
                        folderCount,
                        parentLinkedMessageCount
                );
            }

            boolean realMailboxCandidate =
                    folderCount >= MIN_REAL_FOLDER_COUNT
                            && parentLinkedMessageCount >= MIN_PARENT_LINKED_MESSAGE_COUNT;

            boolean syntheticMailboxCandidate =
                    !realMailboxCandidate
                            && (selectedNodes.size() >= 25 || advancedResult.getMessageNodeCount() >= 50);

            if (!realMailboxCandidate && !syntheticMailboxCandidate) {
                System.out.println("STEP 2B: structured result too weak for real tree or synthetic mailbox.");
                System.out.println("STEP 2B: Recovery stopped because file does not look usable.");

                return new AdvancedStructuredOutcome(
                        true,
                        false,
                        false,
                        selectedNodes.size(),
                        0,
                        0,
                        folderCount,
                        parentLinkedMessageCount
                );
            }

            if (!realMailboxCandidate && syntheticMailboxCandidate) {
                System.out.println("STEP 2B: real parent-linked mailbox tree not available.");
                System.out.println("STEP 2B: switching to synthetic recovered mailbox mode.");
            }

            checkStop(stopCheck);

            RecoveredItemMapper mapper = new RecoveredItemMapper();
            List<EmailModel> structuredModels = mapper.mapLikelyMessageNodes(
                    selectedNodes,
                    parentIndex,
                    realMailboxCandidate
            );

            checkStop(stopCheck);

            if (structuredModels == null || structuredModels.isEmpty()) {
                System.out.println("STEP 2B: Structured nodes found, but no EmailModel could be mapped.");
                return new AdvancedStructuredOutcome(
                        true,
                        realMailboxCandidate,
                        syntheticMailboxCandidate,
                        selectedNodes.size(),
                        0,
                        0,
                        folderCount,
                        parentLinkedMessageCount
                );
            }

            int before = countAccepted(result);
            int acceptedStructured = 0;

            for (EmailModel model : structuredModels) {
                checkStop(stopCheck);

                if (model == null) {
                    continue;
                }

                normalizeStructuredRecoveredModel(model, realMailboxCandidate);

                if (!isUsableStructuredModel(model)
                        && !isSyntheticStructuredCandidate(model)) {
                    continue;
                }

                int beforeSingle = countAccepted(result);

                addRecoveredCandidate(result, model, RecoverySourceType.ADVANCED_STRUCTURED,
                        uniqueAcceptedKeys, uniqueSkippedKeys);

                if (countAccepted(result) > beforeSingle) {
                    acceptedStructured++;
                }
            }

            int after = countAccepted(result);

            System.out.println("STEP 2B: Structured models attempted = " + structuredModels.size());
            System.out.println("STEP 2B: Net accepted growth        = " + (after - before));
            System.out.println("STEP 2B: Accepted structured models = " + acceptedStructured);

            return new AdvancedStructuredOutcome(
                    true,
                    realMailboxCandidate,
                    syntheticMailboxCandidate,
                    selectedNodes.size(),
                    structuredModels.size(),
                    acceptedStructured,
                    folderCount,
                    parentLinkedMessageCount
            );

        } catch (CancellationException ex) {
            throw ex;
        } catch (Exception e) {
            System.out.println("STEP 2B failed: " + e.getMessage());
            e.printStackTrace();
            return AdvancedStructuredOutcome.empty();
        }
    }

    private static AdvancedRecoveryEngine.AdvancedRecoveryResult invokeAdvancedStructuredRecovery(
            File workingFile,
            long logicalScanLength,
            Runnable stopCheck
    ) throws Exception {
        checkStop(stopCheck);

        AdvancedRecoveryEngine engine = new AdvancedRecoveryEngine();

        try {
            Method method = AdvancedRecoveryEngine.class.getMethod(
                    "recover",
                    File.class,
                    long.class,
                    Runnable.class
            );

            System.out.println("Using stop-aware advanced structured recovery overload.");
            Object result = method.invoke(engine, workingFile, logicalScanLength, stopCheck);
            return (AdvancedRecoveryEngine.AdvancedRecoveryResult) result;

        } catch (NoSuchMethodException noStopAware) {
            try {
                Method method = AdvancedRecoveryEngine.class.getMethod(
                        "recover",
                        File.class,
                        long.class
                );

                System.out.println("Stop-aware advanced recovery overload not found. Using legacy advanced recovery.");
                Object result = method.invoke(engine, workingFile, logicalScanLength);
                return (AdvancedRecoveryEngine.AdvancedRecoveryResult) result;

            } catch (InvocationTargetException ite) {
                rethrowIfCancellation(ite.getCause());
                throw ite;
            }

        } catch (InvocationTargetException ite) {
            rethrowIfCancellation(ite.getCause());
            throw ite;
        }
    }

    private static Map<Long, RecoveredNodeContext> buildRecoveredNodeIndex(List<RecoveredNodeContext> nodes) {
        Map<Long, RecoveredNodeContext> index = new HashMap<Long, RecoveredNodeContext>();
        if (nodes == null || nodes.isEmpty()) {
            return index;
        }

        for (RecoveredNodeContext node : nodes) {
            if (node == null || node.getDescriptorId() <= 0) {
                continue;
            }
            index.put(Long.valueOf(node.getDescriptorId()), node);
        }

        return index;
    }

    private static int countParentLinkedMessages(List<RecoveredNodeContext> messageNodes,
                                                 Map<Long, RecoveredNodeContext> parentIndex) {
        if (messageNodes == null || messageNodes.isEmpty() || parentIndex == null || parentIndex.isEmpty()) {
            return 0;
        }

        int count = 0;

        for (RecoveredNodeContext node : messageNodes) {
            if (node == null) {
                continue;
            }

            long parentId = node.getParentDescriptorId();
            if (parentId <= 0) {
                continue;
            }

            RecoveredNodeContext parent = parentIndex.get(Long.valueOf(parentId));
            if (parent == null) {
                continue;
            }

            boolean parentFolderLike =
                    parent.isLikelyFolder()
                            || "FOLDER".equals(parent.getNodeType())
                            || "SEARCH_ROOT".equals(parent.getNodeType())
                            || "TOP_OF_STORE".equals(parent.getNodeType())
                            || "DELETED_ITEMS".equals(parent.getNodeType());

            if (parentFolderLike) {
                count++;
            }
        }

        return count;
    }

    private static boolean isHighQualityStructuredNode(RecoveredNodeContext node) {
        if (node == null) {
            return false;
        }

        boolean messageLike = node.isLikelyMessage()
                || "MESSAGE".equalsIgnoreCase(node.getNodeType())
                || (node.getMessageClassHint() != null
                && node.getMessageClassHint().toLowerCase(Locale.ROOT).startsWith("ipm."));

        if (!messageLike) {
            return false;
        }

        if (node.getConfidence() < MIN_ADVANCED_STRUCTURED_CONFIDENCE) {
            return false;
        }

        byte[] raw = node.getRawData();
        if (raw == null || raw.length < 96) {
            return false;
        }

        String ascii = new String(raw, StandardCharsets.ISO_8859_1).toLowerCase(Locale.ROOT);

        int signals = 0;
        if (ascii.contains("subject:")) signals++;
        if (ascii.contains("from:")) signals++;
        if (ascii.contains("date:")) signals++;
        if (ascii.contains("@")) signals++;
        if (ascii.contains("ipm.note")
                || ascii.contains("ipm.appointment")
                || ascii.contains("ipm.contact")
                || ascii.contains("ipm.task")) {
            signals++;
        }

        return signals >= 1;
    }

    private static boolean isUsableStructuredModel(EmailModel model) {
        if (model == null) {
            return false;
        }

        String subject = clean(model.getSubject());
        String from = clean(model.getFrom());
        String date = clean(model.getDate());
        String messageClass = clean(model.getMessageClass());
        String body = stripHtml(clean(model.getBody()));

        boolean validMessageClass =
                !isBlank(messageClass)
                        && messageClass.toLowerCase(Locale.ROOT).startsWith("ipm.");

        boolean validSubject =
                !isBlank(subject)
                        && !subject.equalsIgnoreCase("(Recovered Message)")
                        && !subject.equalsIgnoreCase("(Recovered Email)")
                        && !subject.startsWith("Recovered from ")
                        && !subject.startsWith("Recovered Email ");

        boolean validFrom = !isBlank(from);
        boolean validDate = !isBlank(date);
        boolean validBody = !isBlank(body) && body.length() >= 40;

        return validMessageClass
                || (validSubject && validFrom)
                || (validSubject && validDate)
                || (validFrom && validBody);
    }

    private static void normalizeStructuredRecoveredModel(EmailModel model, boolean realMailboxCandidate) {
        if (model == null) {
            return;
        }

        String folder = clean(model.getFolder());
        String messageClass = clean(model.getMessageClass()).toLowerCase(Locale.ROOT);

        if (looksCalendarLike(model)) {
            model.setFolder("Calendar");

            if (clean(model.getCalendarStart()).isEmpty() && !clean(model.getDate()).isEmpty()) {
                model.setCalendarStart(clean(model.getDate()));
            }
        } else if (messageClass.contains("contact")) {
            model.setFolder("Contacts");
        } else if (messageClass.contains("task")) {
            model.setFolder("Tasks");
        } else if (messageClass.contains("stickynote")) {
            model.setFolder("Notes");
        } else if (folder.toLowerCase(Locale.ROOT).contains("deleted")) {
            model.setFolder("Deleted Items");
        } else if (!realMailboxCandidate) {
            if (folder.isEmpty()
                    || folder.equalsIgnoreCase("Recovered")
                    || folder.equalsIgnoreCase("Recovered Items")
                    || folder.equalsIgnoreCase("Search Root")) {
                model.setFolder("Lost & Found");
            }
        } else {
            if (folder.isEmpty()) {
                model.setFolder("Inbox");
            }
        }

        if (clean(model.getSubject()).isEmpty()) {
            if (!clean(model.getFrom()).isEmpty()) {
                model.setSubject("Recovered from " + limit(clean(model.getFrom()), 80));
            } else if (!clean(model.getDate()).isEmpty()) {
                model.setSubject("Recovered Email " + clean(model.getDate()));
            } else {
                model.setSubject("(Recovered Message)");
            }
        }

        if (clean(model.getBody()).isEmpty()) {
            model.setBody("");
        }
    }

    private static boolean isSyntheticStructuredCandidate(EmailModel model) {
        if (model == null) {
            return false;
        }

        String subject = clean(model.getSubject());
        String from = clean(model.getFrom());
        String body = stripHtml(clean(model.getBody()));
        String messageClass = clean(model.getMessageClass()).toLowerCase(Locale.ROOT);
        String folder = clean(model.getFolder()).toLowerCase(Locale.ROOT);

        boolean usefulClass = messageClass.startsWith("ipm.");
        boolean usefulSubject = !subject.isEmpty()
                && !subject.equalsIgnoreCase("(Recovered Message)")
                && !subject.equalsIgnoreCase("(Recovered Email)");
        boolean usefulFrom = !from.isEmpty();
        boolean usefulBody = body.length() >= 20;
        boolean usefulFolder = folder.contains("lost & found")
                || folder.contains("calendar")
                || folder.contains("contacts")
                || folder.contains("tasks")
                || folder.contains("notes")
                || folder.contains("deleted");

        return usefulClass
                || (usefulSubject && usefulFrom)
                || usefulBody
                || usefulFolder;
    }

    private static void addRecoveredCandidate(RecoveryResult result,
                                              EmailModel email,
                                              RecoverySourceType sourceType,
                                              Set<String> uniqueAcceptedKeys,
                                              Set<String> uniqueSkippedKeys) {
        if (result == null || email == null || sourceType == null) {
            return;
        }

        String uniqueKey = buildRecoveryIdentity(email, sourceType);
        if (isBlank(uniqueKey)) {
            return;
        }

        if (uniqueAcceptedKeys.contains(uniqueKey) || uniqueSkippedKeys.contains(uniqueKey)) {
            return;
        }

        int score = RecoveredItemScorer.score(email);

        String subject = clean(email.getSubject());
        String from = clean(email.getFrom());
        String date = clean(email.getDate());
        String body = stripHtml(clean(email.getBody()));
        String messageClass = clean(email.getMessageClass());

        boolean validMessageClass =
                !isBlank(messageClass)
                        && messageClass.toLowerCase(Locale.ROOT).startsWith("ipm.");

        boolean validSubject =
                !isBlank(subject)
                        && !subject.equalsIgnoreCase("(Recovered Message)")
                        && !subject.equalsIgnoreCase("(Recovered Email)")
                        && !subject.startsWith("Recovered from ")
                        && !subject.startsWith("Recovered Email ");

        boolean validFrom =
                !isBlank(from)
                        && !from.matches("^[A-Z]{4,10}$")
                        && !from.matches("^([A-Za-z])\\1{3,}$");

        boolean validDate = !isBlank(date);
        boolean validBody = !isBlank(body) && body.length() >= 40;

        boolean accepted =
                validMessageClass
                        || (validSubject && validFrom)
                        || (validSubject && validDate)
                        || (validFrom && validBody);

        if (sourceType == RecoverySourceType.ADVANCED_STRUCTURED) {
            accepted = accepted || isSyntheticStructuredCandidate(email);
        }

        RecoveredItem item = new RecoveredItem(email, sourceType);
        item.setScore(score);

        int minimumScore = sourceType == RecoverySourceType.ADVANCED_STRUCTURED ? 20 : 35;

        if (!accepted || score < minimumScore) {
            item.setSkipped(true);
            uniqueSkippedKeys.add(uniqueKey);
            result.getSkippedItems().add(item);
            return;
        }

        uniqueAcceptedKeys.add(uniqueKey);

        if (isDeletedLike(email) && score >= 45) {
            item.setDeletedCandidate(true);
            result.getDeletedItems().add(item);
        } else if (score >= 60) {
            result.getRecoveredItems().add(item);
        } else {
            result.getSearchRootItems().add(item);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Long> invokeBlockScan(File workingFile, long logicalScanLength, Runnable stopCheck) {
        checkStop(stopCheck);

        try {
            Method method = PstBlockScanner.class.getMethod(
                    "scanBlocks",
                    File.class,
                    long.class,
                    Runnable.class
            );
            System.out.println("Using stop-aware logical-length block scan overload.");
            Object result = method.invoke(null, workingFile, logicalScanLength, stopCheck);
            return result == null ? Collections.<Long>emptyList() : (List<Long>) result;

        } catch (NoSuchMethodException noStopAware) {
            try {
                Method method = PstBlockScanner.class.getMethod(
                        "scanBlocks",
                        File.class,
                        long.class
                );
                System.out.println("Stop-aware block scan overload not found. Using logical-length legacy block scan.");
                Object result = method.invoke(null, workingFile, logicalScanLength);
                return result == null ? Collections.<Long>emptyList() : (List<Long>) result;

            } catch (NoSuchMethodException noLogicalLength) {
                try {
                    System.out.println("Logical-length block scan overload not found. Using legacy block scan.");
                    return PstBlockScanner.scanBlocks(workingFile);
                } catch (CancellationException ex) {
                    throw ex;
                } catch (Exception e) {
                    System.out.println("Legacy block scan failed: " + e.getMessage());
                    return Collections.<Long>emptyList();
                }
            } catch (InvocationTargetException ite) {
                rethrowIfCancellation(ite.getCause());
                System.out.println("Logical-length legacy block scan invocation failed: " + ite.getMessage());
                return Collections.<Long>emptyList();
            } catch (CancellationException ex) {
                throw ex;
            } catch (Exception e) {
                System.out.println("Logical-length legacy block scan failed: " + e.getMessage());
                return Collections.<Long>emptyList();
            }

        } catch (InvocationTargetException ite) {
            rethrowIfCancellation(ite.getCause());

            try {
                return PstBlockScanner.scanBlocks(workingFile);
            } catch (CancellationException ex) {
                throw ex;
            } catch (Exception e) {
                System.out.println("Fallback legacy block scan failed: " + e.getMessage());
                return Collections.<Long>emptyList();
            }

        } catch (CancellationException ex) {
            throw ex;
        } catch (Exception invokeEx) {
            System.out.println("Stop-aware block scan invocation failed: " + invokeEx.getMessage());

            try {
                return PstBlockScanner.scanBlocks(workingFile);
            } catch (CancellationException ex) {
                throw ex;
            } catch (Exception e) {
                System.out.println("Fallback legacy block scan failed: " + e.getMessage());
                return Collections.<Long>emptyList();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<EmailModel> invokePageOrphanScan(File workingFile, long logicalScanLength, Runnable stopCheck) {
        checkStop(stopCheck);

        try {
            Method method = PstPageOrphanScanner.class.getMethod(
                    "scan",
                    File.class,
                    long.class,
                    Runnable.class
            );
            System.out.println("Using stop-aware logical-length page orphan scan overload.");
            Object result = method.invoke(null, workingFile, logicalScanLength, stopCheck);
            return result == null ? Collections.<EmailModel>emptyList() : (List<EmailModel>) result;

        } catch (NoSuchMethodException noStopAware) {
            try {
                Method method = PstPageOrphanScanner.class.getMethod(
                        "scan",
                        File.class,
                        long.class
                );
                System.out.println("Stop-aware page orphan overload not found. Using logical-length legacy page orphan scan.");
                Object result = method.invoke(null, workingFile, logicalScanLength);
                return result == null ? Collections.<EmailModel>emptyList() : (List<EmailModel>) result;

            } catch (NoSuchMethodException noLogicalLength) {
                try {
                    System.out.println("Logical-length page orphan overload not found. Using legacy page orphan scan.");
                    return PstPageOrphanScanner.scan(workingFile);
                } catch (CancellationException ex) {
                    throw ex;
                } catch (Exception e) {
                    System.out.println("Legacy page orphan scan failed: " + e.getMessage());
                    return Collections.<EmailModel>emptyList();
                }
            } catch (InvocationTargetException ite) {
                rethrowIfCancellation(ite.getCause());
                System.out.println("Logical-length legacy page orphan invocation failed: " + ite.getMessage());
                return Collections.<EmailModel>emptyList();
            } catch (CancellationException ex) {
                throw ex;
            } catch (Exception e) {
                System.out.println("Logical-length legacy page orphan scan failed: " + e.getMessage());
                return Collections.<EmailModel>emptyList();
            }

        } catch (InvocationTargetException ite) {
            rethrowIfCancellation(ite.getCause());

            try {
                return PstPageOrphanScanner.scan(workingFile);
            } catch (CancellationException ex) {
                throw ex;
            } catch (Exception e) {
                System.out.println("Fallback legacy page orphan scan failed: " + e.getMessage());
                return Collections.<EmailModel>emptyList();
            }

        } catch (CancellationException ex) {
            throw ex;
        } catch (Exception invokeEx) {
            System.out.println("Stop-aware page orphan invocation failed: " + invokeEx.getMessage());

            try {
                return PstPageOrphanScanner.scan(workingFile);
            } catch (CancellationException ex) {
                throw ex;
            } catch (Exception e) {
                System.out.println("Fallback legacy page orphan scan failed: " + e.getMessage());
                return Collections.<EmailModel>emptyList();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<EmailModel> invokeRawCarve(File workingFile, Runnable stopCheck) {
        checkStop(stopCheck);

        try {
            Method method = RawTaskCarver.class.getMethod(
                    "carveOrphanMessages",
                    File.class,
                    Runnable.class
            );
            System.out.println("Using stop-aware raw carving overload.");
            Object result = method.invoke(null, workingFile, stopCheck);
            return result == null ? Collections.<EmailModel>emptyList() : (List<EmailModel>) result;

        } catch (NoSuchMethodException noStopAware) {
            try {
                System.out.println("Stop-aware raw carving overload not found. Using legacy raw carving.");
                return RawTaskCarver.carveOrphanMessages(workingFile);
            } catch (CancellationException ex) {
                throw ex;
            } catch (Exception e) {
                System.out.println("Legacy raw carving failed: " + e.getMessage());
                return Collections.<EmailModel>emptyList();
            }

        } catch (InvocationTargetException ite) {
            rethrowIfCancellation(ite.getCause());

            try {
                return RawTaskCarver.carveOrphanMessages(workingFile);
            } catch (CancellationException ex) {
                throw ex;
            } catch (Exception e) {
                System.out.println("Fallback legacy raw carving failed: " + e.getMessage());
                return Collections.<EmailModel>emptyList();
            }

        } catch (CancellationException ex) {
            throw ex;
        } catch (Exception invokeEx) {
            System.out.println("Stop-aware raw carving invocation failed: " + invokeEx.getMessage());

            try {
                return RawTaskCarver.carveOrphanMessages(workingFile);
            } catch (CancellationException ex) {
                throw ex;
            } catch (Exception e) {
                System.out.println("Fallback legacy raw carving failed: " + e.getMessage());
                return Collections.<EmailModel>emptyList();
            }
        }
    }

    private static EmailModel tryParseAroundOffset(RandomAccessFile raf, long offset, Runnable stopCheck) {
        for (int shift : SHIFT_PROBES) {
            checkStop(stopCheck);

            try {
                long start = offset + shift - PRE_READ;

                if (start < 0) {
                    start = 0;
                }

                byte[] buffer = readBuffer(raf, start, READ_SIZE);
                if (buffer == null || buffer.length == 0) {
                    continue;
                }

                checkStop(stopCheck);

                EmailModel email = MapiPropertyParser.parseMessage(buffer);
                email = normalizeRecoveredModel(email);

                if (!isUsable(email)) {
                    continue;
                }

                return email;
            } catch (CancellationException ex) {
                throw ex;
            } catch (Exception ignored) {
            }
        }

        return null;
    }

    private static List<EmailModel> recoverTextBased(File pstFile, Runnable stopCheck) {
        List<EmailModel> results = new ArrayList<EmailModel>();
        Set<String> uniqueKeys = new LinkedHashSet<String>();

        try (RandomAccessFile raf = new RandomAccessFile(pstFile, "r")) {
            long fileLength = raf.length();
            long pointer = 0;

            while (pointer < fileLength) {
                checkStop(stopCheck);

                int readSize = (int) Math.min(CHUNK_SIZE, fileLength - pointer);
                byte[] chunk = new byte[readSize];

                raf.seek(pointer);
                int bytesRead = raf.read(chunk);
                if (bytesRead <= 0) {
                    break;
                }

                checkStop(stopCheck);

                String asciiText = extractPrintableAscii(chunk);
                String utf16Text = extractPrintableUtf16Le(chunk);

                List<EmailModel> chunkModels = new ArrayList<EmailModel>();
                chunkModels.addAll(extractMailLikeRecords(asciiText));
                chunkModels.addAll(extractMailLikeRecords(utf16Text));
                chunkModels.addAll(extractHtmlRecords(asciiText));
                chunkModels.addAll(extractHtmlRecords(utf16Text));

                for (EmailModel model : chunkModels) {
                    checkStop(stopCheck);

                    EmailModel normalized = normalizeRecoveredModel(model);
                    if (!isUsable(normalized)) {
                        continue;
                    }

                    String key = buildRecoveryKey(normalized);
                    if (key.replace("|", "").trim().isEmpty()
                            || (isBlank(normalized.getFrom()) && isBlank(normalized.getTo())
                            && isBlank(normalized.getDate()))) {
                        key = buildFallbackRecoveryKey(normalized);
                    }

                    if (uniqueKeys.add(key)) {
                        results.add(normalized);
                    }
                }

                pointer += readSize - CHUNK_OVERLAP;
                if (readSize <= CHUNK_OVERLAP) {
                    break;
                }
            }

        } catch (CancellationException ex) {
            throw ex;
        } catch (Exception e) {
            System.out.println("Text carving error: " + e.getMessage());
        }

        return results;
    }

    private static List<EmailModel> extractMailLikeRecords(String text) {
        List<EmailModel> results = new ArrayList<EmailModel>();
        if (text == null || text.trim().isEmpty()) {
            return results;
        }

        String[] blocks = text.split("(?im)\\n\\s*\\n(?=[ \\t]*[a-z][a-z0-9-]*[ \\t]*:)");

        for (String block : blocks) {
            if (block == null || block.trim().length() < 20) {
                continue;
            }

            String subject = findFirst(SUBJECT_PATTERN, block);
            String from = findFirst(FROM_PATTERN, block);
            String to = findFirst(TO_PATTERN, block);
            String date = findFirst(DATE_PATTERN, block);

            if (isBlank(subject) && isBlank(from) && isBlank(to)) {
                continue;
            }

            String body = block.trim();
            if (!body.isEmpty()) {
                body = "<pre>" + escapeHtml(limit(body, 12000)) + "</pre>";
            }

            EmailModel model = new EmailModel(
                    nullToEmpty(from),
                    nullToEmpty(to),
                    defaultSubject(subject),
                    nullToEmpty(date)
            );
            model.setBody(body);

            results.add(model);
        }

        if (results.isEmpty()) {
            Matcher emailMatcher = EMAIL_PATTERN.matcher(text);
            List<String> foundEmails = new ArrayList<String>();

            while (emailMatcher.find() && foundEmails.size() < 5) {
                foundEmails.add(emailMatcher.group());
            }

            if (!foundEmails.isEmpty()) {
                String from = foundEmails.get(0);
                String to = foundEmails.size() > 1 ? foundEmails.get(1) : "";

                String body = limit(text.trim(), 12000);

                EmailModel model = new EmailModel(from, to, "(Recovered Email)", "");
                model.setBody("<pre>" + escapeHtml(body) + "</pre>");

                results.add(model);
            }
        }

        return results;
    }

    private static List<EmailModel> extractHtmlRecords(String text) {
        List<EmailModel> results = new ArrayList<EmailModel>();
        if (text == null || text.isEmpty()) {
            return results;
        }

        String lower = text.toLowerCase(Locale.ROOT);
        int start = 0;

        while (true) {
            int htmlPos = lower.indexOf("<html", start);
            if (htmlPos < 0) {
                break;
            }

            int endPos = lower.indexOf("</html>", htmlPos);
            if (endPos < 0) {
                endPos = Math.min(text.length(), htmlPos + 15000);
            } else {
                endPos = Math.min(text.length(), endPos + 7);
            }

            String html = text.substring(htmlPos, endPos).trim();
            if (html.length() > 50) {
                EmailModel model = new EmailModel("", "", "(Recovered HTML Email)", "");
                model.setBody(limit(html, 15000));
                results.add(model);
            }

            start = endPos;
        }

        return results;
    }

    private static EmailModel normalizeRecoveredModel(EmailModel email) {
        if (email == null) {
            return null;
        }

        String subject = clean(email.getSubject());
        String from = clean(email.getFrom());
        String date = clean(email.getDate());
        String body = clean(email.getBody());

        if (subject.isEmpty()) {
            if (!from.isEmpty() && from.length() <= 60) {
                email.setSubject("Recovered from " + limit(from, 60));
            } else if (!date.isEmpty()) {
                email.setSubject("Recovered Email " + date);
            } else {
                email.setSubject("(Recovered Email)");
            }
        }

        if (body.isEmpty()) {
            email.setBody("");
        }

        if (looksCalendarLike(email)) {
            if (clean(email.getFolder()).isEmpty() || "Recovered".equalsIgnoreCase(clean(email.getFolder()))) {
                email.setFolder("Calendar");
            }
            if (clean(email.getCalendarStart()).isEmpty() && !clean(email.getDate()).isEmpty()) {
                email.setCalendarStart(clean(email.getDate()));
            }
            if (clean(email.getDate()).isEmpty() && !clean(email.getCalendarStart()).isEmpty()) {
                email.setDate(clean(email.getCalendarStart()));
            }
        } else if (clean(email.getFolder()).isEmpty()) {
            String classifiedFolder = RecoveredFolderClassifier.classify(email);
            email.setFolder(classifiedFolder);
        }

        return email;
    }

    private static boolean isUsable(EmailModel email) {
        if (email == null) {
            return false;
        }

        String subject = clean(email.getSubject());
        String from = clean(email.getFrom());
        String to = clean(email.getTo());
        String date = clean(email.getDate());
        String body = stripHtml(clean(email.getBody()));
        String calStart = clean(email.getCalendarStart());
        String calLocation = clean(email.getCalendarLocation());

        boolean goodSubject = looksReadable(subject, 4);
        boolean goodFrom = looksLikeAddressOrReadableName(from);
        boolean goodTo = looksLikeAddressOrReadableName(to);
        boolean goodDate = !date.isEmpty();
        boolean goodBody = looksReadable(body, 40);
        boolean goodCalStart = !calStart.isEmpty();
        boolean goodCalLocation = looksReadable(calLocation, 3);

        if (looksCalendarLike(email)) {
            if (goodSubject && (goodCalStart || goodDate || goodCalLocation || goodBody)) {
                return true;
            }
            if (goodCalStart && (goodSubject || goodBody)) {
                return true;
            }
            if (goodDate && goodSubject) {
                return true;
            }
            return false;
        }

        if (goodSubject && (goodFrom || goodTo || goodBody || goodDate)) {
            return true;
        }
        if (goodFrom && goodTo) {
            return true;
        }
        if (goodFrom && goodBody) {
            return true;
        }
        if (goodTo && goodBody) {
            return true;
        }
        if (goodBody && goodDate) {
            return true;
        }

        return false;
    }

    private static boolean looksCalendarLike(EmailModel model) {
        if (model == null) {
            return false;
        }

        String cls = clean(model.getMessageClass()).toLowerCase(Locale.ROOT);
        String folder = clean(model.getFolder()).toLowerCase(Locale.ROOT);
        String subject = clean(model.getSubject()).toLowerCase(Locale.ROOT);
        String body = stripHtml(clean(model.getBody())).toLowerCase(Locale.ROOT);

        return cls.contains("appointment")
                || cls.contains("schedule")
                || cls.contains("meeting")
                || folder.contains("calendar")
                || subject.contains("holiday")
                || subject.contains("birthday")
                || body.contains("begin:vcalendar")
                || body.contains("begin:vevent")
                || body.contains("dtstart")
                || body.contains("meeting organizer")
                || body.contains("appointment");
    }

    private static boolean isDeletedLike(EmailModel email) {
        if (email == null) {
            return false;
        }

        String folder = email.getFolder() == null ? "" : email.getFolder().toLowerCase(Locale.ROOT);
        return folder.contains("deleted");
    }

    private static int countAccepted(RecoveryResult result) {
        return result.getRecoveredItems().size()
                + result.getDeletedItems().size()
                + result.getSearchRootItems().size();
    }

    private static void appendRecoveredEmails(List<RecoveredItem> items, List<EmailModel> collector, Set<String> unique) {
        if (items == null) {
            return;
        }

        for (RecoveredItem item : items) {
            if (item == null || item.getEmail() == null) {
                continue;
            }

            EmailModel model = item.getEmail();

            String key = buildRecoveryKey(model);
            if (key.replace("|", "").trim().isEmpty()) {
                key = buildFallbackRecoveryKey(model);
            }

            if (unique.add(key)) {
                collector.add(model);
            }
        }
    }

    private static long normalizeLogicalScanLength(File workingFile, long logicalScanLength) {
        if (workingFile == null || !workingFile.exists()) {
            return 0L;
        }

        long fileLength = workingFile.length();
        if (fileLength <= 0L) {
            return 0L;
        }

        if (logicalScanLength <= 0L) {
            return fileLength;
        }

        return Math.min(fileLength, logicalScanLength);
    }

    private static String buildRecoveryIdentity(EmailModel email, RecoverySourceType sourceType) {
        if (email == null) {
            return "";
        }

        if (!isBlank(email.getSourceMessageKey())) {
            return "MSGKEY|" + normalizeKeyPart(email.getSourceMessageKey());
        }

        if (email.getLibPstDescriptorId() > 0L) {
            return "DESC|" + email.getLibPstDescriptorId();
        }

        String sourceEngine = normalizeKeyPart(email.getSourceEngine());
        String sourceFolderKey = normalizeKeyPart(email.getSourceFolderKey());
        String from = normalizeKeyPart(email.getFrom());
        String to = normalizeKeyPart(email.getTo());
        String subject = normalizeKeyPart(email.getSubject());
        String date = normalizeKeyPart(email.getDate());

        return normalizeKeyPart(String.valueOf(sourceType))
                + "|ENG:" + sourceEngine
                + "|FOLDER:" + sourceFolderKey
                + "|FROM:" + from
                + "|TO:" + to
                + "|SUB:" + subject
                + "|DATE:" + date;
    }

    private static String normalizeKeyPart(String value) {
        if (value == null) {
            return "";
        }

        return value.trim()
                .replaceAll("\\s+", " ")
                .toLowerCase(Locale.ROOT);
    }

    private static byte[] readBuffer(RandomAccessFile raf, long start, int size) throws Exception {
        if (start >= raf.length()) {
            return null;
        }

        raf.seek(start);

        int maxReadable = (int) Math.min(size, raf.length() - start);
        if (maxReadable <= 0) {
            return null;
        }

        byte[] buffer = new byte[maxReadable];
        int bytesRead = raf.read(buffer);

        if (bytesRead <= 0) {
            return null;
        }

        if (bytesRead == maxReadable) {
            return buffer;
        }

        return Arrays.copyOf(buffer, bytesRead);
    }

    private static String buildRecoveryKey(EmailModel email) {
        if (email == null) {
            return "";
        }

        return clean(email.getSubject()).toLowerCase(Locale.ROOT) + "|"
                + clean(email.getDate()).toLowerCase(Locale.ROOT) + "|"
                + clean(email.getFrom()).toLowerCase(Locale.ROOT) + "|"
                + clean(email.getTo()).toLowerCase(Locale.ROOT);
    }

    private static String buildFallbackRecoveryKey(EmailModel email) {
        if (email == null) {
            return "";
        }

        String body = stripHtml(clean(email.getBody()));
        if (body.length() > 120) {
            body = body.substring(0, 120);
        }

        return clean(email.getSubject()).toLowerCase(Locale.ROOT) + "|"
                + clean(email.getFrom()).toLowerCase(Locale.ROOT) + "|"
                + clean(email.getTo()).toLowerCase(Locale.ROOT) + "|"
                + clean(email.getCalendarStart()).toLowerCase(Locale.ROOT) + "|"
                + clean(email.getCalendarLocation()).toLowerCase(Locale.ROOT) + "|"
                + body.toLowerCase(Locale.ROOT);
    }

    private static String extractPrintableAscii(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length);

        for (byte datum : data) {
            int b = datum & 0xFF;

            if ((b >= 32 && b <= 126) || b == 9 || b == 10 || b == 13) {
                sb.append((char) b);
            } else {
                sb.append('\n');
            }
        }

        return sb.toString();
    }

    private static String extractPrintableUtf16Le(byte[] data) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        for (int i = 0; i + 1 < data.length; i += 2) {
            int low = data[i] & 0xFF;
            int high = data[i + 1] & 0xFF;

            if (high == 0 && ((low >= 32 && low <= 126) || low == 9 || low == 10 || low == 13)) {
                bos.write(low);
            } else if (low == 0 && high == 0) {
                bos.write('\n');
            } else {
                bos.write('\n');
            }
        }

        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String clean(String value) {
        return value == null ? "" : value.trim().replace('\u0000', ' ');
    }

    private static String stripHtml(String value) {
        if (value == null) {
            return "";
        }

        return value.replaceAll("(?is)<[^>]*>", " ")
                .replace("&nbsp;", " ")
                .replace("&amp;", "&")
                .replaceAll("\\s{2,}", " ")
                .trim();
    }

    private static boolean looksReadable(String text, int minLength) {
        if (text == null) {
            return false;
        }

        String t = text.trim();
        if (t.length() < minLength) {
            return false;
        }

        int alphaNum = 0;
        int weird = 0;

        for (char c : t.toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                alphaNum++;
            } else if (!Character.isWhitespace(c) && "@._,:;()/-".indexOf(c) < 0) {
                weird++;
            }
        }

        if (alphaNum < Math.max(3, minLength / 3)) {
            return false;
        }

        return weird <= t.length() / 4;
    }

    private static boolean looksLikeAddressOrReadableName(String text) {
        if (text == null) {
            return false;
        }

        String t = text.trim();
        if (t.length() < 3) {
            return false;
        }

        if (t.contains("@") && t.contains(".")) {
            return true;
        }

        int letters = 0;
        for (char c : t.toCharArray()) {
            if (Character.isLetter(c)) {
                letters++;
            }
        }

        return letters >= 4;
    }

    private static String findFirst(Pattern pattern, String text) {
        Matcher m = pattern.matcher(text);
        if (m.find()) {
            return m.group(1).trim();
        }
        return "";
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    private static String defaultSubject(String subject) {
        return isBlank(subject) ? "(Recovered Email)" : subject.trim();
    }

    private static String limit(String text, int maxLen) {
        if (text == null) {
            return "";
        }
        return text.length() <= maxLen ? text : text.substring(0, maxLen);
    }

    private static String escapeHtml(String text) {
        if (text == null) {
            return "";
        }

        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;");
    }

    private static final class AdvancedStructuredOutcome {
        private final boolean attempted;
        private final boolean realMailboxCandidate;
        private final boolean syntheticMailboxCandidate;
        private final int selectedNodeCount;
        private final int structuredModelCount;
        private final int acceptedModelCount;
        private final int folderCount;
        private final int parentLinkedMessageCount;

        private AdvancedStructuredOutcome(boolean attempted,
                                          boolean realMailboxCandidate,
                                          boolean syntheticMailboxCandidate,
                                          int selectedNodeCount,
                                          int structuredModelCount,
                                          int acceptedModelCount,
                                          int folderCount,
                                          int parentLinkedMessageCount) {
            this.attempted = attempted;
            this.realMailboxCandidate = realMailboxCandidate;
            this.syntheticMailboxCandidate = syntheticMailboxCandidate;
            this.selectedNodeCount = selectedNodeCount;
            this.structuredModelCount = structuredModelCount;
            this.acceptedModelCount = acceptedModelCount;
            this.folderCount = folderCount;
            this.parentLinkedMessageCount = parentLinkedMessageCount;
        }

        public static AdvancedStructuredOutcome empty() {
            return new AdvancedStructuredOutcome(false, false, false, 0, 0, 0, 0, 0);
        }

        public boolean isAttempted() {
            return attempted;
        }

        public boolean isRealMailboxCandidate() {
            return realMailboxCandidate;
        }

        public boolean isSyntheticMailboxCandidate() {
            return syntheticMailboxCandidate;
        }

        public boolean isMailboxLike() {
            return realMailboxCandidate || syntheticMailboxCandidate;
        }

        public int getSelectedNodeCount() {
            return selectedNodeCount;
        }

        public int getStructuredModelCount() {
            return structuredModelCount;
        }

        public int getAcceptedModelCount() {
            return acceptedModelCount;
        }

        public int getFolderCount() {
            return folderCount;
        }

        public int getParentLinkedMessageCount() {
            return parentLinkedMessageCount;
        }
    }
}
