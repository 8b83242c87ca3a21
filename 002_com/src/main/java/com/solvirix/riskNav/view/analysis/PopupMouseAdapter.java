package com.solvirix.riskNav.view.analysis;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * Shows a popup menu on the platform's popup trigger. Before it is shown, the clicked component,
 * point and (on a table) row and column are recorded and {@link #shouldShowPopup(MouseEvent)} may
 * prepare the menu or veto it.
 */
public abstract class PopupMouseAdapter extends MouseAdapter {

	protected final JPopupMenu popup;
	protected Component component;
	protected Point point;
	/**
	 * -1 means no row or column, used when the click was not on a table.
	 */
	protected int row = -1;
	protected int column = -1;

	protected PopupMouseAdapter(JPopupMenu popup) {
		this.popup = popup;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Both press and release are checked because platforms differ on which of them is the
		// popup trigger.
		if (e.isPopupTrigger())
			showPopup(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger())
			showPopup(e);
	}

	/** Whether the popup is shown for this event; the place to fill the menu. */
	protected boolean shouldShowPopup(MouseEvent e) {
		return true;
	}

	private void showPopup(MouseEvent e) {
		// These fields are recorded before shouldShowPopup runs so that overrides can read the
		// component, point, row and column.
		component = e.getComponent();
		point = e.getPoint();
		if (component instanceof JTable) {
			// rowAtPoint and columnAtPoint give -1 off the cells, for example below the last row.
			row = ((JTable) component).rowAtPoint(point);
			column = ((JTable) component).columnAtPoint(point);
		} else {
			// This reset keeps a click elsewhere from leaving the last table cell recorded.
			row = -1;
			column = -1;
		}
		if (shouldShowPopup(e))
			popup.show(component, point.x, point.y);
	}
}
