/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellHoverTracker, follows the header cell under the pointer and shows its label in a small popup. */
package com.solvirix.pivot.view;

import java.awt.Color;
import java.awt.Point;
import java.util.List;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;

public class CellHoverTracker {

	private final java.util.function.Supplier<JComponent> component;
	private final Function<CellPosition, String> label;
	private final Function<CellPosition, List<CellPosition>> highlighted;
	private final Runnable repaint;
	private CellPosition hovered;
	private boolean pressed;
	private Popup popup;

	public CellHoverTracker(CellHoverSource s) {
		this(s::getComponent, s::getCellLabel, s::getHighlightedCells, s::repaint);
	}

	CellHoverTracker(java.util.function.Supplier<JComponent> component, Function<CellPosition, String> label,
			Function<CellPosition, List<CellPosition>> highlighted, Runnable repaint) {
		this.component = component;
		this.label = label;
		this.highlighted = highlighted;
		this.repaint = repaint;
	}

	/** The hovered cell; null when the pointer left the cells. */
	public void setHoveredCell(CellPosition cell) {
		if (cell == null ? hovered != null : !cell.equals(hovered)) {
			hovered = cell;
			repaint.run();
		}
	}

	public CellPosition getHoveredCell() {
		return hovered;
	}

	/** Whether the cell is drawn as hovered (it or a cell it belongs with is under the pointer). */
	public boolean isHovered(CellPosition cell) {
		return hovered != null && cell != null && highlighted.apply(hovered).contains(cell);
	}

	/** Shows the hovered cell's label below the point (component coordinates). */
	public void showAt(Point p) {
		hide();
		JComponent c = component.get();
		String text = hovered == null ? null : label.apply(hovered);
		if (c == null || !c.isShowing() || text == null || text.isEmpty()) {
			return;
		}
		JToolTip tip = c.createToolTip();
		tip.setTipText(text);
		Point s = new Point(p.x, p.y + 16);
		SwingUtilities.convertPointToScreen(s, c);
		popup = PopupFactory.getSharedInstance().getPopup(c, tip, s.x, s.y);
		popup.show();
	}

	public void hide() {
		if (popup != null) {
			popup.hide();
			popup = null;
		}
	}

	public boolean isShowing() {
		return popup != null;
	}

	public void setPressed(boolean b) {
		pressed = b;
		repaint.run();
	}

	public boolean isPressed() {
		return pressed;
	}

	/** The colour of a hovered header: darker while pressed, brighter while hovered, else unchanged. */
	public Color adjustColor(Color c) {
		if (c == null || hovered == null) {
			return c;
		}
		return pressed ? c.darker() : c.brighter();
	}
}
