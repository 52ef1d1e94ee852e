/*
 * Callback that returns the contacts belonging to a selected tree node.
 */
package com.jalnotor.save;

import com.quaderix.model.ContactModel;

import javafx.collections.ObservableList;
import javafx.scene.control.TreeItem;

@FunctionalInterface
public interface TreeContactResolver {

	ObservableList<ContactModel> resolve(
			TreeItem<String> selectedItem
	);
}
