/*
 * Shared UI helpers that load the application's icons from the classpath into static fields, give
 * buttons the theme colours from AllData along with hover listeners that swap those colours, and
 * strip the extension from file names. initializeIcons has to run before any code reads an icon
 * field such as arrowIcon, which AboutDialog uses; until then every icon field is null. The
 * styling methods keep no state of their own. Each call installs a new mouse listener on the
 * button it is given, so styling the same button twice stacks two listeners.
 */
package Activation;

import components.Button;
import components.GradientButton;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.border.LineBorder;

public class UtilityClass {
	public static ImageIcon informationIcon;
	public static ImageIcon aboutIcon;
	public static ImageIcon checkGreenIcon;
	public static ImageIcon loadingGIF;
	public static ImageIcon loading60x60;
	public static ImageIcon progressBar;
	public static ImageIcon arrowIcon;
	public static ImageIcon crossSquare;
	public static ImageIcon minimize;
	public static ImageIcon minimizeHvr;
	/**
	 * calender and calenderHvr are not assigned by initializeIcons.
	 */
	public static ImageIcon calender;
	public static ImageIcon calenderHvr;
	
	public static ImageIcon closedFolderIcon;
	public static ImageIcon openFolderIcon;
	public static ImageIcon leafIcon;
	public static ImageIcon loadingDotDot;

