/*
 * Builds a modal, fixed-size About dialog from absolutely positioned Swing components, showing
 * edition, version and the licensee text passed in, plus clickable labels and buttons that hand
 * web links and a mail address to the desktop's browser or mail client. Text constants, links and
 * the header colour are read from static fields of AllData, while icons and button styling come
 * from UtilityClass. The constructor casts its parent to MainFrame, so any other JFrame makes
 * construction throw ClassCastException. In every click handler, URI syntax and I/O failures are
 * printed to standard error and the dialog stays open.
 */
package Activation;

import code.MainFrame;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

@SuppressWarnings("serial")
public class AboutDialog extends JDialog {
	private final JPanel contentPanel = new JPanel();
	String labeltext;
	MainFrame mf;
	String aboutTitle;

	/**
	 * Create the dialog.
	 */
	public AboutDialog(JFrame parent,String labeltext) {
		// Passing true makes the dialog modal, so a caller's setVisible(true) blocks input to the
		// parent until this dialog is disposed.
		super(parent, true);
		getContentPane().setBackground(new Color(255, 255, 255));
		// The cast runs before any component is built, so a non-MainFrame parent fails here with
		// ClassCastException.
		mf=(MainFrame)parent;
		this.labeltext=labeltext;
		setTitle(AllData.messageboxtitle);
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/32x32.png")));
		setResizable(false);
		// The 283 by 343 window cannot be resized, and with the null layouts below every child
		// uses absolute pixel bounds, so moving any component means editing these coordinates by
		// hand.
		setBounds(100, 100, 283, 343);
		getContentPane().setLayout(null);
		contentPanel.setBackground(new Color(255, 255, 255));
		contentPanel.setBounds(0, 0, 267, 301);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel);
		contentPanel.setLayout(null);
		JPanel panel = new JPanel();
		panel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		panel.setBackground(new Color(255, 255, 255));
		// The section headers use x 0 and width 247 so that they span this inner panel edge to
		// edge.
		panel.setBounds(10, 11, 247, 226);
		contentPanel.add(panel);
		panel.setLayout(null);
		{
			
			JLabel lblNewLabel_2 = new JLabel("Edition:              Standard ");
			lblNewLabel_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			lblNewLabel_2.setIcon(UtilityClass.arrowIcon);
			lblNewLabel_2.setBounds(10, 25, 176, 24);
			panel.add(lblNewLabel_2);
		}
		{
			JLabel lblVersionStandard = new JLabel("");
			lblVersionStandard.setText("Version                 "+AllData.version);
			lblVersionStandard.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			lblVersionStandard.setIcon(UtilityClass.arrowIcon);
			lblVersionStandard.setBounds(10, 50, 183, 24);
			panel.add(lblVersionStandard);
		}
		{
			// The licensee text is concatenated as given; a null argument is shown as the word
			// null.
			JLabel lblLicencseStandard = new JLabel("Licensed To:      "+labeltext);
			lblLicencseStandard.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			lblLicencseStandard.setIcon(UtilityClass.arrowIcon);
			lblLicencseStandard.setBounds(10, 75, 203, 21);
			panel.add(lblLicencseStandard);
		}
		JLabel websitelink = new JLabel("");
		websitelink.setBounds(10, 140, 163, 20);
		panel.add(websitelink);
		websitelink.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		websitelink.setIcon(UtilityClass.arrowIcon);
		websitelink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
		
