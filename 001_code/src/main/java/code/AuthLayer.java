/*
 * Modal, undecorated dialog that edits six PDF metadata values kept in static fields of
 * Main_Frame: author, title, subject, keywords, creation date and modification date. The
 * constructor builds every control with absolute bounds and fills each one from the current
 * Main_Frame value, so reopening the dialog shows what was last saved. The two date choosers limit
 * each other, and opening a calendar recomputes its allowed range from the other chooser's current
 * date. Pressing the OK button copies all six values back into Main_Frame and disposes the dialog.
 * Nothing is written before that.
 */
package code;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

public class AuthLayer extends  JDialog{
	
	/**
	 * Chooser for the creation date; its upper limit depends on the modification date chooser
	 * below.
	 */
	JDateChooser dateChooser;
	/**
	 * Chooser for the modification date; its lower limit is the creation date at midnight and its
	 * upper limit is the end of today.
	 */
	JDateChooser dateChooser_1;
	private static final long serialVersionUID = 1L;
	Main_Frame mf;
	private final JPanel contentPanel = new JPanel();
	JLabel label;
	private String fileoption;
	private JPanel home;
	private boolean authDone ;
	private JPanel panel;
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private JButton btnNewButton;
	private JTextField textField;
	private JTextField textField_1;
	private JTextField textField_2;
	private JTextField textField_3;
	
	/**
	 * Text action bound to Ctrl+S that selects the whole content of the text component that has or
	 * last had focus, then gives that component focus again.
	 */
	static class SelectAll extends TextAction {

	    /** Creates a new SelectAll. */
	    public SelectAll() {
	      super("Select All");
	      putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("control S"));
	    }

