/*
 * List cell renderer that colors ContractMissingStatus entries by their kind of missing data and
 * appends a curve label for MissingCurve. When the cell is selected, or is the target of an
 * on-item drop, it brightens the status background and darkens the status text color. Other values
 * keep the default rendering.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.model.ContractMissingStatus;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class ResolvListCellRenderer extends DefaultListCellRenderer {
	public ResolvListCellRenderer() {
		super();
		setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
	}

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Non-status values, including null, keep the rendering produced by the call above.
		if (!(value instanceof ContractMissingStatus)) {
			return this;
		}

		ContractMissingStatus status = (ContractMissingStatus) value;
		String text = (status == null ? "" : status.toString());

		Color foreground = null;
		Color background = null;
		switch (status.getMissing()) {
			// Other kinds leave both colors null, so the list's selection colors are used below.
			default:
				break;
			case Missing:
				background = RiskNavConstants.colorPinkLight;
				foreground = RiskNavConstants.colorBlack;
				break;
			case MissingUnderlying:
			case MissingOption:
				background = RiskNavConstants.colorYellowLight;
				foreground = RiskNavConstants.colorBlackAltTwo;
				break;
			case MissingCurve:
				text += "  " + Messages.getString("DYNCurve");
				background = RiskNavConstants.colorYellowLight;
				foreground = RiskNavConstants.colorBlackAltTwo;
				break;
			case NetMissing:
				background = RiskNavConstants.colorOrangeLight;
				foreground = RiskNavConstants.colorBlackAlt;
				break;
		}

		// override color scheme for drop target
		JList.DropLocation dropLocation = list.getDropLocation();
		// A cell is highlighted when it is selected or a drag hovers directly over it; an insert
		// drop between rows does not highlight it.
		boolean highlight = (dropLocation == null ? isSelected : isSelected || (!dropLocation.isInsert() && dropLocation.getIndex() == index));
		if (highlight) {
			// brighter and darker set highlighted cells apart from unselected cells of the same
			// status.
			setBackground(background == null ? list.getSelectionBackground() : background.brighter());
			setForeground(foreground == null ? list.getSelectionForeground() : foreground.darker());
			setText(text);
		} else {
			setBackground(background == null ? list.getSelectionBackground() : background);
			setForeground(foreground == null ? list.getSelectionForeground() : foreground);
			setText(text);
		}
		return this;
	}
}
