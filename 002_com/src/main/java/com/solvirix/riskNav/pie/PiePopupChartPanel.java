package com.solvirix.riskNav.pie;

import com.ib.jolt.util.log.LogWriter;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/**
 * Chart panel whose context menu is built from the items of a PieChartMenu bound to the
 * controller's plot instead of the default chart menu.
 */
class PiePopupChartPanel extends ChartPanel
{
	JPopupMenu popupMenu;

	PieChartMenu popupMenuBuilder;

	final PieChartPanel controller;

	PiePopupChartPanel(final PieChartPanel controller, final JFreeChart chart)
	{
		super(chart, false); // without the off-screen buffer this JFreeChart uses by default: the pie's commands repaint the panel to show their change
		this.controller = controller;
		setPopupMenu(createPopupMenu(true, true, true, true)); // this JFreeChart's constructor builds its own menu (five arguments, with copy)
	}

	@Override
	protected JPopupMenu createPopupMenu(final boolean proimport, final boolean copy, final boolean print, final boolean zoomin)
	{
		// the popup is built once from the pie chart menu's items and reused
		if (popupMenuBuilder == null)
		{
			popupMenuBuilder = new PieChartMenu();
			popupMenuBuilder.setPlot(PieChartPanel.plotOf(controller));
			popupMenu = new JPopupMenu();
			// Takes the items of the builder's first submenu and moves them into the new popup, so
			// the builder's own menu no longer holds them.
			final MenuElement[] elements = popupMenuBuilder.getSubElements()[0].getSubElements();
			for (final MenuElement element : elements)
				popupMenu.add((JMenuItem) element);
		}
		return popupMenu;
	}

	@Override
	protected void displayPopupMenu(int x, int y)
	{
		// Showing a popup needs the panel to be on screen, so the request is logged and dropped.
		if (!isShowing())
		{
			LogWriter.Info("Not displaying popup menu because chart panel is not showing on screen.");
			return;
		}

		// Items are refreshed on every display so they reflect the current plot state, not the
		// state when the menu was first built.
		if (popupMenuBuilder != null)
			popupMenuBuilder.refreshItems();

		super.displayPopupMenu(x, y);
	}
}
