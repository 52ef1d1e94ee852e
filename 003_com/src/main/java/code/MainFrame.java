package code;

import Activation.AboutDialog;
import Activation.AllData;
import Activation.UtilityClass;

import com.aspose.pdf.PageSize;

import components.GradientButton;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

/**
 * The options window of the Bates numbering tool. Its controls are static, because ItextMain,
 * AttachmentNumberer, itextPreview, asposePdfMain and pageSetter read every option from them.
 * Start numbers each listed PDF into Destinationpath on a worker thread while LoadingDialog shows.
 * A file goes through pageSetter and asposePdfMain when a background image or a page alignment
 * mode (caRad, AutoMaticRad) is chosen, which only that path reads; otherwise through ItextMain.
 * In demo mode those options stay disabled, so the demo limits of ItextMain apply to every file.
 */
public class MainFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	static final String[] POSITIONS = { "Top-Left", "Top-Center", "Top-Right", "Bottom-Left", "Bottom-Center", "Bottom-Right" };
	static final String[] STAMP_POSITIONS = { "Top-Left", "Top-Center", "Top-Right", "Bottom-Left", "Bottom-Center",
			"Bottom-Right", "Just-Below-Bate(Page No)", "Just-Above-Bate(Page No)" };

	/** Set by StartingFrame: true until the activation server accepts a licence. */
	public static boolean isDemo = true;
	/** Read by the page loops; the Stop timer copies tablestop into it while a run is going. */
	public static boolean stopConvert = false;
	/** Set by LoadingDialog's Stop button. */
	public static boolean tablestop = false;
	/** Set by pageSetter when a file already has the chosen page size. */
	public static boolean samePage = false;
	/** Numbers already used by earlier files of a run in series mode. */
	public static int seriesNumber = 0;
	public static String Destinationpath = "";
	/** The file pageSetter wrote, which asposePdfMain then numbers. */
	public static String filePathEditor = "";
	public static PageSize absolutePage = PageSize.getA4();
	public static File bcgImg = null;
	public static Color color = Color.BLACK;

	// Bates number
	public static JTextField textField_1 = new JTextField();
	public static JComboBox<String> comboBox_2 = new JComboBox<>(new String[] { "NA", "-", "_", ".", " " });
	public static JComboBox<String> NODcomboBox = new JComboBox<>(new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" });
	public static JTextField textField_2 = new JTextField();
	public static JTextField startpageField = new JTextField("1");
	public static JTextField StartNoFeild = new JTextField("1");
	public static JComboBox<String> comboBox_1 = new JComboBox<>(new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" });
	public static JCheckBox seriesckbox = new JCheckBox("Continue numbering across files (series)");
	public static JComboBox<String> positionBox = new JComboBox<>(POSITIONS);
	public static JComboBox<String> comboBox_5 = new JComboBox<>(new String[] { "Courier", "Times New Roman", "Helvetica" });
	public static JComboBox<String> comboBox_7 = new JComboBox<>(new String[] { "Regular", "Bold", "Italic", "Bold Italic" });
	public static JComboBox<String> comboBox_6 = new JComboBox<>(new String[] { "8", "10", "12", "14", "16", "18", "20", "24" });
	// Stamps
	public static JCheckBox timeStamp = new JCheckBox("Date stamp");
	public static JComboBox<String> comboBox_3 = new JComboBox<>(new String[] { "DD-MM-YYYY", "MM-DD-YYYY", "YYYY-MM-DD", "YYYY-DD-MM", "MM-YYYY-DD", "DD-YYYY-MM" });
	public static JComboBox<String> timePostion = new JComboBox<>(STAMP_POSITIONS);
	public static JCheckBox confidentialckbox = new JCheckBox("Confidential text");
	public static JTextField textField_3 = new JTextField("CONFIDENTIAL");
	public static JComboBox<String> conPositionBox = new JComboBox<>(STAMP_POSITIONS);
	public static JCheckBox backText = new JCheckBox("Background text (45\u00b0)");
	public static JTextField textField = new JTextField();
	public static JCheckBox backgroundImg = new JCheckBox("Background image");
	// Page setup
	public static JComboBox<String> comboBox_8 = new JComboBox<>(new String[] { "A4", "A3", "A5", "Letter", "B5", "Legal" });
	public static JRadioButton PotraitRad = new JRadioButton("Portrait", true);
	public static JRadioButton landscapeRad = new JRadioButton("Landscape");
	public static JCheckBox margins = new JCheckBox("Margins (mm)");
	public static JSpinner spinnerleft = new JSpinner(new SpinnerNumberModel(10, 0, 100, 1));
	public static JSpinner spinnerrig = new JSpinner(new SpinnerNumberModel(10, 0, 100, 1));
	public static JSpinner spinnertop = new JSpinner(new SpinnerNumberModel(10, 0, 100, 1));
	public static JSpinner spinnerbtm = new JSpinner(new SpinnerNumberModel(10, 0, 100, 1));
	public static JRadioButton stretchRad = new JRadioButton("Fit to paper", true);
	public static JRadioButton caRad = new JRadioButton("Custom alignment and zoom");
	public static JRadioButton AutoMaticRad = new JRadioButton("Automatic");
	public static JComboBox<String> comboBox_9 = new JComboBox<>(new String[] { "Left", "Center", "Right" });
	public static JComboBox<String> comboBox_10 = new JComboBox<>(new String[] { "Top", "Center", "Bottom" });
	public static JComboBox<String> comboBox_11 = new JComboBox<>(new String[] { "0.5", "0.75", "0.9", "1.0", "1.25", "1.5" });
	// Attachments and security
	public static JRadioButton noAttRad = new JRadioButton("Leave attachments as they are", true);
	public static JRadioButton simple_save_Att_Seperate = new JRadioButton("Save attachments separately");
	public static JRadioButton save_Att_Seperate_with_Bates = new JRadioButton("Save attachments separately, Bates numbered");
	public static JRadioButton Att_within_bates = new JRadioButton("Bates number attachments and keep them embedded");
	public static JRadioButton encnunRad = new JRadioButton("No encryption", true);
	public static JRadioButton enc2Rad = new JRadioButton("Keep the input file's password");
	public static JRadioButton enc3Rad = new JRadioButton("Encrypt with a new password:");
	public static JPasswordField passwordField = new JPasswordField();
	/** Progress line that the numbering classes update. */
	public static JLabel lblNewLabel_3 = new JLabel(" ");

	static {
		comboBox_6.setSelectedItem("12");
		positionBox.setSelectedItem("Bottom-Right");
		timePostion.setSelectedItem("Bottom-Left");
		conPositionBox.setSelectedItem("Top-Center");
		comboBox_5.setSelectedIndex(2);
		NODcomboBox.setSelectedIndex(5);
		comboBox_9.setSelectedIndex(1);
		comboBox_10.setSelectedIndex(1);
		comboBox_11.setSelectedItem("1.0");
		group(PotraitRad, landscapeRad);
		group(stretchRad, caRad, AutoMaticRad);
		group(noAttRad, simple_save_Att_Seperate, save_Att_Seperate_with_Bates, Att_within_bates);
		group(encnunRad, enc2Rad, enc3Rad);
	}

	private final DefaultTableModel files = new DefaultTableModel(new Object[] { "PDF file", "Password" }, 0);
	private final JTextField destField = new JTextField();
	private final JLabel bcgLabel = new JLabel("no image chosen");
	/** Shared by Add PDFs, so it opens in the folder last used. */
	private final JFileChooser chooser = new JFileChooser();
	private final String licensee;

	private static void group(JRadioButton... buttons) {
		ButtonGroup group = new ButtonGroup();
		for (JRadioButton b : buttons) {
			group.add(b);
		}
	}

	public MainFrame(String licensee) {
		this.licensee = licensee;
		UtilityClass.initializeIcons();
		setTitle(AllData.messageboxtitle + (isDemo ? " (Demo)" : ""));
		setIconImage(Toolkit.getDefaultToolkit().getImage(MainFrame.class.getResource("/128x128.png")));
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setResizable(false);
		setBounds(100, 50, 760, 625);
		JPanel content = new JPanel(null);
		content.setBackground(Color.WHITE);
		setContentPane(content);

		JLabel header = new JLabel(AllData.messageboxtitle, JLabel.CENTER);
		header.setOpaque(true);
		header.setBackground(AllData.frcolor);
		header.setForeground(Color.WHITE);
		header.setFont(new Font("Helvetica", Font.BOLD, 15));
		header.setBounds(0, 0, 760, 32);
		content.add(header);

		JTable table = new JTable(files);
		table.getColumnModel().getColumn(0).setPreferredWidth(480);
		JScrollPane tableScroll = new JScrollPane(table);
		tableScroll.setBounds(10, 42, 600, 150);
		content.add(tableScroll);
		JButton add = button("Add PDFs", 620, 42, 125);
		add.addActionListener(e -> addFiles());
		content.add(add);
		JButton remove = button("Remove", 620, 76, 125);
		remove.addActionListener(e -> {
			int[] rows = table.getSelectedRows();
			for (int i = rows.length - 1; i >= 0; i--) {
				files.removeRow(rows[i]);
			}
		});
		content.add(remove);

		content.add(label("Destination:", 10, 200, 80));
		destField.setBounds(90, 200, 520, 24);
		content.add(destField);
		JButton browse = button("Browse", 620, 200, 125);
		browse.addActionListener(e -> chooseDestination());
		content.add(browse);

		JTabbedPane tabs = new JTabbedPane();
		tabs.setBounds(10, 234, 735, 300);
		tabs.addTab("Bates Number", numberTab());
		tabs.addTab("Stamps", stampTab());
		tabs.addTab("Page Setup", pageTab());
		tabs.addTab("Attachments & Security", securityTab());
		content.add(tabs);

		lblNewLabel_3.setBounds(10, 540, 735, 20);
		content.add(lblNewLabel_3);

		GradientButton start = new GradientButton("Start");
		UtilityClass.setupGradientButton(start);
		start.setForeground(Color.WHITE);
		start.setBounds(10, 570, 120, 34);
		start.addActionListener(e -> startNumbering());
		content.add(start);
		JButton preview = button("Preview", 140, 574, 110);
		preview.addActionListener(e -> preview());
		content.add(preview);
		JButton about = button("About", 260, 574, 110);
		about.addActionListener(e -> new AboutDialog(this, this.licensee).setVisible(true));
		content.add(about);
		if (isDemo) {
			JButton buy = button("Buy Now", 380, 574, 110);
			buy.addActionListener(e -> openBrowser(AllData.buyurl));
			content.add(buy);
			for (JComponent full : new JComponent[] { backgroundImg, caRad, AutoMaticRad }) {
				full.setEnabled(false);
				full.setToolTipText("Available in the full version");
			}
		}
		JButton exit = button("Exit", 635, 574, 110);
		exit.addActionListener(e -> dispose());
		content.add(exit);
	}

	private static JButton button(String text, int x, int y, int w) {
		JButton b = new JButton(text);
		UtilityClass.applyStyledButtonProperties(b);
		b.setBounds(x, y, w, 26);
		return b;
	}

	private static JLabel label(String text, int x, int y, int w) {
		JLabel l = new JLabel(text);
		l.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		l.setBounds(x, y, w, 24);
		return l;
	}

	private static JPanel panel() {
		JPanel p = new JPanel(null);
		p.setBackground(Color.WHITE);
		return p;
	}

	private static void place(JPanel p, JComponent c, int x, int y, int w) {
		c.setBounds(x, y, w, 24);
		c.setBackground(Color.WHITE);
		p.add(c);
	}

	private JPanel numberTab() {
		JPanel p = panel();
		p.add(label("Prefix", 10, 10, 90));
		place(p, textField_1, 100, 10, 130);
		p.add(label("Separator", 250, 10, 90));
		place(p, comboBox_2, 340, 10, 80);
		p.add(label("Digits", 440, 10, 90));
		place(p, NODcomboBox, 530, 10, 80);
		p.add(label("Suffix", 10, 44, 90));
		place(p, textField_2, 100, 44, 130);
		p.add(label("Start page", 250, 44, 90));
		place(p, startpageField, 340, 44, 80);
		p.add(label("Start number", 440, 44, 90));
		place(p, StartNoFeild, 530, 44, 80);
		p.add(label("Increment", 10, 78, 90));
		place(p, comboBox_1, 100, 78, 80);
		place(p, seriesckbox, 250, 78, 360);
		p.add(label("Position", 10, 122, 90));
		place(p, positionBox, 100, 122, 150);
		p.add(label("Font", 10, 156, 90));
		place(p, comboBox_5, 100, 156, 150);
		p.add(label("Style", 270, 156, 60));
		place(p, comboBox_7, 330, 156, 110);
		p.add(label("Size", 460, 156, 40));
		place(p, comboBox_6, 500, 156, 70);
		JButton colour = button("Text colour", 100, 192, 150);
		JLabel swatch = new JLabel();
		swatch.setOpaque(true);
		swatch.setBackground(color);
		swatch.setBounds(260, 192, 26, 26);
		colour.addActionListener(e -> {
			Color chosen = JColorChooser.showDialog(this, "Text colour", color);
			if (chosen != null) {
				color = chosen;
				swatch.setBackground(chosen);
			}
		});
		p.add(colour);
		p.add(swatch);
		return p;
	}

	private JPanel stampTab() {
		JPanel p = panel();
		place(p, timeStamp, 10, 10, 160);
		p.add(label("Format", 180, 10, 60));
		place(p, comboBox_3, 240, 10, 130);
		p.add(label("Position", 390, 10, 60));
		place(p, timePostion, 450, 10, 200);
		place(p, confidentialckbox, 10, 50, 160);
		place(p, textField_3, 180, 50, 190);
		p.add(label("Position", 390, 50, 60));
		place(p, conPositionBox, 450, 50, 200);
		place(p, backText, 10, 90, 200);
		place(p, textField, 220, 90, 250);
		place(p, backgroundImg, 10, 130, 200);
		JButton choose = button("Choose image", 220, 130, 130);
		choose.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileFilter(new FileNameExtensionFilter("Images", "png", "jpg", "jpeg", "gif", "bmp"));
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				bcgImg = chooser.getSelectedFile();
				bcgLabel.setText(bcgImg.getName());
				backgroundImg.setSelected(true);
			}
		});
		choose.setEnabled(!isDemo);
		p.add(choose);
		bcgLabel.setBounds(360, 130, 300, 24);
		p.add(bcgLabel);
		return p;
	}

	private JPanel pageTab() {
		JPanel p = panel();
		p.add(label("Paper", 10, 10, 60));
		place(p, comboBox_8, 70, 10, 100);
		place(p, PotraitRad, 200, 10, 100);
		place(p, landscapeRad, 300, 10, 110);
		place(p, margins, 10, 50, 130);
		p.add(label("Left", 150, 50, 40));
		place(p, spinnerleft, 190, 50, 60);
		p.add(label("Right", 270, 50, 40));
		place(p, spinnerrig, 310, 50, 60);
		p.add(label("Top", 390, 50, 40));
		place(p, spinnertop, 430, 50, 60);
		p.add(label("Bottom", 510, 50, 50));
		place(p, spinnerbtm, 560, 50, 60);
		place(p, stretchRad, 10, 100, 300);
		place(p, caRad, 10, 134, 220);
		p.add(label("Horizontal", 240, 134, 70));
		place(p, comboBox_9, 310, 134, 90);
		p.add(label("Vertical", 420, 134, 60));
		place(p, comboBox_10, 480, 134, 90);
		p.add(label("Zoom", 590, 134, 40));
		place(p, comboBox_11, 630, 134, 70);
		place(p, AutoMaticRad, 10, 168, 300);
		return p;
	}

	private JPanel securityTab() {
		JPanel p = panel();
		place(p, noAttRad, 10, 10, 400);
		place(p, simple_save_Att_Seperate, 10, 38, 400);
		place(p, save_Att_Seperate_with_Bates, 10, 66, 400);
		place(p, Att_within_bates, 10, 94, 400);
		place(p, encnunRad, 10, 140, 300);
		place(p, enc2Rad, 10, 168, 300);
		place(p, enc3Rad, 10, 196, 220);
		place(p, passwordField, 240, 196, 180);
		return p;
	}

	private void addFiles() {
		chooser.setMultiSelectionEnabled(true);
		chooser.setFileFilter(new FileNameExtensionFilter("PDF files", "pdf"));
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			for (File f : chooser.getSelectedFiles()) {
				addFile(f.getAbsolutePath(), "");
			}
		}
	}

	/** Lists a PDF with the password that opens it ("" for none). */
	public void addFile(String path, String password) {
		files.addRow(new Object[] { path, password });
	}

	public void setDestination(String folder) {
		destField.setText(folder);
	}

	private void chooseDestination() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			destField.setText(chooser.getSelectedFile().getAbsolutePath());
		}
	}

	private void message(String text) {
		JOptionPane.showMessageDialog(this, text, AllData.messageboxtitle, JOptionPane.INFORMATION_MESSAGE,
				new ImageIcon(MainFrame.class.getResource("/information.png")));
	}

	private boolean ready() {
		if (files.getRowCount() == 0) {
			message("Please add at least one PDF file.");
			return false;
		}
		try {
			Integer.parseInt(startpageField.getText().trim());
			Integer.parseInt(StartNoFeild.getText().trim());
		} catch (NumberFormatException e) {
			message("Start page and start number must be whole numbers.");
			return false;
		}
		if (backgroundImg.isSelected() && bcgImg == null) {
			message("Please choose the background image.");
			return false;
		}
		return true;
	}

	/** True when the file goes through pageSetter and asposePdfMain instead of ItextMain. */
	static boolean asposePath() {
		return backgroundImg.isSelected() || caRad.isSelected() || AutoMaticRad.isSelected();
	}

	/**
	 * Numbers one file into Destinationpath by the path the options select; on the Aspose path,
	 * "Save attachments separately" extracts a written file's attachments with PdfAttachment. Returns whether
	 * the numbered file was written (ItextMain and asposePdfMain return early without writing).
	 */
	static boolean numberFile(String path, String password) throws Exception {
		File target = new File(Destinationpath, new File(path).getName());
		long before = target.lastModified();
		if (asposePath()) {
			samePage = false;
			new pageSetter(path, password.isEmpty() ? "-" : password);
			new asposePdfMain(filePathEditor, password);
		} else {
			new ItextMain(path, password);
		}
		boolean written = target.isFile() && target.lastModified() != before;
		if (written && asposePath() && simple_save_Att_Seperate.isSelected()) {
			PdfAttachment.ExtractAttachments(path, target.getName().replaceAll("(?i)\\.pdf$", ""), password.isEmpty() ? "-" : password, Destinationpath);
		}
		return written;
	}

	private void startNumbering() {
		if (!ready()) {
			return;
		}
		File dest = new File(destField.getText().trim());
		if (destField.getText().trim().isEmpty() || !dest.isDirectory()) {
			message("Please choose an existing destination folder.");
			return;
		}
		Destinationpath = dest.getAbsolutePath();
		List<String[]> jobs = new ArrayList<>();
		for (int i = 0; i < files.getRowCount(); i++) {
			Object pass = files.getValueAt(i, 1);
			jobs.add(new String[] { files.getValueAt(i, 0).toString(), pass == null ? "" : pass.toString() });
		}
		seriesNumber = 0;
		stopConvert = false;
		tablestop = false;
		LoadingDialog loading = new LoadingDialog(this);
		loading.setLocationRelativeTo(this);
		loading.setVisible(true);
		Timer stopWatch = new Timer(200, e -> stopConvert = stopConvert || tablestop);
		stopWatch.start();
		new Thread(() -> {
			List<String> failed = new ArrayList<>();
			int done = 0;
			for (String[] job : jobs) {
				if (tablestop) {
					break;
				}
				SwingUtilities.invokeLater(() -> loading.label_1.setText(new File(job[0]).getName()));
				try {
					if (numberFile(job[0], job[1])) {
						done++;
					} else {
						failed.add(new File(job[0]).getName() + ": skipped, nothing written");
					}
				} catch (Exception | Error ex) {
					ex.printStackTrace();
					failed.add(new File(job[0]).getName() + ": " + ex.getMessage());
				}
			}
			int saved = done;
			SwingUtilities.invokeLater(() -> {
				stopWatch.stop();
				loading.dispose();
				lblNewLabel_3.setText(" ");
				StringBuilder text = new StringBuilder(tablestop ? "Process stopped. " : "Process completed. ");
				text.append(saved).append(" file(s) saved to ").append(Destinationpath);
				for (String f : failed) {
					text.append("\nNot numbered: ").append(f);
				}
				message(text.toString());
			});
		}, "bates-numbering").start();
	}

	private void preview() {
		if (!ready()) {
			return;
		}
		try {
			// The preview shows the numbers a new run would start with.
			seriesNumber = 0;
			Object pass = files.getValueAt(0, 1);
			new itextPreview(files.getValueAt(0, 0).toString(), pass == null ? "" : pass.toString());
			JPEGViewerWithZoomAndRotation.getInstance();
		} catch (Exception ex) {
			ex.printStackTrace();
			message("Preview failed: " + ex.getMessage());
		}
	}

	/** Opens the address in the default browser; nothing happens when there is none. */
	public static void openBrowser(String url) {
		try {
			if (url != null && !url.isEmpty() && Desktop.isDesktopSupported()
					&& Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The name with the characters that a file name may not hold replaced by '_'. */
	public static String getRidOfIllegalFileNameCharacters(String name) {
		return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
	}
}
