/*
 * Renders a Trade cell by asking the table's default renderer for the selection and focus styling,
 * then copying its font, colours and border onto one right-aligned label whose text is the cell's
 * text and which is disabled while the portfolio is read-only.
 */
package com.solvirix.riskNav.db;

import com.solvirix.pivot.olap.mondrian.MondrianCell;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the Trade measure (the quantity to trade of a position) right-aligned, dimmed where the
 * portfolio is read-only; cells without a value stay empty.
 */
public class TradeRenderer implements TableCellRenderer {
	private final Portfolio owner;
	/**
	 * One label serves every cell, so each call must set all of its properties or it keeps the
	 * previous cell's.
	 */
	private final JLabel label;

	public TradeRenderer(Portfolio owner) {
		this.owner = owner;
		label = new JLabel();
		label.setOpaque(true);
		label.setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus, int row, int column) {
		JLabel component = (JLabel)table.getDefaultRenderer(Object.class).getTableCellRendererComponent(table, value, selected, hasFocus, row, column);
		MondrianCell cell = value instanceof MondrianCell ? (MondrianCell)value : null;
		// A value that is not a MondrianCell, or a cell with a null value, shows as empty text.
		label.setText(cell == null || cell.getValue() == null ? "" : cell.getText());
		label.setEnabled(!owner.isReadOnly());
		label.setFont(component.getFont());
		label.setBackground(component.getBackground());
		label.setForeground(component.getForeground());
		label.setBorder(component.getBorder());
		return label;
	}
}
