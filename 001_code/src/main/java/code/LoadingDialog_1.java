/*
 * Modal, undecorated progress dialog with a fixed waiting message, an animated image and a stop
 * button. The stop button asks for confirmation. On yes, it sets Main_Frame.tablestop to true and
 * hides itself. Nothing here disposes the dialog, so the code that opens it must close it.
 */
package code;

import Activation.AboutDialog;
import Activation.All_Data;
import Activation.Starting_Frame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/** Dialog showing scanning progress, with a button to stop the scan. */

public class LoadingDialog_1 extends JDialog {
	/**
	 * Starts empty; because the field is package-visible, other classes in this package can set
	 * its text.
	 */
	JLabel label_1;
	JLabel lblNewLabel;
	JButton btnNewButton;

	private static final long serialVersionUID = 1L;
	Main_Frame main;
	private final JPanel contentPanel = new JPanel();
	/**
	 * The modal argument is not read: the super call always makes the dialog modal, so
	 * setVisible(true) does not return until the dialog is closed.
	 */
	public LoadingDialog_1(JFrame parent,boolean modal) {
		super(parent, true);
		// The parent must be a Main_Frame or this cast throws ClassCastException.
		main = (Main_Frame)parent;

		setIconImage(Toolkit.getDefaultToolkit().getImage(AboutDialog.class.getResource("/128x128.png")));
		setUndecorated(true);
		setResizable(false);
		setBounds(100, 100, 473, 134);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBackground(Color.WHITE);
		contentPanel.setBorder(new EtchedBorder(EtchedBorder.RAISED, SystemColor.textHighlight, null));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		{
			lblNewLabel = new JLabel("Please Wait Scanning is in  Progress .....");
			lblNewLabel.setFont(new Font("Trebuchet MS", Font.BOLD, 11));
			lblNewLabel.setBounds(10, 11, 295, 14);
			contentPanel.add(lblNewLabel);
			JLabel label = new JLabel("");
			label.setBackground(new Color(135, 206, 235));
			label.setBounds(345, 22, 118, 88);
			label.setIcon(new ImageIcon(Main_Frame.class.getResource("/act.gif")));
			label.setVisible(true);
			contentPanel.add(label);
			
			label_1 = new JLabel("");
			label_1.setBounds(10, 38, 295, 26);
			contentPanel.add(label_1);
		}

			btnNewButton = new JButton("");
			btnNewButton.setToolTipText("Click here to Stop the Process");
			btnNewButton.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent arg0) {
					btnNewButton.setIcon(new ImageIcon(Main_Frame.class.getResource("/stop-hvr-btn.png")));
					

				}

				@Override
				public void mouseExited(MouseEvent e) {
					btnNewButton.setIcon(new ImageIcon(Main_Frame.class.getResource("/stop-btn.png")));
					

				}
			});
			btnNewButton.setIcon(new ImageIcon(Main_Frame.class.getResource("/stop-btn.png")));
			// The built-in rollover is off, and the mouse listener above swaps the stop images by
			// hand.
			btnNewButton.setRolloverEnabled(false);
			btnNewButton.setRequestFocusEnabled(false);
			btnNewButton.setOpaque(false);
			btnNewButton.setFocusable(false);
			btnNewButton.setFocusTraversalKeysEnabled(false);
			btnNewButton.setFocusPainted(false);
			btnNewButton.setDefaultCapable(false);
			btnNewButton.setContentAreaFilled(false);
			btnNewButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// With a null parent, the confirmation box is centered on the screen rather
					// than over this dialog.
					int result = JOptionPane.showConfirmDialog(null,
							"Do you want to stop the Scanning?", All_Data.messageboxtitle,
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, new ImageIcon(Starting_Frame.class.getResource("/32x32.png")));

					if (result == JOptionPane.YES_OPTION) {
						// Only the flag is set here; stopping is left to the code that reads
						// Main_Frame.tablestop. Hiding the button keeps the request from being
						// made twice.
						Main_Frame.tablestop = true;
						btnNewButton.setVisible(false);
					}
				}
				});
			btnNewButton.setBounds(32, 83, 121, 43);
			contentPanel.add(btnNewButton);

	}
}
