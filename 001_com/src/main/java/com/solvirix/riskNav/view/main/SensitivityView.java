/*
 * Contract the margin sensitivity controls use to reach the report view: its portfolio and data
 * source, request and parser, status display, enablement, scenario and threshold.
 */
package com.solvirix.riskNav.view.main;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.ondemand.MarginSensitivityParser;
import com.solvirix.riskNav.ondemand.MarginSensitivityRequest;

public interface SensitivityView {
	 Portfolio getPortfolio();

	void reset();

	void setStatus(boolean visible, String message);

	void refreshReport();

	 void setRequest(MarginSensitivityParser parser, MarginSensitivityRequest request);

	 RiskNavContext getDataSource();

	void setControlsEnabled(boolean enabled);

	String getSelectedScenario();

	double getThreshold();
}
