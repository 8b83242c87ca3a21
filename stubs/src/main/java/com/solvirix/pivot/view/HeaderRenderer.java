/* Stand-in for the pivot-grid library (com.solvirix.pivot): HeaderRenderer, draws the column header cells of a table, in the hover colour its mouse listener gives. */
package com.solvirix.pivot.view;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

import com.solvirix.pivot.model.PivotModel;

public class HeaderRenderer extends JLabel implements TableCellRenderer {

	private final PivotModel model;
	private final MemberRendererIf memberRenderer;
	private HeaderMouseListener mouseListener;

	public HeaderRenderer(PivotModel model, MemberRendererIf memberRenderer) {
		this.model = model;
		this.memberRenderer = memberRenderer;
		setOpaque(true);
		setHorizontalAlignment(CENTER);
		refresh();
	}

	public void setHeaderMouseListener(HeaderMouseListener l) {
		mouseListener = l;
	}

	/** Takes the base font again. */
	public void refresh() {
		setFont(FontMgr.FontType.BASE.getFont());
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, Color.GRAY));
	}

	public void dispose() {
		mouseListener = null;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		setText(value == null ? "" : value.toString());
		Color bg = UIManager.getColor("TableHeader.background");
		if (bg == null) {
			bg = Color.LIGHT_GRAY;
		}
		CellPosition hovered = mouseListener == null ? null : mouseListener.getHoveredCell();
		setBackground(hovered != null && hovered.getColumn() == column ? mouseListener.adjustColor(bg) : bg);
		return this;
	}
}
