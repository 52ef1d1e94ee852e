package components;

import javax.swing.JButton;

/**
 * The plain push button of the windows; UtilityClass.applyStyledButtonProperties gives it the
 * white, frcolor-bordered look.
 */
public class Button extends JButton {
	private static final long serialVersionUID = 1L;

	public Button() {
		super();
	}

	public Button(String text) {
		super(text);
	}
}
