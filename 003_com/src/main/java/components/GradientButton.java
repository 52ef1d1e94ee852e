package components;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;

/**
 * A button painted with a vertical gradient from colour 1 to colour 2 over a one-pixel shadow.
 * A colour left null paints as the other one (both null: the look and feel's own painting).
 */
public class GradientButton extends JButton {
	private static final long serialVersionUID = 1L;
	private Color gradientColor1;
	private Color gradientColor2;
	private Color shadowColor;

	public GradientButton() {
		super();
	}

	public GradientButton(String text) {
		super(text);
	}

	public void setGradientColor1(Color color) {
		this.gradientColor1 = color;
		repaint();
	}

	public void setGradientColor2(Color color) {
		this.gradientColor2 = color;
		repaint();
	}

	public void setShadowColor(Color color) {
		this.shadowColor = color;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Color top = gradientColor1 != null ? gradientColor1 : gradientColor2;
		Color bottom = gradientColor2 != null ? gradientColor2 : gradientColor1;
		if (top != null) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			int w = getWidth();
			int h = getHeight();
			if (shadowColor != null) {
				g2.setColor(shadowColor);
				g2.fillRoundRect(1, 1, w - 1, h - 1, 6, 6);
			}
			g2.setPaint(new GradientPaint(0, 0, top, 0, h, bottom));
			g2.fillRoundRect(0, 0, w - 1, h - 1, 6, 6);
			g2.dispose();
		}
		super.paintComponent(g);
	}
}
