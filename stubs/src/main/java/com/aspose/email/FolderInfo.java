package com.aspose.email;

import com.aspose.email.system.collections.generic.IGenericEnumerable;
import com.pff.PSTFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Aspose.Email's FolderInfo (not served by any registry): one folder of an open
 * PersonalStorage, read through java-libpst's PSTFolder.
 */
public class FolderInfo {

    private final PSTFolder folder;

    FolderInfo(PSTFolder folder) {
        this.folder = folder;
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
