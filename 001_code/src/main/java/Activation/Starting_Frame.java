package Activation;

import code.Main_Frame;

import javax.swing.SwingUtilities;

/**
 * The start of the PDF manager and its licence gate: the same gate as the Bates tool's
 * StartingFrame, on this product's All_Data (title, ToolUri, buyurl, Lictype). Continue Demo opens
 * Main_Frame with demo on; only the activation server's acceptance turns it off.
 */
@SuppressWarnings("serial")
public class Starting_Frame extends StartingFrame {

	public Starting_Frame() {
		super(All_Data.messageboxtitle, All_Data.ToolUri, All_Data.buyurl, All_Data.Lictype,
				"Demo version: every second page of each merged PDF is left blank, and every page carries a watermark.");
	}

	@Override
	protected void openMain(boolean demo, String licensee) {
		Main_Frame.demo = demo;
		new Main_Frame().setVisible(true);
		dispose();
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> start(new Starting_Frame()));
	}
}
