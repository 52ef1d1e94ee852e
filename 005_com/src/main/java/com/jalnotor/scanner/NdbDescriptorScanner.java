/*
 * Walks a PST file's folder tree depth-first from the root folder, reading each folder's children
 * through its child cursor and passing those that look like real items to a consumer. Each child
 * is turned into a message by casting and, when its descriptor id is positive, by reloading it
 * from the file. Two id sets, shared across the recursion, keep a folder or message from being
 * visited twice. Both sets are cleared when a scan starts, so overlapping scans on one instance
 * would reset each other. Cursor failures are skipped one slot at a time up to a limit, and most
 * other exceptions are swallowed so that one bad item does not end the scan.
 */
package com.jalnotor.scanner;

import com.pff.PSTFile;
import com.pff.PSTFolder;
import com.pff.PSTMessage;
import com.pff.PSTObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import java.util.function.Consumer;

public class NdbDescriptorScanner
{
    /**
     * Caps the children read from one folder, so the loop ends even if the cursor never returns
     * null; slots that fail to read do not count toward it.
     */
    private static final int MAX_ITEMS_PER_FOLDER = 200000;
    /**
     * The item loop of a folder stops after this many getNextChild failures in a row; any
     * successful read resets the count to zero.
     */
    private static final int MAX_CONSECUTIVE_CURSOR_ERRORS = 50;
    /**
     * The list-returning scan keeps only the first 50000 accepted messages. The scan still runs to
     * the end, and later messages are dropped.
     */
    private static final int DEFAULT_RETURN_CAP = 50000;

    private final PSTFile pstFile;
    // Track already scanned items
    private final Set<Long> visitedMessageDescriptorIds = new HashSet<>();
    /**
     * Ids of -1 are never added, so folders whose id cannot be read are not deduplicated.
     */
    private final Set<Long> visitedFolderDescriptorIds = new HashSet<>();

    public NdbDescriptorScanner(PSTFile pstFile)
    {
        this.pstFile = pstFile;
    }

    public List<PSTMessage> scanAllMessages()
    {
        List<PSTMessage> allMessages = new ArrayList<>();

        scanAllMessages(message ->
        {
            if (allMessages.size() < DEFAULT_RETURN_CAP)
            {
                allMessages.add(message);
            }
        });

        return allMessages;
    }

    public void scanAllMessages(Consumer<PSTMessage> consumer)
    {
        // Clearing happens before the null check, so even a scan that returns at once leaves both
        // sets empty.
        visitedMessageDescriptorIds.clear();
        visitedFolderDescriptorIds.clear();

        if (pstFile == null || consumer == null)
        {
            return;
        }

        try
        {
            PSTFolder root = pstFile.getRootFolder();

            traverseFolder(root, consumer);
        }
        catch (Exception e)
        {
            // A failure that reaches here, such as failing to get the root, ends the scan with
            // only a printed line. Messages already given to the consumer stay delivered.
            System.out.println("Descriptor scan failed: " + e.getMessage());
        }
    }

