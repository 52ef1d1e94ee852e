package com.aspose.email;

import com.aspose.email.system.collections.generic.IGenericEnumerable;
import com.pff.PSTFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Aspose.Email's FolderInfo (not served by any registry): one folder of an open
 * PersonalStorage, read through java-libpst's PSTFolder; or, in a store made by
 * PersonalStorage.create (the PST writer stand-in), a folder path that messages are added under.
 */
public class FolderInfo {

    private final PSTFolder folder;
    private final PersonalStorage writer;
    private final String path;

    FolderInfo(PSTFolder folder) {
        this.folder = folder;
        this.writer = null;
        this.path = null;
    }

    FolderInfo(PersonalStorage writer, String path) {
        this.folder = null;
        this.writer = writer;
        this.path = path;
    }

    /**
     * In a created store: the subfolder of that name (folders exist as the paths of their
     * messages, so adding one that exists gives the same folder).
     */
    public FolderInfo addSubFolder(String name) {
        if (writer == null) {
            throw new UnsupportedOperationException("The store is open for reading only.");
        }
        return new FolderInfo(writer, path.isEmpty() ? name : path + "\\" + name);
    }

    public void addMessage(MapiMessage message) {
        if (writer == null) {
            throw new UnsupportedOperationException("The store is open for reading only.");
        }
        writer.append(path, message);
    }

    public String getDisplayName() {
        return folder.getDisplayName();
    }

    public String getContainerClass() {
        return folder.getContainerClass();
    }

    public String getEntryIdString() {
        return String.valueOf(folder.getDescriptorNodeId());
    }

    /**
     * A folder whose subfolder flag is clear has none; libpst is not asked for its hierarchy
     * table, which search folders lack.
     */
    public FolderInfoCollection getSubFolders() {
        List<FolderInfo> result = new ArrayList<>();
        if (folder.hasSubfolders()) {
            try {
                for (PSTFolder sub : folder.getSubFolders()) {
                    result.add(new FolderInfo(sub));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        return new FolderInfoCollection(result);
    }

    /**
     * Lists the folder's contents table when iteration starts; messages are loaded only by
     * PersonalStorage.extractMessage.
     */
    public IGenericEnumerable<MessageInfo> enumerateMessages() {
        return () -> {
            List<MessageInfo> infos = new ArrayList<>();
            try {
                for (Integer id : folder.getChildDescriptorNodes()) {
                    infos.add(new MessageInfo(String.valueOf(id)));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
            return infos.iterator();
        };
    }
}
