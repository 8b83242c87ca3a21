package com.solvirix.riskNav.view.theoreticalPrice;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.RiskFlags;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.view.menu.ReportMenu2;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Holds the window menus that drive the scan plot charts, so the panel can refresh their fonts.
 */
public class OsaMenuController {
	/**
	 * Filled only by the constructor; stays empty when the window has no menu bar.
	 */
	private final List<JComponent> components = new ArrayList<>();

	public OsaMenuController(ReportMenu2 menu, TabModel model, Portfolio realPf, Portfolio basePf, RiskFlags riskSettings, ScanPlotsView view) {
		// A window without a menu bar gives no menus.
		if (menu != null) components.addAll(menu.getMenus());
	}

	/**
	 * Returns the list itself, not a copy, so callers share the collected menus.
	 */
	public List<JComponent> getComponents() {
		return components;
	}
}
