package com.solvirix.riskNav.view.main;

/**
 * Views a report panel can show.
 */
public enum ReportPanel$ReportViewType {
    Olap,
    PortfolioStatistics, VarSummary, PieChart;
}
