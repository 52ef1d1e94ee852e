package com.aspose.pdf.facades;

import org.apache.pdfbox.pdmodel.encryption.AccessPermission;

/** Stand-in for Aspose.PDF's DocumentPrivilege: what an encrypted document lets a user do. */
public class DocumentPrivilege {
	private final boolean print;

	private DocumentPrivilege(boolean print) {
		this.print = print;
	}

	/** Printing only. */
	public static DocumentPrivilege getPrint() {
		return new DocumentPrivilege(true);
	}

	AccessPermission toAccessPermission() {
		AccessPermission permission = new AccessPermission(0);
		permission.setCanPrint(print);
		return permission;
	}
}