				try {
					// Only URISyntaxException and IOException are caught here, so a malformed
					// AllData.websiteurl just prints a stack trace.
					Desktop.getDesktop().browse(new URI(AllData.websiteurl));
				} catch (URISyntaxException | IOException e1) {
					e1.printStackTrace();
				}
			
			}
		});
		websitelink.setForeground(new Color(0, 0, 205));
		websitelink.setText("Home");
		websitelink.setCursor(new Cursor(Cursor.HAND_CURSOR));
		{
			JLabel lblSupportInformation = new JLabel("Support Information");
			lblSupportInformation.setForeground(new Color(255, 255, 255));
			// At y 107 this header sits between the licence row, which ends at y 96, and the link
			// rows starting at y 140.
			lblSupportInformation.setBounds(0, 107, 247, 18);
			panel.add(lblSupportInformation);
			lblSupportInformation.setFont(new Font("Helvetica", 0, 12));
			lblSupportInformation.setOpaque(true);
			lblSupportInformation.setBackground(AllData.frcolor);
			lblSupportInformation.setHorizontalAlignment(JLabel.CENTER);

		}

		JLabel supportlink = new JLabel("");
		supportlink.setBounds(10, 165, 164, 16);
		panel.add(supportlink);
		supportlink.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		supportlink.setIcon(UtilityClass.arrowIcon);
		supportlink.setForeground(new Color(0, 0, 205));
		supportlink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
		
				try {
					Desktop.getDesktop().browse(new URI(AllData.helpuri));
				} catch (URISyntaxException | IOException e1) {
					e1.printStackTrace();
				}
			
			}
		});
		supportlink.setText("Live Chat");
		supportlink.setCursor(new Cursor(Cursor.HAND_CURSOR));
		{
			supportlink.setCursor(new Cursor(Cursor.HAND_CURSOR));

		}
		JLabel saleslink = new JLabel(AllData.salemailid);
		saleslink.setBounds(10, 190, 237, 15);
		panel.add(saleslink);
		saleslink.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e) {
				try {
					// The address is read back from the label's own text, which is
					// AllData.salemailid as it was when the dialog was built.
					String email = saleslink.getText();
					// Prefixing mailto: forms the URI, so an address containing characters illegal
					// in a URI, such as a space, raises URISyntaxException, which is printed only.
					Desktop.getDesktop().mail(new URI("mailto:"+email));
				} catch (URISyntaxException | IOException ex) {
					ex.printStackTrace();
				}
			}
		});
		saleslink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        saleslink.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        saleslink.setIcon(UtilityClass.arrowIcon);
        saleslink.setForeground(new Color(0, 0, 205));
		
		{
			JLabel lblProductInformation = new JLabel("Product Information");
			lblProductInformation.setForeground(new Color(255, 255, 255));
			// Although this header is added last, it is drawn at the top of the panel, because
			// with a null layout the order of adding changes only z-order, not position.
			lblProductInformation.setBounds(0, 0, 247, 18);
			lblProductInformation.setFont(new Font("Helvetica", 0, 12));
			lblProductInformation.setOpaque(true);
			lblProductInformation.setBackground(AllData.frcolor);
			lblProductInformation.setHorizontalAlignment(JLabel.CENTER);
			panel.add(lblProductInformation);
		}
		{
			JButton userlicButton = new JButton("View User Licence");
			userlicButton.setBounds(20, 248, 120, 27);
			UtilityClass.applyStyledButtonProperties(userlicButton);
			contentPanel.add(userlicButton);
			userlicButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						Desktop.getDesktop().browse(new URI(AllData.eulaLink));
					} catch (URISyntaxException | IOException e1) {
						e1.printStackTrace();
					}
				}
			});
		}
		{
			JLabel lblNewLabel_4 = new JLabel(AllData.copyRightName);
			lblNewLabel_4.setForeground(Color.WHITE);
			lblNewLabel_4.setFont(new Font("Helvetica", Font.PLAIN, 12));
			lblNewLabel_4.setOpaque(true);
			lblNewLabel_4.setHorizontalAlignment(SwingConstants.CENTER);
			lblNewLabel_4.setBackground(AllData.frcolor);
			lblNewLabel_4.setBounds(0, 281, 267, 18);
			contentPanel.add(lblNewLabel_4);

		}
		{
			JButton CLosebtnAbt = new JButton("Close");
			CLosebtnAbt.setBounds(147, 248, 102, 27);
			UtilityClass.applyStyledButtonProperties(CLosebtnAbt);
			contentPanel.add(CLosebtnAbt);
			CLosebtnAbt.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// dispose releases the window and returns control to the caller that was
					// blocked by the modal dialog.
					dispose();
				}
			});
		}
	}

}
