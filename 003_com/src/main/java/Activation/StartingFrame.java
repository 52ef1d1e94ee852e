package Activation;

import code.MainFrame;

import components.Button;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

/**
 * The start of the Bates numbering tool and its licence gate. A saved licence (order number and
 * activation key in license.lic) counts only when the activation server confirms it; otherwise the
 * window offers Buy, Activate (order number and key sent to the server, whose reply is shown) and
 * Continue Demo. The program stays in demo mode unless the server accepts.
 */
@SuppressWarnings("serial")
public class StartingFrame extends JFrame {
	/** The server's status reply for an active licence starts with this code. */
	static final String ACTIVE = "19";

	private final String title;
	private final String toolUri;
	private final String buyUrl;
	private final int licType;
	private final File licFile;
	final JTextField orderField = new JTextField();
	final JPasswordField keyField = new JPasswordField();
	final JLabel statusLabel = new JLabel(" ");
	/** The last reply of the activation server ("" before the first request). */
	String lastReply = "";

	public StartingFrame() {
		this(AllData.messageboxtitle, AllData.ToolUri, AllData.buyurl, AllData.Lictype,
				"Demo version: at most 50 pages of each PDF are numbered, and every page carries a watermark.");
	}

	protected StartingFrame(String title, String toolUri, String buyUrl, int licType, String demoText) {
		this.title = title;
		this.toolUri = toolUri;
		this.buyUrl = buyUrl;
		this.licType = licType;
		this.licFile = licenceFile(title);
		UtilityClass.initializeIcons();
		setTitle(title + " - Activation");
		setIconImage(Toolkit.getDefaultToolkit().getImage(StartingFrame.class.getResource("/128x128.png")));
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setResizable(false);
		setBounds(200, 150, 470, 330);
		JPanel content = new JPanel(null);
		content.setBackground(Color.WHITE);
		setContentPane(content);

		JLabel header = new JLabel(title, SwingConstants.CENTER);
		header.setOpaque(true);
		header.setBackground(AllData.frcolor);
		header.setForeground(Color.WHITE);
		header.setFont(new Font("Helvetica", Font.BOLD, 14));
		header.setBounds(0, 0, 470, 30);
		content.add(header);

		JLabel demo = new JLabel("<html>" + demoText + "<br>Activate with the order number and activation key of your purchase.</html>");
		demo.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		demo.setIcon(UtilityClass.informationIcon);
		demo.setBounds(15, 40, 440, 60);
		content.add(demo);

		JPanel form = new JPanel(null);
		form.setBackground(Color.WHITE);
		form.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		form.setBounds(15, 110, 435, 90);
		content.add(form);
		JLabel orderLabel = new JLabel("Order No.");
		orderLabel.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		orderLabel.setBounds(15, 15, 110, 24);
		form.add(orderLabel);
		orderField.setBounds(130, 15, 285, 24);
		form.add(orderField);
		JLabel keyLabel = new JLabel("Activation Key");
		keyLabel.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		keyLabel.setBounds(15, 50, 110, 24);
		form.add(keyLabel);
		keyField.setBounds(130, 50, 285, 24);
		form.add(keyField);

		Button buy = new Button("Buy Now");
		UtilityClass.applyStyledButtonProperties(buy);
		buy.setBounds(15, 215, 130, 30);
		buy.addActionListener(e -> MainFrame.openBrowser(this.buyUrl));
		content.add(buy);
		Button activate = new Button("Activate");
		UtilityClass.applyStyledButtonProperties(activate);
		activate.setBounds(167, 215, 130, 30);
		activate.addActionListener(e -> {
			activate.setEnabled(false);
			String order = orderField.getText().trim();
			String key = new String(keyField.getPassword()).trim();
			new Thread(() -> {
				boolean accepted = activate(order, key);
				SwingUtilities.invokeLater(() -> {
					activate.setEnabled(true);
					showReply(accepted);
					if (accepted) {
						openMain(false, order);
					}
				});
			}, "activation").start();
		});
		content.add(activate);
		Button demoButton = new Button("Continue Demo");
		UtilityClass.applyStyledButtonProperties(demoButton);
		demoButton.setBounds(320, 215, 130, 30);
		demoButton.addActionListener(e -> openMain(true, "Evaluation Copy"));
		content.add(demoButton);

		statusLabel.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		statusLabel.setBounds(15, 255, 440, 24);
		content.add(statusLabel);
	}

