/*
 * Each time the popup opens, its items are rebuilt from scratch. The builder is updated for the
 * current menu target and its items are added, followed by a separator and the trailing item.
 * Separators are then fixed up and the menu is passed to Messages.prepareMenu.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.menu.MeasureCheckMenu;

import javax.swing.JComponent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/** Rebuilds the popup menu whenever it's opened */
class PopupMenuRefresher implements PopupMenuListener {
	final ChartView			chart;
	
	PopupMenuRefresher(ChartView _chart) {
		chart = _chart;
	}
	
	@Override public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
		// Clearing first stops items from piling up across openings.
		ChartView.getPopupMenu(chart).removeAll();
		ChartView.getMenuBuilder(chart).update(ChartView.getMenuTarget(chart));
		for (JComponent item : ChartView.getMenuBuilder(chart).getMenuItems()) {
			ChartView.getPopupMenu(chart).add(item);
		}
		
		ChartView.getPopupMenu(chart).addSeparator();
		ChartView.getPopupMenu(chart).add(ChartView.getTrailingMenuItem(chart));
		MeasureCheckMenu.fixSeparators(ChartView.getPopupMenu(chart));
		Messages.prepareMenu(ChartView.getPopupMenu(chart));
		
	}
	
	/**
	 * Closing and cancelling need no work, since the next opening rebuilds the menu.
	 */
	@Override public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
	}
	
	@Override public void popupMenuCanceled(PopupMenuEvent event) {
	}
}
