package code;

import Activation.All_Data;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

/**
 * The merge window of the PDF manager: a list of PDFs with their passwords, the destination folder
 * and the output name. Metadata opens AuthLayer; Merge runs PdfMerger.mergePdf for each file on a
 * worker thread while LoadingDialog_1 shows, and Stop (tablestop) ends the run between files.
 */
public class Main_Frame extends JFrame {
	private static final long serialVersionUID = 1L;

	/** Set by Starting_Frame: true until the activation server accepts a licence. */
	public static Boolean demo = true;
	public static Boolean stopConvert = false;
	/** Set by LoadingDialog_1's Stop button. */
	public static boolean tablestop = false;
	// Metadata written into the merged PDF; AuthLayer edits them.
	public static String Author = "";
	public static String Title = "";
	public static String Subject = "";
	public static String Keywords = "";
	public static Date CreationDate = new Date();
	public static Date setModDate = new Date();

	private final DefaultTableModel files = new DefaultTableModel(new Object[] { "PDF file", "Password" }, 0);
	private final JTextField destField = new JTextField();
	private final JTextField nameField = new JTextField("Merged_Pdf");
	private final JFileChooser chooser = new JFileChooser();

	public Main_Frame() {
		setTitle(All_Data.messageboxtitle + (demo ? " (Demo)" : ""));
		setIconImage(Toolkit.getDefaultToolkit().getImage(Main_Frame.class.getResource("/128x128.png")));
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setResizable(false);
		setBounds(120, 80, 700, 430);
		JPanel content = new JPanel(null);
		content.setBackground(Color.WHITE);
		setContentPane(content);

		JLabel header = new JLabel(All_Data.messageboxtitle + " - Merge PDF", JLabel.CENTER);
		header.setOpaque(true);
		header.setBackground(new Color(40, 83, 165));
		header.setForeground(Color.WHITE);
		header.setFont(new Font("Tahoma", Font.BOLD, 15));
		header.setBounds(0, 0, 700, 32);
		content.add(header);

		JTable table = new JTable(files);
		table.getColumnModel().getColumn(0).setPreferredWidth(420);
		JScrollPane scroll = new JScrollPane(table);
		scroll.setBounds(10, 42, 540, 220);
		content.add(scroll);
		JButton add = new JButton("Add PDFs");
		add.setBounds(560, 42, 125, 28);
		add.addActionListener(e -> addFiles());
		content.add(add);
		JButton remove = new JButton("Remove");
		remove.setBounds(560, 76, 125, 28);
		remove.addActionListener(e -> {
			int[] rows = table.getSelectedRows();
			for (int i = rows.length - 1; i >= 0; i--) {
				files.removeRow(rows[i]);
			}
		});
		content.add(remove);
		JButton metadata = new JButton("Metadata");
		metadata.setBounds(560, 126, 125, 28);
		metadata.addActionListener(e -> {
			AuthLayer layer = new AuthLayer(this);
			layer.setLocationRelativeTo(this);
			layer.setVisible(true);
		});
		content.add(metadata);

		JLabel destLabel = new JLabel("Destination:");
		destLabel.setBounds(10, 275, 90, 26);
		content.add(destLabel);
		destField.setBounds(100, 275, 450, 26);
		content.add(destField);
		JButton browse = new JButton("Browse");
		browse.setBounds(560, 275, 125, 26);
		browse.addActionListener(e -> {
			JFileChooser folder = new JFileChooser();
			folder.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (folder.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				destField.setText(folder.getSelectedFile().getAbsolutePath());
			}
		});
		content.add(browse);
		JLabel nameLabel = new JLabel("File name:");
		nameLabel.setBounds(10, 310, 90, 26);
		content.add(nameLabel);
		nameField.setBounds(100, 310, 300, 26);
		content.add(nameField);
		content.add(new JLabel(".pdf")).setBounds(405, 310, 40, 26);

		JButton merge = new JButton("Merge");
		merge.setBounds(10, 355, 130, 32);
		merge.setFont(new Font("Tahoma", Font.BOLD, 13));
		merge.addActionListener(e -> merge());
		content.add(merge);
		if (demo) {
			JButton buy = new JButton("Buy Now");
			buy.setBounds(150, 355, 130, 32);
			buy.addActionListener(e -> {
				try {
					Desktop.getDesktop().browse(new URI(All_Data.buyurl));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			});
			content.add(buy);
		}
		JButton exit = new JButton("Exit");
		exit.setBounds(560, 355, 125, 32);
		exit.addActionListener(e -> dispose());
		content.add(exit);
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

	public void setDestination(String folder, String name) {
		destField.setText(folder);
		nameField.setText(name);
	}

	private void message(String text) {
		JOptionPane.showMessageDialog(this, text, All_Data.messageboxtitle, JOptionPane.INFORMATION_MESSAGE,
				new ImageIcon(Main_Frame.class.getResource("/32x32.png")));
	}

	/**
	 * Merges the sources, in list order, into folder/name.pdf, showing each file's name in the
	 * label; returns how many were merged.
	 */
	static int mergeAll(List<String[]> sources, String folder, String name, JLabel label) {
		PdfMerger.first = true;
		int merged = 0;
		for (String[] source : sources) {
			if (tablestop) {
				break;
			}
			stopConvert = tablestop;
			SwingUtilities.invokeLater(() -> label.setText(new File(source[0]).getName()));
			merged += new PdfMerger().mergePdf(source[0], folder, name, source[1]);
		}
		return merged;
	}

	private void merge() {
		if (files.getRowCount() == 0) {
			message("Please add at least one PDF file.");
			return;
		}
		File dest = new File(destField.getText().trim());
		if (destField.getText().trim().isEmpty() || !dest.isDirectory()) {
			message("Please choose an existing destination folder.");
			return;
		}
		String name = nameField.getText().trim().replaceAll("(?i)\\.pdf$", "");
		if (name.isEmpty()) {
			message("Please enter the output file name.");
			return;
		}
		List<String[]> sources = new ArrayList<>();
		for (int i = 0; i < files.getRowCount(); i++) {
			Object pass = files.getValueAt(i, 1);
			sources.add(new String[] { files.getValueAt(i, 0).toString(), pass == null ? "" : pass.toString() });
		}
		tablestop = false;
		stopConvert = false;
		LoadingDialog_1 loading = new LoadingDialog_1(this, true);
		loading.setLocationRelativeTo(this);
		new Thread(() -> {
			int merged = 0;
			try {
				merged = mergeAll(sources, dest.getAbsolutePath(), name, loading.label_1);
			} catch (Exception | Error ex) {
				ex.printStackTrace();
			}
			int done = merged;
			SwingUtilities.invokeLater(() -> {
				loading.dispose();
				message((tablestop ? "Merge stopped. " : "Merge completed. ") + done + " file(s) processed into "
						+ new File(dest, name + ".pdf").getAbsolutePath());
			});
		}, "pdf-merge").start();
		// Modal: returns when the worker disposes the dialog.
		loading.setVisible(true);
	}
}
