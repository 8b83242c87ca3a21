/*
 * Operations a margin sensitivity panel offers its helper tasks: reading the portfolio, tab, title
 * and margin total, showing messages and loading state, and applying a parsed response for its
 * request.
 */
package com.solvirix.riskNav.view.main;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.ondemand.MarginSensitivityParser;
import com.solvirix.riskNav.ondemand.MarginSensitivityRequest;

public interface PanelHost {

    Portfolio getPortfolio();
    void refreshView();
    void setLoading(boolean loading);
    void reloadPortfolio();
    void applyResponse(MarginSensitivityParser response, MarginSensitivityRequest request);
    RiskNavContext getTab();
    void showMessage(boolean red, String message);
    String getTitle();
    double getMarginTotal();
    
}
