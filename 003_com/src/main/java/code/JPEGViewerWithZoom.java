package code;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Shows preview.jpeg from the system temp directory in a scrollable window and rescales it as the
 * mouse wheel moves. All state is static, so every use of this class in one JVM shares a single
 * zoom factor and label.
 */
public class JPEGViewerWithZoom {
    private static double zoomFactor = 1.0;
    private static final double ZOOM_IN_FACTOR = 1.2;
    private static final double ZOOM_OUT_FACTOR = 0.8;
    private static JLabel imageLabel;

    public static void main(String[] args) {
        // The window and its components are built on the event dispatch thread.
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("JPEG Viewer");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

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

            // Create a JScrollPane to allow scrolling if the image is too large to fit in the frame
            JScrollPane scrollPane = new JScrollPane(imageLabel);
            scrollPane.setPreferredSize(new Dimension(800, 600)); // Adjust the size as needed

            // Add a MouseWheelListener to the scroll pane for zooming
            scrollPane.addMouseWheelListener(new MouseWheelListener() {
                @Override
                public void mouseWheelMoved(MouseWheelEvent e) {
                    // A negative rotation means the wheel moved up, away from the user. Zero and
                    // positive values both take the zoom-out branch.
                    int notches = e.getWheelRotation();
                    System.out.println(notches);
                    if (notches < 0) {
                        // Zoom in
                        zoomFactor *= ZOOM_IN_FACTOR;
                        updateZoomedImage();
                    } else {
                        // Zoom out
                        zoomFactor *= ZOOM_OUT_FACTOR;
                        updateZoomedImage();
                    }
                }
            });

            frame.add(scrollPane);

            frame.pack();
            frame.setVisible(true);
        });
    }

    private static void updateZoomedImage() {
        // Load the JPEG image again
        String temp_Path = System.getProperty("java.io.tmpdir");
    	// The file is read again on every wheel event, so each scale starts from the full-size
    	// pixels rather than from an already resampled copy.
    	File jpegFile = new File(temp_Path + File.separator + "preview.jpeg");
        ImageIcon imageIcon = null;
        try {
            Image originalImage = ImageIO.read(jpegFile);
            
            // Calculate the new width and height
            int newWidth = (int) (originalImage.getWidth(null) * zoomFactor);
            int newHeight = (int) (originalImage.getHeight(null) * zoomFactor);

            // Enforce a minimum size for the scaled image
            int minWidth = 200; // Adjust the minimum width as needed
            int minHeight = 300; // Adjust the minimum height as needed
            // The floor is applied to each axis on its own, so the aspect ratio is lost once one
            // side reaches it. For example, 1000x400 at zoom 0.64 gives 640x256, which becomes
            // 640x300.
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
}
