package com.aspose.imaging.internal.layertransform;

/**
 * Stand-in for the imaging library's layer hierarchy, written from the calls in 003_com: the
 * groups of layers of a document, numbered from 1 in the order given; 0 means no group.
 */
public class LayerHierarchy {
    private final Layer[][] groups;

    public LayerHierarchy(Layer[]... groups) {
        this.groups = groups;
    }

    public short getGroupId(Layer layer) {
        for (int i = 0; i < groups.length; i++) {
            for (Layer member : groups[i]) {
                if (member == layer) {
                    return (short) (i + 1);
                }
            }
        }
        return 0;
    }

    public Layer[] getGroupLayers(short groupId) {
        return groups[groupId - 1].clone();
    }
}
