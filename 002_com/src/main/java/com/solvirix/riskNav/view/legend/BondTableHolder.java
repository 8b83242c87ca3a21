package com.solvirix.riskNav.view.legend;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.InstrumentFlags;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.view.menu.ReportMenu2;
import com.solvirix.riskNav.view.theoreticalPrice.OsaMenuController;

/**
 * The scan plot container's holder of the window menus that drive its charts (as
 * {@link OsaMenuController} is the scan plots panel's), so the container can refresh their fonts.
 */
public class BondTableHolder extends OsaMenuController {

	public BondTableHolder(ReportMenu2 menu, TabModel model, Portfolio realPf, Portfolio basePf, InstrumentFlags riskModel, ScanPlotContainer view) {
		super(menu, model, realPf, basePf, null, null);
	}
}
