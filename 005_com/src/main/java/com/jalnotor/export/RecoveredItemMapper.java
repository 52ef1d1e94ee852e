package com.jalnotor.export;

import com.jalnotor.engine.advanced.PropertyContextParser;
import com.jalnotor.engine.advanced.RecoveredNodeContext;
import com.quaderix.model.EmailModel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecoveredItemMapper {

    private static final Pattern SUBJECT_PATTERN = Pattern.compile("(?im)^subject\\s*:\\s*(.+)$");
    private static final Pattern FROM_PATTERN = Pattern.compile("(?im)^from\\s*:\\s*(.+)$");
    private static final Pattern TO_PATTERN = Pattern.compile("(?im)^to\\s*:\\s*(.+)$");
    private static final Pattern DATE_PATTERN = Pattern.compile("(?im)^date\\s*:\\s*(.+)$");
    private static final Pattern LOCATION_PATTERN = Pattern.compile("(?im)^location\\s*:\\s*(.+)$");
    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("([A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,})", Pattern.CASE_INSENSITIVE);

    private final PropertyContextParser propertyContextParser = new PropertyContextParser();

    public List<EmailModel> mapLikelyMessageNodes(List<RecoveredNodeContext> nodes) {
        if (nodes == null || nodes.isEmpty()) return Collections.emptyList();

        Map<Long, RecoveredNodeContext> parentIndex = new LinkedHashMap<Long, RecoveredNodeContext>();
        for (RecoveredNodeContext node : nodes) {
            if (node == null) continue;
            if (node.getDescriptorId() > 0) {
                parentIndex.put(Long.valueOf(node.getDescriptorId()), node);
            }
        }

        return mapLikelyMessageNodes(nodes, parentIndex, true);
    }

    public List<EmailModel> mapLikelyMessageNodes(List<RecoveredNodeContext> nodes,
                                                  Map<Long, RecoveredNodeContext> parentIndex) {
        return mapLikelyMessageNodes(nodes, parentIndex, true);
    }

    public List<EmailModel> mapLikelyMessageNodes(List<RecoveredNodeContext> nodes,
                                                  Map<Long, RecoveredNodeContext> parentIndex,
                                                  boolean requireRealParent) {
        if (nodes == null || nodes.isEmpty()) return Collections.emptyList();

        List<EmailModel> result = new ArrayList<EmailModel>();

        for (RecoveredNodeContext node : nodes) {
            if (node == null) continue;

            boolean messageLike =
                    node.isLikelyMessage()
                    || "MESSAGE".equalsIgnoreCase(safe(node.getNodeType()))
                    || safe(node.getMessageClassHint()).toLowerCase(Locale.ROOT).startsWith("ipm.");

            if (!messageLike) continue;

            EmailModel model = mapNodeToEmailModel(node, parentIndex, requireRealParent);
            if (model != null) {
                result.add(model);
            }
        }

        return result;
    }

    public EmailModel mapNodeToEmailModel(RecoveredNodeContext node,
                                          Map<Long, RecoveredNodeContext> parentIndex) {
        return mapNodeToEmailModel(node, parentIndex, true);
    }

    public EmailModel mapNodeToEmailModel(RecoveredNodeContext node,
                                          Map<Long, RecoveredNodeContext> parentIndex,
                                          boolean requireRealParent) {
        if (node == null) return null;

        RecoveredNodeContext parent = null;
        boolean parentLooksFolder = false;

        if (node.getParentDescriptorId() > 0) {
            parent = parentIndex == null
                    ? null
                    : parentIndex.get(Long.valueOf(node.getParentDescriptorId()));

            if (parent != null) {
                parentLooksFolder =
                        parent.isLikelyFolder()
                        || "FOLDER".equalsIgnoreCase(safe(parent.getNodeType()))
                        || "SEARCH_ROOT".equalsIgnoreCase(safe(parent.getNodeType()))
                        || "TOP_OF_STORE".equalsIgnoreCase(safe(parent.getNodeType()))
                        || "DELETED_ITEMS".equalsIgnoreCase(safe(parent.getNodeType()));
            }

            if (requireRealParent && !parentLooksFolder) {
                return null;
            }
        }

        byte[] raw = node.getRawData();
        String ascii = toAscii(raw);
        String compact = normalizeWhitespace(ascii);

        PropertyContextParser.PropertyContextResult pc = propertyContextParser.parse(node);

        int minPcScore = requireRealParent ? 3 : 2;
        boolean strongEnough =
                (pc != null && pc.getConfidenceScore() >= minPcScore)
                || (raw != null && raw.length >= 64);

        if (!strongEnough) {
            return null;
        }

        String subject = pc != null && !isBlank(pc.getSubject()) ? pc.getSubject() : firstMatch(SUBJECT_PATTERN, ascii);
        String from = pc != null && !isBlank(pc.getFrom()) ? pc.getFrom() : firstMatch(FROM_PATTERN, ascii);
        String to = pc != null && !isBlank(pc.getTo()) ? pc.getTo() : firstMatch(TO_PATTERN, ascii);
        String date = pc != null && !isBlank(pc.getDate()) ? pc.getDate() : firstMatch(DATE_PATTERN, ascii);
        String location = pc != null && !isBlank(pc.getLocation()) ? pc.getLocation() : firstMatch(LOCATION_PATTERN, ascii);

        if (isBlank(from) || !looksLikeAddressOrReadableName(from)) {
            from = inferPrimaryEmailOrName(ascii);
        }
        if (isBlank(to)) {
            to = inferSecondaryEmail(ascii, from);
        }

        if (isBlank(subject)) {
            subject = inferSubject(node, ascii);
        }

        if (isBlank(date)) {
            date = inferDate(ascii);
        }

        String finalSubject = defaultSubject(subject, node);
        String finalFolder;

        if (parentLooksFolder) {
            finalFolder = resolveFolder(node, pc, ascii, parentIndex);
        } else {
            finalFolder = inferFolder(node, ascii);
        }

        if (!requireRealParent && isBlank(finalFolder)) {
            finalFolder = "Lost & Found";
        }

        String finalBodyText = pc != null && !isBlank(pc.getBody()) ? pc.getBody() : inferBodyText(ascii, compact, node);

        boolean hasUsefulContent =
                !isBlank(finalSubject)
                || !isBlank(from)
                || !isBlank(date)
                || safe(node.getMessageClassHint()).toLowerCase(Locale.ROOT).startsWith("ipm.")
                || finalBodyText.length() >= 20;

        if (!hasUsefulContent) {
            return null;
        }

        EmailModel model = new EmailModel(safe(from), safe(to), finalSubject, safe(date));
        model.setFrom(safe(from));
        model.setTo(safe(to));
        model.setSubject(finalSubject);
        model.setDate(safe(date));
        model.setFolder(isBlank(finalFolder) ? "Lost & Found" : finalFolder);
        model.setBody(buildDisplayBody(finalBodyText));

        if (pc != null && !isBlank(pc.getMessageClass())) {
            model.setMessageClass(pc.getMessageClass());
        } else if (!isBlank(node.getMessageClassHint())) {
            model.setMessageClass(node.getMessageClassHint());
        } else {
            String inferredMessageClass = inferMessageClass(ascii);
            if (!isBlank(inferredMessageClass)) {
                model.setMessageClass(inferredMessageClass);
            }
        }

        model.setSourceEngine("ADVANCED_STRUCTURED");
        model.setSourceMessageKey("ADV:" + node.getDescriptorId());
        model.setSourceFolderKey("ADV-PARENT:" + node.getParentDescriptorId());
        model.setLibPstDescriptorId(node.getDescriptorId());

        applySpecialItemHints(model, node, ascii, location);
        normalizeModel(model, node, finalSubject, finalBodyText, model.getFolder());

        return model;
    }

    private String resolveFolder(RecoveredNodeContext node,
                                 PropertyContextParser.PropertyContextResult pc,
                                 String ascii,
                                 Map<Long, RecoveredNodeContext> parentIndex) {
        if (pc != null && !isBlank(pc.getFolderHint())) {
            return pc.getFolderHint().trim();
        }

        if (node != null && parentIndex != null) {
            RecoveredNodeContext parent = parentIndex.get(Long.valueOf(node.getParentDescriptorId()));
            if (parent != null) {
                String parentName = safe(parent.getBestDisplayName()).trim();
                if (!isBlank(parentName)) {
                    return parentName;
                }

                String parentType = safe(parent.getNodeType());
                if ("SEARCH_ROOT".equalsIgnoreCase(parentType)) return "Search Root";
                if ("TOP_OF_STORE".equalsIgnoreCase(parentType)) return "Top Of Personal Folder";
                if ("DELETED_ITEMS".equalsIgnoreCase(parentType)) return "Deleted Items";
            }
        }

        return inferFolder(node, ascii);
    }

    private void applySpecialItemHints(EmailModel model, RecoveredNodeContext node, String ascii, String location) {
        if (model == null || node == null) return;

        String messageClass = safe(node.getMessageClassHint()).toLowerCase(Locale.ROOT);
        if (isBlank(messageClass)) {
            messageClass = safe(model.getMessageClass()).toLowerCase(Locale.ROOT);
        }

        String lowerFolder = safe(model.getFolder()).toLowerCase(Locale.ROOT);
        String lowerAscii = safe(ascii).toLowerCase(Locale.ROOT);

        int calendarSignals = 0;
        if (messageClass.contains("appointment")) calendarSignals++;
        if (lowerFolder.contains("calendar")) calendarSignals++;
        if (lowerAscii.contains("begin:vcalendar")) calendarSignals++;
        if (lowerAscii.contains("begin:vevent")) calendarSignals++;
        if (lowerAscii.contains("location:")) calendarSignals++;
        if (lowerAscii.contains("meeting organizer")) calendarSignals++;

        int taskSignals = 0;
        if (messageClass.contains("task")) taskSignals++;
        if (lowerFolder.contains("task")) taskSignals++;
        if (lowerAscii.contains("percent complete")) taskSignals++;
        if (lowerAscii.contains("due date")) taskSignals++;
        if (lowerAscii.contains("task status")) taskSignals++;

        boolean contactLike = messageClass.contains("contact") || lowerFolder.contains("contact");
        boolean noteLike = messageClass.contains("sticky") || lowerFolder.contains("note");

        if (calendarSignals >= 2) {
            model.setFolder("Calendar");
            if (!isBlank(location)) {
                model.setCalendarLocation(location);
            } else {
                String inferredLocation = inferLocation(ascii);
                if (!isBlank(inferredLocation)) {
                    model.setCalendarLocation(inferredLocation);
                }
            }
            if (!isBlank(model.getDate())) {
                model.setCalendarStart(model.getDate());
            }
        }

        if (taskSignals >= 2) {
            model.setFolder("Tasks");
            model.setTaskStatus(inferTaskStatus(ascii));
            model.setTaskPercentComplete(inferPercentComplete(ascii));
            model.setTaskStartDate(inferTaskStart(ascii));
            model.setTaskDueDate(inferTaskDue(ascii));
        }

        if (contactLike) {
            model.setFolder("Contacts");
        }

        if (noteLike) {
            model.setNotesText(stripHtmlLike(model.getBody()));
        }
    }

    private void normalizeModel(EmailModel model,
                                RecoveredNodeContext node,
                                String subject,
                                String body,
                                String folder) {
        if (model == null) return;

        if (isBlank(subject)) {
            model.setSubject(defaultSubject("", node));
        }

        if (isBlank(folder)) {
            model.setFolder("Lost & Found");
        }

        if (isBlank(model.getMessageClass())) {
            String inferredClass = inferMessageClass(stripHtmlLike(model.getBody()));
            if (!isBlank(inferredClass)) {
                model.setMessageClass(inferredClass);
            }
        }

        if (isBlank(body) && isBlank(model.getBody())) {
            model.setBody("<html><body><h3>No recovered body</h3></body></html>");
        }
    }

    private String inferSubject(RecoveredNodeContext node, String ascii) {
        if (node == null) return "(Recovered Message)";

        String hint = safe(node.getDisplayNameHint());
        if (!isBlank(hint)
                && !hint.equalsIgnoreCase("Recovered Message")
                && !hint.equalsIgnoreCase("Recovered Folder")) {
            return limit(hint, 180);
        }

        String subjectLike = extractSubjectLikeText(ascii);
        if (!isBlank(subjectLike)) {
            return subjectLike;
        }

        String messageClass = safe(node.getMessageClassHint());
        if (!isBlank(messageClass)) {
            return "Recovered " + messageClass;
        }

        return "(Recovered Message)";
    }

    private String inferFolder(RecoveredNodeContext node, String ascii) {
        String hint = safe(node.getDisplayNameHint()).toLowerCase(Locale.ROOT);
        String folderHint = safe(node.getFolderHint()).toLowerCase(Locale.ROOT);
        String text = hint + " " + folderHint + " " + ascii.toLowerCase(Locale.ROOT);

        if (text.contains("deleted")) return "Deleted Items";
        if (text.contains("search root")) return "Search Root";
        if (text.contains("inbox")) return "Inbox";
        if (text.contains("calendar")) return "Calendar";
        if (text.contains("contact")) return "Contacts";
        if (text.contains("task")) return "Tasks";
        if (text.contains("draft")) return "Drafts";
        if (text.contains("sent")) return "Sent Items";
        if (text.contains("note")) return "Notes";

        return "Lost & Found";
    }

    private String inferBodyText(String ascii, String compact, RecoveredNodeContext node) {
        String body = extractBodyLikeText(ascii);
        if (isBlank(body)) {
            body = compact;
        }

        body = limit(body, 20000);

        if (isBlank(body) && node != null && node.getDescriptorId() > 0) {
            body = "Recovered node #" + node.getDescriptorId();
        }

        return body;
    }

    private String buildDisplayBody(String bodyText) {
        if (isBlank(bodyText)) {
            return "<html><body><h3>No recovered body</h3></body></html>";
        }

        String body = bodyText.trim();
        String lower = body.toLowerCase(Locale.ROOT);

        if (lower.contains("<html")
                || lower.contains("<body")
                || lower.contains("<div")
                || lower.contains("<p>")
                || lower.contains("<table")
                || lower.contains("<br")) {
            return body;
        }

        return "<html><body><pre>" + escapeHtml(limit(body, 20000)) + "</pre></body></html>";
    }

    private String extractBodyLikeText(String ascii) {
        if (isBlank(ascii)) return "";

        String cleaned = ascii.replace("\0", " ");

        int subjectIdx = indexOfIgnoreCase(cleaned, "subject:");
        int fromIdx = indexOfIgnoreCase(cleaned, "from:");
        int dateIdx = indexOfIgnoreCase(cleaned, "date:");

        int start = -1;
        if (subjectIdx >= 0) start = subjectIdx;
        else if (fromIdx >= 0) start = fromIdx;
        else if (dateIdx >= 0) start = dateIdx;

        if (start >= 0) {
            int end = Math.min(cleaned.length(), start + 4000);
            return cleaned.substring(start, end).trim();
        }

        return cleaned.trim();
    }

    private String inferPrimaryEmailOrName(String ascii) {
        if (isBlank(ascii)) return "";

        Matcher matcher = EMAIL_PATTERN.matcher(ascii);
        if (matcher.find()) {
            return matcher.group(1);
        }

        return "";
    }

    private String inferSecondaryEmail(String ascii, String firstEmail) {
        if (isBlank(ascii)) return "";

        Matcher matcher = EMAIL_PATTERN.matcher(ascii);
        List<String> emails = new ArrayList<String>();

        while (matcher.find() && emails.size() < 5) {
            String value = matcher.group(1);
            if (!emails.contains(value)) {
                emails.add(value);
            }
        }

        for (String email : emails) {
            if (!safe(email).equalsIgnoreCase(safe(firstEmail))) {
                return email;
            }
        }

        return "";
    }

    private String inferDate(String ascii) {
        if (isBlank(ascii)) return "";

        String[] lines = ascii.split("\\r?\\n");
        for (String line : lines) {
            String l = normalizeWhitespace(line);
            String lower = l.toLowerCase(Locale.ROOT);
            if (lower.startsWith("date:")) {
                return limit(l.substring(5).trim(), 120);
            }
        }
        return "";
    }

    private String inferLocation(String ascii) {
        if (isBlank(ascii)) return "";

        String[] lines = ascii.split("\\r?\\n");
        for (String line : lines) {
            String l = normalizeWhitespace(line);
            String lower = l.toLowerCase(Locale.ROOT);
            if (lower.startsWith("location:")) {
                return limit(l.substring(9).trim(), 120);
            }
        }
        return "";
    }

    private String inferTaskStatus(String ascii) {
        String lower = safe(ascii).toLowerCase(Locale.ROOT);
        if (lower.contains("completed")) return "Completed";
        if (lower.contains("in progress")) return "In Progress";
        if (lower.contains("not started")) return "Not Started";
        return "";
    }

    private String inferPercentComplete(String ascii) {
        Pattern p = Pattern.compile("(\\d{1,3})\\s*%");
        Matcher m = p.matcher(safe(ascii));
        if (m.find()) {
            return m.group(1) + "%";
        }
        return "";
    }

    private String inferTaskStart(String ascii) {
        String[] lines = safe(ascii).split("\\r?\\n");
        for (String line : lines) {
            String lower = line.toLowerCase(Locale.ROOT).trim();
            if (lower.startsWith("start:") || lower.startsWith("start date:")) {
                int idx = line.indexOf(':');
                if (idx >= 0) return limit(line.substring(idx + 1).trim(), 120);
            }
        }
        return "";
    }

    private String inferTaskDue(String ascii) {
        String[] lines = safe(ascii).split("\\r?\\n");
        for (String line : lines) {
            String lower = line.toLowerCase(Locale.ROOT).trim();
            if (lower.startsWith("due:") || lower.startsWith("due date:")) {
                int idx = line.indexOf(':');
                if (idx >= 0) return limit(line.substring(idx + 1).trim(), 120);
            }
        }
        return "";
    }

    private String extractSubjectLikeText(String ascii) {
        if (isBlank(ascii)) return "";

        Matcher matcher = SUBJECT_PATTERN.matcher(ascii);
        if (matcher.find()) {
            return limit(normalizeWhitespace(matcher.group(1)), 180);
        }

        return "";
    }

    private String firstMatch(Pattern pattern, String text) {
        if (pattern == null || isBlank(text)) return "";
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            return limit(normalizeWhitespace(matcher.group(1)), 180);
        }
        return "";
    }

    private String toAscii(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return "";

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

    private int indexOfIgnoreCase(String text, String token) {
        if (text == null || token == null) return -1;
        return text.toLowerCase(Locale.ROOT).indexOf(token.toLowerCase(Locale.ROOT));
    }

    private boolean looksLikeAddressOrReadableName(String text) {
        if (isBlank(text)) return false;
        String value = normalizeWhitespace(text);

        if (EMAIL_PATTERN.matcher(value).find()) {
            return true;
        }

        return value.matches("[A-Za-z][A-Za-z0-9 .,_@\\-()]{2,120}");
    }

    private String normalizeWhitespace(String text) {
        if (text == null) return "";
        return text.replace('\u0000', ' ')
                .replaceAll("[\\t\\x0B\\f]+", " ")
                .replaceAll(" +", " ")
                .trim();
    }

    private String defaultSubject(String subject, RecoveredNodeContext node) {
        if (!isBlank(subject)) return limit(subject, 180);
        if (node != null && !isBlank(node.getMessageClassHint())) {
            if (node.getDescriptorId() > 0) {
                return "Recovered " + node.getMessageClassHint() + " #" + node.getDescriptorId();
            }
            return "Recovered " + node.getMessageClassHint();
        }
        if (node != null && node.getDescriptorId() > 0) {
            return "(Recovered Message #" + node.getDescriptorId() + ")";
        }
        return "(Recovered Message)";
    }

    private String inferMessageClass(String text) {
        String lower = safe(text).toLowerCase(Locale.ROOT);

        if (lower.contains("ipm.appointment")) return "IPM.Appointment";
        if (lower.contains("ipm.contact")) return "IPM.Contact";
        if (lower.contains("ipm.task")) return "IPM.Task";
        if (lower.contains("ipm.stickynote")) return "IPM.StickyNote";
        if (lower.contains("ipm.note")) return "IPM.Note";

        return "";
    }

    private String stripHtmlLike(String html) {
        if (html == null) return "";
        return html.replaceAll("(?s)<[^>]*>", " ")
                .replaceAll("\\s+", " ")
                .trim();
    }

    private String limit(String text, int max) {
        if (text == null) return "";
        String cleaned = normalizeWhitespace(text);
        if (cleaned.length() <= max) return cleaned;
        return cleaned.substring(0, max).trim();
    }

    private String safe(String value) {
        return value == null ? "" : value;
    }

    private boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private String escapeHtml(String text) {
        if (text == null) return "";
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;");
    }
}