	public static void initializeIcons()
	{
		try {
			// getResource returns null for a missing image, and ImageIcon then throws
			// NullPointerException. The catch prints that and stops, so icons assigned before the
			// failing line keep their images and those after it stay null; keep this order in mind
			// when adding icons.
			informationIcon = new ImageIcon(UtilityClass.class.getResource("/information.png"));
			minimize = new ImageIcon(UtilityClass.class.getResource("/minimize-btn.png"));
			minimizeHvr = new ImageIcon(UtilityClass.class.getResource("/minimize-btn-hvr.png"));

			openFolderIcon = new ImageIcon(UtilityClass.class.getResource("/Open-folder-accept-icon.png"));
			closedFolderIcon = new ImageIcon(UtilityClass.class.getResource("/closed-folder-add-icon.png"));
			leafIcon =  new ImageIcon(UtilityClass.class.getResource("/leaf-icon.png"));
			aboutIcon = new ImageIcon(UtilityClass.class.getResource("/about-icon.png"));
			crossSquare = new ImageIcon(UtilityClass.class.getResource("/close-btn.png"));
			checkGreenIcon = new ImageIcon(UtilityClass.class.getResource("/check.png"));
			loadingGIF = new ImageIcon(UtilityClass.class.getResource("/loading.gif"));
			loadingDotDot = new ImageIcon(UtilityClass.class.getResource("/loadingDotDot.gif"));
			loading60x60 = new ImageIcon(UtilityClass.class.getResource("/loading60x60.gif"));
			progressBar = new ImageIcon(UtilityClass.class.getResource("/progress-bar.gif"));
			arrowIcon = new ImageIcon(UtilityClass.class.getResource("/arrow.png"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Starts with gradient colour 1 set to frcolor and colour 2 set to hvrcolor; the listener
	 * swaps the two while the pointer is over the button and restores them on exit.
	 */
	public static void setupGradientButton(GradientButton button) {
		button.setGradientColor1(AllData.frcolor);
		button.setGradientColor2(AllData.hvrcolor);

		button.setRolloverEnabled(false);
		button.setRequestFocusEnabled(false);
		button.setOpaque(false);
		button.setFocusable(false);
		button.setFocusTraversalKeysEnabled(false);
		button.setFocusPainted(false);
		button.setDefaultCapable(false);
		button.setContentAreaFilled(false);
		button.setBorderPainted(false);
		button.setShadowColor(Color.DARK_GRAY);

		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				button.setGradientColor2(AllData.frcolor);
				button.setGradientColor1(AllData.hvrcolor);
			}

			@Override
			public void mouseExited(MouseEvent e) {

				button.setGradientColor1(AllData.frcolor);
				button.setGradientColor2(AllData.hvrcolor);
			}
		});
	}

	/**
	 * Same steps as the JButton overload below, applied to a components.Button.
	 */
	public static void applyStyledButtonProperties(Button button) {

		button.setBackground(Color.WHITE);
		button.setBorder(new LineBorder(new Color(0, 0, 0)));

		button.setRolloverEnabled(false);
		button.setRequestFocusEnabled(false);
		button.setFocusable(false);
		button.setFocusTraversalKeysEnabled(false);
		button.setFocusPainted(false);
		button.setDefaultCapable(false);
		button.setContentAreaFilled(false);
		button.setFont(AllData.dflt);
		button.setForeground(AllData.frcolor);
		button.setBackground(new Color(255, 255, 255));
		// These last values replace the black border and white background set at the top of the
		// method, leaving frcolor text and a 1-pixel rounded frcolor border on white.
		button.setBorder(new LineBorder(AllData.frcolor, 1, true));		

		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				if(button.isEnabled()) {
					button.setOpaque(true);
					button.setForeground(new Color(255, 255, 255));
					button.setBackground(AllData.frcolor);
					button.setBorder(new LineBorder(new Color(255, 255, 255), 1, true));
				}
				

			}
			@Override
			public void mouseExited(MouseEvent e) {
				button.setBorder(new LineBorder(AllData.frcolor, 1, true));
				button.setForeground(AllData.frcolor);
				button.setBackground(new Color(255, 255, 255));
			}
		});

	}

	public static void applyStyledButtonProperties(JButton button) {

		button.setBackground(Color.WHITE);
		button.setBorder(new LineBorder(new Color(0, 0, 0)));

		button.setRolloverEnabled(false);
		button.setRequestFocusEnabled(false);
		button.setFocusable(false);
		button.setFocusTraversalKeysEnabled(false);
		button.setFocusPainted(false);
		button.setDefaultCapable(false);
		button.setContentAreaFilled(false);
		button.setFont(AllData.dflt);
		button.setForeground(AllData.frcolor);
		button.setBackground(new Color(255, 255, 255));
		// These last values replace the black border set at the top of the method, leaving frcolor
		// text and a 1-pixel rounded frcolor border on white.
		button.setBorder(new LineBorder(AllData.frcolor, 1, true));		

		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				// Disabled buttons keep their resting look on hover. setOpaque(true) is needed
				// because content-area filling was turned off above, and a non-opaque button would
				// not paint the frcolor background.
				if(button.isEnabled()) {
					button.setOpaque(true);
					button.setForeground(new Color(255, 255, 255));
					button.setBackground(AllData.frcolor);
					button.setBorder(new LineBorder(new Color(255, 255, 255), 1, true));
				}
				

			}
			@Override
			public void mouseExited(MouseEvent e) {
				// Exit restores the resting colours whatever the enabled state, but it leaves
				// opacity on, so from then on the white background is painted.
				button.setBorder(new LineBorder(AllData.frcolor, 1, true));
				button.setForeground(AllData.frcolor);
				button.setBackground(new Color(255, 255, 255));
			}
		});

	}

	/**
	 * Drops everything from the last dot onward, e.g. "report.v2.pdf" gives "report.v2", and a
	 * name with no dot is returned unchanged; a null file ends in the catch and yields "File".
	 */
	public static String FileNameWithoutExtension(File file) {
		try {
			String fileName = file.getName();
			String fileNameWithoutExtension = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
			return fileNameWithoutExtension;
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			sw.toString();
			return "File"; 
		}
	}
	
	/**
	 * Takes the last path element first, so dots in directory names are ignored:
	 * "/data/v1.2/notes" gives "notes" and "/data/a.tar.gz" gives "a.tar". A null argument makes
	 * the File constructor throw, and the method returns "File".
	 */
	public static String FileNameWithoutExtension(String file) {
		 try {
			 	file= new File(file).getName();
			  	 String fileNameWithOutExt = file.contains(".") ? file.substring(0, file.lastIndexOf('.')) : file;
	           return fileNameWithOutExt;
	        } catch (Exception e) {
	        	StringWriter sw = new StringWriter();
 	        	PrintWriter pw = new PrintWriter(sw);
 	        	e.printStackTrace(pw);
 	        	sw.toString();
 	        	return "File"; 
	        }
	}


}
