/*
 * An undecorated, borderless dialog that is shown while a scan runs: a bold wait message, an
 * animated image, an empty label and an image-only stop button. The stop button asks the user to
 * confirm; on Yes it sets the static flag MainFrame.tablestop to true and hides itself. That flag
 * is the only state this dialog shares with MainFrame, and the running scan is expected to poll
 * it.
 */
package code;

import Activation.AboutDialog;
import Activation.AllData;
import Activation.StartingFrame;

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
import javax.swing.JRootPane;
import javax.swing.border.LineBorder;

public class LoadingDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	JFrame mf;
	JLabel label_1;
	JLabel lblNewLabel;
	JButton btnNewButton;

	/**
	 * Create the dialog.
	 */
	public LoadingDialog(JFrame frame) {
		super(frame);
		// Keeps the owner frame that was also passed to super as the dialog's parent.
		mf = frame;
		setIconImage(Toolkit.getDefaultToolkit().getImage(AboutDialog.class.getResource("/128x128.png")));
		setBounds(100, 100, 473, 134);
		// setUndecorated must run before the dialog becomes displayable, or Swing throws
		// IllegalComponentStateException, so it stays in the constructor ahead of any pack or
		// show.
		setUndecorated(true);
		getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setForeground(Color.BLACK);
		contentPanel.setBackground(SystemColor.text);
		contentPanel.setBorder(new LineBorder(new Color(51, 153, 255)));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With no layout manager, each setBounds below gives absolute pixel positions inside the
		// 473 by 134 window.
		contentPanel.setLayout(null);
		{
			lblNewLabel = new JLabel("Please Wait Scanning is in  Progress .....");
			lblNewLabel.setFont(new Font("Trebuchet MS", Font.BOLD, 11));
			lblNewLabel.setBounds(10, 11, 295, 14);
			contentPanel.add(lblNewLabel);
			{
				JLabel label = new JLabel("");
				label.setBackground(new Color(135, 206, 235));
				// The image spans x 345 to 463, which leaves 10 pixels before the 473-pixel right
				// edge.
				label.setBounds(345, 22, 118, 88);
				label.setIcon(new ImageIcon(MainFrame.class.getResource("/act.gif")));
				label.setVisible(true);
				contentPanel.add(label);
			}
			{
				// Starts with empty text and sits just under the wait message.
				label_1 = new JLabel("");
				label_1.setBounds(10, 38, 295, 26);
				contentPanel.add(label_1);
			}
			btnNewButton = new JButton("");
			btnNewButton.setToolTipText("Click here to Stop the Process");
			//Hover image
			btnNewButton.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent arg0) {
					btnNewButton.setIcon(new ImageIcon(MainFrame.class.getResource("/stop-hvr-btn.png")));
				}
				// Non-Hover image
				@Override
				public void mouseExited(MouseEvent e) {
					btnNewButton.setIcon(new ImageIcon(MainFrame.class.getResource("/stop-btn.png")));
				}
			});
			btnNewButton.setIcon(new ImageIcon(MainFrame.class.getResource("/stop-btn.png")));
			// Built-in rollover is off, so the MouseAdapter above alone swaps between the normal
			// and hover stop images.
			btnNewButton.setRolloverEnabled(false);
			btnNewButton.setRequestFocusEnabled(false);//prevent focus capture
			btnNewButton.setOpaque(false);
			btnNewButton.setFocusable(false);//prevent focus capture
			btnNewButton.setFocusTraversalKeysEnabled(false);//prevent focus capture
			btnNewButton.setFocusPainted(false);//prevent focus capture
			btnNewButton.setDefaultCapable(false);//prevent focus capture
			btnNewButton.setContentAreaFilled(false);
			btnNewButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The scan is told to stop only when the user answers Yes; No or closing the
					// prompt lets it go on.
					// A null parent centres the prompt on the screen, not over this dialog.
					int result = JOptionPane.showConfirmDialog(null,
							"Do you want to stop the Scanning?", AllData.messageboxtitle,
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
							new ImageIcon(StartingFrame.class.getResource("/32x32.png")));
					// Only YES_OPTION is handled, so NO_OPTION and CLOSED_OPTION (-1) do nothing.
					switch (result) {
					case JOptionPane.YES_OPTION:
						MainFrame.tablestop = true;
						// Once stop is requested the button is hidden, so the prompt cannot be
						// raised again.
						btnNewButton.setVisible(false);
						break;
					}

				}
			});
			// The button covers y 83 to 126, inside the 134-pixel height.
			btnNewButton.setBounds(32, 83, 121, 43);
			contentPanel.add(btnNewButton);
		}
	}

}
