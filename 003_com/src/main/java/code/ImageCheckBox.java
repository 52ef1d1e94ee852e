/*
 * A checkbox that draws an image over its normal look and shows its text in a centred label across
 * the top. Painting runs in two steps: the standard checkbox paints first, then the current icon
 * is drawn over it. setImage swaps that icon and repaints.
 */
package code;

import java.awt.BorderLayout;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

class ImageCheckBox extends JCheckBox {
    private ImageIcon icon;
    private JPanel contentPanel;

    public ImageCheckBox(String text, ImageIcon enabledIcon, ImageIcon disabledIcon) {
        super(text);
        icon = enabledIcon;
        contentPanel = new JPanel(new BorderLayout());
        contentPanel.setOpaque(false);

        JLabel label = new JLabel(text);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        contentPanel.add(label, BorderLayout.NORTH);

        // The checkbox's own layout is replaced so the transparent content panel can fill it and
        // place the label at the top.
        setLayout(new BorderLayout());
        add(contentPanel, BorderLayout.CENTER);

        setFocusPainted(false);
    }

    public void setImage(ImageIcon newIcon) {
        icon = newIcon;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The icon's top-left corner sits at a quarter of the width and height; a 120×80 box draws
        // it from (30,20). A null icon fails here with a NullPointerException.
        icon.paintIcon(this, g, getWidth() / 4, getHeight() / 4);
        
        // contentPanel is not opaque, so the background set here is not painted over the icon.
        if (!isEnabled()) {
            contentPanel.setBackground(UIManager.getColor("CheckBox.background"));
            contentPanel.setForeground(UIManager.getColor("CheckBox.foreground"));
        } else {
            contentPanel.setBackground(null);
            contentPanel.setForeground(null);
        }
    }
}
