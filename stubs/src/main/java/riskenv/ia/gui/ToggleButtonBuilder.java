// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.ia.gui.ToggleButtonBuilder, builds a plain Swing toggle button.
package riskenv.ia.gui;

import java.awt.Color;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;

public class ToggleButtonBuilder {

	private final String text;
	private ActionListener action;
	private Color selectedBg;
	private Color background;

	public ToggleButtonBuilder(String text) {
		this.text = text;
	}

	public ToggleButtonBuilder action(ActionListener action) {
		this.action = action;
		return this;
	}

	/** The background while the button is selected. */
	public ToggleButtonBuilder selectedBg(Color color) {
		this.selectedBg = color;
		return this;
	}

	public ToggleButtonBuilder background(Color color) {
		this.background = color;
		return this;
	}

	public JToggleButton build() {
		JToggleButton button = new JToggleButton(text);
		if (background != null) button.setBackground(background);
		if (selectedBg != null) {
			button.addItemListener(e -> {
				Color normal = background;
				button.setBackground(button.isSelected() ? selectedBg : normal);
			});
		}
		if (action != null) button.addActionListener(action);
		return button;
	}
}
