/*
 * Opens a small window holding one ImageCheckBox that starts out selected. Its action listener
 * swaps between two icons loaded from local image files as the box is checked and unchecked. All
 * window building runs on the Swing event thread through invokeLater.
 */
package code;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class ImageCheckBoxDemo {
    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("Image CheckBox Demo");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(400, 200);
            frame.setLayout(new FlowLayout());

            ImageIcon enabledIcon = new ImageIcon("C:\\Users\\pc\\Downloads\\Icon\\Frame 67.png");
            ImageIcon disabledIcon = new ImageIcon("C:\\Users\\pc\\Downloads\\Icon\\Frame 68.png");
            ImageCheckBox imageCheckBox = new ImageCheckBox("Custom CheckBox", enabledIcon, disabledIcon);
            // Starting selected matches the enabled icon given to the constructor, so picture and
            // state agree before the first click.
            imageCheckBox.setSelected(true);
            imageCheckBox.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// the click has already toggled the selection state
					if (imageCheckBox.isSelected()) {
                        imageCheckBox.setImage(enabledIcon);
                    } else {
                        imageCheckBox.setImage(disabledIcon);
                    }
				}
			});

            frame.add(imageCheckBox);
            frame.setVisible(true);
        });
    }
}
