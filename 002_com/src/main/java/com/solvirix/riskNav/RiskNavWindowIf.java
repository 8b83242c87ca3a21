package com.solvirix.riskNav;

/**
 * A window of the risk navigator and the kinds of panel it shows.
 */
public interface RiskNavWindowIf {

    public enum PanelType {
        OLAP("General olap report"),
        PORTFOLIO_RISK("Pf risk report"),
        VAR_RISK("VAR summary report"),
        PIE_CHART("Pie chart report"),
        UNKNOWN("Unknown");

        /**
         * toString returns this debug text, not the constant's name; use name() where the constant
         * itself is meant.
         */
        private final String debugId;

        PanelType(String debugId) {
            this.debugId = debugId;
        }

        @Override
        public String toString() {
            return debugId;
        }
    }
}
