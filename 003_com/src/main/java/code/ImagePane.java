/*
 * A fixed-size, always-on-top window that shows images read from files. Each image is scaled down
 * to fit a card-layout panel and added to it as a new card. showImg hands the path to addImgLbl,
 * which reads, scales and adds the image, then deletes the source file.
 */
package code;

import Activation.AllData;
import Activation.StartingFrame;

import java.awt.CardLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ImagePane extends JFrame {
	private static final long serialVersionUID = 1L;
	private String temp_Dir = System.getProperty("java.io.tmpdir");
	private JPanel panel;
	private JLabel countLbl;
	private JLabel totalCountlbl;
	private int count = 1;
	private int maxCount = 0;

	public ImagePane() {
		setBounds(100, 100, 554,720);
		setIconImage(Toolkit.getDefaultToolkit().getImage(StartingFrame.class.getResource("/128x128.png")));
		// Called after setBounds, so the 554×720 window keeps its size and is centred on the
		// screen.
		setLocationRelativeTo(null);
		setResizable(false);
		setAlwaysOnTop(true);
		// No layout manager is used, so every component needs explicit bounds, as the labels and
		// panel below set.
		getContentPane().setLayout(null);
		setTitle(AllData.Brand + " CDR Viewer");
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		JLabel lblNewLabel_1 = new JLabel();
		lblNewLabel_1.setBounds(40,60,464,495);
		getContentPane().add(lblNewLabel_1);
		
		panel = new JPanel();
		panel.setBounds(0, 0, 548, 634);
		getContentPane().add(panel);
		panel.setLayout(new CardLayout(0, 0));
		
		countLbl = new JLabel("" + count);
		countLbl.setHorizontalAlignment(SwingConstants.TRAILING);
		countLbl.setBounds(219, 645, 34, 23);
		getContentPane().add(countLbl);
		
		totalCountlbl = new JLabel("/ " + maxCount);
		totalCountlbl.setBounds(257, 645, 40, 23);
		getContentPane().add(totalCountlbl);
	}

	void showImg(String fPath) throws Exception {
		addImgLbl(fPath);
	}

	private void addImgLbl(String img) {
		File in = new File(img);
		try {
			BufferedImage image = ImageIO.read(in);
			if (image == null) {
				throw new IOException("No image reader for " + img);
			}

			int width = image.getWidth();
			int height = image.getHeight();
			
			// shrink to fit the panel, keeping the aspect ratio
			if (width > panel.getWidth()) {
				// The long cast keeps the product from overflowing int. With the 548×634 panel, a
				// 1096×800 image becomes 548×400; the second check then leaves it alone.
				height = (int) ((long) height * panel.getWidth() / width);
				width = panel.getWidth();
			}
			if (height > panel.getHeight()) {
				// This runs after any width fit, so both limits end up met. A 300×1268 image
				// becomes 150×634.
				width = (int) ((long) width * panel.getHeight() / height);
				height = panel.getHeight();
			}
			JLabel lblNewLabel  = new JLabel(new ImageIcon(image.getScaledInstance(width, height, Image.SCALE_SMOOTH)));
			// Cards are named from the count before adding, so they are "lbl_0", "lbl_1" and so
			// on.
			panel.add(lblNewLabel, "lbl_" + panel.getComponentCount());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This runs after the catch, so the file is deleted even when it could not be read.
		in.delete();
	}

}