    private void traverseFolder(
            PSTFolder folder,
            Consumer<PSTMessage> consumer
    )
    {
        if (folder == null)
        {
            return;
        }

        long folderDescriptorId =
                safeFolderDescriptorId(folder);

        // Set.add returns false for an id already present, so this one call both records the
        // folder and detects a repeat visit.
        if (
                folderDescriptorId != -1
                        && !visitedFolderDescriptorIds.add(folderDescriptorId)
        )
        {
            return;
        }

        int processedCount = 0;
        int cursorIndex = 0;

        int consecutiveCursorErrors = 0;

        try
        {
            // If this move fails it is only logged, and the loop still tries to read children from
            // wherever the cursor is.
            folder.moveChildCursorTo(0);
        }
        catch (Exception moveEx)
        {
            System.out.println("Initial cursor move failed: " + moveEx.getMessage());
        }

        while (processedCount < MAX_ITEMS_PER_FOLDER)
        {
            PSTObject child = null;

            try
            {
                child = folder.getNextChild();

                consecutiveCursorErrors = 0;
            }
            catch (Exception cursorEx)
            {
                consecutiveCursorErrors++;

                if (consecutiveCursorErrors >= MAX_CONSECUTIVE_CURSOR_ERRORS)
                {
                    break;
                }

                // Skips past the slot that failed. For example, after three good reads cursorIndex
                // is 3, and a failure moves the cursor to 4.
                cursorIndex++;

                try
                {
                    folder.moveChildCursorTo(cursorIndex);
                    // Retries without increasing processedCount, so only
                    // MAX_CONSECUTIVE_CURSOR_ERRORS bounds a run of failures.
                    continue;
                }
                catch (Exception moveEx)
                {
                    // If the cursor cannot be moved, this folder's items are abandoned, but its
                    // subfolders below are still traversed.
                    break;
                }
            }

            if (child == null)
            {
                break;
            }

            processedCount++;
            cursorIndex++;

            long descId =
                    safeDescriptorId(child);

            PSTMessage msg =
                    recoverBestMessage(child, descId);

            if (msg == null)
            {
                continue;
            }

            // Deduplication uses the id of the object returned by recoverBestMessage, not the
            // child read from the cursor.
            long msgDescId =
                    safeDescriptorId(msg);

            // Skip if already processed
            if (
                    msgDescId != -1
                            && !visitedMessageDescriptorIds.add(msgDescId)
            )
            {
                continue;
            }

            // Exceptions thrown by the filter or by the consumer itself are swallowed here, and
            // the loop moves on to the next child.
            try
            {
                String messageClass =
                        safeMessageClass(msg);

                String subject =
                        safeSubject(msg);

                if (!looksRecoverable(msg, messageClass, subject))
                {
                    continue;
                }

                consumer.accept(msg);
            }
            catch (Exception ignored)
            {
            }
        }

        try
        {
            if (folder.hasSubfolders())
            {
                Vector<PSTFolder> subFolders =
                        folder.getSubFolders();

                if (subFolders != null)
                {
                    for (PSTFolder sub : subFolders)
                    {
                        try
                        {
                            // A failure inside one subfolder does not stop its siblings. The
                            // recursion shares the visited sets with the caller.
                            traverseFolder(sub, consumer);
                        }
                        catch (Exception ignored)
                        {
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            System.out.println(
                    "Folder traversal error: "
                            + e.getMessage()
            );
        }
    }

    /**
     * Returns the reloaded object when reloading gives a message. Otherwise it keeps the cast
     * result, or returns null if neither step gives a message. Ids of 0 or -1 skip the reload.
     */
    private PSTMessage recoverBestMessage(
            PSTObject child,
            long descId
    )
    {
        PSTMessage msg = null;

        // Attempt 1 – direct cast
        try
        {
            if (child instanceof PSTMessage)
            {
                msg =
                        (PSTMessage) child;
            }
        }
        catch (Exception ignored)
        {
        }

        // Attempt 2 – descriptor reload
        if (descId > 0)
        {
            try
            {
                PSTObject reloaded =
                        PSTObject.detectAndLoadPSTObject(
                                pstFile,
                                descId
                        );

                if (reloaded instanceof PSTMessage)
                {
                    msg =
                            (PSTMessage) reloaded;
                }
            }
            catch (Exception ignored)
            {
            }
        }

        return msg;
    }

    /**
     * Accepts on the first test that passes: a known class prefix or a class containing meeting or
     * calendar, a real subject, a trimmed body over 20 characters, at least one attachment, or a
     * size over 256. For example, IPM.Note.SMIME becomes ipm.note.smime and passes at once. The
     * UNKNOWN and CORRUPTED placeholders match no class test, so those items must pass a later
     * test.
     */
    private boolean looksRecoverable(
            PSTMessage msg,
            String messageClass,
            String subject
    )
    {
        try
        {
            String cls =
                    messageClass == null
                            ? ""
                            : messageClass.trim().toLowerCase(Locale.ROOT);

            if (
                    cls.startsWith("ipm.note")
                            || cls.startsWith("ipm.task")
                            || cls.startsWith("ipm.schedule")
                            || cls.startsWith("ipm.stickynote")
                            || cls.startsWith("ipm.appointment")
                            || cls.startsWith("ipm.contact")
                            || cls.contains("meeting")
                            || cls.contains("calendar")
            )
            {
                return true;
            }

            // The placeholder from safeSubject is excluded, so items without a subject fall
            // through to the body, attachment and size tests.
            if (
                    subject != null
                            && !subject.trim().isEmpty()
                            && !"(Recovered - No Subject)".equals(subject)
            )
            {
                return true;
            }

            try
            {
                String body =
                        msg.getBody();

                if (
                        body != null
                                && body.trim().length() > 20
                )
                {
                    return true;
                }
            }
            catch (Exception ignored)
            {
            }

            try
            {
                if (msg.getNumberOfAttachments() > 0)
                {
                    return true;
                }
            }
            catch (Exception ignored)
            {
            }

            try
            {
                if (msg.getMessageSize() > 256)
                {
                    return true;
                }
            }
            catch (Exception ignored)
            {
            }

            return false;
        }
        catch (Exception ignored)
        {
            return false;
        }
    }

    /**
     * Turns a null or blank class into UNKNOWN, and a failing getter into CORRUPTED, so the caller
     * always gets a non-null string.
     */
    private String safeMessageClass(PSTMessage msg)
    {
        try
        {
            String cls =
                    msg.getMessageClass();

            return cls == null || cls.trim().isEmpty()
                    ? "UNKNOWN"
                    : cls;
        }
        catch (Exception ignored)
        {
            return "CORRUPTED";
        }
    }

    /**
     * Gives the same placeholder for a blank subject and for a getter that throws, and
     * looksRecoverable treats that placeholder as having no subject.
     */
    private String safeSubject(PSTMessage msg)
    {
        try
        {
            String subject =
                    msg.getSubject();

            return subject == null
                            || subject.trim().isEmpty()
                    ? "(Recovered - No Subject)"
                    : subject;
        }
        catch (Exception ignored)
        {
            return "(Recovered - No Subject)";
        }
    }

    /**
     * Returns -1 when the id cannot be read. Callers then skip deduplication, and
     * recoverBestMessage skips the reload.
     */
    private long safeDescriptorId(PSTObject obj)
    {
        try
        {
            return obj.getDescriptorNodeId();
        }
        catch (Exception ignored)
        {
            return -1;
        }
    }

    private long safeFolderDescriptorId(PSTFolder folder)
    {
        try
        {
            return folder.getDescriptorNodeId();
        }
        catch (Exception ignored)
        {
            return -1;
        }
    }
}
