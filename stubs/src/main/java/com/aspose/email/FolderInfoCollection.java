package com.aspose.email;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Aspose.Email's FolderInfoCollection (not served by any registry): the subfolders
 * of a FolderInfo.
 */
public class FolderInfoCollection implements Iterable<FolderInfo> {

    private final List<FolderInfo> folders;

    FolderInfoCollection(List<FolderInfo> folders) {
        this.folders = folders;
    }

    public int size() {
        return folders.size();
    }

    @Override
    public Iterator<FolderInfo> iterator() {
        return folders.iterator();
    }
}
