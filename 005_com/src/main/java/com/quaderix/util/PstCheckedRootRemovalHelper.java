/*
 * Finds tree items that are path-map keys and fully checked, then detaches each from its parent
 * after an optional callback. Detection walks the whole tree depth-first from the root, visiting
 * parents before children, so an ancestor is always handled before any checked item nested under
 * it.
 */
package com.quaderix.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

public final class PstCheckedRootRemovalHelper {

    private PstCheckedRootRemovalHelper() {
    }

    public static List<TreeItem<String>> getCheckedRootPstItems(
            TreeView<String> pstTreeView,
            Map<TreeItem<String>, String> pstPathMap
    ) {
        List<TreeItem<String>> result = new ArrayList<>();

        if (pstTreeView == null || pstTreeView.getRoot() == null) {
            return result;
        }

        collect(pstTreeView.getRoot(), pstPathMap, result);
        return result;
    }

    private static void collect(
            TreeItem<String> item,
            Map<TreeItem<String>, String> pstPathMap,
            List<TreeItem<String>> result
    ) {
        if (item == null) {
            return;
        }

        // Only a fully checked box counts, so a partly checked (indeterminate) item is skipped.
        // The map must be non-null whenever the tree has a root.
        if (pstPathMap.containsKey(item) && item instanceof CheckBoxTreeItem<String> cb && cb.isSelected()) {
            result.add(item);
        }

        for (TreeItem<String> child : item.getChildren()) {
            collect(child, pstPathMap, result);
        }
    }

    public static int removeCheckedRootPstItems(
            TreeView<String> pstTreeView,
            Map<TreeItem<String>, String> pstPathMap,
            Consumer<TreeItem<String>> beforeRemoveCallback
    ) {
        List<TreeItem<String>> checkedRoots =
                getCheckedRootPstItems(pstTreeView, pstPathMap);

        if (checkedRoots.isEmpty()) {
            return 0;
        }

        // The callback sees each item while it is still attached, so it can still read the item's
        // parent and position.
        for (TreeItem<String> rootItem : checkedRoots) {
            if (beforeRemoveCallback != null) {
                beforeRemoveCallback.accept(rootItem);
            }

            TreeItem<String> parent = rootItem.getParent();
            if (parent != null) {
                parent.getChildren().remove(rootItem);
            }
        }

        // The returned count includes checked items that have no parent, such as the tree root,
        // which are counted but never detached.
        return checkedRoots.size();
    }
}
