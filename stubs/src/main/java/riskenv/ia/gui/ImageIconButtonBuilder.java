// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.ia.gui.ImageIconButtonBuilder, builds a button showing an image (plain Swing).
package riskenv.ia.gui;

import java.awt.Graphics2D;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import com.ib.jolt.gui.components.icons.FontTypeAwareIconIf;
import com.ib.jolt.gui.components.icons.ImageIconButton;
import com.ib.jolt.gui.fonts.FontTypeIf;
import com.solvirix.pivot.icons.IconSet;

public class ImageIconButtonBuilder {

	private final FontTypeIf fontType;
	private final ImageIcon icon;
	private String text;
	private String name;
	private String tooltip;
	private ActionListener action;
	private FontTypeAwareIconIf.AdjustingMode adjustingMode = FontTypeAwareIconIf.AdjustingMode.NONE;
	private ImageIcon disabledIcon;

	public ImageIconButtonBuilder(FontTypeIf fontType, ImageIcon icon) {
		this.fontType = fontType;
		this.icon = icon;
	}

	public ImageIconButtonBuilder(FontTypeIf fontType, IconSet icons) {
		this(fontType, toImageIcon(icons == null ? null : icons.getIcon()));
	}

	public ImageIconButtonBuilder text(String text) {
		this.text = text;
		return this;
	}

	public ImageIconButtonBuilder name(String name) {
		this.name = name;
		return this;
	}

	public ImageIconButtonBuilder tooltip(String tooltip) {
		this.tooltip = tooltip;
		return this;
	}

	public ImageIconButtonBuilder action(ActionListener action) {
		this.action = action;
		return this;
	}

	public ImageIconButtonBuilder adjustingMode(FontTypeAwareIconIf.AdjustingMode mode) {
		this.adjustingMode = mode;
		return this;
	}

	/** The icon shown while the button is disabled. */
	public ImageIconButtonBuilder disabledRefIcon(ImageIcon icon) {
		this.disabledIcon = icon;
		return this;
	}

	public ImageIconButtonBuilder disabledRefIcon(IconSet icons) {
		return disabledRefIcon(toImageIcon(icons == null ? null : icons.getIcon()));
	}

	public ImageIconButton build() {
		ImageIconButton button = new ImageIconButton(fontType, icon);
		if (text != null) button.setText(text);
		if (name != null) button.setName(name);
		if (tooltip != null) button.setToolTipText(tooltip);
		if (disabledIcon != null) button.setDisabledIcon(disabledIcon);
		if (action != null) button.addActionListener(action);
		if (adjustingMode == FontTypeAwareIconIf.AdjustingMode.PREFERRED_SIZE) button.setPreferredSize(button.getPreferredSize());
		return button;
	}

	private static ImageIcon toImageIcon(Icon icon) {
		if (icon == null || icon instanceof ImageIcon) return (ImageIcon) icon;
		BufferedImage image = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		icon.paintIcon(null, g, 0, 0);
		g.dispose();
		return new ImageIcon(image);
	}
}
