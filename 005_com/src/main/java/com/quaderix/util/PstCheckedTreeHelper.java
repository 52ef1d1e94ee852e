/*
 * Links checkbox state to tree selection and decides which item a save should target.
 * attachSelectionSync is called once per item and installs listeners that move the selection as
 * boxes change. resolveSaveTarget later reads both the current selection and the checked path-map
 * keys to build a ResolveResult. Unlike PstCheckedRootRemovalHelper, an item counts as checked
 * here when it is either fully or partly checked.
 */
package com.quaderix.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

public final class PstCheckedTreeHelper {

    private PstCheckedTreeHelper() {
    }

    public enum ResolveType {
        NONE,
        SINGLE,
        MULTIPLE_ROOTS
    }

    /**
     * Pairs the decision with its item. The target is null for NONE and MULTIPLE_ROOTS and
     * non-null for SINGLE in every result built by this class.
     */
    public static final class ResolveResult {
        private final ResolveType type;
        private final TreeItem<String> target;

        public ResolveResult(ResolveType type, TreeItem<String> target) {
            this.type = type;
            this.target = target;
        }

        public ResolveType getType() {
            return type;
        }

        public TreeItem<String> getTarget() {
            return target;
        }
    }

    /**
     * CheckBox 상태와 Tree selection을 동기화
     * - checked / partial  -> selection 추가
     * - unchecked          -> 자신이 selection 중이면 selection 해제
     */
    public static void attachSelectionSync(TreeView<String> pstTreeView, CheckBoxTreeItem<String> item) {
        if (pstTreeView == null || item == null) {
            return;
        }

        // Both listeners defer their work with Platform.runLater, so the selection changes on the
        // JavaFX thread after the current check-state change has finished. A box that is unchecked
        // while still indeterminate keeps the item selected.
        item.selectedProperty().addListener((obs, oldVal, newVal) ->
                Platform.runLater(() -> {
                    if (newVal || item.isIndeterminate()) {
                        pstTreeView.getSelectionModel().select(item);
                    } else if (pstTreeView.getSelectionModel().getSelectedItem() == item) {
                        pstTreeView.getSelectionModel().clearSelection();
                    }
                })
        );

        // Only a change into the indeterminate state acts; leaving that state leaves the selection
        // untouched.
        item.indeterminateProperty().addListener((obs, oldVal, newVal) ->
                Platform.runLater(() -> {
                    if (newVal) {
                        pstTreeView.getSelectionModel().select(item);
                    }
                })
        );
    }

    /**
     * 저장 대상 결정
     * 우선순위:
     * 1. check된 root가 여러 개면 MULTIPLE_ROOTS
     * 2. check된 root가 1개면
     *    - 현재 selected item이 그 root 또는 하위면 selected item 사용
     *    - 아니면 checked root 사용
     * 3. check 없으면 selected item 사용
     */
    public static ResolveResult resolveSaveTarget(
            TreeView<String> pstTreeView,
            Map<TreeItem<String>, String> pstPathMap
    ) {
        if (pstTreeView == null) {
            return new ResolveResult(ResolveType.NONE, null);
        }

        TreeItem<String> selected = pstTreeView.getSelectionModel().getSelectedItem();
        // A null tree root yields an empty list; with a non-null root, the map must be non-null.
        List<TreeItem<String>> checkedRoots = getCheckedRootPstItems(pstTreeView.getRoot(), pstPathMap);

        if (checkedRoots.size() > 1) {
            return new ResolveResult(ResolveType.MULTIPLE_ROOTS, null);
        }

        if (checkedRoots.size() == 1) {
            TreeItem<String> root = checkedRoots.get(0);

            // Example: file A is checked and the selection is a folder inside A, so that folder is
            // returned. If the selection is instead inside another file B, A itself is returned.
            if (selected != null && isSameOrDescendantOf(selected, root)) {
                return new ResolveResult(ResolveType.SINGLE, selected);
            }

            return new ResolveResult(ResolveType.SINGLE, root);
        }

        if (selected != null) {
            return new ResolveResult(ResolveType.SINGLE, selected);
        }

        return new ResolveResult(ResolveType.NONE, null);
    }

    public static List<TreeItem<String>> getCheckedRootPstItems(
            TreeItem<String> root,
            Map<TreeItem<String>, String> pstPathMap
    ) {
        List<TreeItem<String>> result = new ArrayList<>();
        collectCheckedRootPstItems(root, pstPathMap, result);
        return result;
    }

    private static void collectCheckedRootPstItems(
            TreeItem<String> item,
            Map<TreeItem<String>, String> pstPathMap,
            List<TreeItem<String>> result
    ) {
        if (item == null) {
            return;
        }

        // Because partly checked items are counted, one fully checked key plus another key that is
        // only partly checked already yields MULTIPLE_ROOTS.
        if (pstPathMap.containsKey(item) && item instanceof CheckBoxTreeItem<String> checkBoxItem
                && isCheckedOrPartiallyChecked(checkBoxItem)) {
            result.add(item);
        }

        for (TreeItem<String> child : item.getChildren()) {
            collectCheckedRootPstItems(child, pstPathMap, result);
        }
    }

    private static boolean isCheckedOrPartiallyChecked(CheckBoxTreeItem<String> item) {
        if (item == null) {
            return false;
        }
        return item.isSelected() || item.isIndeterminate();
    }

    /**
     * Walks up the parent chain comparing by identity. A target equal to root counts as a match,
     * and reaching the top without meeting root gives false.
     */
    private static boolean isSameOrDescendantOf(TreeItem<String> target, TreeItem<String> root) {
        TreeItem<String> cursor = target;
        while (cursor != null) {
            if (cursor == root) {
                return true;
            }
            cursor = cursor.getParent();
        }
        return false;
    }
}
