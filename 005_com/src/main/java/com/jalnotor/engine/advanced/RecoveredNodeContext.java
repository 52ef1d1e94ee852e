package com.jalnotor.engine.advanced;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class RecoveredNodeContext {

    public static final String NODE_TYPE_UNKNOWN = "UNKNOWN";
    public static final String NODE_TYPE_FOLDER = "FOLDER";
    public static final String NODE_TYPE_MESSAGE = "MESSAGE";
    public static final String NODE_TYPE_ATTACHMENT = "ATTACHMENT";
    public static final String NODE_TYPE_SEARCH_ROOT = "SEARCH_ROOT";
    public static final String NODE_TYPE_TOP_OF_STORE = "TOP_OF_STORE";
    public static final String NODE_TYPE_DELETED_ITEMS = "DELETED_ITEMS";

    private long descriptorId;
    private long parentDescriptorId;
    private long dataBlockId;
    private long subNodeBlockId;

    private String nodeType = NODE_TYPE_UNKNOWN;
    private String folderHint = "";
    private String displayNameHint = "";
    private String messageClassHint = "";

    private double confidence = 0.0d;

    private boolean structured = false;
    private boolean recoveredFromDescriptor = false;
    private boolean recoveredFromPageScan = false;
    private boolean deletedLike = false;
    private boolean likelyFolder = false;
    private boolean likelyMessage = false;

    private byte[] rawData = new byte[0];
    private final List<byte[]> dataBlocks = new ArrayList<byte[]>();
    private final List<PageCandidate> sourcePages = new ArrayList<PageCandidate>();
    private final List<Long> childDescriptorIds = new ArrayList<Long>();

    public RecoveredNodeContext() {
    }

    public long getDescriptorId() {
        return descriptorId;
    }

    public void setDescriptorId(long descriptorId) {
        this.descriptorId = normalizePositiveId(descriptorId);
    }

    public long getParentDescriptorId() {
        return parentDescriptorId;
    }

    public void setParentDescriptorId(long parentDescriptorId) {
        this.parentDescriptorId = normalizePositiveId(parentDescriptorId);
    }

    public long getDataBlockId() {
        return dataBlockId;
    }

    public void setDataBlockId(long dataBlockId) {
        this.dataBlockId = VirtualBbtIndex.normalizeBlockId(dataBlockId);
    }

    public long getSubNodeBlockId() {
        return subNodeBlockId;
    }

    public void setSubNodeBlockId(long subNodeBlockId) {
        this.subNodeBlockId = VirtualBbtIndex.normalizeBlockId(subNodeBlockId);
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        String normalized = normalizeNodeType(nodeType);
        this.nodeType = normalized;

        if (NODE_TYPE_FOLDER.equals(normalized)
                || NODE_TYPE_SEARCH_ROOT.equals(normalized)
                || NODE_TYPE_TOP_OF_STORE.equals(normalized)
                || NODE_TYPE_DELETED_ITEMS.equals(normalized)) {
            likelyFolder = true;
        }

        if (NODE_TYPE_MESSAGE.equals(normalized) || NODE_TYPE_ATTACHMENT.equals(normalized)) {
            likelyMessage = true;
        }
    }

    public String getFolderHint() {
        return folderHint;
    }

    public void setFolderHint(String folderHint) {
        this.folderHint = sanitizeHint(folderHint);
        inferFlagsFromHints();
    }

    public String getDisplayNameHint() {
        return displayNameHint;
    }

    public void setDisplayNameHint(String displayNameHint) {
        this.displayNameHint = sanitizeHint(displayNameHint);
        inferFlagsFromHints();
    }

    public String getMessageClassHint() {
        return messageClassHint;
    }

    public void setMessageClassHint(String messageClassHint) {
        this.messageClassHint = sanitizeHint(messageClassHint);
        inferFlagsFromHints();
    }

    public double getConfidence() {
        return confidence;
    }

    public void setConfidence(double confidence) {
        if (confidence < 0.0d) {
            this.confidence = 0.0d;
        } else if (confidence > 1.0d) {
            this.confidence = 1.0d;
        } else {
            this.confidence = confidence;
        }
    }

    public void boostConfidence(double amount) {
        setConfidence(confidence + amount);
    }

    public boolean isStructured() {
        return structured;
    }

    public void setStructured(boolean structured) {
        this.structured = structured;

        if (structured && confidence < 0.15d) {
            boostConfidence(0.03d);
        }
    }

    public boolean isRecoveredFromDescriptor() {
        return recoveredFromDescriptor;
    }

    public void setRecoveredFromDescriptor(boolean recoveredFromDescriptor) {
        boolean wasRecoveredFromDescriptor = this.recoveredFromDescriptor;
        this.recoveredFromDescriptor = recoveredFromDescriptor;

        if (recoveredFromDescriptor && !wasRecoveredFromDescriptor) {
            boostConfidence(0.02d);
        }
    }

    public boolean isRecoveredFromPageScan() {
        return recoveredFromPageScan;
    }

    public void setRecoveredFromPageScan(boolean recoveredFromPageScan) {
        boolean wasRecoveredFromPageScan = this.recoveredFromPageScan;
        this.recoveredFromPageScan = recoveredFromPageScan;

        if (recoveredFromPageScan && !wasRecoveredFromPageScan) {
            boostConfidence(0.02d);
        }
    }

    public boolean isDeletedLike() {
        return deletedLike;
    }

    public void setDeletedLike(boolean deletedLike) {
        this.deletedLike = deletedLike;

        if (deletedLike && !NODE_TYPE_DELETED_ITEMS.equals(nodeType) && looksFolderLikeByHints()) {
            setNodeType(NODE_TYPE_DELETED_ITEMS);
        }
    }

    public boolean isLikelyFolder() {
        return likelyFolder;
    }

    public void setLikelyFolder(boolean likelyFolder) {
        boolean wasLikelyFolder = this.likelyFolder;
        this.likelyFolder = likelyFolder;

        if (likelyFolder) {
            likelyMessage = falseIfClearlyFolder(likelyMessage);

            if (NODE_TYPE_UNKNOWN.equals(nodeType)) {
                this.nodeType = NODE_TYPE_FOLDER;
            }

            if (!wasLikelyFolder && childDescriptorIds.size() > 0) {
                boostConfidence(0.02d);
            }
        }
    }

    public boolean isLikelyMessage() {
        return likelyMessage;
    }

    public void setLikelyMessage(boolean likelyMessage) {
        this.likelyMessage = likelyMessage;

        if (likelyMessage && NODE_TYPE_UNKNOWN.equals(nodeType)) {
            this.nodeType = NODE_TYPE_MESSAGE;
        }
    }

    public byte[] getRawData() {
        return rawData == null ? new byte[0] : rawData.clone();
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData == null ? new byte[0] : rawData.clone();

        if (this.rawData.length > 0) {
            boostConfidence(Math.min(0.04d, Math.max(0.01d, this.rawData.length / 8192.0d)));
        }

        inferFlagsFromHints();
    }

    public List<byte[]> getDataBlocks() {
        return Collections.unmodifiableList(dataBlocks);
    }

    public void addDataBlock(byte[] block) {
        if (block == null || block.length == 0) {
            return;
        }

        for (byte[] existing : dataBlocks) {
            if (existing != null
                    && existing.length == block.length
                    && equalsBytes(existing, block)) {
                return;
            }
        }

        dataBlocks.add(block.clone());

        if (rawData == null || rawData.length < block.length) {
            rawData = block.clone();
        }

        boostConfidence(Math.min(0.03d, Math.max(0.005d, block.length / 16384.0d)));
    }

    public void addDataBlocks(List<byte[]> blocks) {
        if (blocks == null) {
            return;
        }

        for (byte[] block : blocks) {
            addDataBlock(block);
        }
    }

    public List<PageCandidate> getSourcePages() {
        return Collections.unmodifiableList(sourcePages);
    }

    public void addSourcePage(PageCandidate pageCandidate) {
        if (pageCandidate == null) {
            return;
        }

        long newOffset = pageCandidate.getFileOffset();

        for (PageCandidate existing : sourcePages) {
            if (existing == pageCandidate) {
                return;
            }
            if (existing != null && existing.getFileOffset() == newOffset) {
                return;
            }
        }

        sourcePages.add(pageCandidate);
        boostConfidence(Math.min(0.03d, Math.max(0.005d, pageCandidate.getConfidence() * 0.05d)));

        if (pageCandidate.getPageBytes() != null
                && pageCandidate.getPageBytes().length > 0
                && (rawData == null || rawData.length == 0)) {
            rawData = pageCandidate.getPageBytes().clone();
        }
    }

    public void addSourcePages(List<PageCandidate> pageCandidates) {
        if (pageCandidates == null) {
            return;
        }

        for (PageCandidate pageCandidate : pageCandidates) {
            addSourcePage(pageCandidate);
        }
    }

    public List<Long> getChildDescriptorIds() {
        return Collections.unmodifiableList(childDescriptorIds);
    }

    public void addChildDescriptorId(long childDescriptorId) {
        long normalizedChildId = normalizePositiveId(childDescriptorId);

        if (normalizedChildId <= 0L || normalizedChildId == descriptorId) {
            return;
        }

        if (!childDescriptorIds.contains(normalizedChildId)) {
            childDescriptorIds.add(Long.valueOf(normalizedChildId));

            if (!likelyMessage) {
                setLikelyFolder(true);
            }

            if (structured) {
                boostConfidence(0.01d);
            }
        }
    }

    public boolean hasUsableData() {
        return (rawData != null && rawData.length > 0)
                || !dataBlocks.isEmpty()
                || !sourcePages.isEmpty();
    }

    public boolean hasStructuralEvidence() {
        return descriptorId > 0L
                || parentDescriptorId > 0L
                || dataBlockId > 0L
                || subNodeBlockId > 0L
                || !childDescriptorIds.isEmpty()
                || !sourcePages.isEmpty();
    }

    public boolean hasTypedHints() {
        return !isBlank(nodeType)
                && !NODE_TYPE_UNKNOWN.equals(nodeType)
                || !isBlank(folderHint)
                || !isBlank(displayNameHint)
                || !isBlank(messageClassHint);
    }

    public int getSourcePageCount() {
        return sourcePages.size();
    }

    public int getDataBlockCount() {
        return dataBlocks.size();
    }

    public boolean isRootCandidate() {
        return parentDescriptorId <= 0L;
    }

    public boolean isStrongNode() {
        return confidence >= 0.60d
                && structured
                && (hasUsableData() || hasStructuralEvidence() || hasTypedHints());
    }

    public boolean isUsableNode() {
        return confidence >= 0.24d
                && (hasUsableData() || hasStructuralEvidence() || hasTypedHints());
    }

    public boolean hasParentLink() {
        return parentDescriptorId > 0L;
    }

    public boolean hasChildren() {
        return !childDescriptorIds.isEmpty();
    }

    public boolean looksFolderLikeByHints() {
        String text = joinedHints();

        return text.contains("inbox")
                || text.contains("deleted")
                || text.contains("search root")
                || text.contains("top of personal folders")
                || text.contains("top of store")
                || text.contains("calendar")
                || text.contains("contacts")
                || text.contains("tasks")
                || text.contains("notes")
                || text.contains("drafts")
                || text.contains("sent items")
                || text.contains("outbox")
                || text.contains("journal");
    }

    public boolean looksMessageLikeByHints() {
        String text = joinedHints();

        return text.contains("ipm.note")
                || text.contains("ipm.appointment")
                || text.contains("ipm.contact")
                || text.contains("ipm.task")
                || text.contains("ipm.stickynote")
                || text.contains("ipm.post")
                || text.contains("message")
                || text.contains("mail");
    }

    public String getBestDisplayName() {
        if (!isBlank(displayNameHint)) {
            return displayNameHint.trim();
        }
        if (!isBlank(folderHint)) {
            return folderHint.trim();
        }
        if (!isBlank(messageClassHint)) {
            return messageClassHint.trim();
        }
        if (NODE_TYPE_DELETED_ITEMS.equals(nodeType)) {
            return "Deleted Items";
        }
        if (NODE_TYPE_SEARCH_ROOT.equals(nodeType)) {
            return "Search Root";
        }
        if (NODE_TYPE_TOP_OF_STORE.equals(nodeType)) {
            return "Top of Store";
        }
        if (NODE_TYPE_FOLDER.equals(nodeType)) {
            return "Recovered Folder " + descriptorId;
        }
        if (NODE_TYPE_MESSAGE.equals(nodeType)) {
            return "Recovered Message " + descriptorId;
        }
        return "Recovered Node " + descriptorId;
    }

    public void inferFlagsFromHints() {
        String text = joinedHints();
        boolean folderSignal = looksFolderLikeByHints() || hasChildren();
        boolean messageSignal = looksMessageLikeByHints();

        if (folderSignal) {
            boolean wasFolder = likelyFolder;
            boolean wasStructured = structured;

            setLikelyFolder(true);
            setStructured(true);

            if (!wasFolder) {
                boostConfidence(0.08d);
            } else if (!wasStructured) {
                boostConfidence(0.03d);
            }
        }

        if (messageSignal && !folderSignal) {
            boolean wasMessage = likelyMessage;
            boolean wasStructured = structured;

            setLikelyMessage(true);
            setStructured(true);

            if (!wasMessage) {
                boostConfidence(0.08d);
            } else if (!wasStructured) {
                boostConfidence(0.03d);
            }
        }

        if (text.contains("deleted")) {
            setDeletedLike(true);
        }

        if (text.contains("search root")) {
            if (!NODE_TYPE_SEARCH_ROOT.equals(nodeType)) {
                setNodeType(NODE_TYPE_SEARCH_ROOT);
                boostConfidence(0.03d);
            }
            setLikelyFolder(true);
        } else if (text.contains("top of personal folders") || text.contains("top of store")) {
            if (!NODE_TYPE_TOP_OF_STORE.equals(nodeType)) {
                setNodeType(NODE_TYPE_TOP_OF_STORE);
                boostConfidence(0.03d);
            }
            setLikelyFolder(true);
        } else if (text.contains("deleted")) {
            if (!NODE_TYPE_DELETED_ITEMS.equals(nodeType)) {
                setNodeType(NODE_TYPE_DELETED_ITEMS);
                boostConfidence(0.03d);
            }
            setLikelyFolder(true);
        } else if (folderSignal && NODE_TYPE_UNKNOWN.equals(nodeType)) {
            setNodeType(NODE_TYPE_FOLDER);
        } else if (messageSignal && NODE_TYPE_UNKNOWN.equals(nodeType)) {
            setNodeType(NODE_TYPE_MESSAGE);
        }
    }

    public void mergeEvidenceFrom(RecoveredNodeContext other) {
        if (other == null || other == this) {
            return;
        }

        if (this.descriptorId <= 0L && other.descriptorId > 0L) {
            this.descriptorId = other.descriptorId;
        }

        if (this.parentDescriptorId <= 0L && other.parentDescriptorId > 0L) {
            this.parentDescriptorId = other.parentDescriptorId;
        }

        if (this.dataBlockId <= 0L && other.dataBlockId > 0L) {
            this.dataBlockId = other.dataBlockId;
        }

        if (this.subNodeBlockId <= 0L && other.subNodeBlockId > 0L) {
            this.subNodeBlockId = other.subNodeBlockId;
        }

        if (NODE_TYPE_UNKNOWN.equals(this.nodeType) && !NODE_TYPE_UNKNOWN.equals(other.nodeType)) {
            this.nodeType = other.nodeType;
        }

        if (isBlank(this.folderHint) || isWeakerHint(this.folderHint, other.folderHint)) {
            this.folderHint = sanitizeHint(other.folderHint);
        }

        if (isBlank(this.displayNameHint) || isWeakerHint(this.displayNameHint, other.displayNameHint)) {
            this.displayNameHint = sanitizeHint(other.displayNameHint);
        }

        if (isBlank(this.messageClassHint) || isWeakerHint(this.messageClassHint, other.messageClassHint)) {
            this.messageClassHint = sanitizeHint(other.messageClassHint);
        }

        this.structured = this.structured || other.structured;
        this.recoveredFromDescriptor = this.recoveredFromDescriptor || other.recoveredFromDescriptor;
        this.recoveredFromPageScan = this.recoveredFromPageScan || other.recoveredFromPageScan;
        this.deletedLike = this.deletedLike || other.deletedLike;
        this.likelyFolder = this.likelyFolder || other.likelyFolder;
        this.likelyMessage = this.likelyMessage || other.likelyMessage;

        this.confidence = Math.max(this.confidence, other.confidence);

        if (shouldReplaceRaw(this.rawData, other.rawData)) {
            this.rawData = other.rawData.clone();
        }

        addDataBlocks(other.dataBlocks);
        addSourcePages(other.sourcePages);

        for (Long childId : other.childDescriptorIds) {
            addChildDescriptorId(childId == null ? 0L : childId.longValue());
        }

        inferFlagsFromHints();

        if (hasChildren() && !looksMessageLikeByHints()) {
            setLikelyFolder(true);
        }

        if (looksMessageLikeByHints() && !hasChildren() && !looksFolderLikeByHints()) {
            setLikelyMessage(true);
        }
    }

    public void absorbClassificationEvidence() {
        inferFlagsFromHints();

        if (descriptorId > 0L) {
            boostConfidence(0.01d);
        }

        if (parentDescriptorId > 0L) {
            boostConfidence(0.01d);
        }

        if (dataBlockId > 0L || subNodeBlockId > 0L) {
            boostConfidence(0.02d);
        }

        if (hasChildren()) {
            setLikelyFolder(true);
            boostConfidence(0.02d);
        }

        if (!isBlank(messageClassHint) && looksMessageLikeByHints()) {
            setLikelyMessage(true);
            boostConfidence(0.02d);
        }
    }

    private boolean shouldReplaceRaw(byte[] current, byte[] incoming) {
        if (incoming == null || incoming.length == 0) {
            return false;
        }
        if (current == null || current.length == 0) {
            return true;
        }
        return incoming.length > current.length;
    }

    // True when the incoming hint scores higher than the current one.
    private boolean isWeakerHint(String current, String incoming) {
        String c = sanitizeHint(current);
        String i = sanitizeHint(incoming);

        if (i.isEmpty()) {
            return false;
        }
        if (c.isEmpty()) {
            return true;
        }

        return hintStrength(i) > hintStrength(c);
    }

    private int hintStrength(String value) {
        String v = sanitizeHint(value).toLowerCase(Locale.ROOT);
        if (v.isEmpty()) {
            return 0;
        }

        int score = Math.min(10, v.length() / 8);

        if (v.contains("ipm.")) {
            score += 6;
        }
        if (v.contains("@")) {
            score += 4;
        }
        if (v.contains("inbox")
                || v.contains("deleted")
                || v.contains("search root")
                || v.contains("top of store")
                || v.contains("calendar")
                || v.contains("contacts")
                || v.contains("tasks")
                || v.contains("drafts")
                || v.contains("sent")) {
            score += 5;
        }

        return score;
    }

    private String joinedHints() {
        return (safe(displayNameHint) + " " + safe(folderHint) + " " + safe(messageClassHint))
                .toLowerCase(Locale.ROOT);
    }

    private String sanitizeHint(String value) {
        if (value == null) {
            return "";
        }

        String normalized = value.replace('\u0000', ' ')
                .replaceAll("\\s+", " ")
                .trim();

        if (normalized.length() > 240) {
            normalized = normalized.substring(0, 240).trim();
        }

        return normalized;
    }

    private String normalizeNodeType(String value) {
        String normalized = sanitizeHint(value).toUpperCase(Locale.ROOT);

        if (normalized.isEmpty()) {
            return NODE_TYPE_UNKNOWN;
        }

        if (NODE_TYPE_FOLDER.equals(normalized)
                || NODE_TYPE_MESSAGE.equals(normalized)
                || NODE_TYPE_ATTACHMENT.equals(normalized)
                || NODE_TYPE_SEARCH_ROOT.equals(normalized)
                || NODE_TYPE_TOP_OF_STORE.equals(normalized)
                || NODE_TYPE_DELETED_ITEMS.equals(normalized)) {
            return normalized;
        }

        return NODE_TYPE_UNKNOWN;
    }

    private boolean falseIfClearlyFolder(boolean currentMessageFlag) {
        if (hasChildren() || looksFolderLikeByHints()) {
            return false;
        }
        return currentMessageFlag;
    }

    // Negative ids have their sign bit cleared; anything still non-positive becomes 0.
    private long normalizePositiveId(long value) {
        if (value == 0L) {
            return 0L;
        }

        long normalized = value;

        if (normalized < 0L) {
            normalized = normalized & 0x7FFFFFFFFFFFFFFFL;
        }

        return normalized <= 0L ? 0L : normalized;
    }

    private boolean equalsBytes(byte[] a, byte[] b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.length != b.length) {
            return false;
        }

        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }

        return true;
    }

    private String safe(String value) {
        return value == null ? "" : value;
    }

    private boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    @Override
    public String toString() {
        return "RecoveredNodeContext{"
                + "descriptorId=" + descriptorId
                + ", parentDescriptorId=" + parentDescriptorId
                + ", dataBlockId=" + dataBlockId
                + ", subNodeBlockId=" + subNodeBlockId
                + ", nodeType='" + nodeType + '\''
                + ", displayNameHint='" + displayNameHint + '\''
                + ", folderHint='" + folderHint + '\''
                + ", messageClassHint='" + messageClassHint + '\''
                + ", confidence=" + String.format(Locale.ROOT, "%.3f", confidence)
                + ", structured=" + structured
                + ", descriptor=" + recoveredFromDescriptor
                + ", pageScan=" + recoveredFromPageScan
                + ", likelyFolder=" + likelyFolder
                + ", likelyMessage=" + likelyMessage
                + ", childCount=" + childDescriptorIds.size()
                + ", sourcePages=" + sourcePages.size()
                + ", dataBlocks=" + dataBlocks.size()
                + ", rawBytes=" + (rawData == null ? 0 : rawData.length)
                + '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof RecoveredNodeContext)) {
            return false;
        }

        RecoveredNodeContext other = (RecoveredNodeContext) obj;
        return descriptorId == other.descriptorId
                && parentDescriptorId == other.parentDescriptorId
                && dataBlockId == other.dataBlockId
                && subNodeBlockId == other.subNodeBlockId
                && Objects.equals(nodeType, other.nodeType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(
                descriptorId,
                parentDescriptorId,
                dataBlockId,
                subNodeBlockId,
                nodeType
        );
    }
}