	    /** Selects all text in the focused component and focuses it. */
	    @Override
	    public void actionPerformed(ActionEvent e) {
	      JTextComponent component = getFocusedComponent();
	      component.selectAll();
	      component.requestFocusInWindow();
	    }
	  }
	/**
	 * Create the dialog.
	 */
	
	public AuthLayer(JFrame parent) {
		
		// Modal: the caller's call that shows this dialog does not return until the OK button
		// disposes it.
		super(parent,true);
		System.out.println("Auth Layer");
			// The parent must be a Main_Frame; any other JFrame makes this cast throw
			// ClassCastException.
			mf=(Main_Frame)parent;
			
			this.fileoption="option";
			System.out.println(this.fileoption);
		// Without decorations there is no title bar or close box, so the OK button is the only
		// control built here that closes the dialog.
		setUndecorated(true);
		setResizable(false);
		setBounds(100, 100, 401, 304);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBackground(Color.WHITE);
		contentPanel.setBorder(new EtchedBorder(EtchedBorder.RAISED, SystemColor.textHighlight, null));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout, every child is placed only by its own setBounds values.
		contentPanel.setLayout(null);
		{
			panel = new JPanel();
			panel.setBackground(Color.WHITE);
			panel.setBorder(new EtchedBorder(EtchedBorder.RAISED, Color.LIGHT_GRAY, null));
			panel.setBounds(10, 271, 534, 38);
			// Added without a constraint, BorderLayout puts this panel in the center slot in place
			// of contentPanel, so the layout sizes it to the dialog and the bounds set just above
			// do not hold. The fields inside keep their absolute bounds because this panel's
			// layout is null.
			getContentPane().add(panel);
			panel.setLayout(null);
			{
				label = new JLabel("");
				label.setBounds(263, 213, 42, 29);
				panel.add(label);
				
				{
					JLabel lblNewLabel = new JLabel("Edit PDF Metadata");
					lblNewLabel.setBounds(0, 0, 401, 29);
					lblNewLabel.setForeground(Color.BLACK);
					lblNewLabel.setFont(new Font("Tahoma", Font.BOLD, 15));
					panel.add(lblNewLabel);
				}
				
				// The OK button is drawn only by its icons: borders, content fill and focus
				// painting are turned off so the PNG images are all that shows.
				btnNewButton = new JButton();
				btnNewButton.setBorderPainted(false);
				btnNewButton.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseEntered(MouseEvent event) {
						// The hover image is swapped in by hand on enter and back on exit, because
						// the built-in rollover is switched off below.
						btnNewButton.setIcon(new ImageIcon(Main_Frame.class.getResource("/ok-hvr-btn.png")));
					
					}


					@Override
					public void mouseExited(MouseEvent e) {
						btnNewButton.setIcon(new ImageIcon(Main_Frame.class.getResource("/ok-btn.png")));
					}
					
				});
				btnNewButton.setIcon(new ImageIcon(Main_Frame.class.getResource("/ok-btn.png")));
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
						// Values are copied as they stand, so an empty text field stores an empty
						// string and a chooser with no date stores null. PdfMerger replaces such
						// blank values with its defaults.
						Main_Frame.Author = textField.getText();
						Main_Frame.CreationDate = dateChooser.getDate();
						Main_Frame.Keywords = textField_3.getText();
						Main_Frame.setModDate = dateChooser_1.getDate();
						Main_Frame.Subject = textField_2.getText();
						Main_Frame.Title = textField_1.getText();
						// Disposing ends the caller's modal wait, after which the updated
						// Main_Frame fields can be read.
						dispose();

					}
				});
				btnNewButton.setBounds(107, 253, 182, 33);
				panel.add(btnNewButton);
				
				JLabel lblNewLabel_1 = new JLabel("Author");
				lblNewLabel_1.setBounds(23, 59, 137, 21);
				panel.add(lblNewLabel_1);
				
				textField = new JTextField();
				// Each field starts with the stored Main_Frame value; a null value leaves the
				// field empty.
				textField.setText(Main_Frame.Author);
				textField.setBounds(170, 59, 143, 20);
				panel.add(textField);
				textField.setColumns(10);
				
				JLabel lblNewLabel_1_1 = new JLabel("Title");
				lblNewLabel_1_1.setBounds(23, 91, 126, 21);
				panel.add(lblNewLabel_1_1);
				
				textField_1 = new JTextField();
				textField_1.setText(Main_Frame.Title);
				textField_1.setColumns(10);
				textField_1.setBounds(170, 90, 143, 20);
				panel.add(textField_1);
				
				JLabel lblNewLabel_1_2 = new JLabel("Subject");
				lblNewLabel_1_2.setBounds(23, 123, 137, 21);
				panel.add(lblNewLabel_1_2);
				
				 textField_2 = new JTextField();
				 textField_2.setText(Main_Frame.Subject);
				textField_2.setColumns(10);
				textField_2.setBounds(170, 121, 143, 20);
				panel.add(textField_2);
				
				JLabel lblNewLabel_1_2_1 = new JLabel("Keywords");
				lblNewLabel_1_2_1.setBounds(23, 215, 137, 21);
				panel.add(lblNewLabel_1_2_1);
				
				 textField_3 = new JTextField();
				 textField_3.setText(Main_Frame.Keywords);
				textField_3.setColumns(10);
				textField_3.setBounds(170, 215, 143, 20);
				panel.add(textField_3);
				
				dateChooser = new JDateChooser();
				// Runs on each press of the calendar button, so the upper limit always follows the
				// modification date chosen at that moment.
				dateChooser.getCalendarButton().addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {

						// Today at 00:00:00 in the default time zone, with milliseconds left as
						// they are. Example: with modification date 10 March and creation date 12
						// March, compareTo returns -1 and the cap is this start of today; with 5
						// March and 1 March the cap is 5 March.
						Calendar cal2 = Calendar.getInstance();
						cal2.set(Calendar.HOUR_OF_DAY, 00);
						cal2.set(Calendar.MINUTE, 00);
						cal2.set(Calendar.SECOND, 00);
						Date startdate = cal2.getTime();

						// The creation date may not pass the modification date. If the
						// modification date is empty or already earlier than the creation date,
						// the cap falls back to the start of today.
						if (dateChooser_1.getDate() == null || (dateChooser.getDate() != null
								&& dateChooser_1.getDate().compareTo(dateChooser.getDate()) == -1))
							dateChooser.setMaxSelectableDate(startdate);
						else
							dateChooser.setMaxSelectableDate(dateChooser_1.getDate());
					}
				});
				// Both dates start at the saved Main_Frame values, or at the current time when
				// none is saved.
				dateChooser.setDate(Main_Frame.CreationDate != null ? Main_Frame.CreationDate : new Date());
				dateChooser.setBounds(170, 152, 143, 20);
				panel.add(dateChooser);
				
				JLabel lblNewLabel_1_2_1_1 = new JLabel("CreationDate");
				lblNewLabel_1_2_1_1.setBounds(23, 151, 137, 21);
				panel.add(lblNewLabel_1_2_1_1);
				
				dateChooser_1 = new JDateChooser();
				dateChooser_1.setDate(Main_Frame.setModDate != null ? Main_Frame.setModDate : new Date());
				dateChooser_1.setBounds(170, 183, 143, 20);
				panel.add(dateChooser_1);
				// Recomputed on each press of this calendar button, so the allowed range follows
				// the creation date currently chosen.
				dateChooser_1.getCalendarButton().addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// End of today, 23:59:59, is the latest modification date that can be
						// picked, so no future day is offered.
						Calendar cal3 = Calendar.getInstance();
						cal3.set(Calendar.HOUR_OF_DAY, 23);
						cal3.set(Calendar.MINUTE, 59);
						cal3.set(Calendar.SECOND, 59);
						Date enddate = cal3.getTime();
						dateChooser_1.setMaxSelectableDate(enddate);
						
						try{
						// The minimum is the creation date moved to midnight, so the creation day
						// itself stays selectable. For a creation date of 12 March 15:30, the
						// earliest pick is 12 March 00:00:00.
						Calendar calendarstartdate = dateChooser.getCalendar();
						calendarstartdate.set(Calendar.HOUR_OF_DAY, 00);
						calendarstartdate.set(Calendar.MINUTE, 00);
						calendarstartdate.set(Calendar.SECOND, 00);
						dateChooser_1.setMinSelectableDate(calendarstartdate.getTime());
						}
						catch (Error e1) {
							e1.printStackTrace();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				});
				
				JLabel lblNewLabel_1_2_1_1_1 = new JLabel("Modification Date");
				lblNewLabel_1_2_1_1_1.setBounds(23, 183, 137, 21);
				panel.add(lblNewLabel_1_2_1_1_1);

			}

			
		}
		// The empty label inside the panel stays hidden.
		label.setVisible(false);
	
	
	
	}
}
