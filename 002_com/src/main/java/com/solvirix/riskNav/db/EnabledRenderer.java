/*
 * Shows a number cell of a pivot table as one shared checkbox that is ticked when the value is
 * above zero and disabled while the portfolio is read-only. It copies the default renderer's
 * colours and border so selection and focus still show.
 */
package com.solvirix.riskNav.db;

import com.solvirix.pivot.olap.mondrian.MondrianCell;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the Enabled measure (the positions' selected column: 1 selected, 0 not selected, none for
 * an empty position) as a checkbox; cells without a value keep the table's own rendering.
 */
public class EnabledRenderer implements TableCellRenderer {
	private final Portfolio owner;
	private final JCheckBox checkBox;

	public EnabledRenderer(Portfolio owner) {
		this.owner = owner;
		checkBox = MenuItemFactory.createCheckBox("");
		checkBox.setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus, int row, int column) {
		// The default renderer runs first for every cell, both as the fallback and to supply the
		// background, foreground and border that depend on selection.
		JComponent component = (JComponent)table.getDefaultRenderer(Object.class).getTableCellRendererComponent(table, value, selected, hasFocus, row, column);
		Object cellValue = value instanceof MondrianCell ? ((MondrianCell)value).getValue() : null;
		if (!(cellValue instanceof Number)) {
			return component;
		}
		// Any positive number ticks the box, e.g. 1 or 0.5; 0 or a negative value leaves it clear.
		checkBox.setSelected(((Number)cellValue).doubleValue() > 0.0);
		checkBox.setEnabled(!owner.isReadOnly());
		checkBox.setBackground(component.getBackground());
		checkBox.setForeground(component.getForeground());
		checkBox.setBorder(component.getBorder());
		return checkBox;
	}
}
