/*
 * Serializable tree node recording a scanned item's label, kind, source PST path, icon text and a
 * path string, with nested children so a whole scan tree can be persisted; the getters and setters
 * hold no logic.
 */
package com.jalnotor.Scan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScanNodeData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String text;
    private String nodeType;
    private String pstPath;
    private String iconText;
    private String nodePath;

    /**
     * Starts empty, so getChildren returns null only after setChildren was given null; the list is
     * returned and stored by reference, so callers edit it in place.
     */
    private List<ScanNodeData> children = new ArrayList<>();

    public ScanNodeData() {}

    public ScanNodeData(String text, String nodeType, String pstPath, String iconText, String nodePath) {
        this.text = text;
        this.nodeType = nodeType;
        this.pstPath = pstPath;
        this.iconText = iconText;
        this.nodePath = nodePath;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getPstPath() {
        return pstPath;
    }

    public void setPstPath(String pstPath) {
        this.pstPath = pstPath;
    }

    public String getIconText() {
        return iconText;
    }

    public void setIconText(String iconText) {
        this.iconText = iconText;
    }

    public String getNodePath() {
        return nodePath;
    }

    public void setNodePath(String nodePath) {
        this.nodePath = nodePath;
    }

    public List<ScanNodeData> getChildren() {
        return children;
    }

    public void setChildren(List<ScanNodeData> children) {
        this.children = children;
    }
}
