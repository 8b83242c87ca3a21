// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.ia.gui.FontAwareComboBoxBuilder, builds a plain Swing combo box in a font type.
package riskenv.ia.gui;

import javax.swing.DefaultComboBoxModel;

import com.ib.jolt.gui.components.FontAwareComboBox;
import com.ib.jolt.gui.fonts.FontTypeIf;

public class FontAwareComboBoxBuilder<T> {

	private final Class<T> itemType;
	private FontTypeIf fontType;
	private FontAwareComboBox<T> donor;

	public FontAwareComboBoxBuilder(Class<T> itemType) {
		this.itemType = itemType;
	}

	public Class<T> getItemType() {
		return itemType;
	}

	public FontAwareComboBoxBuilder<T> fontType(FontTypeIf fontType) {
		this.fontType = fontType;
		return this;
	}

	/** A combo box made by the caller that the builder sets up and returns instead of a new one. */
	public FontAwareComboBoxBuilder<T> donorComponent(FontAwareComboBox<T> donor) {
		this.donor = donor;
		return this;
	}

	public FontAwareComboBox<T> build() {
		FontAwareComboBox<T> box = donor != null ? donor : new FontAwareComboBox<>(new DefaultComboBoxModel<T>());
		if (fontType != null) box.setFontType(fontType);
		return box;
	}
}
