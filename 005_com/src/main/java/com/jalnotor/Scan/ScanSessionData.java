/*
 * Serializable snapshot of a saved scan: a name, a saved time, the root nodes of the scan tree,
 * the PST paths that were loaded, and two lists of saved folder states. Java serialization of a
 * session fails with NotSerializableException if any element in these lists is not Serializable.
 */
package com.jalnotor.Scan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScanSessionData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String scanName;
    private long savedTime;
    /**
     * All lists start empty and the setters store the given reference without copying, so passing
     * null makes the matching getter return null and later edits to the passed list show here.
     */
    private List<ScanNodeData> rootNodes = new ArrayList<>();
    private List<String> loadedPstPaths = new ArrayList<>();
    
    private List<SavedFolderState> savedFolders = new ArrayList<>();
    
    private List<SavedContactFolderState> savedContactFolders = new ArrayList<>();

    public String getScanName() {
        return scanName;
    }

    public void setScanName(String scanName) {
        this.scanName = scanName;
    }

    public long getSavedTime() {
        return savedTime;
    }

    public void setSavedTime(long savedTime) {
        this.savedTime = savedTime;
    }

    public List<ScanNodeData> getRootNodes() {
        return rootNodes;
    }

    public void setRootNodes(List<ScanNodeData> rootNodes) {
        this.rootNodes = rootNodes;
    }

    public List<String> getLoadedPstPaths() {
        return loadedPstPaths;
    }

    public void setLoadedPstPaths(List<String> loadedPstPaths) {
        this.loadedPstPaths = loadedPstPaths;
    }
    
    public List<SavedFolderState> getSavedFolders() {
        return savedFolders;
    }

    public void setSavedFolders(List<SavedFolderState> savedFolders) {
        this.savedFolders = savedFolders;
    }
    
    public List<SavedContactFolderState> getSavedContactFolders() {
        return savedContactFolders;
    }

    public void setSavedContactFolders(List<SavedContactFolderState> savedContactFolders) {
        this.savedContactFolders = savedContactFolders;
    }
}
