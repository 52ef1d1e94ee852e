/*
 * Immutable, serializable triple of node type, PST path and node path, fixed in the constructor
 * and only readable afterward.
 */
package com.jalnotor.Scan;

import java.io.Serializable;

public class TreeNodeMeta implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null values are kept as given.
     */
    private final String nodeType;
    private final String pstPath;
    private final String nodePath;

    public TreeNodeMeta(String nodeType, String pstPath, String nodePath) {
        this.nodeType = nodeType;
        this.pstPath = pstPath;
        this.nodePath = nodePath;
    }

    public String getNodeType() {
        return nodeType;
    }

    public String getPstPath() {
        return pstPath;
    }

    public String getNodePath() {
        return nodePath;
    }
}
