package com.solvirix.riskNav.view.menu;

import com.ib.jolt.gui.GenericListCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * A renderer for each item of the Reference Contract drop-down.
 *
 * <ul>
 * <li>The customization part is rendered differently (see {@link #getListCellRendererComponent(JList, ReferenceContractOption, int, boolean, boolean)}).
 * <li>Unavailable contracts are disabled (see {@link #getListCellRendererComponent(JList, ReferenceContractOption, int, boolean, boolean)}).
 * </ul>
 */
@SuppressWarnings("serial")
class ReferenceContractOptionRenderer extends GenericListCellRenderer<ReferenceContractOption, BasicComboBoxRenderer> {
	ReferenceContractOptionRenderer() {
		super(new BasicComboBoxRenderer());
	}

	@Override
	public Component getListCellRendererComponent(JList<? extends ReferenceContractOption> list, ReferenceContractOption rco, int index, boolean selected, boolean focus) {

		// A null value, such as the empty selection of a combo box, falls through to the
		// delegate's default rendering.
		if (rco == null)
			return super.getListCellRendererComponent(list, rco, index, selected, focus);

		// The custom entry is drawn as a plain separator line rather than as a selectable label.
		if (rco.isCustom())
			return new JSeparator();

		// A removable entry is drawn as a gray title above a bottom rule, using the delegate's
		// font so it matches the other rows.
		if (rco.isRemovable()) {
			TitledBorder titled = new TitledBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.gray), rco.toString(), TitledBorder.LEADING, TitledBorder.BOTTOM, getDelegateComponent().getFont(), Color.gray);
			JLabel titlePanel = new JLabel();
			titlePanel.setBorder(titled);
			return titlePanel;
		}

		// Only ordinary entries reach the delegate, so only they carry the selection and focus
		// highlighting.
		Component item = super.getListCellRendererComponent(list, rco, index, selected, focus);

		// An inactive contract cannot be selected.
		item.setEnabled(rco.hasContract());
		item.setFocusable(rco.hasContract());

		return item;
	}
}
