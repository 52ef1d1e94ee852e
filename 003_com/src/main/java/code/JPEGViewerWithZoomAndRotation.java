package code;

import Activation.StartingFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * A viewer with a zoom-in and a zoom-out button for preview.jpeg in the temp directory. All fields
 * are static, so the frame, label and zoom factor are shared by whichever instance is current.
 */
public class JPEGViewerWithZoomAndRotation {
    private static double zoomFactor = 1.0;
    private static final double ZOOM_IN_FACTOR = 1.2;
    private static final double ZOOM_OUT_FACTOR = 0.8;
    private static int rotationAngle = 0;
    private static JLabel imageLabel;
    static JFrame frame;
    private static JPEGViewerWithZoomAndRotation instance;

    /**
     * Each call disposes the previous window before building a new one, so only the newest frame
     * stays open. zoomFactor is not reset, so the new window opens at full size but the next click
     * scales from the carried factor.
     */
    public static JPEGViewerWithZoomAndRotation getInstance() {
        if (instance == null) {
        	instance = new JPEGViewerWithZoomAndRotation();
        } else {
        	instance.dispose();
        	instance = new JPEGViewerWithZoomAndRotation();
        }
        return instance;
    }
    
    private JPEGViewerWithZoomAndRotation() {
        // frame and imageLabel are assigned only when this runs on the event dispatch thread,
        // after the constructor has returned.
        SwingUtilities.invokeLater(() -> {
            frame = new JFrame("PDF Viewer");
            frame.setIconImage(Toolkit.getDefaultToolkit().getImage(StartingFrame.class.getResource("/128x128.png")));
            // Closing this window disposes only the window and leaves the application running.
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

            // Load the JPEG image
            String temp_Path = System.getProperty("java.io.tmpdir");
            File jpegFile = new File(temp_Path + File.separator + "preview.jpeg");
            ImageIcon imageIcon = null;
            try {
                Image originalImage = ImageIO.read(jpegFile);
                imageIcon = new ImageIcon(originalImage);
            } catch (IOException e) {
                e.printStackTrace();
            }
            imageLabel = new JLabel(imageIcon);

            // Create buttons for zooming
            JButton zoomInButton = new JButton("Zoom In");
            JButton zoomOutButton = new JButton("Zoom Out");

            // Add action listeners to the buttons
            zoomInButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Clicks compound. Three zoom-ins give 1.2^3 ≈ 1.728, and one zoom-in followed
                    // by one zoom-out gives 0.96, not 1.0.
                    zoomFactor *= ZOOM_IN_FACTOR;
                    updateZoomedImage();
                }
            });

            zoomOutButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    zoomFactor *= ZOOM_OUT_FACTOR;
                    updateZoomedImage();
                }
            });

            // Create a panel to hold the buttons
            JPanel buttonPanel = new JPanel();
            buttonPanel.add(zoomInButton);
            buttonPanel.add(zoomOutButton);

            // Create a JScrollPane to allow scrolling if the image is too large to fit in the frame
            JScrollPane scrollPane = new JScrollPane(imageLabel);
            scrollPane.setPreferredSize(new Dimension(800, 600)); // Adjust the size as needed

            // Add the button panel and scroll pane to the frame
            frame.add(buttonPanel, BorderLayout.NORTH);
            frame.add(scrollPane);

            frame.pack();
            frame.setVisible(true);
        });
    }

    private static void updateZoomedImage() {
        // Load the JPEG image again
        String temp_Path = System.getProperty("java.io.tmpdir");
        File jpegFile = new File(temp_Path + File.separator + "preview.jpeg");
        ImageIcon imageIcon = null;
        try {
        	 // The file is reread so every scale starts from the original pixels.
        	 Image originalImage = ImageIO.read(jpegFile);
             
            // Calculate the new width and height
            int newWidth = (int) (originalImage.getWidth(null) * zoomFactor);
            int newHeight = (int) (originalImage.getHeight(null) * zoomFactor);

            // Enforce a minimum size for the scaled image
            int minWidth = 200; // Adjust the minimum width as needed
            int minHeight = 300; // Adjust the minimum height as needed
            // Each axis is floored on its own, so small zoom factors distort the aspect ratio.
            newWidth = Math.max(newWidth, minWidth);
            newHeight = Math.max(newHeight, minHeight);

            Image scaledImage = originalImage.getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH);
            imageIcon = new ImageIcon(scaledImage);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Update the image label
        imageLabel.setIcon(imageIcon);
    }

    /**
     * The output canvas swaps width and height, which fits a quarter or three-quarter turn.
     * TYPE_INT_RGB has no alpha, so transparent areas come out black.
     */
    private static Image rotateImage(Image image, int angle) {
        int width = image.getWidth(null);
        int height = image.getHeight(null);

        // Create a new BufferedImage with dimensions swapped (width becomes height and vice versa)
        BufferedImage rotatedImage = new BufferedImage(height, width, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = rotatedImage.createGraphics();

        // Rotate the image by the specified angle
        g2d.rotate(Math.toRadians(angle), height / 2, height / 2);

        // Draw the original image on the new BufferedImage
        g2d.drawImage(image, (height - width) / 2, (height - width) / 2, null);
        g2d.dispose();

        return rotatedImage;
    }

    private static void rotateImage() {
        // Advance the rotation angle by 90 degrees
        rotationAngle += 90;
        // This keeps the angle at 0, 90, 180 or 270. For example, 270 + 90 = 360 becomes 0.
        rotationAngle %= 360; // Ensure the rotation angle stays within [0, 360)
    }
    
    /**
     * Does nothing until a frame has been created. The instance is cleared before its window is
     * disposed.
     */
    public static void dispose() {
        if (frame != null) {
            instance = null;
            frame.dispose();
        }
    }
    
    public static void close() {
        dispose();
    }

}
