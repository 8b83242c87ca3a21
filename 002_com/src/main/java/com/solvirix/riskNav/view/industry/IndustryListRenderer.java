/*
 * Renders the industry panel's list entries through a wrapped DefaultListCellRenderer. It can draw
 * a light grey line under the entry at index 0.
 */
package com.solvirix.riskNav.view.industry;

import com.ib.jolt.gui.JLabelListCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class IndustryListRenderer extends JLabelListCellRenderer<String, DefaultListCellRenderer> {
		final IndustryPanel panel;

		IndustryListRenderer(IndustryPanel panel, DefaultListCellRenderer delegate) {
			super(delegate);
			this.panel = panel;
		}

		@Override
		public Component getListCellRendererComponent(JList<? extends String> list, String value,
				int index, boolean isSelected, boolean cellHasFocus) {
			boolean guard = IndustryPanel.isRuntimeFlagClear();
			Component ret = super.getListCellRendererComponent(list, value, index, isSelected,
						cellHasFocus);

			// When isRuntimeFlagClear returns false, the delegate component is returned, and index
			// 0 gets a one-pixel light grey bottom border. Otherwise the superclass result is
			// returned unchanged.
			if (!guard) {
				if (index == 0) {
					((DefaultListCellRenderer) getDelegateComponent()).setBorder(
						BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
				}
				ret = getDelegateComponent();
			}
			return ret;
		}
	}
