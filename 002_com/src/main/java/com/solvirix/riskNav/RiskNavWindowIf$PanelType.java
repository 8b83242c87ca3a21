package com.solvirix.riskNav;

/**
 * Each constant carries a readable label that toString returns in place of the enum name.
 */
public enum RiskNavWindowIf$PanelType {
    OLAP("General olap report"),
    PORTFOLIO_RISK("Pf risk report"),
    VAR_RISK("VAR summary report"),
    PIE_CHART("Pie chart report"),
    UNKNOWN("Unknown");

    private final String debugId;

    private RiskNavWindowIf$PanelType(String debugId) {
        this.debugId = debugId;
    }

    @Override
    public String toString() {
        return debugId;
    }
}
