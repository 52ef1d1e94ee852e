/*
 * Opens a PDF with Aspose's PdfPageEditor and sets the selected page size, swapped for landscape.
 * It applies alignment and zoom according to the layout mode and saves the result under the same
 * file name in MainFrame.Destinationpath. The size, the saved path and a same-size flag are left
 * in MainFrame statics.
 */
package code;

import com.aspose.pdf.PageSize;
import com.aspose.pdf.facades.PdfPageEditor;

import java.io.File;

public class pageSetter {
static public String FileName = "";
	pageSetter(String Fpath, String Fpass) {

		FileName = new File(Fpath).getName();

		PdfPageEditor editor = new PdfPageEditor();
		// "-" in any case means no password.
		if (Fpass.equalsIgnoreCase("-")) {
			editor.bindPdf(Fpath);
		} else {
			editor.bindPdf(Fpath, Fpass);
		}
		PageSize old = editor.getPageSize();
		PageSize pageSize = null;
		if (MainFrame.PotraitRad.isSelected()) {
			editor.setPageSize(asposePdfMain.getPageSize());
			pageSize = asposePdfMain.getPageSize();
		} else {
			PageSize landscape = asposePdfMain.getPageSize();
			editor.setPageSize(new PageSize(landscape.getHeight(),
					landscape.getWidth()));
			pageSize = new PageSize(landscape.getHeight(), landscape.getWidth());
		}
		MainFrame.absolutePage = pageSize;
		// Alignment and with fix page height and width
		if (MainFrame.caRad.isSelected()) {
			editor.setVerticalAlignmentType((MainFrame.comboBox_10
					.getSelectedIndex() + 1));
			editor.setHorizontalAlignment((MainFrame.comboBox_9
					.getSelectedIndex() + 1));
			editor.setZoom(Float.parseFloat(MainFrame.comboBox_11
					.getSelectedItem().toString()));
		} else if (MainFrame.AutoMaticRad.isSelected()) {
			// Sizes match after rounding to whole points; on a match only samePage is set,
			// otherwise the zoom is the old aspect ratio, e.g. 595/842 ≈ 0.707.
			if (Math.round(old.getWidth()) == Math.round(pageSize.getWidth()) && Math.round(old.getHeight()) == Math.round(pageSize.getHeight())) {
				MainFrame.samePage = true;
			} else {
				editor.setVerticalAlignmentType(2);
				editor.setHorizontalAlignment(2);
				editor.setZoom(old.getWidth() / old.getHeight());
			}

		} else {
			if (Math.round(old.getWidth()) == Math.round(pageSize.getWidth()) && Math.round(old.getHeight()) == Math.round(pageSize.getHeight())) {
				MainFrame.samePage = true;
			} else {
				editor.setZoom(old.getWidth() / old.getHeight());
			}

		}
		editor.save(MainFrame.Destinationpath + File.separator + FileName);
		editor.close();
		MainFrame.filePathEditor = MainFrame.Destinationpath + File.separator
				+ FileName;
	}

}
