/*
 * Undoes the temporary changes made to a popup before it is shown. When the popup is cancelled or
 * is about to hide, each collected component is made visible again and each collected menu is
 * re-enabled. The listener then detaches itself from the popup that raised the event. The lists
 * are kept by reference, so the caller must finish filling them before any event fires.
 */
package com.solvirix.riskNav.model.olap;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
  	 * Restores hidden components and disabled menus when the pop-up closes.
  	 *
  	 */
class PopupStateRestorer implements PopupMenuListener {
	private final List<javax.swing.JComponent> hiddenComponents;
	private final List<javax.swing.JMenu> disabledMenus;
	
	public PopupStateRestorer(final List<javax.swing.JComponent> hiddenComponents, final List<javax.swing.JMenu> disabledMenus) {
		this.hiddenComponents = hiddenComponents;
		this.disabledMenus = disabledMenus;
	}
	
	@Override
	public void popupMenuCanceled(final PopupMenuEvent e) {
		final JPopupMenu menu = (JPopupMenu)e.getSource();
		restoreState(menu);
		
	}

	
	@Override
	public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
		final JPopupMenu menu = (JPopupMenu)e.getSource();
		restoreState(menu);
		
	}
	

	
	@Override public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
	}
	
	
	/**
	 * Self-removal means a cancel followed by a hide restores only once, and later openings need a
	 * freshly attached restorer.
	 */
	private void restoreState(final JPopupMenu menu) {
		for (final JComponent c: hiddenComponents) {
			c.setVisible(true);
		}
		for (final JMenuItem mi: disabledMenus) {
			mi.setEnabled(true);
		}
		// do this once only
		menu.removePopupMenuListener(this);

	}
}
