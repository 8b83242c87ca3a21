/*
 * Menu item whose colors are read from the shared popup palette each time they are queried,
 * switching to the selected pair while the item is selected.
 */
package com.solvirix.riskNav.view;

import java.awt.Color;

import javax.swing.JMenuItem;

class ThemedMenuItem extends JMenuItem {
	ThemedMenuItem(String text) {
		super(text);
	}

	@Override
	public Color getForeground() {
		return isSelected() ? AbstractPopupPanel.colors.getMenuItemSelectedFg() : AbstractPopupPanel.colors.getMenuItemFg();
	}

	@Override
	public Color getBackground() {
		return isSelected() ? AbstractPopupPanel.colors.getMenuItemSelectedBg() : AbstractPopupPanel.colors.getMenuItemBg();
	}
}
