package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.util.Messages;

/**
 * The reports a tab can show. The report key is the name under which the last chosen report is
 * stored in the settings.
 */
public enum ReportId
{
	/**
	 * Flags in order: configurable, drill-through, plot data, risk-by. byReportKey takes the first
	 * key that matches in declaration order, so each key must be unique.
	 */
	PORTFOLIO("portfolio", true, false, true, false),
	RISK_BY_UNDERLYING("riskByUnderlying", true, true, true, true),
	RISK_BY_POSITION("riskByPosition", true, true, false, true),
	RISK_BY_INDUSTRY("riskByIndustry", true, true, false, true),
	RISK_BY_ISSUER("riskByIssuer", true, true, false, true),
	RISK_BY_COUNTRY("riskByCountry", true, true, false, true),
	RISK_BY_STATE("riskByState", true, true, false, true),
	MEASURE_UNDERLYING_MATURITY("measureUnderlyingMaturity", true, false, false, false),
	PLOT_DATA_BY_UNDERLYING("plotDataByUnderlying", true, false, true, false),
	RISK_MATRIX("riskMatrix", false, false, false, false),
	PNL("pnl", true, false, false, false),
	PNL_SUMMARY("pnlSummary", false, false, false, false),
	PF_STATS("pfStats", false, false, false, false),
	VAR_REPORT("varReport", false, false, false, false),
	ODM_VAR_SUMMARY("odmVarSummary", false, false, false, false),
	MARGIN_SENSITIVITY("marginSensitivity", false, false, false, false),
	MARGIN_SCENARIOS("marginScenarios", false, false, false, false);

	private final String reportKey_;
	private final boolean configurable_;
	private final boolean drillThrough_;
	private final boolean plotData_;
	private final boolean riskBy_;

	private ReportId(String reportKey, boolean configurable, boolean drillThrough, boolean plotData, boolean riskBy)
	{
		reportKey_ = reportKey;
		configurable_ = configurable;
		drillThrough_ = drillThrough;
		plotData_ = plotData;
		riskBy_ = riskBy;
	}

	public String getReportKey()
	{ return reportKey_; }

	/** The report stored under the key, or null when the key is null or unknown. */
	public static ReportId byReportKey(String reportKey)
	{
		for (ReportId id : values()) {
			// The match is exact and case-sensitive.
			if (id.reportKey_.equals(reportKey)) {
				return id;
			}
		}
		return null;
	}

	/** Whether the user may choose the report's columns. */
	public boolean isConfigurable()
	{ return configurable_; }

	/** Whether a row of the report can be drilled down to its positions. */
	public boolean canDrillThrough()
	{ return drillThrough_; }

	public boolean allowsPlotData()
	{ return plotData_; }

	/** The reports that group the risk by one attribute (underlying, industry, issuer…). */
	public boolean isRiskByReport()
	{ return riskBy_; }

	/**
	 * Every report is allowed, since no constant overrides this.
	 */
	public boolean isAllowed()
	{ return true; }

	/**
	 * The message key comes from the constant name, while settings use the report key. Renaming a
	 * constant changes its text lookup but not the stored key.
	 */
	@Override
	public String toString()
	{ return Messages.translate("ReportId." + name()); }
}
