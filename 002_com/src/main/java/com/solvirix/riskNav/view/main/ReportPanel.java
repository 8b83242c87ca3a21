package com.solvirix.riskNav.view.main;

/**
 * Panel showing a report; holds the views it can show.
 */
public class ReportPanel {

	/**
	 * Views a report panel can show.
	 */
	public enum ReportViewType {
	    /**
	     * Reordering or inserting constants changes the ordinals of those after.
	     */
	    Olap,
	    PortfolioStatistics, VarSummary, PieChart;
	}
}
