package com.jalnotor.ui;

import javafx.scene.control.TreeItem;
import javafx.scene.control.cell.CheckBoxTreeCell;
import javafx.scene.paint.Color;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

/**
 * Checkbox tree cell that draws dotted connector lines between parent and child rows.
 */
public class StellarTreeCell<T> extends CheckBoxTreeCell<T> {
    private final Path linesPath = new Path();

    public StellarTreeCell() {
        linesPath.setStroke(Color.rgb(170, 170, 170));
        linesPath.setStrokeWidth(1.0);
        linesPath.getStrokeDashArray().addAll(2.0, 2.0); // Dotted lines
        // Unmanaged, so the lines never change the cell's size.
        linesPath.setManaged(false);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        
        if (isEmpty() || getTreeItem() == null) {
            getChildren().remove(linesPath);
            return;
        }

        if (!getChildren().contains(linesPath)) {
            // Index 0 puts the lines behind the checkbox, arrow and text.
            getChildren().add(0, linesPath);
        }

        // Cells are reused for different items, so the path is rebuilt on every layout.
        linesPath.getElements().clear();

        TreeItem<T> item = getTreeItem();
        if (item.getParent() == null) {
            return; // Root element shouldn't have lines
        }

        double indent = 10.0; // Horizontal step per tree level
        double startX = 18.0; // Initial generic offset for level 0
        if (getTreeView() != null && !getTreeView().isShowRoot()) {
            startX -= indent; // Adjust if root items are hidden
        }
        
        double halfHeight = getHeight() / 2.0;
        TreeItem<T> current = item;
        int currentLevel = getLevel(item);

        // Walk up to draw vertical connecting lines from parent levels
        while (current != null && current.getParent() != null) {
            TreeItem<T> parent = current.getParent();
            // indexOf walks the sibling list, so cost grows with sibling count at each ancestor.
            boolean isLastChild = parent.getChildren().indexOf(current) == parent.getChildren().size() - 1;
            // For example, startX 18, indent 10 and level 3 give x 38.
            double lineX = startX + (currentLevel - 1) * indent;

            if (current == item) {
                // The current item's stub
                boolean isLeaf = item.isLeaf();
                linesPath.getElements().add(new MoveTo(lineX, 0));
                // Where our own horizontal line connects
                linesPath.getElements().add(new LineTo(lineX, isLeaf ? halfHeight : halfHeight - 6));
                
                // Horizontal separation line
                double hStartX = isLeaf ? lineX : lineX + 6; // If it has children, the expand arrow overlaps
                linesPath.getElements().add(new MoveTo(hStartX, halfHeight));
                linesPath.getElements().add(new LineTo(lineX + 12, halfHeight));

                // Continue down towards the next sibling
                if (!isLastChild) {
                    linesPath.getElements().add(new MoveTo(lineX, isLeaf ? halfHeight : halfHeight + 6));
                    linesPath.getElements().add(new LineTo(lineX, getHeight()));
                }
            } else {
                // Background vertical lines for ancestors (only if those ancestors are NOT the end of their lists)
                if (!isLastChild) {
                    linesPath.getElements().add(new MoveTo(lineX, 0));
                    linesPath.getElements().add(new LineTo(lineX, getHeight()));
                }
            }

            current = parent;
            currentLevel--;
        }
    }

    /**
     * Counts parent steps: the root is 0 and its children are 1.
     */
    private int getLevel(TreeItem<?> item) {
        int level = 0;
        TreeItem<?> current = item;
        while (current != null) {
            level++;
            current = current.getParent();
        }
        return level - 1;
    }
}