	/** license.lic in the product's folder under Application Support (APPDATA on Windows). */
	static File licenceFile(String title) {
		String base = System.getProperty("os.name").toLowerCase().contains("windows") && System.getenv("APPDATA") != null
				? System.getenv("APPDATA")
				: System.getProperty("user.home") + File.separator + "Library" + File.separator + "Application Support";
		return new File(base + File.separator + title, "license.lic");
	}

	/** Sends the request to the activation server and returns its first reply line. */
	static String ask(String toolUri, String order, String key, int type) throws IOException {
		URL url = new URL(toolUri + "order_no=" + URLEncoder.encode(order, "UTF-8") + "&activation_key="
				+ URLEncoder.encode(key, "UTF-8") + "&type=" + type);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setUseCaches(false);
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
			String line = in.readLine();
			return line == null ? "" : line.trim();
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Asks the server about the saved licence, if there is one. True only when the server reports
	 * it active; the caller then starts the full version.
	 */
	public boolean licensedAtStart() {
		try {
			if (!licFile.isFile()) {
				return false;
			}
			List<String> lines = Files.readAllLines(licFile.toPath(), StandardCharsets.UTF_8);
			if (lines.size() < 2 || lines.get(0).trim().isEmpty() || lines.get(1).trim().isEmpty()) {
				return false;
			}
			lastReply = ask(toolUri, lines.get(0).trim(), lines.get(1).trim(), licType);
			return lastReply.split(",")[0].trim().equals(ACTIVE);
		} catch (IOException e) {
			lastReply = "";
			return false;
		}
	}

	/** The order number saved with the licence. */
	String savedOrder() {
		try {
			return Files.readAllLines(licFile.toPath(), StandardCharsets.UTF_8).get(0).trim();
		} catch (IOException | IndexOutOfBoundsException e) {
			return "";
		}
	}

	/**
	 * Sends an activation request (type=1). The server accepts with the licence type, 1 to 4; then
	 * the order number and key are saved to license.lic. Any other reply leaves the demo on.
	 */
	public boolean activate(String order, String key) {
		if (order.isEmpty() || key.isEmpty()) {
			lastReply = order.isEmpty() ? "10" : "11";
			return false;
		}
		try {
			lastReply = ask(toolUri, order, key, 1);
		} catch (IOException e) {
			lastReply = "";
			return false;
		}
		if (!lastReply.matches("[1-4]")) {
			return false;
		}
		licFile.getParentFile().mkdirs();
		try (PrintWriter out = new PrintWriter(licFile, "UTF-8")) {
			out.println(order);
			out.println(key);
			out.println(lastReply);
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/** The text shown for the last reply of the server. */
	String replyText() {
		switch (lastReply) {
		case "": return "The activation server could not be reached. Please check your connection.";
		case "1": case "2": case "3": case "4": return title + " activated successfully.";
		case "10": return "Order No. can not be empty!";
		case "11": return "Activation Key can not be empty!";
		case "13": return "Please enter a valid Order No. and Activation Key.";
		case "14": return "You can not activate the remaining licences. Please contact sales.";
		case "15": return "Sorry, all licences of this order are in use.";
		default: return "Activation failed (server reply " + lastReply + ").";
		}
	}

	private void showReply(boolean accepted) {
		statusLabel.setText(accepted ? " " : "Still in demo mode. Server reply: " + (lastReply.isEmpty() ? "none" : lastReply));
		JOptionPane.showMessageDialog(this, replyText(), title, JOptionPane.INFORMATION_MESSAGE,
				new ImageIcon(StartingFrame.class.getResource(accepted ? "/check.png" : "/information.png")));
	}

	/** Opens the options window, in demo mode unless the server accepted the licence. */
	protected void openMain(boolean demo, String licensee) {
		MainFrame.isDemo = demo;
		new MainFrame(licensee).setVisible(true);
		dispose();
	}

	/** Starts the full version when the saved licence is confirmed, else shows the gate. */
	protected static void start(StartingFrame gate) {
		if (gate.licensedAtStart()) {
			gate.openMain(false, gate.savedOrder());
		} else {
			gate.setVisible(true);
		}
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> start(new StartingFrame()));
	}
}
