/*
 * List cell renderer that hands each value to a DefaultListCellRenderer as its toString() text and
 * passes null unchanged, so items are drawn as plain strings.
 */
package com.solvirix.riskNav.util;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

final class NullSafeCellRenderer implements ListCellRenderer {

	DefaultListCellRenderer delegate = new DefaultListCellRenderer();

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		return delegate.getListCellRendererComponent(list, value == null ? null : value.toString(), index, isSelected, cellHasFocus);
	}
}
