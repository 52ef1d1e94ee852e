/*
 * Callback that returns the emails belonging to a selected tree node.
 */
package com.jalnotor.save;

import com.quaderix.model.EmailModel;

import javafx.collections.ObservableList;
import javafx.scene.control.TreeItem;

@FunctionalInterface
public interface TreeEmailResolver {

	ObservableList<EmailModel> resolve(
			TreeItem<String> selectedItem
	);
}
